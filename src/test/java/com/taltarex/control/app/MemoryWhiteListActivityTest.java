/*
 * Checks the clean-memory settings screen and the memory white-list screen. The clean-memory
 * switch saves its preference and broadcasts, and the white-list row opens the white-list screen.
 * Apps tapped on its user or system tab are saved, and MemoryCleaner.clean then leaves them alone.
 * Packages are installed through the package manager shadow with or without FLAG_SYSTEM, which
 * decides the tab they appear on.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarex.control.MemoryCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemoryWhiteListActivityTest {

	private static void install(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static View tap(MemoryWhiteListActivity activity, int page, String name) {
		// Lays the tab's list out at 480 x 800 so it has child rows; with no scrolling, child i is
		// the row at position i.
		ListView list = (ListView) activity.viewPager.getChildAt(page);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		for (int i = 0; i < list.getCount(); i++) {
			if (((PackageInfo) list.getItemAtPosition(i)).packageName.equals(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return list.getChildAt(i);
			}
		}
		// Fails with the package name when no row on that page holds it.
		throw new AssertionError(name);
	}


	@Test
	public void cleanMemoryTogglesAndOpensTheWhiteList() {
		CleanMemoryActivity activity = Robolectric.buildActivity(CleanMemoryActivity.class).setup().get();
		activity.findViewById(R.id.show_clean_memory).performClick();
		assertTrue(ControlPrefs.isShowCleanMemory(activity));
		// The first broadcast sent once the switch is turned on.
		assertEquals("com.taltarex.control.app.CLEAN_MEMORY",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		activity.findViewById(R.id.memory_white_list).performClick();
		assertEquals(MemoryWhiteListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tappedAppsAreWhiteListedOnBothTabsAndSpared() {
		install("com.example.user", 0);
		install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
		MemoryWhiteListActivity activity = Robolectric.buildActivity(MemoryWhiteListActivity.class).setup().get();

		View row = tap(activity, 0, "com.example.user");
		assertEquals(View.VISIBLE, row.findViewById(R.id.app_check).getVisibility());
		// A checked row shows its tick and colours its name with this opaque green.
		assertEquals(0xff438c00, ((TextView) row.findViewById(R.id.app_name)).getCurrentTextColor());
		tap(activity, 0, "com.example.user");
		// A second tap unchecks the same row.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.app_check).getVisibility());
		MemoryCleaner.init(activity);
		// After the second tap the saved list no longer holds the user app.
		assertFalse(MemoryCleaner.isWhiteListed("com.example.user"));

		// Tapping the system tab pages the pager to 1 and shows its indicator.
		activity.sysAppsTab.performClick();
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(1, activity.currentPage);
		assertEquals(View.VISIBLE, activity.sysAppsIndicator.getVisibility());
		tap(activity, 1, "com.example.sys");
		MemoryCleaner.init(activity);
		assertTrue(MemoryCleaner.isWhiteListed("com.example.sys"));

		activity.viewPager.beginFakeDrag();
		// A positive fake drag of 400 px pulls the previous page in, back to page 0, and hides the
		// system indicator.
		activity.viewPager.fakeDragBy(400);
		activity.viewPager.endFakeDrag();
		assertEquals(0, activity.currentPage);
		assertEquals(View.GONE, activity.sysAppsIndicator.getVisibility());

		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.pkgList = new String[] { "com.example.user" };
		ActivityManager.RunningAppProcessInfo spared = new ActivityManager.RunningAppProcessInfo();
		spared.pkgList = new String[] { "com.example.sys" };
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(other, spared));
		MemoryCleaner.clean(activity);
		// The last package killed is the user app; the white-listed system app is spared.
		assertEquals("com.example.user", shadowOf(am).getBackgroundPackage());
	}
}
