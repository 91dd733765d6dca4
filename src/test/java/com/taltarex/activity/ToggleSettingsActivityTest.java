/*
 * Checks the toggle settings screen and holds helpers shared with the app settings test.
 * newProcess drops the cached stores. drop fakes a drag of a label ending on a chosen view, and
 * labels reads the item texts. leave closes a screen and waits for its save threads. The tests
 * move toggles between the row and the hidden grid, check the grid's column count, ignore bad
 * drops, restore items after an outside drop, keep the row's scroll, and keep an all-hidden state.
 */
package com.taltarex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.taltarex.control.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleSettingsActivityTest {

	/** A new process: the stores are read again from their preferences. */
	@Before
	public void setUp() throws Exception {
		newProcess();
	}

	/**
	 * Reset on every setUp and before each reload, so the next getInstance builds the store again
	 * from preferences.
	 */
	public static void newProcess() throws Exception {
		for (Class<?> c : new Class<?>[] { ShortcutHelper.class, AppSettingsStore.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			// Sets the private static instance field to null through reflection.
			f.set(null, null);
		}
	}

	static DragEvent event(int action, String label) throws Exception {
		for (Method m : DragEvent.class.getMethods()) {
			// DragEvent.obtain is not public API, so the 12-parameter overload is found by
			// reflection. If none is found, an AssertionError is thrown.
			if (m.getName().equals("obtain") && m.getParameterCount() == 12) {
				ClipData clip = ClipData.newPlainText(label, label);
				// The label is both the clip's label and its text. Only a DROP carries the clip
				// data; every event carries its description and reports a drop result of true.
				return (DragEvent) m.invoke(null, action, 0f, 0f, 0f, 0f, 0, null,
						clip.getDescription(), action == DragEvent.ACTION_DROP ? clip : null, null, null, true);
			}
		}
		throw new AssertionError("no DragEvent.obtain");
	}

	/** A drag of label over the screen, dropped on target (the main layout: outside both areas). */
	public static void drop(Activity a, int target, String label) throws Exception {
		View main = a.findViewById(R.id.main_layout);
		// The drag starts and ends on the main layout, so every view gets both. Only the target
		// gets the drop.
		main.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, label));
		a.findViewById(target).dispatchDragEvent(event(DragEvent.ACTION_DROP, label));
		main.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, label));
		// Runs work that the drag handlers posted, before the test looks at the views.
		ShadowLooper.idleMainLooper();
	}

	public static List<String> labels(ViewGroup parent) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Every child is expected to have an item_label TextView.
			out.add(((TextView) parent.getChildAt(i).findViewById(R.id.item_label)).getText().toString());
		}
		return out;
	}

	/** Closes the screen with the app save thread held back until destroy() has run, then waits for it. */
	static void leave(ActivityController<?> c) throws Exception {
		// Holding the store's monitor makes a save thread that locks the same store wait until
		// destroy() has run.
		synchronized (AppSettingsStore.getInstance(c.get())) {
			c.pause().stop().destroy();
		}
		// Joins every save thread still alive, so the preferences are written before the next
		// process reads them.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof ToggleSaveThread || t instanceof AppSettingsSaveThread) {
				t.join();
			}
		}
	}

	private static List<String> toggles(Integer... ids) {
		List<String> out = new ArrayList<String>();
		for (int id : ids) {
			// Column 0 of TOGGLES holds each toggle's label string resource.
			out.add(RuntimeEnvironment.getApplication().getString(ShortcutHelper.TOGGLES[id][0]));
		}
		return out;
	}

	@Test
	public void togglesMoveBetweenRowAndGridAndAreSaved() throws Exception {
		ActivityController<ToggleSettingsActivity> c = Robolectric.buildActivity(ToggleSettingsActivity.class).setup();
		ToggleSettingsActivity a = c.get();
		ViewGroup row = a.findViewById(R.id.scrollview_content);
		GridView grid = a.findViewById(R.id.hide_toggle_gridview);
		View prompt = a.findViewById(R.id.prompt_text);
		// On first start, toggles 0 to 7 are all in the row in id order and the grid is empty.
		assertEquals(toggles(0, 1, 2, 3, 4, 5, 6, 7), labels(row));
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// The default locale gives a three-column grid.
		assertEquals(3, grid.getNumColumns());

		// Drag labels are toggle ids as text; "0" moves toggle 0 into the grid.
		drop(a, R.id.hide_toggles_frame, "0");
		assertEquals(toggles(1, 2, 3, 4, 5, 6, 7), labels(row));
		assertEquals(toggles(0), labels(grid));
		assertEquals(View.GONE, prompt.getVisibility());
		// A toggle that comes back is appended at the end of the row, not put back at its old
		// place.
		drop(a, R.id.show_toggles_scrollview, "0");
		assertEquals(toggles(1, 2, 3, 4, 5, 6, 7, 0), labels(row));
		assertEquals(0, grid.getCount());
		assertEquals(View.VISIBLE, prompt.getVisibility());

		drop(a, R.id.hide_toggles_frame, "2");
		leave(c);
		// After saving with 2 hidden, a new process must rebuild the same row order, with 0 still
		// last.
		newProcess();
		a = Robolectric.buildActivity(ToggleSettingsActivity.class).setup().get();
		assertEquals(toggles(1, 3, 4, 5, 6, 7, 0), labels((ViewGroup) a.findViewById(R.id.scrollview_content)));
		assertEquals(toggles(2), labels((ViewGroup) a.findViewById(R.id.hide_toggle_gridview)));
	}

	@Test
	@Config(qualifiers = "ja")
	public void gridHasFourColumnsInJapanese() {
		ToggleSettingsActivity a = Robolectric.setupActivity(ToggleSettingsActivity.class);
		// A Japanese locale gives the grid four columns.
		assertEquals(4, ((GridView) a.findViewById(R.id.hide_toggle_gridview)).getNumColumns());
	}

	@Test
	public void badLabelIgnoredAndOutsideDropShownAgain() throws Exception {
		ToggleSettingsActivity a = Robolectric.setupActivity(ToggleSettingsActivity.class);
		ViewGroup row = a.findViewById(R.id.scrollview_content);
		GridView grid = a.findViewById(R.id.hide_toggle_gridview);
		// A label that is not a toggle id is ignored.
		drop(a, R.id.hide_toggles_frame, "com.example.notes");
		// Dropping on the row a label that is not a toggle id also changes nothing.
		drop(a, R.id.show_toggles_scrollview, "wifi");
		assertEquals(toggles(0, 1, 2, 3, 4, 5, 6, 7), labels(row));
		assertEquals(0, grid.getCount());

		drop(a, R.id.hide_toggles_frame, "5");
		// After 5 is hidden, row child 3 is toggle 3. A long click starts a drag labelled with its
		// id and hides the item while dragging.
		View rowItem = row.getChildAt(3);
		rowItem.performLongClick();
		assertEquals("3", ShadowWindowManagerGlobal.getLastDragClipData().getDescription().getLabel());
		assertEquals(View.INVISIBLE, rowItem.getVisibility());
		grid.getChildAt(0).performLongClick();
		assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
		assertEquals("5", ShadowWindowManagerGlobal.getLastDragClipData().getDescription().getLabel());
		// A drop outside both areas makes both dragged items visible again and moves nothing.
		drop(a, R.id.main_layout, "5");
		assertEquals(View.VISIBLE, row.getChildAt(3).getVisibility());
		assertEquals(toggles(0, 1, 2, 3, 4, 6, 7), labels(row));
		assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
		assertEquals(toggles(5), labels(grid));
	}

	@Test
	public void backStoresScrollAndNextStartRestoresIt() throws Exception {
		ActivityController<ToggleSettingsActivity> c = Robolectric.buildActivity(ToggleSettingsActivity.class).setup();
		View line = c.get().findViewById(R.id.show_toggles_scrollview);
		// Scrolls the row to x = 150 before leaving.
		line.scrollTo(150, 0);
		c.get().findViewById(R.id.controls_center_back).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Back broadcasts a request to lay out the toggles again as its last broadcast, then
		// finishes.
		assertEquals("com.taltarex.control.ACTION_RELYOUT_FIRST_TOGGLES", sent.get(sent.size() - 1).getAction());
		assertEquals(true, c.get().isFinishing());
		leave(c);
		newProcess();
		ToggleSettingsActivity a = Robolectric.setupActivity(ToggleSettingsActivity.class);
		// The next start restores the stored scroll position of 150.
		assertEquals(150, a.findViewById(R.id.show_toggles_scrollview).getScrollX());
	}

	@Test
	public void allTogglesHiddenStaysSoAfterRestart() throws Exception {
		ActivityController<ToggleSettingsActivity> c = Robolectric.buildActivity(ToggleSettingsActivity.class).setup();
		// Drops every toggle id on the grid, emptying the row.
		for (int id = 0; id < ShortcutHelper.TOGGLES.length; id++) {
			drop(c.get(), R.id.hide_toggles_frame, String.valueOf(id));
		}
		leave(c);
		newProcess();
		ToggleSettingsActivity a = Robolectric.setupActivity(ToggleSettingsActivity.class);
		// After a restart the row stays empty instead of being refilled, and the grid holds every
		// toggle in id order.
		assertEquals(0, ((ViewGroup) a.findViewById(R.id.scrollview_content)).getChildCount());
		assertEquals(toggles(0, 1, 2, 3, 4, 5, 6, 7), labels((ViewGroup) a.findViewById(R.id.hide_toggle_gridview)));
	}
}
