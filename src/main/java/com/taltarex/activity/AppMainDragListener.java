package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class AppMainDragListener implements View.OnDragListener {

	final AppSettingsActivity activity;

	AppMainDragListener(AppSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		// Accepts every drag. When one ends, the row and the grid are built again, so an item
		// dropped outside both areas is shown again.
		if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
			this.activity.refreshViews();
			this.activity.hideAppAdapter.notifyDataSetInvalidated();
		}
		return true;
	}
}
