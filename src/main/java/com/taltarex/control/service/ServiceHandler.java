/*
 * Moves the panel window between its shown and hidden setups in answer to messages 200, 201 and
 * 202, which PanelEventListener and this handler itself send. 200 takes the wake lock, drops
 * FLAG_NOT_FOCUSABLE, hides the overlays and logs usage and preference events. 201 releases the
 * wake lock, restores unfocusable flags, removes relativeLayout and queues 202. 202 then either
 * reapplies the params and resets the page, or shows the overlays. Every message is ignored once
 * the service is destroyed or the panel view is null.
 */
package com.taltarex.control.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.taltarex.control.DeviceState;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.util.EventLogger;

class ServiceHandler extends Handler {
	final ControlService service;
	ServiceHandler(ControlService serv) {
		service = serv;
	}

	@Override
	public void handleMessage(Message msg) {
		if (service.destroyed || null == ControlService.panelView)
			return;
		
		// 200: 面板已显示
		if (msg.what == 200) {
			ControlService.panelView.onPanelShown();
			
			// The scroll demo broadcast goes out once; the flag is cleared right away, so later
			// shows skip it.
			if (ControlPrefs.isScrollDemo(service)) {
				service.sendBroadcast(new Intent("com.taltarex.control.SCROLL_DEMO"));
				ControlPrefs.setScrollDemo(service, false);
			}
			
			service.acquireWakeLock();
			
			// Replaces the whole flag set and leaves out FLAG_NOT_FOCUSABLE so the shown panel can
			// take focus; the 201 branch adds it back.
			service.panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			
			// updateViewLayout needs an attached view, hence the parent check.
			if (null != ControlService.panelView.getParent())
				service.windowManager.updateViewLayout(
						ControlService.panelView, service.panelLayoutParams);
			
			service.hideOverlays(false);
			service.applyRealTimeContent();
			
			EventLogger.onResume(service);
			
			if (!ControlPrefs.isRunAssist(service)) {
				// The usage value names the trigger and its setting, e.g. "float_with_index " plus
				// the ball style, or "bottom_arrow " plus the touch area gravity.
				String value = ControlPrefs.isFloatWndShow(service) ? ("float_with_index " + ControlPrefs
						.getFloatWndStyle(service)) : ("bottom_arrow " + ControlPrefs.getTouchableAreaGravity(service));
				EventLogger.onEvent(service, "cp_use_panel", value);
				
				if (service.keyguardManager.inKeyguardRestrictedInputMode()) {
					EventLogger.onEvent(service,"cp_screen_off_use_panel");
				}
			} 
			else {
				EventLogger.onEvent(service, "cp_assist_run");
			}
			
			if (ControlPrefs.isIosStyle(service)) {
				EventLogger.onEvent(service, "cp_open_with_ios_style");
			} else {
				EventLogger.onEvent(service, "cp_open_without_ios_style");
			}
			
			if (ControlPrefs.isBlurStyle(service)) {
				EventLogger.onEvent(service, "cp_open_with_blur_style");
			} else {
				EventLogger.onEvent(service, "cp_open_without_blur_style");
			}
			
			if (ControlPrefs.isShowBottomLine(service)) {
				if (ControlPrefs.isIconStyle(service))
					EventLogger.onEvent(service, "cp_open_with_coloricon_style");
				else
					EventLogger.onEvent(service, "cp_open_without_coloricon_style");
				EventLogger.onEvent(service, "cp_show_bottom_shortcut");
			} else {
				EventLogger.onEvent(service, "cp_hide_bottom_shortcut");
			}
			
			if (ControlPrefs.isShowMusicPlayer(service)) {
				EventLogger.onEvent(service, "cp_show_music_player");
			} else {
				EventLogger.onEvent(service, "cp_hide_music_player");
			}
			
			int screenOrientation = service.getResources().getConfiguration().orientation;
			if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE)
				EventLogger.onEvent(service, "cp_use_panel_land");
			else
				EventLogger.onEvent(service, "cp_use_panel_portrait");
			
			if (ControlPrefs.isShowCleanMemory(service)) {
				EventLogger.onEvent(service, "cp_show_clean_memory");
			} else {
				EventLogger.onEvent(service, "cp_hide_clean_memory");
			}
			
			if (ControlPrefs.isShowOpacitySeekbar(service)) {
				EventLogger.onEvent(service, "cp_show_opacity_control");
			} else {
				EventLogger.onEvent(service, "cp_hide_opacity_control");
			}
			
			if (ControlPrefs.isShowVolumeSeekbar(service)) {
				EventLogger.onEvent(service, "cp_show_volumn_control");
			} else {
				EventLogger.onEvent(service, "cp_hide_volumn_control");
			}
			
			// The flag is cleared before the device info is read and logged, so later shows skip
			// this event.
			if (ControlPrefs.isGetSystemVersion(service)) {
				ControlPrefs.setGetSystemVersion(service, false);
				String info = service.getDeviceInfo();
				EventLogger.onEvent(service, "get_system_version", info);
			}
		} else if (msg.what == 201) { // 201: 面板已隐藏
			service.releaseWakeLock();
			
			service.panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			
			// FLAG_ALT_FOCUSABLE_IM is added only outside assist mode, off the keyguard, with the
			// screen on and no input method showing.
			if (!ControlPrefs.isRunAssist(service)
					&& !service.keyguardManager
							.inKeyguardRestrictedInputMode()
					&& ((PowerManager) service
							.getSystemService(Context.POWER_SERVICE))
							.isScreenOn() && !DeviceState.getInstance().isInputMethodShowing()) {
				service.panelLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			}
			
			service.panelLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			
			// 202 is queued, not handled inline, so the window update runs after the rest of this
			// branch, including the relativeLayout removal.
			service.uiHandler
					.sendEmptyMessage(202);
			
			ControlService.panelView.setShowing(false);
			ControlService.panelView.setVisibility(View.GONE);
			// Only panel style 1 refreshes realtime data when the panel hides.
			if (ControlPrefs.getPanelStyle(service) == 1) {
				ControlService.panelView.updateRealtimeData();
			}
			
			// Detaches and drops relativeLayout. Clearing the field makes a later 201 skip this
			// block.
			if (null != service.relativeLayout) {
				service.relativeLayout.setVisibility(View.GONE);
				ControlService.panelView.removeView(service.relativeLayout);
				service.relativeLayout.destroyDrawingCache();
				service.relativeLayout = null;
			}
			
			service.sendBroadcast(new Intent("com.taltarex.control.ACTION_CLOSE_SHORTCUT_ACITVITY"));
			EventLogger.onPause(service);
		} else if (msg.what == 202) { // 202: 隐藏后更新窗口
			// isPanelOpen is read when 202 runs, after 201 finished. If the panel is open, the
			// params are reapplied and scrollToPage(-1) is called; otherwise the overlays return.
			boolean isOpened = service.controlPanel.isPanelOpen();
			
			if (null != ControlService.panelView.getParent()) {
				if (isOpened) {
					service.windowManager.updateViewLayout(
							ControlService.panelView,
							service.panelLayoutParams);
					ControlService.panelView.scrollToPage(-1);
				} else {
					service.showOverlays(false);
				}
			}
		}
	}
}
