/*
 * Puts a touch-catching window of a given position and size on screen, draws an optional arrow in
 * it, and turns a swipe on it into the broadcast that shows the panel. Its context, preferences
 * and touch delegate all come from the ControlService passed in. show adds the window the first
 * time and arms the swipe check; openPanel hides it, broadcasts, disarms the check and resets the
 * start point. A bottom handle passes every touch to the service, while side handles keep the
 * first x of a gesture and open the panel once the finger moves inward past swipeThreshold.
 */
package com.taltarex.control.overlay;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taltarex.control.app.R;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.DeviceState;
import com.taltarex.control.service.ControlService;

/**
 * Edge overlay that catches swipes on the handle. The orientation value is 0 for the bottom, 1
 * for the left side and 2 for the right side.
 */
public class EdgeHandle extends FrameLayout
{
    // 左右两侧时，触发显示面板的最小滑动距离
    private static int swipeThreshold = 16;
    
    // 顶部时，触发显示面板的最小滑动距离
    private static int verticalThreshold = 20;
    
    /**
     * Arrow image; its bitmap is cleared when arrows are turned off and show did not force them.
     */
    private ImageView handleView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    
    /**
     * Set only in the constructor, so an existing handle does not pick up a changed gravity
     * preference.
     */
    private int orientation;
    /**
     * Cleared by openPanel, so a side handle ignores touches after opening the panel until show is
     * called again.
     */
    private boolean handleShown;
    private ControlService service;
    
    /**
     * -1 marks that no start point is recorded; both are reset to it on up, outside touches and
     * after opening the panel.
     */
    private float downX = -1;
    private float downY = -1;

    /**
     * Coordinates and size are window pixels from the top-left corner; the window is only prepared
     * here and is added by show.
     */
    public EdgeHandle(ControlService service, int x, int y, int width,
                      int height)
    {
        super(service);

        this.service = service;
        this.handleView = new ImageView(service);
        this.addView(handleView);
        this.windowManager = (WindowManager)service.getSystemService(
                                                Context.WINDOW_SERVICE);

        // Integer division groups the stored position in threes: 0–2 give 0 (bottom), 3–5 give 1
        // and 6–8 give 2.
        this.orientation = ControlPrefs.getTouchableAreaGravity(this.service) / 3;

        // Depends on orientation being computed just above, since it picks the bottom or side
        // drawable from it.
        refreshHandle(false);

        boolean locked = ((KeyguardManager) service.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
        boolean screenOn = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).isScreenOn();

        // Locked or screen off gives the system-error window type with no starting flags;
        // otherwise the phone type, with alt-focusable-IME added unless the device state is
        // touch-modal.
        if (locked || !screenOn) {
            this.layoutParams = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
            
            this.layoutParams.flags = 0;
        }
        else {
            this.layoutParams = new WindowManager.LayoutParams(
                                    WindowManager.LayoutParams.TYPE_PHONE);
        
            if (DeviceState.getInstance().isTouchModal())
                this.layoutParams.flags = 0;
            else
                this.layoutParams.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        
        // Whatever the type, the window never takes focus, is laid out against the full screen,
        // and lets touches outside it reach the windows behind.
        this.layoutParams.format = PixelFormat.TRANSLUCENT;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.x = x;
        this.layoutParams.y = y;
        this.layoutParams.width = width;
        this.layoutParams.height = height;
    }

    /**
     * Passing true draws the arrow even when the preference turns arrows off; the bottom handle
     * has its own drawable, both sides share one, and it is centred without scaling.
     */
    public void refreshHandle(boolean show)
    {
        if ( !ControlPrefs.isShowArrow(this.service) && !show )
            handleView.setImageBitmap(null);
        else {
            if ( this.orientation == 0 )
                handleView.setImageResource(R.drawable.cp_handle);
            else
                handleView.setImageResource(R.drawable.cp_side_handle);

            handleView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    /**
     * The window is added only on the first call. Later calls just make it visible again. Setting
     * handleShown enables the side-swipe checks in onTouchEvent.
     */
    public void show(boolean show)
    {
        refreshHandle(show);

        this.handleShown = true;
        
        this.setVisibility(View.VISIBLE);

        // Visibility is restored before this check, so a handle hidden by hide comes back without
        // a second addView.
        if ( this.getParent() == null )
            this.windowManager.addView(this, this.layoutParams);
    }

    /**
     * The window stays attached and only turns GONE, so show can bring it back without adding it
     * again.
     */
    public void hide()
    {
        if ( this.getParent() != null )
            this.setVisibility(View.GONE);
    }

    /**
     * Removes the window at once; a later show adds it again.
     */
    public void detach()
    {
        if ( this.getParent() != null )
            this.windowManager.removeViewImmediate(this);
    }

    private void openPanel()
    {
        hide();
        // The handle is hidden before the broadcast, and both start points are cleared so a later
        // swipe does not measure from this gesture's start.
        service.sendBroadcast(new Intent("com.taltarex.control.PANEL_SHOW"));
        handleShown = false;
        downX = -1;
        downY = -1;
    }

    @Override public boolean onTouchEvent(MotionEvent event)
    {
        // For the bottom handle, the service handles every touch and the swipe logic below is
        // not used.
        if (this.orientation == 0) {
            // 顶部时由服务处理触摸事件
            return service.handlePanelTouch(event);
        }

        // Returning false leaves the event unconsumed while handleShown is false.
        if (!handleShown) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (orientation == 0) {
                    downY = event.getY();
                } else {
                    // For side handles the down point's x becomes the swipe start.
                    downX = event.getX();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (orientation == 0) {
                    // 顶部时，向上滑动大于一定的值就显示面板
                    if (downY == -1) {
                        downY = event.getY();
                    }
                    else {
                        float curY = event.getY();
                        if (downY > curY + verticalThreshold) {
                            openPanel();
                        }
                    }
                }
                else {
                    //第一次move记录下准确的值
                    if (downX == -1) {
                        downX = event.getX();
                    }
                    else {
                        float currX = event.getX();
                        // Example: the finger is first at x=10 and swipeThreshold is 16, so the
                        // panel is opened once x passes 26.
                        if (orientation == 1 && downX < currX - swipeThreshold) {
                            // 左边横屏，向右边滑动大于一定的值就拦掉
                            openPanel();
                        }
                        else if (orientation == 2 && downX > currX + swipeThreshold) {
                            // 右边横屏，向左边滑动大于一定的值就拦掉
                            openPanel();
                        }
                    }
                }
                break;

            // A lifted finger or an outside touch clears the start, so the next gesture records a
            // fresh one.
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                downX = -1;
                downY = -1;
                break;
        }

        // The result of FrameLayout's default handling is returned.
        return super.onTouchEvent(event);
    }
}
