/*
 * Lets the user pick what the panel's real-time line shows, and tells the panel whenever the
 * screen is left. Rows are {label, content id, icon}, with ids that match
 * SlidingFrameLayout.updateRealTimeContent. localizedItems adds the lunar date, id 15. The detail
 * panel shows the lunar text only when 15 is the stored choice.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltarex.util.LocaleUtil;

/**
 * Chooses what the panel's real-time line shows.
 */
public class RealTimeDataActivity extends Activity {

	/** Rows {label, content id, icon}. */
	static int[][] defaultItems = {
			{ R.string.real_time_date_time, 1, android.R.drawable.ic_menu_today },
			{ R.string.real_time_battery, 2, android.R.drawable.ic_lock_idle_charging },
			{ R.string.real_time_memory, 3, android.R.drawable.ic_menu_manage } };
	/**
	 * The same three rows as defaultItems, plus the lunar date with content id 15.
	 */
	static int[][] localizedItems = {
			{ R.string.real_time_date_time, 1, android.R.drawable.ic_menu_today },
			{ R.string.real_time_battery, 2, android.R.drawable.ic_lock_idle_charging },
			{ R.string.real_time_memory, 3, android.R.drawable.ic_menu_manage },
			{ R.string.real_time_lunar, 15, android.R.drawable.ic_menu_month } };

	View detailPanel;
	TextView detailText;
	RealTimeDataAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_data);

		findViewById(R.id.real_time_back).setOnClickListener(new RealTimeBackListener(this));

		detailPanel = findViewById(R.id.real_time_detail_panel);
		detailText = (TextView) findViewById(R.id.real_time_detail_text);
		// Only content 15 has a detail text; any other choice hides the panel.
		if (ControlPrefs.getRealTimeContent(this) == 15) {
			detailPanel.setVisibility(View.VISIBLE);
			detailText.setText(LocaleUtil.getDetailText(this));
		} else {
			detailPanel.setVisibility(View.GONE);
		}

		listAdapter = new RealTimeDataAdapter(this);
		ListView list = (ListView) findViewById(R.id.real_time_list);
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(new RealTimeItemClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The broadcast goes out on every pause, changed or not, so the panel can re-read the
		// stored choice.
		sendBroadcast(new Intent("com.taltarex.control.ACTION_UPDATE_REALTIME_DATA"));
	}
}
