/*
 * Applies panel personalisation toggles on the looper of the thread that built the handler. Each
 * message code from 202 to 209 reads the matching toggle on the activity and stores it through
 * ControlPrefs. All of them except 203 then broadcast an action so listeners elsewhere can
 * refresh, while 203 stops the control service instead. Any other code is ignored. The handler
 * reads the activity's widget fields directly, so those toggles must exist before a message
 * arrives.
 */
package com.taltarex.control.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.taltarex.control.SlidingFrameLayout;
import com.taltarex.control.service.ControlService;
import com.taltarex.util.EventLogger;

class PersonalizedHandler extends Handler {
    final PersonalizedActivity activity;
    
    PersonalizedHandler(PersonalizedActivity personalizedActivity)
    {
        super();
        activity = personalizedActivity;
    }

	@Override
	public void handleMessage(Message msg) {
		//IOS化的样式
	    if (msg.what == 202) {
	        if(activity.iosStyleToggle.isChecked()) {
                ControlPrefs.setIosStyle(activity, true);
                // Turning the style on applies a progress of 50 both to the panel and to the seek
                // bar, while turning it off uses 19, keeping the slider equal to the applied
                // value.
                SlidingFrameLayout.applyProgress(activity, 50);
                activity.progressSeekBar.setProgress(50);
                EventLogger.logLabeledEvent(activity, "cp_set_panel_style", "IOS风格");
            } else {
                ControlPrefs.setIosStyle(activity, false);
                SlidingFrameLayout.applyProgress(activity, 19);
                activity.progressSeekBar.setProgress(19);
                EventLogger.logLabeledEvent(activity, "cp_set_panel_style", "非IOS风格");
            }
	        activity.sendBroadcast(new Intent("com.taltarex.control.IOS_STYLE")); 
            
	    } else if(msg.what == 203) { 
	    	//摇一摇
	        ControlPrefs.setShakeEnable(activity, activity.shakeToggle.isChecked());
	        // Stops the control service rather than broadcasting; nothing in this handler starts
	        // it again.
	        activity.stopService(new Intent(activity, ControlService.class));
	        
	    } else if(msg.what == 204) { 
            ControlPrefs.setBlurStyle(activity, activity.blurToggle.isChecked());
            activity.sendBroadcast(new Intent("com.taltarex.control.BLUR_STYLE"));
	        
	    } else if(msg.what == 205) {//切换logo
            ControlPrefs.setIconStyle(activity, activity.iconStyleToggle.isChecked());
            activity.sendBroadcast(new Intent("com.taltarex.control.ICON_STYLE")); 
            // A dialog on the activity, if any, is closed only after the icon style is stored and
            // announced.
            if(activity.dialog != null)
            	activity.dialog.dismiss();
	    } else if(msg.what == 206) { 
	    	//显示音乐播放器
	    	ControlPrefs.setShowMusicPlayer(activity, activity.musicPlayerToggle.isChecked());
	    	activity.sendBroadcast(new Intent("com.taltarex.control.SHOW_MUSIC_PLAYER"));
	    	
	    } else if(msg.what == 207) { 
	    	//显示底部三条线
	    	ControlPrefs.setShowBottomLine(activity, activity.bottomLineToggle.isChecked());
			activity.sendBroadcast(new Intent("com.taltarex.control.SHOW_BOTTOM_LINE"));
			// Besides the broadcast, the activity's own preview is updated directly with the same
			// checked state.
			activity.updateBottomLine(activity.bottomLineToggle.isChecked());
	    		
	    } else if(msg.what == 208) { 
	    	//显示透明度seekbar
	    	ControlPrefs.setShowOpacitySeekbar(activity, activity.opacitySeekbarToggle.isChecked());
	    	activity.sendBroadcast(new Intent("com.taltarex.control.SHOW_OPACITY_SEEKBAR"));
	    	
	    } else if(msg.what == 209) { 
	    	//显示音量seekbar
	    	ControlPrefs.setShowVolumeSeekbar(activity, activity.volumeSeekbarToggle.isChecked());
	    	activity.sendBroadcast(new Intent("com.taltarex.control.SHOW_VOLUMN_SEEKBAR"));
	    	
	    }
	}
}
