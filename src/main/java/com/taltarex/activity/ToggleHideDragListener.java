/*
 * Handles drops on the hidden-toggles frame by parsing the dropped item's clip label as a toggle
 * index and passing it to hideToggle. A label that is not a number is caught and ignored;
 * drag-entered returns false and every other event returns true.
 */
package com.taltarex.activity;

import android.view.DragEvent;
import android.view.View;

class ToggleHideDragListener implements View.OnDragListener {

	final ToggleSettingsActivity activity;

	ToggleHideDragListener(ToggleSettingsActivity a) {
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
				this.activity.hideToggle(n);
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
