/*
 * Handles drops on the shown-toggles row by parsing the dropped item's clip label as a toggle
 * index and passing it to showToggle. Every event returns true, and a label that is not a number
 * is caught and ignored.
 */
package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class ToggleShowDragListener implements View.OnDragListener {

	final ToggleSettingsActivity activity;

	ToggleShowDragListener(ToggleSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		try {
			int action = event.getAction();
			switch (action) {
			case DragEvent.ACTION_DRAG_STARTED:
				break;
			case DragEvent.ACTION_DROP:
				int n = Integer.parseInt(event.getClipDescription().getLabel()
						.toString());
				this.activity.showToggle(n);
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
		return true;
	}
}
