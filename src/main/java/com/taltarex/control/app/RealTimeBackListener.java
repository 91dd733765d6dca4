/*
 * Click handler that routes a view click to the real-time data activity's back action, letting any
 * exception propagate.
 */
package com.taltarex.control.app;

import android.view.View;

class RealTimeBackListener implements View.OnClickListener {
    final RealTimeDataActivity activity;

    RealTimeBackListener(RealTimeDataActivity realTimeDataActivity)
    {
        activity = realTimeDataActivity;
    }

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}

}
