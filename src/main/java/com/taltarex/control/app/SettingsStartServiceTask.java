/*
 * Background task that waits the given number of milliseconds and then starts the control service;
 * it always returns null.
 */
package com.taltarex.control.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.taltarex.control.service.ControlService;

final class SettingsStartServiceTask extends AsyncTask<String, Integer, Uri> {
    final SettingsActivity activity;
	private long delay;
	
	public SettingsStartServiceTask(SettingsActivity activity, long delay)
    {
        super();
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    protected Uri doInBackground(String... params) {
		try {
			// If the sleep is interrupted, the exception jumps past startService, so the service
			// is not started.
			Thread.sleep(delay);
			activity.startService(new Intent(activity, ControlService.class));
		} catch(InterruptedException exception) { }
		return null;
	}
}
