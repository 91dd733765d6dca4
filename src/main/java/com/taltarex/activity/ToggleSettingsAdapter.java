package com.taltarex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** The grid of hidden toggles, in the row's item look. */
class ToggleSettingsAdapter extends BaseAdapter {

	private final ToggleSettingsActivity activity;

	ToggleSettingsAdapter(ToggleSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.hiddenToggles.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.hiddenToggles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return activity.createToggleView(activity.hiddenToggles.get(position), false);
	}
}
