package com.taltarex.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarex.control.app.R;

/** One app of the row or the grid: icon and label; a long press drags it. */
class AppItemView {

	private final View view;

	AppItemView(AppSettingsActivity activity, String pkg, boolean keepInvisible) {
		view = View.inflate(activity, R.layout.settings_drag_item, null);
		try {
			((ImageView) view.findViewById(R.id.item_icon))
					.setImageDrawable(activity.getPackageManager().getApplicationIcon(pkg));
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) view.findViewById(R.id.item_label)).setText(activity.appStore.getLabel(pkg));
		view.setOnLongClickListener(new ItemDragStarter(pkg));
		if (keepInvisible) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	View getView() {
		return view;
	}
}
