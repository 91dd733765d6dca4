package com.taltarex.control.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the state told by the players' meta / play-state broadcasts
 * (e.g. com.android.music.metachanged from com.android.music).
 */
public class SysMediaStateReceiver extends BroadcastReceiver {
	public static String lastMediaPackage = "";
	public static String lastMediaTitle = "";
	public static boolean mediaActive;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The sender is the package the action is named after.
		lastMediaPackage = action.substring(0, action.lastIndexOf('.'));
		lastMediaTitle = intent.getStringExtra("track");
		mediaActive = intent.getBooleanExtra("playing", false);
	}
}
