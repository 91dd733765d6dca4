package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.ToggleSettingsActivity;

class ToggleSettingsClickListener extends ScreenClickListener {

	ToggleSettingsClickListener(MainActivity a) {
		super(a, new Intent(a, ToggleSettingsActivity.class));
	}
}
