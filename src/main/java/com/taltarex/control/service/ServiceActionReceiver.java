/*
 * Routes broadcast actions to the ControlService. Each action string has its own branch, which
 * updates the shared static panel view, the ball or touch area controllers, or the window layout.
 * Several branches end by calling stopSelf. The style and visibility toggles copy the current
 * ControlPrefs value into the panel and then call showPanel. The brightness branch briefly
 * overrides the panel window's brightness and posts RestoreBrightnessRunnable to clear it. Any
 * exception ends the branch silently, so the steps after a throwing call are skipped.
 */
package com.taltarex.control.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.taltarex.activity.AppSettingsStore;
import com.taltarex.activity.ShortcutHelper;
import com.taltarex.control.app.ControlPrefs;

// 接收广播消息
class ServiceActionReceiver extends BroadcastReceiver {
	
	/**
	 * Each branch reads the controllers, window manager, layout params and handler through this
	 * field, and RestoreBrightnessRunnable reaches the service through it too.
	 */
	final ControlService service;
	
	ServiceActionReceiver(ControlService serv) {
		service = serv;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		try {
			// A null panel view skips only the panel refresh; applyRealTimeContent still runs.
			if ("com.taltarex.control.ACTION_UPDATE_REALTIME_DATA".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.updateRealtimeData();
				
				service.applyRealTimeContent();
			} else if ("com.taltarex.control.ACTION_UPDATE_BACKGROUND_ALPHA".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.updateBackgroundAlpha(
							ControlPrefs.isIosStyle(service));
			} else if ("com.taltarex.control.ACTION_ADJUST_AREA_START".equals(action)) {
				// Hides the panel, the ball and the touch area handle. touchAreaView is then added
				// only when it has no parent, because adding an already attached view to
				// WindowManager throws.
				ControlService.panelView.setVisibility(View.GONE);
				service.floatController.hideBall(true);
				
				service.touchAreaController.hide();
				
				if (null != service.touchAreaView
						&& null == service.touchAreaView.getParent()) {
					service.windowManager.addView(service.touchAreaView,
							service.touchLayoutParams);
				}
			} else if ("com.taltarex.control.ACTION_ADJUST_AREA_STOP".equals(action)) {
				service.stopSelf();
			} else if ("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED".equals(action)) {
				// Recomputes the touch area layout and view. The new params go to the window only
				// when the ball preference is off.
				service.layoutTouchArea();
				service.updateTouchAreaView();
				
				if (!ControlPrefs.isFloatWndShow(service)) {
					service.windowManager.updateViewLayout(
							service.touchAreaView, service.touchLayoutParams);
				}
			} else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
				// Both singletons react to the new locale before the service stops itself.
				AppSettingsStore.getInstance(service).onLocaleChanged();
				ShortcutHelper.getInstance(service).onLocaleChanged();
				
				service.stopSelf();
			} else if ("com.taltarex.control.ACTION_FLOAT_IMAGE_CHANGED".equals(action)) {
				if (null != service.floatController) {
					service.floatController.refreshIcon();
				}
			} else if ("com.taltarex.control.panle.LONG_CLICK".equals(action)) {
				// Writes -1 to both saved ball coordinates and vibrates for 300 ms before
				// switching the ball preference on.
				ControlPrefs.setFloatWndPosX(service, -1);
				ControlPrefs.setFloatWndPosY(service, -1);
				
				Vibrator vibrator = (Vibrator) service
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(300L);
				
				ControlPrefs.setFloatWndShow(service, true);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Notifies and collapses the panel, then hides the ball and the touch area before
				// stopping the service.
				if (null != ControlService.panelView) {
					ControlService.panelView.onScreenOff();
					ControlService.panelView.collapse(false);
				}
				
				if (null != service.floatController) {
					service.floatController.hideBall(true);
				}
				
				if (null != service.touchAreaController) {
					service.touchAreaController.hide();
				}
				
				service.stopSelf();
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// The ball comes back only when its preference is on; the touch area is hidden
				// either way before stopSelf.
				if (null != service.floatController
						&& ControlPrefs.isFloatWndShow(service)) {
					service.floatController.showBall(true);
				}
				
				if (null != service.touchAreaController) {
					service.touchAreaController.hide();
				}
				
				service.stopSelf();
			} else if ("com.taltarex.control.ACTION_RESTART".equals(action)
					|| Intent.ACTION_USER_PRESENT.equals(action)) {
				if (null != ControlService.panelView) {
					ControlService.panelView.collapse(false);
				}
				
				// Only an unlock shows the touch area, and only when the hide-when-unlocked
				// preference is off. ACTION_RESTART just collapses and stops.
				if (Intent.ACTION_USER_PRESENT.equals(action)) {
					if (null != service.touchAreaController
							&& !ControlPrefs.isHiddenWhenUnlocked(service)) {
						service.touchAreaController.show(false);
					}
				}
				
				service.stopSelf();
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				if (null != ControlService.panelView) {
					// Unlike the screen-off and restart branches, this passes true to collapse and
					// keeps the service running.
					ControlService.panelView.collapse(true);
				}
			} else if ("com.taltarex.control.ARROW_SHOW".equals(action)) {
				if (null != service.touchAreaController) {
					service.touchAreaController.refreshHandle(true);
				}
			} else if ("com.taltarex.control.ARROW_HIDE".equals(action)) {
				if (null != service.touchAreaController) {
					service.touchAreaController.refreshHandle(false);
				}
			} else if ("com.taltarex.control.ARROR_OR_FLOAT_SHOW".equals(action)) {
				service.showOverlays(true);
			} else if ("com.taltarex.control.ARROR_OR_FLOAT_HIDE".equals(action)) {
				service.hideOverlays(true);
			} else if ("com.taltarex.control.IOS_STYLE".equals(action)) {
				// Each style toggle from here on copies its preference into the panel view when
				// one exists, then calls showPanel even when the panel view is null.
				if (ControlService.panelView != null)
					ControlService.panelView.setIosStyle(
							ControlPrefs.isIosStyle(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.BLUR_STYLE".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.setBlurStyle(
							ControlPrefs.isBlurStyle(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.ICON_STYLE".equals(action)) {
				if (ControlService.panelView != null) {
					// The icon style also needs refreshIcons, and unlike the other style toggles
					// it does not call showPanel.
					ControlService.panelView.setIconStyle(
							ControlPrefs.isIconStyle(service));
					ControlService.panelView.refreshIcons();
				}
			} else if ("com.taltarex.control.ACTION_FIRST_TOGGLES_CHANGED".equals(action)
					|| "com.taltarex.control.ACTION_RELYOUT_FIRST_TOGGLES".equals(action)) {
				// Both toggle actions lead to the same refreshToggles call.
				if (ControlService.panelView != null)
					ControlService.panelView.refreshToggles();
			} else if ("com.taltarex.control.ACTION_BOTTOM_BOTTONS_CHANGED".equals(action)
					|| "com.taltarex.control.ACTION_RELYOUT_BOTTOM_BOTTONS".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.refreshIcons();
			} else if ("com.taltarex.control.SHOW_MUSIC_PLAYER".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.setShowMusicPlayer(
							ControlPrefs.isShowMusicPlayer(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.SHOW_BOTTOM_LINE".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.setShowBottomLine(
							ControlPrefs.isShowBottomLine(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.SHOW_OPACITY_SEEKBAR".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.setShowOpacity(
							ControlPrefs.isShowOpacitySeekbar(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.SHOW_VOLUMN_SEEKBAR".equals(action)) {
				if (ControlService.panelView != null)
					ControlService.panelView.setShowVolumn(
							ControlPrefs.isShowVolumeSeekbar(service));
				
				service.showPanel();
			} else if ("com.taltarex.control.app.CLEAN_MEMORY".equals(action)) {
				if (ControlService.panelView != null) {
					ControlService.panelView.refreshMemory();
					// The ball's memory setting is updated only inside the panel view null check,
					// so with no panel view neither changes.
					service.floatController.setShowMemory(
							ControlPrefs.isShowCleanMemory(service));
				}
			} else if ("com.taltarex.control.PANEL_SHOW".equals(action)) {
				service.showPanel();
			} else if ("com.taltarex.control.ACTION_UPDATE_SCREEN_BRIGHTNESS"
					.equals(action)) {
				// Runs only when the panel is attached to a window, because updateViewLayout needs
				// an added view.
				if (null != ControlService.panelView
						&& null != ControlService.panelView.getParent()) {
					// Settings.System.getInt without a default throws SettingNotFoundException
					// when the value is absent, and the outer catch then ends the branch.
					int mode = Settings.System.getInt(service.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
					if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) { // 自动亮度
						service.panelLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						service.windowManager.updateViewLayout(ControlService.panelView,
								service.panelLayoutParams);
					}
					else {
						// 系统亮度调节 
						// 通过window来改变亮度
						int brightness = Settings.System.getInt(
								service.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS);
						// Maps system brightness from 0–255 to the window's 0–1 scale, e.g. 128
						// gives about 0.502. Zero is raised to 0.004 and anything above 1 is
						// capped at 1.
						float screenBrightness = brightness / 255f;
						if (screenBrightness <= 0)
						{
							screenBrightness = .004f;
						}
						else if (screenBrightness > 1)
						{
							screenBrightness = 1;
						}
						
						service.panelLayoutParams.screenBrightness = screenBrightness;
						service.windowManager.updateViewLayout(ControlService.panelView,
								service.panelLayoutParams);
	
						// The override is cleared in the params object right after it is applied.
						// The runnable posted 100 ms later pushes those cleared params, so the
						// window holds the explicit brightness only briefly.
						service.panelLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
						service.uiHandler.postDelayed(new RestoreBrightnessRunnable(this), 100L);
					}
				}
			} 
			
			else if ("com.taltarex.control.PANEL_CLOSE".equals(action)) {
				// closePanel is called only for an open panel, so an already closed panel is left
				// alone.
				if (null != service.controlPanel && service.controlPanel.isPanelOpen()) {
					service.controlPanel.closePanel(true, false);
				}
			} 
			
			else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				// Gives a percentage by integer division, e.g. level 45 and scale 50 give 90.
				// Missing extras default to 0 and 100, giving 0.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				if (ControlService.panelView != null)
					ControlService.panelView.setBatteryLevel(level * 100 / scale);
			}	
		} catch (Exception e) {}
	}
}
