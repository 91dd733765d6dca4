package com.taltarex.control;

import android.content.Context;
import android.os.Handler;

/**
 * Runs the given task on the main thread.
 */
public class LauncherLinkLoader {

	public static void load(Context context, Runnable task) {
		new Handler(context.getMainLooper()).post(task);
	}
}
