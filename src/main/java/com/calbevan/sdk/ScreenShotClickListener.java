package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.ScreenShotActivity;

class ScreenShotClickListener extends ScreenClickListener {

	ScreenShotClickListener(MainActivity a) {
		super(a, new Intent(a, ScreenShotActivity.class));
	}
}
