/*
 * Turns ControlPanel callbacks into updates to the shared static panel view and messages to the
 * service's UI handler. Opening the panel zeroes its height and sends message 200. The end of a
 * hide animation restores the touchable bar height and sends 201. slideStarted makes
 * onSlideStarted fire once per slide, and it is cleared when an animation ends.
 */
package com.taltarex.control.service;

import android.view.View;

import com.taltarex.control.ControlPanel;
import com.taltarex.control.ControlPanelListener;
import com.taltarex.control.app.ControlPrefs;

class PanelEventListener implements ControlPanelListener {
	
	final ControlService service;
	
	boolean slideStarted = false;
	
	PanelEventListener(ControlService serv) {
		service = serv;
	}
	
    @Override
    public void onPanelAnimated(ControlPanel panel, boolean isHide, boolean needSuccinct) {
		if (null != ControlService.panelView)
			ControlService.panelView.setVisibility(View.GONE);
		
		slideStarted = false;
		
		if (needSuccinct) {
			service.showOverlays(true);
		}
		
		if (isHide) {
			if (null != service.controlPanel) {
				// The preference is scaled by display density and truncated by the int cast, e.g.
				// 20 at density 2.0 gives 40 px.
				service.controlPanel.setPanelHeight((int)(ControlPrefs.getTouchableHeightBar(service)
						* service.getResources().getDisplayMetrics().density));
			}
			
			service.uiHandler.sendEmptyMessage(201);
		}
    }

    @Override
    public void onPanelStateChanged(ControlPanel panel, boolean opened) {
		if (opened) {
			if (null != service.controlPanel)
				service.controlPanel.setPanelHeight(0);
			service.uiHandler.sendEmptyMessage(200);
		}
    }

    @Override
    public void onPanelSlide(ControlPanel panel, float slideOffset) {
	    if (ControlService.panelView != null)
	    {
			ControlService.panelView.updateSlide();
			// Alpha falls as the offset grows: offset 0 gives alpha 1 and 0.25 gives 0.75.
			ControlService.panelView.setBackgroundAlpha(1.0f - slideOffset);
	    }
		
		if (slideOffset < 1.0F && !slideStarted) {
			if (ControlService.panelView != null) 
			{
				ControlService.panelView.onSlideStarted();
			}
			
			slideStarted = true;
		}
    }
}
