/*
 * Click handler that routes a view click to the white-list activity's back action, swallowing any
 * exception it throws.
 */
package com.taltarex.control.app;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final MemoryWhiteListActivity activity;

    BackClickListener(MemoryWhiteListActivity activity)
    {
        this.activity = activity;
    }

	@Override
	public void onClick(View v) {
		try {
			activity.onBackPressed();
		} catch (Exception e) {}
	}

}
