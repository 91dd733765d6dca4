/*
 * Starts ControlService from a DataService after a fixed delay. The delay is a sleep on the
 * AsyncTask background thread, so the caller is never blocked.
 */
package com.taltarex.control.service;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

final class DelayedServiceStarter extends AsyncTask<String, Integer, Uri> {
	
	private long delayMillis;
	
	final DataService service;
	
	public DelayedServiceStarter(DataService serv, long delayMillis) {
		service = serv;
		this.delayMillis = delayMillis;
	}

	@Override
	protected Uri doInBackground(String... params) {
		try {
			// If the sleep is interrupted, the exception skips startService and the service is not
			// started.
			Thread.sleep(delayMillis);
			service.startService(new Intent(service, ControlService.class));
		} catch (InterruptedException e) {
		}
		
		return null;
	}
	
}
