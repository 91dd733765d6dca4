package com.taltarex.activity;

import android.view.View;

class ToggleSettingsBackClickListener implements View.OnClickListener {

	final ToggleSettingsActivity activity;

	ToggleSettingsBackClickListener(ToggleSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View view) {
		// Goes through onBackPressed so the scroll offset is stored and the relayout broadcast is
		// sent.
		this.activity.onBackPressed();
	}
	
}
