/*
 * When run, opens the URL from a string resource through the settings activity's openUrl.
 */
package com.taltarex.control.app;

class SettingsUrlRunnable implements Runnable {
    final SettingsActivity activity;

    SettingsUrlRunnable(SettingsActivity settingsActivity)
    {
        activity = settingsActivity;
    }
	
	public void run() {
		activity.openUrl(activity.getResources().getString(R.string.laucher_url));
	}

}
