/*
 * Toggles the memory-clean whitelist state of a tapped app in AppListActivity. It flips the
 * adapter's checked flag, updates the check mark and name color, passes the new state to
 * MemoryCleaner and logs an add or remove event with the package name.
 */
package com.taltarex.control.app;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.taltarex.control.MemoryCleaner;
import com.taltarex.util.EventLogger;

class WhiteListItemClickListener implements AdapterView.OnItemClickListener {
	private final AppListActivity activity;

	WhiteListItemClickListener(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		AppItemHolder holder = (AppItemHolder) view.getTag();
		// Taps on a view without an AppItemHolder tag are ignored.
		if (holder != null) {
			// The new state is the inverse of the stored checked flag.
			boolean selected = !activity.appAdapter.checkedStates.get(holder.position);

			/* 切换选择状态 */
			activity.appAdapter.checkedStates.set(position, selected);
			holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			// Selected names use the opaque ARGB color 0xff438c00; unselected ones go back to
			// black.
			holder.nameView.setTextColor(selected ? 0xff438c00 : Color.BLACK);

			PackageInfo packageInfo = (PackageInfo) activity.appAdapter.getItem(holder.position);
			// MemoryCleaner is initialised with the activity before each whitelist change.
			MemoryCleaner.init(activity);
			MemoryCleaner.setWhiteListed(packageInfo, selected);

			if (selected) {
				EventLogger.logEvent(activity, "addAppToWhiteList", packageInfo.packageName);
			} else {
				EventLogger.logEvent(activity, "removeAppFromWhiteList", packageInfo.packageName);
			}

		}
	}

}
