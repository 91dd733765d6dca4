package com.taltarex.control.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
	
	final ControlService service;
	
	CallStateListener(ControlService serv) {
		service = serv;
	}
	
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Idle shows the ball or handle again. Ringing or an active call collapses the panel and
		// hides them.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (null != service.controlPanel) {
				service.showOverlays(true);
			}
			break;
		default:
			if (null != ControlService.panelView) {
				ControlService.panelView.collapse(false);
				service.hideOverlays(true);
			}
			break;
		}
	}
}
