/*
 * On a long press, makes the shared static panel view visible and hides the touch area through the
 * service's controller.
 */
package com.taltarex.control.service;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class LongPressDetector extends GestureDetector.SimpleOnGestureListener {
	
	final ControlService service;
	
	LongPressDetector(ControlService serv) {
		service = serv;
	}
	
	 @Override
	 public void onLongPress(MotionEvent e) {
		ControlService.panelView.setVisibility(View.VISIBLE);
		
		service.touchAreaController.hide();
	 }
	 
}
