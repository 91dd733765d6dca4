package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.ScreenShotActivity;

class TransparentClickListener extends ScreenClickListener {

	TransparentClickListener(MainActivity a) {
		super(a, new Intent(a, ScreenShotActivity.class));
	}
}
