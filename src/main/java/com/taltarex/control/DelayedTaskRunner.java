package com.taltarex.control;

import android.content.Context;
import android.os.Handler;

/**
 * Runs the given task on the main thread a moment later.
 */
public class DelayedTaskRunner {

	private static final long DELAY = 300;

	public static void schedule(Context context, Runnable task) {
		new Handler(context.getMainLooper()).postDelayed(task, DELAY);
	}
}
