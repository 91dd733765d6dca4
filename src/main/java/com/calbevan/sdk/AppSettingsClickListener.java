package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.AppSettingsActivity;

class AppSettingsClickListener extends ScreenClickListener {

	AppSettingsClickListener(MainActivity a) {
		super(a, new Intent(a, AppSettingsActivity.class));
	}
}
