package com.taltarex.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The ordered package lists of the panel's bottom shortcut line, in their own preferences file.
 * The lists are loaded once and handed out live: AppSettingsActivity edits them in place.
 */
public class AppSettingsStore {
	private static AppSettingsStore instance;
	private final Context context;
	private final SharedPreferences prefs;
	private ArrayList<String> shownApps;
	private ArrayList<String> hiddenApps;
	private final Hashtable<String, String> labels = new Hashtable<String, String>();

	private AppSettingsStore(Context context) {
		this.context = context.getApplicationContext();
		prefs = this.context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	public static synchronized AppSettingsStore getInstance(Context context) {
		if (instance == null) {
			instance = new AppSettingsStore(context);
		}
		return instance;
	}

	private ArrayList<String> load(String key) {
		return new ArrayList<String>(Arrays.asList(TextUtils.split(prefs.getString(key, ""), ",")));
	}

	public synchronized ArrayList<String> getShownApps() {
		if (shownApps == null) {
			shownApps = load("shown_apps");
		}
		return shownApps;
	}

	public synchronized ArrayList<String> getHiddenApps() {
		if (hiddenApps == null) {
			hiddenApps = load("hidden_apps");
		}
		return hiddenApps;
	}

	/**
	 * Drops packages that no longer have a launcher activity, then appends the launchable packages
	 * (not this app) found in neither list to the shown row. On first use that shows them all.
	 */
	public synchronized void prepareApps() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<String> launchable = new ArrayList<String>();
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
			if (!context.getPackageName().equals(info.activityInfo.packageName)) {
				launchable.add(info.activityInfo.packageName);
			}
		}
		getShownApps().retainAll(launchable);
		getHiddenApps().retainAll(launchable);
		for (String pkg : launchable) {
			if (!shownApps.contains(pkg) && !hiddenApps.contains(pkg)) {
				shownApps.add(pkg);
			}
		}
	}

	/** The app's label, read once per language. */
	public synchronized String getLabel(String pkg) {
		String label = labels.get(pkg);
		if (label == null) {
			PackageManager pm = context.getPackageManager();
			try {
				label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				label = pkg;
			}
			labels.put(pkg, label);
		}
		return label;
	}

	public void saveScrollPosition(int x) {
		prefs.edit().putInt("scroll_position", x).commit();
	}

	public int getScrollPosition() {
		return prefs.getInt("scroll_position", 0);
	}

	public synchronized void save() {
		prefs.edit().putString("shown_apps", TextUtils.join(",", getShownApps()))
				.putString("hidden_apps", TextUtils.join(",", getHiddenApps())).commit();
	}

	/**
	 * Writes the lists, then drops them and the labels; the next getter reads the saved lists again.
	 * Writing first keeps the change when this runs before the pause's save thread.
	 */
	public synchronized void release() {
		save();
		shownApps = null;
		hiddenApps = null;
		labels.clear();
	}

	public void onLocaleChanged() {
		labels.clear();
	}
}
