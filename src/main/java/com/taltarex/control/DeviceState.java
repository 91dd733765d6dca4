package com.taltarex.control;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * What is known of this device. Nothing is known of any device's quirks, so the per-device flags
 * are false.
 */
public class DeviceState {
	private static DeviceState instance;

	public static synchronized DeviceState getInstance() {
		if (instance == null) {
			instance = new DeviceState();
		}
		return instance;
	}

	/** Screen layout LARGE or more. */
	public boolean isLargeScreen() {
		int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isTouchModal() {
		return false;
	}

	public boolean needsInputMethod() {
		return false;
	}

	public boolean isInputMethodShowing() {
		return false;
	}

	public boolean useSensitiveShake() {
		return false;
	}
}
