package com.calbevan.sdk;

import android.content.Intent;
import android.view.View;

/** Opens one screen of the app from the demo screen's buttons. */
class ScreenClickListener implements View.OnClickListener {

	final MainActivity activity;
	final Intent intent;

	ScreenClickListener(MainActivity a, Intent intent) {
		this.activity = a;
		this.intent = intent;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(intent);
	}
}
