package com.taltarex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taltarex.control.app.R;

import java.util.ArrayList;

/**
 * The ordered toggle ids of the panel's toggle row, in their own preferences file. The lists are
 * loaded once and handed out live: ToggleSettingsActivity edits them in place.
 */
public class ShortcutHelper {
	/** The toggle table: row = toggle id, {label string, icon drawable}. */
	public static final int[][] TOGGLES = {
			{ R.string.toggle_wifi, R.drawable.toggle_wifi },
			{ R.string.toggle_bluetooth, R.drawable.toggle_bluetooth },
			{ R.string.toggle_mobile_data, R.drawable.toggle_mobile_data },
			{ R.string.toggle_airplane_mode, R.drawable.toggle_airplane_mode },
			{ R.string.toggle_rotation_lock, R.drawable.toggle_rotation_lock },
			{ R.string.toggle_flashlight, R.drawable.toggle_flashlight },
			{ R.string.toggle_silent_mode, R.drawable.toggle_silent_mode },
			{ R.string.toggle_screenshot, R.drawable.toggle_screenshot } };

	private static ShortcutHelper instance;
	private final Context context;
	private final SharedPreferences prefs;
	private ArrayList<Integer> shownToggles;
	private ArrayList<Integer> hiddenToggles;
	private String[] labels;

	private ShortcutHelper(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("toggle_settings", Context.MODE_PRIVATE);
	}

	public static synchronized ShortcutHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ShortcutHelper(context);
		}
		return instance;
	}

	private ArrayList<Integer> load(String key) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (String id : TextUtils.split(prefs.getString(key, ""), ",")) {
			list.add(Integer.valueOf(id));
		}
		return list;
	}

	/** First use (nothing saved yet): every toggle is shown. */
	public synchronized ArrayList<Integer> getShownToggles() {
		if (shownToggles == null) {
			shownToggles = load("shown_toggles");
			if (!prefs.contains("shown_toggles")) {
				for (int id = 0; id < TOGGLES.length; id++) {
					shownToggles.add(id);
				}
			}
		}
		return shownToggles;
	}

	public synchronized ArrayList<Integer> getHiddenToggles() {
		if (hiddenToggles == null) {
			hiddenToggles = load("hidden_toggles");
		}
		return hiddenToggles;
	}

	/** The toggle's label, read once per language. */
	public synchronized String getLabel(int id) {
		if (labels == null) {
			labels = new String[TOGGLES.length];
			for (int i = 0; i < TOGGLES.length; i++) {
				labels[i] = context.getString(TOGGLES[i][0]);
			}
		}
		return labels[id];
	}

	public void saveScrollPosition(int x) {
		prefs.edit().putInt("scroll_position", x).commit();
	}

	public int getScrollPosition() {
		return prefs.getInt("scroll_position", 0);
	}

	public synchronized void save() {
		prefs.edit().putString("shown_toggles", TextUtils.join(",", getShownToggles()))
				.putString("hidden_toggles", TextUtils.join(",", getHiddenToggles())).commit();
	}

	public synchronized void onLocaleChanged() {
		labels = null;
	}
}
