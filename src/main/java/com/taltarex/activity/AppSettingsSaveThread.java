package com.taltarex.activity;

class AppSettingsSaveThread extends Thread {

	final AppSettingsActivity activity;

	AppSettingsSaveThread(AppSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		this.activity.appStore.save();
	}
}
