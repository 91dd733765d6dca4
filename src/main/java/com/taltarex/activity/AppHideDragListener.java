package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class AppHideDragListener implements View.OnDragListener {

	final AppSettingsActivity activity;

	AppHideDragListener(AppSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		try {
			int action = event.getAction();
			switch (action) {
			// Returning true for STARTED keeps this view receiving the drag, including the drop.
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DROP:
				// The label is the package name.
				this.activity.hideApp(event.getClipDescription().getLabel().toString());
				break;
			case DragEvent.ACTION_DRAG_ENTERED:
				return false;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}
}
