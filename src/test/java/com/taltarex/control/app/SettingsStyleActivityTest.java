/*
 * Drives the style settings screen through one sequence on a single activity instance, checking
 * after each step the saved preferences, the view states, the started activity, the stopped
 * service and the broadcast sent. The steps share the activity and the application, so their order
 * matters: the touch-area row is clicked before the floating-window toggle disables it.
 */
package com.taltarex.control.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ToggleButton;

import com.taltarex.control.service.ControlService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStyleActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void rowOpensTouchAreaScreenUntilBallIsOnAndIconGridSavesTheChosenIcon() {
		SettingsStyleActivity activity = Robolectric.buildActivity(SettingsStyleActivity.class).setup().get();
		View row = activity.findViewById(R.id.touchable_area);
		row.performClick();
		assertEquals(TouchableAreaActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// A nonzero X is stored first so that the -1 asserted below shows the toggle overwrote the
		// saved position.
		ControlPrefs.setFloatWndPosX(app, 40);
		((ToggleButton) activity.findViewById(R.id.floating_window_display)).performClick();
		// The toggle's effects are asserted only after the main looper has run its pending tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ControlPrefs.isFloatWndShow(app));
		assertEquals(-1, ControlPrefs.getFloatWndPosX(app));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.floating_window_select).getVisibility());
		assertFalse(row.isClickable());
		assertFalse(activity.findViewById(R.id.touchable_area_text).isEnabled());
		assertEquals(ControlService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		GridLayout grid = (GridLayout) activity.findViewById(R.id.grid_layout_other);
		grid.getChildAt(3).performClick();
		assertEquals(3, ControlPrefs.getFloatWndStyle(app));
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.float_image_used).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.float_image_used).getVisibility());
		// Index 0 is read because the shadow records every broadcast of the test, so the icon
		// change must be the first one sent.
		assertEquals("com.taltarex.control.ACTION_FLOAT_IMAGE_CHANGED",
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
