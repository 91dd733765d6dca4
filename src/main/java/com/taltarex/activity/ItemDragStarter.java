package com.taltarex.activity;

import android.content.ClipData;
import android.view.View;

/**
 * A long press starts a drag whose clip label is the item's package or toggle id, and hides the
 * item while it is dragged; the drop listeners read the label, and a rebuild shows it again.
 */
class ItemDragStarter implements View.OnLongClickListener {

	private final String label;

	ItemDragStarter(String label) {
		this.label = label;
	}

	@Override
	public boolean onLongClick(View v) {
		v.startDrag(ClipData.newPlainText(label, label), new View.DragShadowBuilder(v), null, 0);
		v.setVisibility(View.INVISIBLE);
		return true;
	}
}
