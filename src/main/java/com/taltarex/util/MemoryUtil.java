/*
 * Works out the share of RAM in use, as a whole percent, from the system's memory figures.
 */
package com.taltarex.util;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {

	/** The used share of RAM, in percent. */
	public static int getMemoryPercent(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// A zero total would make the division below divide by zero, so it returns 0 instead.
		if (info.totalMem <= 0) {
			return 0;
		}
		// Multiplies before dividing in long arithmetic: a total of 4000 with 1000 available gives
		// 3000 * 100 / 4000 = 75.
		return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
	}
}
