package com.taltarex.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's event log. Events go to android.util.Log under one tag; no analytics service is used.
 */
public class EventLogger {
	static final String TAG = "ControlEvent";

	public static void logEvent(Context context, String event) {
		Log.i(TAG, event);
	}

	public static void logEvent(Context context, String event, String value) {
		Log.i(TAG, event + ": " + value);
	}

	public static void logLabeledEvent(Context context, String event, String label) {
		logEvent(context, event, label);
	}

	public static void onEvent(Context context, String event) {
		logEvent(context, event);
	}

	public static void onEvent(Context context, String event, String value) {
		logEvent(context, event, value);
	}

	/** A session starts. */
	public static void onResume(Context context) {
		logEvent(context, "session_start");
	}

	/** A session ends. */
	public static void onPause(Context context) {
		logEvent(context, "session_end");
	}
}
