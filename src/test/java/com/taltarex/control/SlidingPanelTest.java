/*
 * Drives the control panel in a Robolectric window the way the service does. It inflates the
 * sliding layout, adds it to the window manager as an overlay and logs what the panel reports to
 * its listener as strings in events. Each test first seeds preferences, memory and battery through
 * the shadows and then builds the panel. It then acts through key, touch or click events and
 * checks the tail of the log and the texts shown. Every action is followed by a second of looper
 * time so panel animations settle before asserting.
 */
package com.taltarex.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.taltarex.activity.AppSettingsStore;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The panel window as the service builds it: inflated, laid out full screen, told to a listener. */
@RunWith(RobolectricTestRunner.class)
public class SlidingPanelTest {

	private Application app;
	private SlidingFrameLayout layout;
	private ControlPanel panel;
	/**
	 * Shared by Recorder and the assertions; open() clears it, so the tail only holds events from
	 * the latest action.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Records what the panel reports, and refreshes the layout on the first slide as the service does. */
	private class Recorder implements ControlPanelListener {
		/**
		 * Entries read "animated <isHide> <needSuccinct>", so "animated true false" is a hide
		 * without the succinct flag.
		 */
		public void onPanelAnimated(ControlPanel p, boolean isHide, boolean needSuccinct) {
			events.add("animated " + isHide + " " + needSuccinct);
		}

		public void onPanelStateChanged(ControlPanel p, boolean opened) {
			events.add("state " + opened);
		}

		public void onPanelSlide(ControlPanel p, float offset) {
			// Runs once per log: after events.clear() no "slide" entry remains, so the next drag
			// calls onSlideStarted again.
			if (!events.contains("slide"))
				layout.onSlideStarted();
			events.add("slide");
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private void buildPanel() {
		// Inflated without a parent; the panel is the child with id sliding_panel.
		layout = (SlidingFrameLayout) View.inflate(app, R.layout.sliding_control_panel, null);
		panel = (ControlPanel) layout.findViewById(R.id.sliding_panel);
		// Handle height of 16 px; the drag test subtracts the same 16 from the content height to
		// get its drag range.
		panel.setPanelHeight(16);
		panel.setOnPanelListener(new Recorder());
		((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(layout,
				new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY));
		// Lets the first layout pass and any posted work run before a test touches the views.
		idle();
	}

	private void idle() {
		// Advances the paused main looper by one second of fake time, running delayed messages due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void open() {
		panel.openPanel();
		idle();
		// Fails early if the panel never reached the open state, then forgets the opening events.
		assertTrue(panel.isPanelOpen());
		events.clear();
	}

	private String text(int id) {
		return ((TextView) layout.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return layout.findViewById(id).getVisibility();
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time equals event time, x stays 100 and meta state 0, so only action and y vary
		// between calls.
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
	}

	/**
	 * Makes ActivityManager report these byte counts; the panel shows the used share of total.
	 */
	private void setMemory(long total, long avail) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = total;
		info.availMem = avail;
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setMemoryInfo(info);
	}

	@Test
	public void openPanelShowsWhatThePreferencesSayAndClosesOnBackATapAboveOrAShortcut() throws Exception {
		ControlPrefs.setShowCleanMemory(app, true);
		ControlPrefs.setShowOpacitySeekbar(app, false);
		// With value 2 the real-time slot shows the battery reading, as asserted on
		// panel_realtime.
		ControlPrefs.setRealTimeContent(app, 2);
		ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
		shadowOf(app.getPackageManager()).setApplicationIcon("com.example.notes", new ColorDrawable(Color.GREEN));
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
		// Sets the static instance field of AppSettingsStore to null after the notes activity is
		// registered, so no instance from an earlier test remains.
		Field store = AppSettingsStore.class.getDeclaredField("instance");
		store.setAccessible(true);
		store.set(null, null);
		setMemory(1000, 250);
		// Level 45 of scale 50 gives 45 * 100 / 50 = 90%, the figure asserted in both battery
		// texts.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 50));
		buildPanel();

		panel.openPanel();
		idle();
		assertEquals("state true", events.get(events.size() - 1));
		assertEquals("Battery 90%", text(R.id.panel_battery));
		// Used share: (1000 - 250) * 100 / 1000 = 75.
		assertEquals("Memory 75%", text(R.id.panel_memory));
		assertEquals("Battery 90%", text(R.id.panel_realtime));
		assertEquals(View.GONE, visibility(R.id.panel_opacity));
		assertEquals(View.VISIBLE, visibility(R.id.panel_volume));
		assertEquals(View.VISIBLE, visibility(R.id.panel_bottom_line));
		ViewGroup apps = (ViewGroup) layout.findViewById(R.id.panel_apps);
		// One app row: the notes activity with its launcher filter.
		assertEquals(1, apps.getChildCount());

		events.clear();
		layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		// Closing reports the closed state first and the hide animation second, in that order.
		assertEquals(Arrays.asList("state false", "animated true false"), events.subList(events.size() - 2, events.size()));
		assertTrue(!panel.isPanelOpen());

		open();
		// A tap at y = 40, near the top of the full-screen window, also closes the open panel.
		touch(MotionEvent.ACTION_DOWN, 40);
		touch(MotionEvent.ACTION_UP, 40);
		idle();
		assertEquals(Arrays.asList("state false", "animated true false"), events.subList(events.size() - 2, events.size()));

		open();
		// Clicking the app row starts the notes package and closes the panel as well.
		apps.getChildAt(0).performClick();
		idle();
		assertEquals("com.example.notes", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
		assertEquals(Arrays.asList("state false", "animated true false"), events.subList(events.size() - 2, events.size()));
	}

	@Test
	public void draggingUpPastAThirdOpensElseCloses() {
		buildPanel();
		// Drag range: content height minus the 16 px handle set in buildPanel.
		int range = layout.findViewById(R.id.panel_content).getHeight() - 16;
		// The drags start 5 px above the window's bottom edge.
		int bottom = layout.getHeight() - 5;

		touch(MotionEvent.ACTION_DOWN, bottom);
		// Half the range up; releasing here leaves the panel open.
		touch(MotionEvent.ACTION_MOVE, bottom - range / 2f);
		touch(MotionEvent.ACTION_UP, bottom - range / 2f);
		idle();
		assertEquals("state true", events.get(events.size() - 1));

		// Closes without either flag and empties the log so only the second drag is judged.
		panel.closePanel(false, false);
		events.clear();
		touch(MotionEvent.ACTION_DOWN, bottom);
		// A quarter of the range: the panel falls back closed and never reports an opened state.
		touch(MotionEvent.ACTION_MOVE, bottom - range / 4f);
		touch(MotionEvent.ACTION_UP, bottom - range / 4f);
		idle();
		assertEquals(Arrays.asList("state false", "animated true false"), events.subList(events.size() - 2, events.size()));
		assertTrue(!events.contains("state true"));
	}

	@Test
	public void tappingTheMemoryCleansAppsNotWhiteListedAndReadsItAgain() {
		ControlPrefs.setShowCleanMemory(app, true);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		// One process holding three packages: an ordinary one, one to be white-listed and this
		// app's own.
		process.pkgList = new String[] { "com.example.other", "com.example.kept", app.getPackageName() };
		ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setProcesses(Arrays.asList(process));
		MemoryCleaner.init(app);
		PackageInfo kept = new PackageInfo();
		kept.packageName = "com.example.kept";
		MemoryCleaner.setWhiteListed(kept, true);
		setMemory(1000, 400);
		buildPanel();
		open();
		// (1000 - 400) * 100 / 1000 = 60.
		assertEquals("Memory 60%", text(R.id.panel_memory));

		// The new reading is set before the click so the refreshed text can be checked: (1000 -
		// 800) * 100 / 1000 = 20.
		setMemory(1000, 800);
		layout.findViewById(R.id.panel_memory).performClick();
		// The last package passed to killBackgroundProcesses is the ordinary one, not the
		// white-listed one or this app's own.
		assertEquals("com.example.other", am.getBackgroundPackage());
		assertEquals("Memory 20%", text(R.id.panel_memory));
	}
}
