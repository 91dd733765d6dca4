/*
 * Stores the touchable area's vertical position when one of the first three grid cells is tapped,
 * then refreshes the grid and broadcasts the change.
 */
package com.taltarex.control.app;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class TouchableAreaItemClickListener implements AdapterView.OnItemClickListener {
    final TouchableAreaActivity activity;

    TouchableAreaItemClickListener(TouchableAreaActivity touchableAreaActivity)
    {
        activity = touchableAreaActivity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos,
			long id) {
		if(pos < 3) {
			// The stored value is pageOffset plus the position; for example, with pageOffset 0 the
			// third cell stores 2, and taps at position 3 or more are ignored.
			ControlPrefs.setTouchableAreaGravity(activity, TouchableAreaActivity.pageOffset + pos);
			activity.gridAdapter.notifyDataSetChanged();
			activity.sendBroadcast(new Intent("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED"));
		}

	}

}
