/*
 * Starts the real ControlService under Robolectric and checks how its overlays react to touches,
 * broadcasts, sensors, phone state, configuration changes and settings edits. Each test seeds
 * ControlPrefs before start(), then drives the service through helpers that dispatch touches, send
 * broadcasts and advance the main looper's clock by two seconds. Overlay state is read from the
 * shadow window manager's list of added views and from the service's fields and static panel view.
 */
package com.taltarex.control.service;

import static com.taltarex.activity.ToggleSettingsActivityTest.drop;
import static com.taltarex.activity.ToggleSettingsActivityTest.labels;
import static com.taltarex.activity.ToggleSettingsActivityTest.newProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarex.activity.AppSettingsActivity;
import com.taltarex.activity.ScreenShotActivity;
import com.taltarex.activity.ToggleSettingsActivity;
import com.taltarex.control.ConfigSnapshot;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.app.R;
import com.taltarex.control.app.SettingsStyleActivity;
import com.taltarex.control.overlay.EdgeHandle;
import com.taltarex.control.overlay.FloatingBall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DisplayMetrics screen = app.getResources().getDisplayMetrics();
	private ServiceController<ControlService> controller;
	private ControlService service;

	/**
	 * The null check covers a test that fails before start() assigns the controller.
	 */
	@After
	public void tearDown() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Delivers one start command with flags 0 and start id 1, then idles so work posted during
	 * start-up has run before the test inspects it.
	 */
	private void start() {
		controller = Robolectric.buildService(ControlService.class).create().startCommand(0, 1);
		service = controller.get();
		idle();
	}

	/**
	 * Advances the fake clock by two seconds and runs every task due in that time; a plain idle()
	 * would run only tasks already due.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/**
	 * An overlay counts as shown only while its view is in this list, so contains() tells shown
	 * from removed.
	 */
	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private static WindowManager.LayoutParams params(View window) {
		return (WindowManager.LayoutParams) window.getLayoutParams();
	}

	/**
	 * Down and event time are both 0; the coordinates are relative to the view that receives the
	 * event.
	 */
	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		idle();
	}

	private boolean panelOpen() {
		return service.controlPanel.isPanelOpen();
	}

	@Test
	public void ballAtRightEdgeOpensPanelOnTapStyleScreenOnLongPressAndSnapsWhenDragged() {
		ControlPrefs.setFloatWndShow(app, true);
		start();
		FloatingBall ball = service.floatController;
		assertTrue(windows().contains(ball));
		int icon = ((ImageView) ball.getChildAt(0)).getDrawable().getIntrinsicWidth();
		// For example, on a 320 by 470 screen with a 40-pixel icon, x would be 280 and y (470 -
		// 40) / 2 = 215.
		assertEquals(screen.widthPixels - icon, params(ball).x);
		assertEquals((screen.heightPixels - icon) / 2, params(ball).y);

		ball.performClick();
		idle();
		assertTrue(panelOpen());
		assertFalse(windows().contains(ball));
		send("com.taltarex.control.PANEL_CLOSE");
		assertFalse(panelOpen());
		assertTrue(windows().contains(ball));
		ball.performLongClick();
		assertEquals(SettingsStyleActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Dragged to (43, 101) and let go slowly: the left edge is the nearest.
		touch(ball, ACTION_DOWN, 10, 10);
		// The moves add up to a 43 by 101 pixel offset from the down point at (10, 10).
		touch(ball, ACTION_MOVE, 50, 10);
		touch(ball, ACTION_MOVE, 52, 110);
		touch(ball, ACTION_MOVE, 53, 111);
		touch(ball, ACTION_UP, 53, 111);
		idle();
		// Only x snaps to the edge; y keeps its pixels. Y is saved as a truncated percentage of
		// screen height, e.g. 101 / 470 * 100 = 21.49, stored as 21.
		assertEquals(0, params(ball).x);
		assertEquals(101, params(ball).y);
		assertEquals(0, ControlPrefs.getFloatWndPosX(app));
		assertEquals((int) (101f / screen.heightPixels * 100f), ControlPrefs.getFloatWndPosY(app));
	}

	@Test
	public void sideHandleAtChosenPlaceOpensPanelOnSwipeIn() {
		ControlPrefs.setTouchableAreaGravity(app, 7); // right, centre
		ControlPrefs.setTouchableWidthBar(app, 50);
		start();
		EdgeHandle handle = service.touchAreaController;
		assertTrue(windows().contains(handle));
		// With a width bar of 50 the handle spans half the screen height: on a 470-pixel screen,
		// height 235 and y (470 - 235) / 2 = 117; x sits 16 pixels in from the right edge.
		int height = screen.heightPixels / 2;
		assertEquals(screen.widthPixels - 16, params(handle).x);
		assertEquals((screen.heightPixels - height) / 2, params(handle).y);
		assertEquals(height, params(handle).height);
		ImageView arrow = (ImageView) handle.getChildAt(0);
		assertNull(((BitmapDrawable) arrow.getDrawable()).getBitmap()); // no arrow by default
		send("com.taltarex.control.ARROW_SHOW");
		assertNotNull(((BitmapDrawable) arrow.getDrawable()).getBitmap());

		// A 22-pixel move from x 12 to x -10, towards the screen centre for a right-side handle,
		// is enough to open the panel.
		touch(handle, ACTION_DOWN, 12, 50);
		touch(handle, ACTION_MOVE, -10, 50);
		idle();
		assertTrue(panelOpen());
	}

	@Test
	public void bottomHandleOpensPanelOnUpwardDrag() {
		ControlPrefs.setTouchableWidthBar(app, 50);
		start();
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId()); // 0 is ignored
		EdgeHandle handle = service.touchAreaController;
		// With no gravity set the handle sits at the bottom, 16 pixels above the lower edge; with
		// a width bar of 50, x is a quarter of the width, e.g. 80 of 320.
		assertEquals(screen.widthPixels / 4, params(handle).x);
		assertEquals(screen.heightPixels - 16, params(handle).y);

		touch(handle, ACTION_DOWN, 40, 8);
		// The drag rises in 30-pixel steps from y -30 to -390, thirteen moves, then lifts at -400.
		for (int y = -30; y >= -400; y -= 30) {
			touch(handle, ACTION_MOVE, 40, y);
		}
		touch(handle, ACTION_UP, 40, -400);
		idle();
		assertTrue(panelOpen());
		assertEquals(View.GONE, handle.getVisibility());
	}

	@Test
	public void styleAndShowBroadcastsChangeThePanel() {
		start();
		// panelView is static and is already populated once start() returns.
		View panel = ControlService.panelView;
		TextView battery = (TextView) panel.findViewById(R.id.panel_battery);
		// Battery text is level over scale as a percent: 45 / 50 * 100 = 90.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		assertEquals(app.getString(R.string.panel_battery, 90), battery.getText().toString());

		// Each setting is written to ControlPrefs first and then announced; the broadcasts carry
		// no extras, so the service must reread the preference.
		ControlPrefs.setShowOpacitySeekbar(app, false);
		send("com.taltarex.control.SHOW_OPACITY_SEEKBAR");
		assertEquals(View.GONE, panel.findViewById(R.id.panel_opacity).getVisibility());
		assertTrue(panelOpen());
		ControlPrefs.setShowMusicPlayer(app, false);
		send("com.taltarex.control.SHOW_MUSIC_PLAYER");
		assertEquals(1, ((ViewPager) panel.findViewById(R.id.panel_pager)).getAdapter().getCount());
		ControlPrefs.setIosStyle(app, false);
		send("com.taltarex.control.IOS_STYLE");
		assertEquals(app.getResources().getColor(R.color.panel_text_light), battery.getCurrentTextColor());
		ControlPrefs.setShowCleanMemory(app, true);
		send("com.taltarex.control.app.CLEAN_MEMORY");
		assertEquals(View.VISIBLE, panel.findViewById(R.id.panel_memory).getVisibility());
	}

	/**
	 * One shake is two accelerometer readings along x, 16 then -10, with an idle after each so
	 * they are handled in order.
	 */
	private static void shake(SensorManager sensors, Sensor accelerometer) {
		for (float x : new float[] {16, -10}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(accelerometer).setValues(new float[] {x, 0, 0}).build());
			idle();
		}
	}

	@Test
	public void shakeHomeKeyAndScreenOffCloseThePanel() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager has no accelerometer unless one is added, so this must happen
		// before start().
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ControlPrefs.setShakeEnable(app, true);
		ControlPrefs.setFloatWndShow(app, true);
		start();

		shake(sensors, accelerometer);
		assertTrue(panelOpen());
		shake(sensors, accelerometer);
		assertFalse(panelOpen());

		send("com.taltarex.control.PANEL_SHOW");
		assertTrue(panelOpen());
		// CLOSE_SYSTEM_DIALOGS is the broadcast sent on a home key press.
		send(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		assertFalse(panelOpen());

		send("com.taltarex.control.PANEL_SHOW");
		send(Intent.ACTION_SCREEN_OFF);
		assertFalse(panelOpen());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void callHidesAndShowsTheOverlays() {
		ControlPrefs.setFloatWndShow(app, true);
		start();
		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing removes the ball's window, idle brings it back, and an off-hook call closes an
		// open panel.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(windows().contains(service.floatController));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		assertTrue(windows().contains(service.floatController));
		send("com.taltarex.control.PANEL_SHOW");
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		idle();
		assertFalse(panelOpen());
	}

	@Test
	public void unlockShowsHandleAndRestarts() {
		start();
		// The handle is hidden first so the unlock broadcast can be seen making it visible again.
		service.touchAreaController.hide();
		send(Intent.ACTION_USER_PRESENT);
		assertEquals(View.VISIBLE, service.touchAreaController.getVisibility());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void adjustingTheTouchAreaShowsAndMovesIt() {
		ControlPrefs.setTouchableAreaGravity(app, 4); // left, centre
		start();
		// Adjustment adds a separate window placed by the same gravity: 4 puts it at x 0, and
		// after a change to 7 it moves to width minus 16.
		send("com.taltarex.control.ACTION_ADJUST_AREA_START");
		assertTrue(windows().contains(service.touchAreaView));
		assertEquals(0, params(service.touchAreaView).x);
		ControlPrefs.setTouchableAreaGravity(app, 7);
		send("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED");
		assertEquals(screen.widthPixels - 16, params(service.touchAreaView).x);
		send("com.taltarex.control.ACTION_ADJUST_AREA_STOP");
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void localeChangeRestarts() {
		start();
		send(Intent.ACTION_LOCALE_CHANGED);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void orientationChangeWithinASecondIsIgnoredUnlessItFlips() {
		// lastChangeTime is static and outlives a test, so it is reset before the first change is
		// made.
		ConfigSnapshot.lastChangeTime = 0;
		ControlPrefs.setFloatWndShow(app, true);
		start();
		FloatingBall ball = service.floatController;
		Configuration config = new Configuration();
		config.screenHeightDp = 470; // portrait
		service.onConfigurationChanged(config);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// After the ball is hidden by hand, a repeat of the same change leaves it hidden; width
		// 900 over height 470 flips to landscape and brings it back.
		ball.hideBall(true);
		service.onConfigurationChanged(config);
		assertFalse(windows().contains(ball));

		config.screenWidthDp = 900; // landscape
		service.onConfigurationChanged(config);
		assertTrue(windows().contains(ball));
	}

	@Test
	public void brightnessChangeIsAppliedToThePanelWindow() {
		start();
		// Mode 0 is manual brightness; level 51 on the 0 to 255 scale becomes 51 / 255 = 0.2 on
		// the panel window.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
		app.sendBroadcast(new Intent("com.taltarex.control.ACTION_UPDATE_SCREEN_BRIGHTNESS"));
		// A plain idle runs only due tasks, so the override still holds; the two-second idle then
		// lets it return to -1, which defers to the system brightness.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManager.LayoutParams window = ControlService.panelView.getViewRootImpl().mWindowAttributes;
		assertEquals(0.2f, window.screenBrightness, 0.001f);
		idle();
		assertEquals(-1f, window.screenBrightness, 0.001f);
	}

	@Test
	public void panelRowsFollowBothArrangementScreensWhileTheServiceRuns() throws Exception {
		newProcess();
		// Two packages get a launcher activity and an icon before start(), so the panel's app row
		// has two entries beside eight toggles.
		for (String pkg : new String[] { "com.example.a", "com.example.b" }) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
			shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
		}
		start();
		ViewGroup toggles = (ViewGroup) ControlService.panelView.findViewById(R.id.panel_toggles);
		ViewGroup apps = (ViewGroup) ControlService.panelView.findViewById(R.id.panel_apps);
		assertEquals(8, toggles.getChildCount());
		assertEquals(2, apps.getChildCount());

		// The arrangement screens edit a panel the service has already built; the toggle row must
		// end in the screen's label order, flashlight at index 6.
		ToggleSettingsActivity arrangeToggles = Robolectric.setupActivity(ToggleSettingsActivity.class);
		drop(arrangeToggles, R.id.hide_toggles_frame, "1");
		drop(arrangeToggles, R.id.hide_toggles_frame, "5");
		drop(arrangeToggles, R.id.show_toggles_scrollview, "5");
		List<String> arranged = labels((ViewGroup) arrangeToggles.findViewById(R.id.scrollview_content));
		assertEquals(app.getString(R.string.toggle_flashlight), arranged.get(6));
		assertEquals(arranged, labels(toggles));

		// The remaining child is tagged with its package name.
		drop(Robolectric.setupActivity(AppSettingsActivity.class), R.id.hide_app_frame, "com.example.b");
		assertEquals(1, apps.getChildCount());
		assertEquals("com.example.a", apps.getChildAt(0).getTag());
	}

	@Test
	public void panelTogglesSwitchWifiAndSilentModeAndStartTheScreenshot() throws Exception {
		newProcess();
		start();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		// Wi-Fi off and a normal ringer make both toggles start in their off state, shown by alpha
		// 0.4; on is alpha 1.
		wifi.setWifiEnabled(false);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		send("com.taltarex.control.PANEL_SHOW");
		ViewGroup toggles = (ViewGroup) ControlService.panelView.findViewById(R.id.panel_toggles);
		View wifiToggle = toggles.getChildAt(0);
		View silentToggle = toggles.getChildAt(6);
		assertEquals(0.4f, wifiToggle.getAlpha(), 0.01f);
		wifiToggle.performClick();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(1f, wifiToggle.getAlpha(), 0.01f);
		silentToggle.performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		silentToggle.performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(0.4f, silentToggle.getAlpha(), 0.01f);

		// Index 7 is the screenshot toggle; the idle lets any delayed part of closing the panel
		// run.
		toggles.getChildAt(7).performClick();
		idle();
		assertFalse(panelOpen());
		assertEquals(ScreenShotActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
