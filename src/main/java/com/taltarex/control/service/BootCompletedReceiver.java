/*
 * Starts ControlService when a broadcast arrives, but only while the auto-start preference is on.
 */
package com.taltarex.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.taltarex.control.app.ControlPrefs;

public class BootCompletedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ControlPrefs.isAutoStart(context)) {
			context.startService(new Intent(context, ControlService.class));
		}
	}

}
