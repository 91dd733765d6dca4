/*
 * Pushes the service's current panel layout params to the panel window. The brightness branch of
 * ServiceActionReceiver has already reset those params to BRIGHTNESS_OVERRIDE_NONE; any exception
 * is swallowed.
 */
package com.taltarex.control.service;

class RestoreBrightnessRunnable implements Runnable {
	
	final ServiceActionReceiver receiver;
	
	RestoreBrightnessRunnable(ServiceActionReceiver recv) {
		this.receiver = recv;
	}
	
	@Override
	public void run() {
		try {
			receiver.service.windowManager.updateViewLayout(ControlService.panelView,
					receiver.service.panelLayoutParams);
		} catch (Exception e) {}
	}

}
