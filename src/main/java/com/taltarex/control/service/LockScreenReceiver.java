/*
 * On any received broadcast, starts ControlService while the auto-start preference is on;
 * otherwise it passes the context to ScreenLockHelper.handleDisabled so that it can react to the
 * disabled state.
 */
package com.taltarex.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.app.ScreenLockHelper;

public class LockScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        if (ControlPrefs.isAutoStart(context)) {
        	context.startService(new Intent(context, ControlService.class));
        } else {
        	ScreenLockHelper.handleDisabled(context);
        }
	}

}
