/*
 * Exercises the main settings screen. The control-center switch starts and stops ControlService
 * and saves auto start, and the rows open their screens. Uninstall drops the device admin before
 * asking to delete the package. The rating prompt shows only when its last-shown time is over a
 * week old. The tests also cover the stop request to an older package and the launcher row, and
 * every test begins with auto start off and AsyncTasks run inline.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.taltarex.control.AdminReceiver;
import com.taltarex.control.service.ControlService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs AsyncTask work at once on the calling thread, so results are in place when the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Resets auto start so the switch starts unchecked.
		ControlPrefs.setAutoStart(app, false);
	}

	private SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private void click(SettingsActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Drains posted work so started services and activities are recorded before asserting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void switchTurnsTheControlCenterOnAndOff() {
		SettingsActivity activity = start();
		assertFalse(activity.controlsCenterToggle.isChecked());
		click(activity, R.id.controls_center);
		assertTrue(ControlPrefs.isAutoStart(app));
		// Turning on saves auto start and starts ControlService; turning off reverses both.
		assertEquals(ControlService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(activity, R.id.controls_center);
		assertFalse(ControlPrefs.isAutoStart(app));
		assertEquals(ControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreens() {
		SettingsActivity activity = start();
		int[] rows = { R.id.personalized_settings, R.id.clean_memory_settings, R.id.real_time_data };
		Class<?>[] screens = { PersonalizedActivity.class, CleanMemoryActivity.class, RealTimeDataActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(activity, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void uninstallRemovesTheDeviceAdminFirstAndWaits() {
		DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName admin = new ComponentName(app, AdminReceiver.class);
		// The device admin is active before the screen starts, so uninstall has an admin to
		// remove.
		shadowOf(dpm).setActiveAdmin(admin);
		SettingsActivity activity = start();
		click(activity, R.id.uninstall);
		assertFalse(dpm.isAdminActive(admin));
		Dialog wait = ShadowDialog.getLatestDialog();
		// While the progress dialog shows, no delete activity has started yet.
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Six seconds of looper time let the delayed step run: the dialog is dismissed,
		// ACTION_DELETE for this package's package: URI starts and the activity finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(wait.isShowing());
		Intent delete = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:" + app.getPackageName(), delete.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratingPromptShowsAWeekAfterItLastShowedAndOkEndsIt() {
		// Last shown eight days ago, past the one-week gap, so the prompt shows on start.
		ControlPrefs.setLastShowRatingPromptDialog(app, System.currentTimeMillis() - 8 * DAY);
		SettingsActivity activity = start();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof RatingPromptDialog && prompt.isShowing());
		// Showing stamps a new last-shown time, less than a day old.
		assertTrue(System.currentTimeMillis() - ControlPrefs.getLastShowRatingPromptDialog(app) < DAY);
		prompt.findViewById(R.id.rating_prompt_ok).performClick();
		assertFalse(prompt.isShowing());
		// OK turns the prompt off and opens the store page through a market: link.
		assertFalse(ControlPrefs.isShowRatingPromptDialog(app));
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void ratingPromptOkWithNoStoreJustCloses() {
		ControlPrefs.setLastShowRatingPromptDialog(app, System.currentTimeMillis() - 8 * DAY);
		start();
		shadowOf(app).checkActivities(true); // nothing here opens a market link
		Dialog prompt = ShadowDialog.getLatestDialog();
		// OK must still dismiss the prompt when the market intent cannot be started.
		prompt.findViewById(R.id.rating_prompt_ok).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void ratingPromptWaitsAWeekFromTheFirstStart() {
		start();
		// The first start stores a timestamp without showing the prompt.
		long first = ControlPrefs.getLastShowRatingPromptDialog(app);
		assertTrue(first > 0);
		// Six days is inside the week, so the second start shows nothing either.
		ControlPrefs.setLastShowRatingPromptDialog(app, System.currentTimeMillis() - 6 * DAY);
		start();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void stopRequestGoesToTheOldPackageOnce() {
		PackageInfo old = new PackageInfo();
		// An installed package under the older name.
		old.packageName = "com.taltarex.control.center";
		shadowOf(app.getPackageManager()).installPackage(old);
		start();
		start();
		// Counts StopService intents aimed at the older package among all started services; two
		// starts still send just one.
		int stops = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if ("com.taltarex.control.center".equals(intent.getComponent().getPackageName())) {
				assertEquals("com.taltarex.control.StopService", intent.getAction());
				stops++;
			}
		}
		assertEquals(1, stops);
	}

	@Test
	public void launcherRowLinksToTheLauncherUntilOneIsInstalledThenStartsIt() {
		SettingsActivity activity = start();
		TextView row = (TextView) activity.findViewById(R.id.launcher_settings);
		// With no launcher installed, the row recommends one and opens laucher_url.
		assertEquals(app.getString(R.string.recommend_launcher), row.getText().toString());
		click(activity, R.id.launcher_settings);
		assertEquals(app.getString(R.string.laucher_url), shadowOf(activity).getNextStartedActivity().getDataString());

		// Once a launcher activity for this package is registered and the screen rebuilt, the row
		// starts that activity.
		ComponentName home = new ComponentName("com.one.appx.launcher", "com.one.appx.launcher.Home");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		activity = start();
		row = (TextView) activity.findViewById(R.id.launcher_settings);
		assertEquals(app.getString(R.string.start_launcher), row.getText().toString());
		click(activity, R.id.launcher_settings);
		assertEquals(home, shadowOf(activity).getNextStartedActivity().getComponent());
	}
}
