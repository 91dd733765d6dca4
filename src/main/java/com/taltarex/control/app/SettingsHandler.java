/*
 * Handles the settings screen's auto-start toggle message; other message codes are ignored.
 */
package com.taltarex.control.app;

import android.os.Handler;
import android.os.Message;

class SettingsHandler extends Handler {
    final SettingsActivity activity;

    SettingsHandler(SettingsActivity settingsActivity)
    {
        super();
        activity = settingsActivity;
    }

	@Override
	public void handleMessage(Message msg) {
		//开机启动
	    if(msg.what == SettingsActivity.controlsMessage) {
	        if(activity.controlsCenterToggle.isChecked()) {
	            ControlPrefs.setAutoStart(activity, true);
	            // Enabling stores auto start, starts the timed task with no delay and sets the
	            // scroll demo flag; disabling stores false and stops the control service.
	            activity.startTimedTask(0L);
	            ControlPrefs.setScrollDemo(activity, true);
	   
	        } else {
	            ControlPrefs.setAutoStart(activity, false);
	            activity.stopControlService();
	            
	        }
	    } 
	}
}
