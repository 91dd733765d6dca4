/*
 * On a long press that is not part of a drag, vibrates for 300 ms and opens the style settings
 * screen in a new task.
 */
package com.taltarex.control.overlay;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import com.taltarex.control.app.SettingsStyleActivity;

class BallLongClickListener implements View.OnLongClickListener
{
	final FloatingBall ball;

	BallLongClickListener(FloatingBall ball) {
		this.ball = ball;
	}
	
	@Override
	public boolean onLongClick(View v)
	{
		if (!ball.dragged) {
			Vibrator vibrator = (Vibrator) ball.context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(300);
			Intent intent = new Intent(ball.context, SettingsStyleActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ball.context.startActivity(intent);
		}
		// Returning true consumes the long press, so no click follows it.
		return true;
	}
}
