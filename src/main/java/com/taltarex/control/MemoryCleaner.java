package com.taltarex.control;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Kills the background processes of running apps, sparing the white-listed ones and this app.
 */
public class MemoryCleaner {
	private static SharedPreferences prefs;
	private static final Set<String> whiteList = new HashSet<String>();

	/** Loads the white list. */
	public static void init(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("memory_white_list",
				Context.MODE_PRIVATE);
		whiteList.clear();
		whiteList.addAll(prefs.getStringSet("packages", new HashSet<String>()));
	}

	public static void setWhiteListed(PackageInfo info, boolean whiteListed) {
		if (whiteListed) {
			whiteList.add(info.packageName);
		} else {
			whiteList.remove(info.packageName);
		}
		prefs.edit().putStringSet("packages", new HashSet<String>(whiteList)).commit();
	}

	public static boolean isWhiteListed(String packageName) {
		return whiteList.contains(packageName);
	}

	public static void clean(Context context) {
		init(context);
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.pkgList == null) {
				continue;
			}
			for (String pkg : process.pkgList) {
				if (!pkg.equals(context.getPackageName()) && !isWhiteListed(pkg)) {
					am.killBackgroundProcesses(pkg);
				}
			}
		}
	}
}
