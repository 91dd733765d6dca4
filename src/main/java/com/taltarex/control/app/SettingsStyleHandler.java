/*
 * Handles the floating-window toggle message. Turning it on clears the saved position, shows the
 * style picker, stores the enabled flag, stops the control service and records the status bar
 * height. Turning it off hides the picker, stores false and stops the service.
 */
package com.taltarex.control.app;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.taltarex.control.service.ControlService;
import com.taltarex.util.DisplayUtil;

class SettingsStyleHandler extends Handler {
    final SettingsStyleActivity activity;

    SettingsStyleHandler(SettingsStyleActivity settingsStyleActivity)
    {
        super();
        activity = settingsStyleActivity;
    }

	@Override
	public void handleMessage(Message msg) {
		//悬浮窗开关
		if(msg.what == SettingsStyleActivity.floatingWindowMessage) {
	        if(activity.floatingWindowToggle.isChecked()) {
	        	// Writing -1 to both coordinates marks the position as unset, matching the
	        	// getters' default.
	        	ControlPrefs.setFloatWndPosX(activity, -1);
	            ControlPrefs.setFloatWndPosY(activity, -1);
	            activity.floatingWindowSelect.setVisibility(View.VISIBLE);
	            ControlPrefs.setFloatWndShow(activity, true);
	            activity.stopService(new Intent(activity, ControlService.class));
	            //计算状态栏高度
	            Rect frame = new Rect();   
	            activity .getWindow ().getDecorView ().getWindowVisibleDisplayFrame (frame);    
	            // The visible frame's top edge gives the height taken by the status bar, which is
	            // kept in a static field on DisplayUtil; for example, a frame starting at 72
	            // pixels stores 72.
	            int statusBarHeight = frame.top;
	            DisplayUtil.statusBarHeight = statusBarHeight;
	            
	        } else {
	            activity.floatingWindowSelect.setVisibility(View.GONE);
	            ControlPrefs.setFloatWndShow(activity, false);
	            activity.stopService(new Intent(activity, ControlService.class));
	            
	        }
	    } 
	}

}
