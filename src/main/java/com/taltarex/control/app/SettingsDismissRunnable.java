/*
 * When run, closes the progress dialog it was given and then calls the activity's uninstallApp, in
 * that order.
 */
package com.taltarex.control.app;

import android.app.ProgressDialog;

class SettingsDismissRunnable implements Runnable {
    final SettingsActivity activity;
	final ProgressDialog dialog;

	SettingsDismissRunnable(SettingsActivity settingsActivity, ProgressDialog progressDialog)
    {
        this.activity = settingsActivity;
        this.dialog = progressDialog;
    }
	
	public void run() {
		dialog.dismiss();
		activity.uninstallApp();
	}

}
