package com.taltarex.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class TouchableAreaHandler extends Handler {
    final TouchableAreaActivity activity;

    TouchableAreaHandler(TouchableAreaActivity touchableAreaActivity)
    {
        super();
        activity = touchableAreaActivity;
    }

	@Override
	public void handleMessage(Message msg) {
		// Code 202 saves the arrow choice and then broadcasts show or hide. Code 201 only starts
		// area adjustment. Other codes are ignored.
		if(msg.what == 202) {
	        if(activity.arrowToggle.isChecked()) {
	            ControlPrefs.setShowArrow(activity, true);
	            //显示箭头
	            activity.sendBroadcast(new Intent("com.taltarex.control.ARROW_SHOW"));
	            
	        } else {
	            ControlPrefs.setShowArrow(activity, false);
	            activity.sendBroadcast(new Intent("com.taltarex.control.ARROW_HIDE"));
	        }
	        
	    } else if(msg.what == 201) {
	        activity.sendBroadcast(new Intent("com.taltarex.control.ACTION_ADJUST_AREA_START"));
	    }
	}

}
