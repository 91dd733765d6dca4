/*
 * On a tap that was not part of a drag, dims the ball's icon to its resting alpha and broadcasts
 * the action that asks for the panel to be shown.
 */
package com.taltarex.control.overlay;

import android.content.Intent;
import android.view.View;

class BallClickListener implements View.OnClickListener
{
	final FloatingBall ball;

	BallClickListener(FloatingBall ball) {
		this.ball = ball;
	}

	@Override
	public void onClick(View v)
	{
		if (!ball.dragged) {
			ball.setDrawableAlpha(FloatingBall.dimAlpha);
			ball.context.sendBroadcast(new Intent("com.taltarex.control.PANEL_SHOW"));
		}
	}
}
