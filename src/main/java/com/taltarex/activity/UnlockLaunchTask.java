package com.taltarex.activity;

import android.content.Intent;

class UnlockLaunchTask implements Runnable {

	final UnlockActivity activity;

	UnlockLaunchTask(UnlockActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		if (activity.pendingIntent != null) {
			activity.pendingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(activity.pendingIntent);
		}
		activity.finish();
	}
}
