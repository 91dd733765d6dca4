/*
 * Stand-in for the outside start SDK, which is not part of this project and is not rebuilt.
 * It only keeps what it was given; it opens no connection and shows nothing.
 */
package com.ipanel.smartcontrol;

import android.content.Context;

public class Start {
	public static Context context;
	public static String appId;
	public static String appKey;

	public static void run(Context context, String appId) {
		run(context, appId, null);
	}

	public static void run(Context context, String appId, String appKey) {
		Start.context = context;
		Start.appId = appId;
		Start.appKey = appKey;
	}
}
