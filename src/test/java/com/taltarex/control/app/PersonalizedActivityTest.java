/*
 * Drives the personalisation screen, clicking each toggle and draining the main looper. It then
 * checks the preference the toggle saved and the broadcast action it sent. A BLUR_CLOSE broadcast
 * sent from elsewhere turns blur back off with a toast, and three settings rows open their
 * screens.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.taltarex.activity.AppSettingsActivity;
import com.taltarex.activity.ToggleSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalizedActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the action of the latest broadcast recorded so far, or null if none was ever sent;
	 * earlier broadcasts stay in the list, so a click that sends nothing returns the previous
	 * action.
	 */
	private String click(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void togglesAreSavedAndBroadcast() {
		PersonalizedActivity a = Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
		// One click turns blur on and the music player and volume bar off.
		assertEquals("com.taltarex.control.BLUR_STYLE", click(a.blurToggle));
		assertTrue(ControlPrefs.isBlurStyle(app));
		assertEquals("com.taltarex.control.SHOW_MUSIC_PLAYER", click(a.musicPlayerToggle));
		assertFalse(ControlPrefs.isShowMusicPlayer(app));
		assertEquals("com.taltarex.control.SHOW_VOLUMN_SEEKBAR", click(a.volumeSeekbarToggle));
		assertFalse(ControlPrefs.isShowVolumeSeekbar(app));
		assertEquals("com.taltarex.control.ICON_STYLE", click(a.iconStyleToggle));
		// The icon style change leaves no dialog showing.
		assertTrue(ControlPrefs.isIconStyle(app) && !a.dialog.isShowing());
		// Turning shake on is checked through a stopped service rather than a broadcast.
		click(a.shakeToggle);
		assertTrue(ControlPrefs.isShakeEnable(app));
		assertTrue(shadowOf(app).getNextStoppedService() != null);

		assertEquals("com.taltarex.control.IOS_STYLE", click(a.iosStyleToggle));
		// iOS style sets opacity to 19 in both the seek bar and the preference; switching it off
		// again gives 50.
		assertEquals(19, a.progressSeekBar.getProgress());
		assertEquals(19, ControlPrefs.getPanelOpacity(app));
		click(a.iosStyleToggle);
		assertEquals(50, ControlPrefs.getPanelOpacity(app));

		View preview = a.findViewById(R.id.bottom_line_preview);
		assertEquals("com.taltarex.control.SHOW_BOTTOM_LINE", click(a.bottomLineToggle));
		// The bottom-line preview follows the toggle: hidden after the first click, shown after
		// the second.
		assertEquals(View.GONE, preview.getVisibility());
		click(a.bottomLineToggle);
		assertEquals(View.VISIBLE, preview.getVisibility());
	}

	@Test
	public void blurCloseTurnsBlurOffWithAToast() {
		ControlPrefs.setBlurStyle(app, true);
		PersonalizedActivity a = Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
		// Sent while the activity is resumed; its effect shows once the looper idles.
		app.sendBroadcast(new Intent("com.taltarex.control.BLUR_CLOSE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.blurToggle.isChecked() || ControlPrefs.isBlurStyle(app));
		assertEquals(app.getString(R.string.cp_label_silent_camera_outofmemory), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsOpenTheBallToggleAndAppScreens() {
		PersonalizedActivity a = Robolectric.buildActivity(PersonalizedActivity.class).setup().get();
		// Rows and expected screens are paired by index.
		int[] rows = { R.id.floating_ball_settings, R.id.toggle_settings, R.id.app_settings };
		Class<?>[] screens = { SettingsStyleActivity.class, ToggleSettingsActivity.class, AppSettingsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(a.findViewById(rows[i]));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
