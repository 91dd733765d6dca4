package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.AppSettingsActivity;

class SettingsEnableClickListener extends ScreenClickListener {

	SettingsEnableClickListener(MainActivity a) {
		super(a, new Intent(a, AppSettingsActivity.class));
	}
}
