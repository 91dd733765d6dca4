package com.taltarex.util;

public class DisplayUtil {
	/** Measured by the floating-ball style screen; the ball is kept below it. */
	public static int statusBarHeight;
}
