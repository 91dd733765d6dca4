/*
 * Runs the touch-area settings screen through its whole life and checks, step by step, which
 * preferences each control writes and which broadcast it sends. Setting the screen up starts
 * ControlService and, once the clock moves, announces that adjustment has begun; pausing and
 * stopping it announces the end. Each check reads only the broadcasts sent since the previous one.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.SeekBar;

import com.taltarex.control.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchableAreaActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns the action of the newest broadcast and clears the record, so the next call sees only
	 * what was sent after this one; it throws if nothing was sent in between.
	 */
	private String lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		String action = sent.get(sent.size() - 1).getAction();
		shadowOf(app).clearBroadcastIntents();
		return action;
	}

	@Test
	public void sideStyleSizeAndArrowAreSavedAndBroadcast() {
		ActivityController<TouchableAreaActivity> controller = Robolectric.buildActivity(TouchableAreaActivity.class).setup();
		TouchableAreaActivity activity = controller.get();
		assertEquals(ControlService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The clock is advanced one second so that any delayed task posted during setup has run
		// before the start broadcast is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("com.taltarex.control.ACTION_ADJUST_AREA_START", lastBroadcast());

		// Besides setting gravity 7, choosing this side is expected to set the height bar to 3 and
		// turn the arrow off.
		activity.findViewById(2).performClick(); // the right side
		assertEquals(7, ControlPrefs.getTouchableAreaGravity(app));
		assertEquals(3, ControlPrefs.getTouchableHeightBar(app));
		assertFalse(ControlPrefs.isShowArrow(app));
		assertEquals("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED", lastBroadcast());

		((GridView) activity.findViewById(R.id.touchable_grid_view)).performItemClick(null, 0, 0);
		assertEquals(6, ControlPrefs.getTouchableAreaGravity(app));
		assertEquals("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED", lastBroadcast());

		((SeekBar) activity.findViewById(R.id.settings_touchable_width)).setProgress(40);
		((SeekBar) activity.findViewById(R.id.settings_touchable_height)).setProgress(10);
		assertEquals(40, ControlPrefs.getTouchableWidthBar(app));
		assertEquals(10, ControlPrefs.getTouchableHeightBar(app));

		activity.findViewById(R.id.arrow_enabled).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ControlPrefs.isShowArrow(app));
		assertEquals("com.taltarex.control.ARROW_SHOW", lastBroadcast());

		// Only pause and stop are run here, so the stop broadcast must come from one of them.
		controller.pause().stop();
		assertEquals("com.taltarex.control.ACTION_ADJUST_AREA_STOP", lastBroadcast());
	}
}
