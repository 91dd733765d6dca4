package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class AppShowDragListener implements View.OnDragListener {

	final AppSettingsActivity activity;

	AppShowDragListener(AppSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		try {
			int action = event.getAction();
			switch (action) {
			// Returning true for STARTED keeps this view receiving the rest of the drag.
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DROP:
				// The label is the package name.
				this.activity.showApp(event.getClipDescription().getLabel().toString());
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}
}
