/*
 * Runs the ball's timed changes as messages on one handler, so they never overlap each other or
 * the FloatingBall calls that queue and cancel them. Show loads the chosen icon, then either
 * refreshes an attached window or adds it opaque and starts dimming. Fade steps lower alpha by 5
 * until 0 and then remove the window, and dim steps lower it by 3 down to dimAlpha. Snap carries
 * the ball to an edge and saves its position as percentages. Memory updates repeat every 5 seconds
 * while the label is visible and the screen is on.
 */
package com.taltarex.control.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import com.taltarex.control.app.SettingsStyleActivity;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.util.DisplayUtil;
import com.taltarex.util.MemoryUtil;

class BallHandler extends Handler 
{
	final FloatingBall ball;

	BallHandler(FloatingBall ball) {
		this.ball = ball;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		// show
		if (msg.what == FloatingBall.msgShow) {
			try {
				int index = ControlPrefs.getFloatWndStyle(ball.context);
				// An out-of-range stored style falls back to the first icon for this show only.
				if (index >= SettingsStyleActivity.floatImageIds.length) index = 0;
				ball.iconView.setImageResource(SettingsStyleActivity.floatImageIds[index]);
				if (ball.getParent() != null) {
					ball.applyAlpha();
					ball.updateLayout();
				}
				else {
					ball.windowManager.addView( ball, ball.layoutParams );
					ball.setDrawableAlpha(FloatingBall.opaqueAlpha);
					// Start dimming the icon.
					sendEmptyMessage(FloatingBall.msgDim);
				}
				
				// Removing first leaves a single memory-update chain instead of a second one
				// running beside a delayed one.
				removeMessages(FloatingBall.msgUpdateMemory);
				sendEmptyMessage(FloatingBall.msgUpdateMemory);
			}
			catch (Exception e) {
			}
		}
		// fade out
		else if (msg.what == FloatingBall.msgFadeOut) {
			try {
				removeMessages(FloatingBall.msgUpdateMemory);
				sendEmptyMessage(FloatingBall.msgFadeStep);
			}
			catch (Exception e) {
			}
		}
		// fade out step
		else if (msg.what == FloatingBall.msgFadeStep) {
			// Fade-out ends here and queues no further step.
			if (ball.alpha <= 0) {
				if (ball.getParent() != null)
					ball.windowManager.removeView(ball);
			}
			else {
				ball.alpha -= 5;
				// Clamping keeps alpha from going negative; e.g. from 3 the step gives -2, stored
				// as 0, and the next message removes the window.
				if (ball.alpha < 0) ball.alpha = 0;
				ball.applyAlpha();
				// updateLayout returns false for a detached ball, so the chain stops once the
				// window is gone.
				if (ball.updateLayout()) sendEmptyMessage(FloatingBall.msgFadeStep);
			}
		}
		// dim
		else if (msg.what == FloatingBall.msgDim) {
			// From 255 this takes 40 steps: 138 after 39 steps, then 135 is clamped to 136.
			if (ball.alpha > FloatingBall.dimAlpha) {
				ball.alpha -= 3;
				if (ball.alpha < FloatingBall.dimAlpha) ball.alpha = FloatingBall.dimAlpha;
				ball.applyAlpha();
				if (ball.updateLayout()) sendEmptyMessage(FloatingBall.msgDim);
			}
		}
		// snap to the screen edge
		else if (msg.what == FloatingBall.msgSnap) {
			// A message queued for a drag does nothing once a new touch has cleared dragged.
			if (ball.dragged) {
				// A coordinate already on a screen edge or on the status-bar line counts as
				// snapped, so the else branch only queues dimming and saves the position.
				if (ball.layoutParams.x != 0 && ball.layoutParams.x != ball.screenWidth - ball.iconWidth 
						&& ball.layoutParams.y != DisplayUtil.statusBarHeight 
						&& ball.layoutParams.y != ball.screenHeight - ball.iconHeight) {
					// Keep moving until an edge is reached.
					while (true) {
						// Each pass adds the step set on release, checking x before y; the first
						// bound crossed is clamped and ends the loop, so one message carries the
						// ball all the way to an edge.
						ball.layoutParams.x +=  ball.deltaX;
						if (ball.layoutParams.x < 0) {
							ball.layoutParams.x = 0;
							break;
						}
						else if (ball.layoutParams.x > ball.screenWidth - ball.iconWidth) {
							ball.layoutParams.x = ball.screenWidth - ball.iconWidth;
							break;
						}
						
						ball.layoutParams.y += ball.deltaY;
						if (ball.layoutParams.y < DisplayUtil.statusBarHeight) {
							ball.layoutParams.y = DisplayUtil.statusBarHeight;
							break;
						}
						else if (ball.layoutParams.y > ball.screenHeight - ball.iconHeight) {
							ball.layoutParams.y = ball.screenHeight - ball.iconHeight;
							break;
						}
					}
					
					// Positions are saved as whole percentages; e.g. x 540 on a 1080-pixel width
					// stores 50.
					int x = (int) ((float) ball.layoutParams.x / ball.screenWidth * 100f);
					int y = (int) ((float) ball.layoutParams.y / ball.screenHeight * 100f);
					ControlPrefs.setFloatWndPosX(ball.context, x);
					ControlPrefs.setFloatWndPosY(ball.context,y);
					ball.updateLayout();
					
					// The re-sent message finds the ball on an edge and takes the else branch.
					sendEmptyMessage(FloatingBall.msgSnap);
				}
				else {
					sendEmptyMessageDelayed(FloatingBall.msgDim, 800);
					int x = (int) ((float) ball.layoutParams.x / ball.screenWidth * 100f);
					int y = (int) ((float) ball.layoutParams.y / ball.screenHeight * 100f);
					ControlPrefs.setFloatWndPosX(ball.context, x);
					ControlPrefs.setFloatWndPosY(ball.context,y);
				}
			}
		}
		// update memory usage
		else if (msg.what == FloatingBall.msgUpdateMemory) {
			// Hidden text or a screen that is off ends the 5-second chain until a show queues it
			// again.
			int percent = MemoryUtil.getMemoryPercent(ball.appContext);
			if (ball.memoryText != null && ball.memoryText.getVisibility() == View.VISIBLE) {
				ball.memoryText.setText(percent + "%");
				removeMessages(FloatingBall.msgUpdateMemory);
				boolean screenOn = ( ( PowerManager ) ball.context.getSystemService( Context.POWER_SERVICE ) ).isScreenOn();
				if (screenOn) {
					sendEmptyMessageDelayed(FloatingBall.msgUpdateMemory, 5000);
				}
			}
		}
	}
}
