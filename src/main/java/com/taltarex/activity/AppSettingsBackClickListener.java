/*
 * Routes a click on the back image to AppSettingsActivity.onBackPressed, so it saves the scroll
 * offset and broadcasts exactly as the back key does.
 */
package com.taltarex.activity;

import android.view.View;

class AppSettingsBackClickListener implements View.OnClickListener {

	final AppSettingsActivity activity;

	AppSettingsBackClickListener(AppSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View view) {
		this.activity.onBackPressed();
	}
	
}
