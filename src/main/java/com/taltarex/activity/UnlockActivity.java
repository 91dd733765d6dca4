/*
 * Wakes the screen, keeps it on and dismisses the keyguard, then stores the Intent passed in the
 * "intent" extra and runs UnlockLaunchTask 200 ms later. The Intent is read before the task is
 * posted so the task finds it in pendingIntent; it is null when the extra is absent.
 */
package com.taltarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.taltarex.control.app.R;

public class UnlockActivity extends Activity {
	Intent pendingIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.unlock_activity);
		pendingIntent = getIntent().getParcelableExtra(
				"intent");
		Handler handler = new Handler();
		handler.postDelayed(new UnlockLaunchTask(this), 200);
	}
}
