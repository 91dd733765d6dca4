package com.taltarex.control.app;

import android.content.Context;
import android.content.Intent;

import com.taltarex.control.service.ControlService;

public class ScreenLockHelper {

	/** With the control center off: cancels the stored alarm and stops the service. */
	public static void handleDisabled(Context context) {
		ControlService.cancelAlarm(context);
		context.stopService(new Intent(context, ControlService.class));
	}
}
