/*
 * Checks which outside events start or stop ControlService: boot and unlock broadcasts, gated by
 * the auto-start preference, and DataService commands that turn auto-start off or on. Started and
 * stopped services are read from the application shadow's queues, one per call.
 */
package com.taltarex.control.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.taltarex.control.app.ControlPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void assertService(Intent intent) {
		assertEquals(ControlService.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void bootAndLockScreenStartItOnlyWithAutoStart() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling delivers both queued broadcasts, so each has produced one start before the
		// asserts.
		shadowOf(app.getMainLooper()).idle();
		assertService(shadowOf(app).getNextStartedService());
		assertService(shadowOf(app).getNextStartedService());

		ControlPrefs.setAutoStart(app, false);
		// A pending alarm intent is planted so the test can show that, with auto-start off, these
		// broadcasts clear it and stop the service instead of starting it.
		ControlService.alarmIntent = PendingIntent.getService(app, 0, new Intent(app, ControlService.class), 0);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(app.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(ControlService.alarmIntent);
		assertService(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void dataServiceStopsAndStartsIt() {
		Robolectric.buildService(DataService.class, new Intent("com.taltarex.control.StopService"))
				.create().startCommand(0, 1);
		assertFalse(ControlPrefs.isAutoStart(app));
		assertService(shadowOf(app).getNextStoppedService());
		// The stop command also leaves the application package disabled.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getApplicationEnabledSetting(app.getPackageName()));

		// AsyncTask work now runs inline on the calling thread, so anything the start command
		// hands to one finishes before the asserts.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildService(DataService.class, new Intent("com.taltarex.control.SartService"))
				.create().startCommand(0, 1);
		assertTrue(ControlPrefs.isAutoStart(app));
		assertService(shadowOf(app).getNextStartedService());
	}
}
