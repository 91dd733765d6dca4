/*
 * Runnable that showPanel posts to the handler; it opens the control panel only if a panel exists
 * and is closed, and it swallows any exception.
 */
package com.taltarex.control.service;

class PanelOpenTask implements Runnable {
	final ControlService service;

	PanelOpenTask(ControlService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			if ((this.service.controlPanel != null) && (!this.service.controlPanel.isPanelOpen())) {
				this.service.controlPanel.openPanel();
			}
		} catch (Exception e) {
		}
	}
}
