/*
 * Checks the launcher screen. Exactly one launcher activity must resolve to MainActivity, and
 * starting it must hand the activity, the app id and key, and an ads listener to the SDK classes.
 * Each button, clicked in turn, must then start its matching screen, and the last screen must
 * carry a nested intent for the settings screen.
 */
package com.calbevan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ipanel.smartcontrol.Start;
import com.mobiad.md.Interstitial;
import com.smart.control.ipanel.R;
import com.taltarex.activity.AppSettingsActivity;
import com.taltarex.activity.MusicPlayerSelector;
import com.taltarex.activity.MusicWebView;
import com.taltarex.activity.ScreenShotActivity;
import com.taltarex.activity.ToggleSettingsActivity;
import com.taltarex.activity.UnlockActivity;
import com.taltarex.control.app.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsTheSdkAndEachButtonOpensItsScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
		// Exactly one activity must answer the launcher intent aimed at MainActivity.
		assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0).size());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher)
				.setup().get();
		// The SDK's static fields must hold this very activity, not a copy or the application.
		assertSame(activity, Start.context);
		assertEquals("APP_ID_PLACEHOLDER", Start.appId);
		assertEquals("APP_KEY_PLACEHOLDER", Start.appKey);
		assertSame(activity, ((InterstitialAdsListener) Interstitial.listener).activity);

		int[] buttons = { R.color.settings_item_text_color_disable,
				R.color.settings_item_text_color_enable, R.color.text_normal,
				R.color.text_selected, R.color.transparent, R.color.rating_prompt_cancel_textcolor };
		Class<?>[] screens = { ToggleSettingsActivity.class, AppSettingsActivity.class,
				MusicPlayerSelector.class, MusicWebView.class, ScreenShotActivity.class,
				UnlockActivity.class };
		Intent started = null;
		// buttons[i] and screens[i] are paired by index; each click must start the screen at the
		// same position.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// After the loop, started is the last screen started, the unlock screen. Its intent extra
		// must point at SettingsActivity.
		Intent settings = started.getParcelableExtra("intent");
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
	}
}
