package com.taltarex.control.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {
	
	final ControlService service;
	
	CallStateListener(ControlService serv) {
		service = serv;
	}
	
	@Override
	public void onCallStateChanged(int state, String paramString) {
		// Idle shows the panel again. Ringing or an active call collapses it and refreshes the
		// panel.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			if (null != service.controlPanel) {
				ControlService.updatePanelVisibilityOf(service, true);
			}
			break;
		default:
			if (null != ControlService.panelView) {
				ControlService.panelView.collapse(false);
				ControlService.refreshPanelOf(service, true);
			}
			break;
		}
	}
}
