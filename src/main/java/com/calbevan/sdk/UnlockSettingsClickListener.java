package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.UnlockActivity;
import com.taltarex.control.app.SettingsActivity;

class UnlockSettingsClickListener extends ScreenClickListener {

	UnlockSettingsClickListener(MainActivity a) {
		super(a, new Intent(a, UnlockActivity.class).putExtra("intent",
				new Intent(a, SettingsActivity.class)));
	}
}
