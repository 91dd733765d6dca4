/*
 * Message handler for the touchable-area screen that turns the activity's toggle state into stored
 * preferences and broadcasts that other components can act on.
 */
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
		// arrowMessage saves the arrow choice and then broadcasts show or hide. updateMessage only
		// starts area adjustment. Other codes are ignored.
		if(msg.what == TouchableAreaActivity.arrowMessage) {
	        // The toggle's state is read here; nothing besides msg.what is taken from the message.
	        if(activity.arrowToggle.isChecked()) {
	            // The preference is written before the broadcast, so a receiver reading
	            // ControlPrefs.isShowArrow sees the new value.
	            ControlPrefs.setShowArrow(activity, true);
	            //显示箭头
	            activity.sendBroadcast(new Intent("com.taltarex.control.ARROW_SHOW"));
	            
	        } else {
	            ControlPrefs.setShowArrow(activity, false);
	            activity.sendBroadcast(new Intent("com.taltarex.control.ARROW_HIDE"));
	        }
	        
	    } else if(msg.what == TouchableAreaActivity.updateMessage) {
	        activity.sendBroadcast(new Intent("com.taltarex.control.ACTION_ADJUST_AREA_START"));
	    }
	}

}
