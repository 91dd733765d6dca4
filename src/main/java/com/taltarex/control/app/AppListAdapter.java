/*
 * Supplies one row per app, with a check mark and a coloured name for apps the memory cleaner has
 * white-listed. The constructor reads each app's state once into checkedStates, which shares
 * indexes with apps. Rows read that list, not the cleaner, so a change shows only after
 * checkedStates is updated and the list redraws.
 */
package com.taltarex.control.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarex.control.MemoryCleaner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of apps; a white-listed app is checked.
 */
class AppListAdapter extends BaseAdapter {
	private final Context context;
	private final List<PackageInfo> apps;
	/**
	 * It has the same length and order as apps, so index i always describes apps.get(i).
	 */
	final List<Boolean> checkedStates = new ArrayList<Boolean>();

	AppListAdapter(Context context, List<PackageInfo> apps) {
		this.context = context;
		this.apps = apps;
		for (PackageInfo info : apps) {
			checkedStates.add(MemoryCleaner.isWhiteListed(info.packageName));
		}
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.app_list_item, null);
			holder = new AppItemHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_name);
			holder.checkView = (ImageView) convertView.findViewById(R.id.app_check);
			convertView.setTag(holder);
		} else {
			holder = (AppItemHolder) convertView.getTag();
		}
		// Rewritten on every bind, because a recycled row may show a different position.
		holder.position = position;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = apps.get(position);
		holder.icon.setImageDrawable(info.applicationInfo.loadIcon(pm));
		holder.nameView.setText(info.applicationInfo.loadLabel(pm));
		boolean selected = checkedStates.get(position);
		// INVISIBLE keeps the mark's space, so checked and unchecked rows lay out alike.
		holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
		// A fixed colour for checked apps, black otherwise.
		holder.nameView.setTextColor(selected ? 0xff438c00 : Color.BLACK);
		return convertView;
	}
}
