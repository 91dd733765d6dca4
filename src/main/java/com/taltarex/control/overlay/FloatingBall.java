/*
 * Shows a draggable overlay ball in its own window: the icon picked by the style preference, with
 * an optional memory-percent label under it. BallHandler and the two listeners share its
 * package-visible fields. Touch handling here moves the window, sets dragged and records each
 * move's delta. On release it turns that delta into a snap step and queues a snap message, and the
 * handler moves the ball to an edge, saves the position and runs dimming, fading and memory
 * refreshes. showBall and hideBall cancel pending show and fade messages before acting, either at
 * once or through the handler.
 */
package com.taltarex.control.overlay;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltarex.control.app.SettingsStyleActivity;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.DeviceState;
import com.taltarex.util.DisplayUtil;

public class FloatingBall extends LinearLayout 
{
	/** The message codes BallHandler handles. */
	static final int msgSnap = 200;
	static final int msgDim = 201;
	static final int msgShow = 202;
	static final int msgFadeOut = 203;
	static final int msgFadeStep = 204;
	static final int msgUpdateMemory = 205;

	/**
	 * Full opacity, and the resting level that dimming stops at.
	 */
	static final int opaqueAlpha = 255;
	static final int dimAlpha = 136;
	
	ImageView iconView;
	TextView memoryText;
	Context context;
	Context appContext;
    /**
     * Current icon alpha; the handler's fade and dim steps change it, and applyAlpha writes it to
     * the drawable.
     */
    int alpha = opaqueAlpha;
	private Handler handler;
	int screenWidth;
	int screenHeight;
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	
	/**
	 * Each move's step during a drag, then the per-pass snap step after release.
	 */
	float deltaX, deltaY;
	/**
	 * Set once a gesture moves more than 25 px from its down point; both listeners ignore the
	 * gesture while it is set.
	 */
	boolean dragged;
	
	int iconWidth;
	int iconHeight;
	/**
	 * Grab point inside the view at ACTION_DOWN, subtracted from raw positions so that point stays
	 * under the finger.
	 */
	private float touchOffsetX;
	private float touchOffsetY;
	private float rawX;
	private float rawY;
	private float rawDownX;
	private float rawDownY;
	/**
	 * One snap step of 48 dp in pixels, e.g. 96 at density 2.0.
	 */
	private int edgeMargin;
	private float density;

	public FloatingBall(Context context)
	{
		super(context);
		
		this.context = context;
		
		appContext = context.getApplicationContext();
		Resources resources = getContext().getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		density = displayMetrics.density;
		edgeMargin = (int)(48 * density);
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		iconView = new ImageView( context );

		int index = ControlPrefs.getFloatWndStyle(this.context);
		// An out-of-range stored style is reset to 0 and saved here, whereas refreshIcon and
		// showBall only use 0 for that call.
		if (index >= SettingsStyleActivity.floatImageIds.length) {
			ControlPrefs.setFloatWndStyle(this.context,0);
			index = 0;
		}

		iconView.setImageResource(SettingsStyleActivity.floatImageIds[index]);		

		// The window size comes from the drawable's intrinsic size, so it is read after the image
		// is set.
		iconWidth = this.iconView.getDrawable().getIntrinsicWidth();
		iconHeight = this.iconView.getDrawable().getIntrinsicHeight();

		addView( iconView );

		memoryText = new TextView(context);

		memoryText.setText("50%");
		memoryText.setTextColor(Color.WHITE);
		memoryText.setTextSize(12);
		memoryText.setGravity(Gravity.CENTER);
		memoryText.setBackgroundColor(Color.parseColor("#30808080"));

		addView(memoryText);
		
		windowManager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE );

		boolean locked = ( ( KeyguardManager ) context.getSystemService( Context.KEYGUARD_SERVICE ) ).inKeyguardRestrictedInputMode();

		boolean screenOn = ( ( PowerManager ) context.getSystemService( Context.POWER_SERVICE ) ).isScreenOn();

		// Same window setup as the edge handle: system-error type while locked or with the screen
		// off, otherwise the phone type.
		if (locked || !screenOn) {
			layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
			layoutParams.flags = 0; 
		}
		else {
			layoutParams = new WindowManager.LayoutParams( WindowManager.LayoutParams.TYPE_PHONE );
			if (DeviceState.getInstance().isTouchModal())
				layoutParams.flags = 0; 
			else 
				layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		}
		
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = iconWidth;
		// 20 dp is added for the memory label; setShowMemory below recomputes this height.
		layoutParams.height = iconHeight + (int) (20 * density);

		setShowMemory(ControlPrefs.isShowCleanMemory(this.context));
		
		// Stored values are percentages, e.g. x 90 on a 1080-pixel width gives 972; -1 in either
		// means nothing is saved.
		if (ControlPrefs.getFloatWndPosX(this.context) != -1 && ControlPrefs.getFloatWndPosY(this.context) != -1) {
			layoutParams.x = (int) (ControlPrefs.getFloatWndPosX(this.context) / 100f * screenWidth);
			layoutParams.y = (int) (ControlPrefs.getFloatWndPosY(this.context) / 100f * screenHeight);
		}
		else {
			snapToDefaultPosition();
		}

 		// The handler is created after layoutParams exists; the first memory update only sets text
 		// if the label is visible.
 		handler = new BallHandler(this);
		handler.sendEmptyMessage(msgUpdateMemory);
		setOnClickListener(new BallClickListener(this));
		setOnLongClickListener(new BallLongClickListener(this));
	}
	
	public void refreshIcon()
	{
		try {
			int index = ControlPrefs.getFloatWndStyle(this.context);
			
			if (index >= SettingsStyleActivity.floatImageIds.length) index = 0;
			iconView.setImageResource(SettingsStyleActivity.floatImageIds[index]);
			
			// A refreshed icon shows fully opaque and starts dimming 800 ms later.
			setDrawableAlpha(opaqueAlpha);
			updateLayout();
			// Dim the icon after a short delay.
			handler.sendEmptyMessageDelayed(msgDim, 800);
		}
		catch (Exception e) {
		}
	}

	final void applyAlpha() {
		Drawable drawable = iconView.getDrawable();
		drawable.setAlpha(alpha);
	}

	final void setDrawableAlpha(int alpha) {
		this.alpha = alpha;
		applyAlpha();
	}

	private void snapToDefaultPosition() 
	{
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);

		// Right edge, vertically centred, using the display's current metrics rather than the
		// cached screen size.
		layoutParams.x = metrics.widthPixels - iconWidth;
		layoutParams.y = (metrics.heightPixels - iconHeight ) / 2;
	}
	
	public void showBall(boolean immediate) 
	{
		// Cancelling pending fade and show messages first lets a show interrupt a fade-out in
		// progress.
		handler.removeMessages(msgFadeOut);
		handler.removeMessages(msgFadeStep);
		handler.removeMessages(msgShow);
		
		int x = (int) (ControlPrefs.getFloatWndPosX(this.context) / 100f * screenWidth);	
		int y = (int) (ControlPrefs.getFloatWndPosY(this.context) / 100f * screenHeight);

		// With nothing saved, -1 gives a negative pixel value (e.g. -10 on a 1080-pixel width), so
		// the current position is kept.
		if (x >= 0 && y >= 0) {
			layoutParams.x = x;
			layoutParams.y = y;
		}

		// The immediate path shows the icon dimmed at once and adds the window only when
		// updateLayout reports it is not attached.
		if (immediate) {
			int index = ControlPrefs.getFloatWndStyle(this.context);
			
			if (index >= SettingsStyleActivity.floatImageIds.length) index = 0;
			iconView.setImageResource(SettingsStyleActivity.floatImageIds[index]);
			setDrawableAlpha(dimAlpha);
			
			if (!updateLayout())
				windowManager.addView( this, layoutParams );
			
			handler.removeMessages(msgUpdateMemory);
			handler.sendEmptyMessage(msgUpdateMemory);
		}
		else {
			// Before msgShow runs, a faded-out alpha is raised back to at least dimAlpha.
			if (this.alpha < dimAlpha)
				this.alpha = dimAlpha;
			handler.sendEmptyMessage(msgShow);
		}
	}
	
	public void hideBall(boolean immediate)
	{
		handler.removeMessages(msgFadeOut);
		handler.removeMessages(msgFadeStep);
		handler.removeMessages(msgShow);
		// Immediate hide removes the window and stops memory updates; otherwise the handler fades
		// it out in steps of 5.
		if (immediate) {
			if ( getParent() != null )
				windowManager.removeView(this) ;
			handler.removeMessages(msgUpdateMemory);
		}
		else {
			handler.sendEmptyMessage(msgFadeOut);
		}
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchOffsetX = event.getX();
				touchOffsetY = event.getY();
				rawX = rawDownX = event.getRawX();
				rawY = rawDownY = event.getRawY();
				this.dragged = false;
				deltaX = 0;
				deltaY = 0;
				// A new touch makes the icon fully opaque.
				setDrawableAlpha(opaqueAlpha);
				updateLayout();
				break;
	
			case MotionEvent.ACTION_MOVE:
				rawX = event.getRawX();
				rawY = event.getRawY();
				int x = (int) (rawX - touchOffsetX);
				int y = (int) (rawY - touchOffsetY);
				// Kept so the release can take the snap direction from the last move.
				deltaX = x - layoutParams.x;
				deltaY = y - layoutParams.y;
				layoutParams.x =  x;
				// Only y is clamped, to stay below the status bar; x is not limited while
				// dragging.
				layoutParams.y = y < DisplayUtil.statusBarHeight ? DisplayUtil.statusBarHeight : y;
				updateLayout();
	
				if (!this.dragged) {
					float moveX = rawX - rawDownX;
					float moveY = rawY - rawDownY;
					// Distance is measured from the down point, not per move, so slow drags still
					// count.
					if ( Math.abs(moveX) > 25f || Math.abs(moveY) > 25f)
						this.dragged = true;
				}
				break;
	
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				if (this.dragged) {
					float absX = Math.abs(deltaX);
					float absY = Math.abs(deltaY);

					// A release with almost no last move heads to the nearest edge by two thirds
					// of edgeMargin, e.g. 64 px when edgeMargin is 96; ties between left and right
					// go right.
					if (absX < 8 && absY < 8) {
						int left = layoutParams.x;
						int right = screenWidth - layoutParams.x - iconWidth;
						int top = + layoutParams.y;
						int bottom = screenHeight - layoutParams.y - iconHeight;

						if (top < bottom && top < left && top < right) {
							deltaX = 0;
							deltaY = 0 - edgeMargin * 2 / 3;
						}
						else if (bottom < top && bottom < left && bottom < right) {
							deltaX = 0;
							deltaY = edgeMargin * 2 / 3;
						}
						else if (left < right) {
							deltaX = 0 - edgeMargin * 2 / 3;
							deltaY = 0;
						}
						else {
							deltaX = edgeMargin * 2 / 3;
							deltaY = 0;
						}
					}
					else if (absX > absY) {
						 if (deltaX > 0) {
							 deltaY = edgeMargin * deltaY / absX;
							 deltaX = edgeMargin;
						 }
						 else {
							 deltaY = edgeMargin * deltaY / absX;
							 deltaX = 0 - edgeMargin;
						 }
					}
					else {
						if (deltaY > 0) {
							deltaX = edgeMargin * deltaX / absY;
							deltaY = edgeMargin;
						}
						else {
							deltaX = edgeMargin * deltaX / absY;
							deltaY = 0 - edgeMargin;
						}
					}

					handler.sendEmptyMessage(msgSnap);
				}
				break;
		}

		// The default handling still detects clicks and long clicks, and the listeners then check
		// dragged.
		return super.onTouchEvent(event);
    }

	/**
	 * Returns true only when the window is attached and the update succeeds; callers use false to
	 * end animation chains or to decide to add the window.
	 */
	final boolean updateLayout()
	{
		try {
			if (getParent() != null) {
				windowManager.updateViewLayout( this, layoutParams );
				return true;
			}
		}
		catch (Exception e) {
		}
		
		return false;
	}
	
	/**
	 * Shows or hides the label and sets the window height to match; before the window is attached,
	 * only layoutParams change.
	 */
	public void setShowMemory(boolean show) {
		if (memoryText != null) {
			if (show) {
				memoryText.setVisibility(VISIBLE);
				layoutParams.height = iconHeight + (int) (20 * density);
			}
			else {
				memoryText.setVisibility(GONE);
				layoutParams.height = iconHeight;
			}
			updateLayout();
        }
	}
}
