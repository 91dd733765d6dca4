package com.taltarex.activity;

class PlayerSwitchTask implements Runnable {

	final MusicPlayerSelector activity;

	PlayerSwitchTask(MusicPlayerSelector a) {
		this.activity = a;
	}

	@Override
	public void run() {
		activity.restartPlayback();
	}
}
