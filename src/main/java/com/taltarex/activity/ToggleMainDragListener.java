package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class ToggleMainDragListener implements View.OnDragListener {

	final ToggleSettingsActivity activity;

	ToggleMainDragListener(ToggleSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Accepts every drag. When one ends, the row and the grid are built again, so an item
		// dropped outside both areas is shown again.
		if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			this.activity.refreshViews();
			this.activity.hideToggleAdapter.notifyDataSetInvalidated();
		}
		return true;
	}
}
