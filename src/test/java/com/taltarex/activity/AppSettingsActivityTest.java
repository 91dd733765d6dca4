/*
 * Checks the app-hiding screen. Four fake launcher apps are installed, moved between the visible
 * row and the hidden grid by simulated drags, and then the screen is closed so its store is saved.
 * Two packages are uninstalled and the saved state is read back in a fresh process. It relies on
 * ToggleSettingsActivityTest's drag and process helpers, and on each item label showing its
 * package name.
 */
package com.taltarex.activity;

import static com.taltarex.activity.ToggleSettingsActivityTest.drop;
import static com.taltarex.activity.ToggleSettingsActivityTest.labels;
import static com.taltarex.activity.ToggleSettingsActivityTest.leave;
import static com.taltarex.activity.ToggleSettingsActivityTest.newProcess;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.taltarex.control.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Clears the cached store so every test reads its state from preferences.
		newProcess();
	}

	@Test
	public void appsMoveBetweenRowAndGridAndAreSavedAndPruned() throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		List<String> apps = Arrays.asList("com.example.a", "com.example.b", "com.example.c", "com.example.d");
		for (String pkg : apps) {
			// Each package gets an activity with a MAIN/LAUNCHER filter, so a launcher query finds
			// it.
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			pm.addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, filter);
		}
		ActivityController<AppSettingsActivity> c = Robolectric.buildActivity(AppSettingsActivity.class).setup();
		AppSettingsActivity a = c.get();
		ViewGroup row = a.findViewById(R.id.scrollview_content);
		ViewGroup grid = a.findViewById(R.id.hide_app_gridview);
		View prompt = a.findViewById(R.id.prompt_text);
		// This app's own launcher activities are left out.
		List<String> shown = new ArrayList<String>(labels(row));
		// Row order is not checked here. Only the distinct labels, sorted, must be the four
		// packages.
		assertEquals(apps, new ArrayList<String>(new TreeSet<String>(shown)));
		assertEquals(0, grid.getChildCount());
		assertEquals(View.VISIBLE, prompt.getVisibility());

		// Dropping on the hide frame takes b out of the row, keeps the rest in order, and puts b
		// alone in the grid. The grid is no longer empty, so the prompt is hidden.
		drop(a, R.id.hide_app_frame, "com.example.b");
		shown.remove("com.example.b");
		assertEquals(shown, labels(row));
		assertEquals(Arrays.asList("com.example.b"), labels(grid));
		assertEquals(View.GONE, prompt.getVisibility());
		// Dropping b back on the row appends it at the end, not at its first place, and the
		// emptied grid shows the prompt again.
		drop(a, R.id.show_app_scrollview, "com.example.b");
		shown.add("com.example.b");
		assertEquals(shown, labels(row));
		assertEquals(0, grid.getChildCount());
		assertEquals(View.VISIBLE, prompt.getVisibility());

		drop(a, R.id.hide_app_frame, "com.example.a");
		drop(a, R.id.hide_app_frame, "com.example.d");
		// Saves the state with a and d hidden before the packages change.
		leave(c);
		// Uninstalls c, which is still shown, and d, which is hidden. After the reload neither may
		// appear.
		for (String gone : Arrays.asList("com.example.c", "com.example.d")) {
			pm.clearIntentFilterForActivity(new ComponentName(gone, gone + ".Main"));
			pm.removePackage(gone);
		}
		// A new process makes the next screen read the saved state again.
		newProcess();
		a = Robolectric.setupActivity(AppSettingsActivity.class);
		// Only b is left in the row. Of the hidden apps, only a is still installed, so d is
		// dropped from the grid.
		assertEquals(Arrays.asList("com.example.b"), labels((ViewGroup) a.findViewById(R.id.scrollview_content)));
		assertEquals(Arrays.asList("com.example.a"), labels((ViewGroup) a.findViewById(R.id.hide_app_gridview)));
	}
}
