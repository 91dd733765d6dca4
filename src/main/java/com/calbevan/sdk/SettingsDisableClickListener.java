package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.ToggleSettingsActivity;

class SettingsDisableClickListener extends ScreenClickListener {

	SettingsDisableClickListener(MainActivity a) {
		super(a, new Intent(a, ToggleSettingsActivity.class));
	}
}
