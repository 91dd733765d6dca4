package com.taltarex.control.music;

public class DefaultPlayerUtil {

	/** The stock music player's package. */
	public static String getDefaultPlayerPackage() {
		return "com.android.music";
	}
}
