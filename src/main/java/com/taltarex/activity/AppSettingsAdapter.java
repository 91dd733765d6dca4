package com.taltarex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The grid of hidden apps, in the row's item look. */
class AppSettingsAdapter extends BaseAdapter {

	private final AppSettingsActivity activity;

	AppSettingsAdapter(AppSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.hiddenApps.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.hiddenApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return activity.createAppView(activity.hiddenApps.get(position), false);
	}
}
