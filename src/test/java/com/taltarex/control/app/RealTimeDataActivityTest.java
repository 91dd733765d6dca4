/*
 * Checks the real-time data chooser: the row for the saved value is marked, a tap saves a new
 * value and moves the mark, and pausing sends an update broadcast. Values 1, 2 and 3 belong to
 * rows 0 to 2. In Chinese a fourth row stands for 15 and shows a detail panel.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.taltarex.util.LocaleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RealTimeDataActivityTest {

	/**
	 * Lays the list out at 480 x 800 so child pos exists, then reports whether its selected mark
	 * is visible.
	 */
	private static boolean marked(ListView list, int pos) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(pos).findViewById(R.id.real_time_data_item_selected).getVisibility() == View.VISIBLE;
	}

	private static void tap(ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos), pos, pos);
	}

	@Test
	public void savedItemIsMarkedAndChoosingSavesItLaterFromRowTwo() {
		ControlPrefs.setRealTimeContent(RuntimeEnvironment.getApplication(), 2);
		ActivityController<RealTimeDataActivity> controller = Robolectric.buildActivity(RealTimeDataActivity.class).setup();
		RealTimeDataActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.real_time_list);
		// Saved value 2 marks row 1 only.
		assertTrue(marked(list, 1) && !marked(list, 0) && !marked(list, 2));

		tap(list, 0);
		// Row 0 saves 1 at once.
		assertEquals(1, ControlPrefs.getRealTimeContent(activity));
		assertTrue(marked(list, 0) && !marked(list, 1));

		tap(list, 2);
		// Row 2 does not save yet; after a second of looper time the value is 3 and the mark has
		// moved.
		assertEquals(1, ControlPrefs.getRealTimeContent(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, ControlPrefs.getRealTimeContent(activity));
		assertTrue(marked(list, 2) && !marked(list, 0));

		// Pausing sends the update broadcast, the first one recorded in this test.
		controller.pause();
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.taltarex.control.ACTION_UPDATE_REALTIME_DATA", sent.getAction());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseHasTheLunarDateWithItsDetailText() {
		ControlPrefs.setRealTimeContent(RuntimeEnvironment.getApplication(), 15);
		RealTimeDataActivity activity = Robolectric.buildActivity(RealTimeDataActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.real_time_list);
		// The zh locale adds a fourth row.
		assertEquals(4, list.getCount());
		assertTrue(marked(list, 3));
		// Value 15 marks row 3 and shows the detail panel with LocaleUtil's detail text.
		assertEquals(View.VISIBLE, activity.detailPanel.getVisibility());
		assertEquals(LocaleUtil.getDetailText(activity), activity.detailText.getText().toString());

		tap(list, 1);
		assertEquals(2, ControlPrefs.getRealTimeContent(activity));
		// Choosing another row hides the detail panel.
		assertEquals(View.GONE, activity.detailPanel.getVisibility());

		tap(list, 3);
		// Idles a second before reading the value, as with row 2 in the other test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(15, ControlPrefs.getRealTimeContent(activity));
		assertEquals(View.VISIBLE, activity.detailPanel.getVisibility());
	}
}
