/*
 * Turns the panel's memory text on or off and opens the cleaner's white list. A tap on the toggle
 * stores its state and broadcasts CLEAN_MEMORY; the white-list row starts MemoryWhiteListActivity.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

/**
 * Memory cleaning: whether the panel shows the memory use, and the white list of the cleaner.
 */
public class CleanMemoryActivity extends Activity implements View.OnClickListener {

	private ToggleButton showMemoryToggle;
	private View whiteListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clean_memory);

		showMemoryToggle = (ToggleButton) findViewById(R.id.show_clean_memory);
		showMemoryToggle.setChecked(ControlPrefs.isShowCleanMemory(this));
		showMemoryToggle.setOnClickListener(this);

		whiteListView = findViewById(R.id.memory_white_list);
		whiteListView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == showMemoryToggle) {
			// When the click listener runs, the ToggleButton has already flipped, so isChecked is
			// the new state.
			ControlPrefs.setShowCleanMemory(this, showMemoryToggle.isChecked());
			sendBroadcast(new Intent("com.taltarex.control.app.CLEAN_MEMORY"));
		} else if (v == whiteListView) {
			startActivity(new Intent(this, MemoryWhiteListActivity.class));
		}
	}
}
