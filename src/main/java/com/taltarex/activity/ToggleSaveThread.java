package com.taltarex.activity;

class ToggleSaveThread extends Thread {

	final ToggleSettingsActivity activity;

	ToggleSaveThread(ToggleSettingsActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		this.activity.toggleStore.save();
	}
}
