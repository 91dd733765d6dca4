/*
 * Handles two broadcast actions for the personalisation screen. A dismiss request closes and
 * clears the activity's dialog, and a blur-close notice turns the blur setting off, unchecks its
 * toggle and shows a short message.
 */
package com.taltarex.control.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class PersonalizedReceiver extends BroadcastReceiver {
    final PersonalizedActivity activity;
	
	PersonalizedReceiver(PersonalizedActivity personalizedActivity)
    {
        super();
        activity = personalizedActivity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(action.equals("com.taltarex.control.DIALOG_DISMISS")) {
			if(activity.dialog != null) {
				activity.dialog.dismiss();
				// Clearing the field makes a repeated dismiss broadcast a no-op.
				activity.dialog = null;
			}
		} else if(action.equals("com.taltarex.control.BLUR_CLOSE")) {
			ControlPrefs.setBlurStyle(context, false);
			if(activity.blurToggle != null)
				activity.blurToggle.setChecked(false);
			Toast.makeText(activity.getApplicationContext(), R.string.cp_label_silent_camera_outofmemory, Toast.LENGTH_SHORT).show();
		}
	}

}
