package com.taltarex.control.music;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class PlayerCommandUtil {

	/** Sends a media button press (down, then up) of keyCode to the package pkg. */
	public static void sendMediaKey(Context context, int keyCode, String pkg) {
		sendKeyEvent(context, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode), pkg);
		sendKeyEvent(context, new KeyEvent(KeyEvent.ACTION_UP, keyCode), pkg);
	}

	private static void sendKeyEvent(Context context, KeyEvent event, String pkg) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setPackage(pkg);
		intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
		context.sendBroadcast(intent);
	}
}
