package com.taltarex.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarex.control.app.R;

/** One toggle of the row or the grid: icon and label; a long press drags it. */
class ToggleItemView {

	private final View view;

	ToggleItemView(ToggleSettingsActivity activity, int id, boolean keepInvisible) {
		view = View.inflate(activity, R.layout.settings_drag_item, null);
		((ImageView) view.findViewById(R.id.item_icon)).setImageResource(ShortcutHelper.TOGGLES[id][1]);
		((TextView) view.findViewById(R.id.item_label)).setText(activity.toggleStore.getLabel(id));
		view.setOnLongClickListener(new ItemDragStarter(String.valueOf(id)));
		if (keepInvisible) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	View getView() {
		return view;
	}
}
