/*
 * Runs as a sticky foreground service that lays a full-screen sliding control panel and a small
 * edge handle or floating ball over other windows. The panel opens on an upward swipe from the
 * handle or on a shake of the device. initialize computes the handle geometry, builds the panel
 * window, listens for call state and registers one receiver for many actions; showOverlays then
 * picks which trigger to show. The panel view is static, so createPanel first removes any earlier
 * one. Most window and sensor steps swallow exceptions, and onDestroy tears everything down and
 * requests a new start while auto-start is on.
 */
package com.taltarex.control.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taltarex.control.ControlPanel;
import com.taltarex.control.ConfigSnapshot;
import com.taltarex.control.DeviceState;
import com.taltarex.control.SlidingFrameLayout;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.app.R;
import com.taltarex.control.overlay.EdgeHandle;
import com.taltarex.control.overlay.FloatingBall;
import com.taltarex.util.EventLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The main control panel service.
 * 
 */
public class ControlService extends Service implements SensorEventListener {

    /**
     * Static, so it outlives one service instance; createPanel removes the previous view before
     * inflating a new one, and onDestroy sets it to null.
     */
    static SlidingFrameLayout panelView;
    ControlPanel controlPanel;
    FloatingBall floatController;
    EdgeHandle touchAreaController;
    FrameLayout touchAreaView;
    private ImageView touchArrowView;
    
    WindowManager.LayoutParams panelLayoutParams;
    WindowManager windowManager;

    KeyguardManager keyguardManager;
    volatile private PowerManager.WakeLock wakeLock;
    private BroadcastReceiver actionReceiver = new ServiceActionReceiver(this);
    Handler uiHandler = new ServiceHandler(this);
    private SensorManager sensorManager;
    
    public static PendingIntent alarmIntent = null;

    /**
     * Zero means no shake is in progress. A positive value is the time a shake began with a
     * positive x swing, and a negative value is the negated time of one that began with a negative
     * swing.
     */
    private long shakeTimestamp;

    /**
     * Handle position and size in pixels, written by layoutTouchArea and read by
     * updateTouchAreaView and createPanel, so layoutTouchArea has to run before both.
     */
    private int touchAreaX, touchAreaY, touchAreaWidth, touchAreaHeight;
    WindowManager.LayoutParams touchLayoutParams;
	/**
	 * -1 means there is no swipe candidate; handlePanelTouch sets these on ACTION_DOWN and resets
	 * the Y once a move comes too late.
	 */
	private int touchDownY = -1, touchDownX = -1;
	final GestureDetector gestureDetector = new GestureDetector(new LongPressDetector(this));
    RelativeLayout relativeLayout;
    private TelephonyManager telephonyManager;
	private PhoneStateListener phoneListener;

	/**
	 * Static, so it can run without a service instance. It does nothing while alarmIntent is null
	 * and clears it after cancelling, so a second call is a no-op.
	 */
	public static void cancelAlarm(Context context) {
		if (alarmIntent != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(alarmIntent);
			alarmIntent = null;
		}
	}
	
	/**
	 * Hides the edge handle and makes the panel view visible, then posts PanelOpenTask so
	 * openPanel runs on a later pass of the handler queue, after the visibility change. A failure
	 * in the first part ends in the empty catch, and the open task is still posted.
	 */
	final void showPanel(){
		try {
			if(touchAreaController != null){
				touchAreaController.setVisibility(View.GONE);
			}
			panelView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
		if(uiHandler != null){
			uiHandler.post(new PanelOpenTask(this));	
		}
	}
	
	
	/**
	 * Builds a string such as MODEL:A B,Android:x,Kernel:... from the build fields and the first
	 * line of /proc/version, then turns every space into an underscore, so MODEL:A B becomes
	 * MODEL:A_B. If the file can't be read, the Kernel part is left out.
	 */
	final String getDeviceInfo(){
		String device_info = "MODEL:" + android.os.Build.MODEL;
		device_info += (",Android:" + android.os.Build.VERSION.RELEASE);
		
		File versionFile = new File("/proc/version");
		try {
			BufferedReader versionReader = new BufferedReader(new FileReader(versionFile));
			device_info += (",Kernel:" + versionReader.readLine());
			versionReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return device_info.replace(" ", "_");
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Sets the four handle fields from the gravity preference, 0 to 8. gravity / 3 picks the
	 * bottom, left or right edge, and gravity % 3 picks the place along that edge. The bar-width
	 * preference is a percentage of the edge length, and the bar-height preference is a thickness
	 * in dp. Nothing happens before initialize has set windowManager.
	 */
	final void layoutTouchArea() {
		if (windowManager != null) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(displayMetrics);
			int touchAreaGravity = ControlPrefs.getTouchableAreaGravity(this);
			int type = touchAreaGravity / 3; // 0 bottom, 1 left, 2 right
			if (type == 0) { // width = percentage of the screen width, height = defined by user
				touchAreaWidth = displayMetrics.widthPixels * ControlPrefs.getTouchableWidthBar(this) / 100;
				touchAreaHeight = (int) (ControlPrefs.getTouchableHeightBar(this) * getResources().getDisplayMetrics().density);
				touchAreaY = displayMetrics.heightPixels - touchAreaHeight;

				if (touchAreaGravity == 0) { // bottom-left
					// Worked example on a 1080 px wide screen with a 20% bar: the width is 216 and
					// 360 - 216 = 144, so x becomes 72 and the bar is centered in the 0 to 360
					// third. A 50% bar gives 360 - 540 < 0, so x is 0.
					touchAreaX = displayMetrics.widthPixels / 3 - touchAreaWidth;
					// Center in the left third, or stick to the left edge if too wide
					touchAreaX = touchAreaX >= 0 ? touchAreaX / 2 : 0;

				} else if (touchAreaGravity == 1) { // bottom-center
					touchAreaX = (displayMetrics.widthPixels - touchAreaWidth) / 2;

				} else { // bottom-right 
					// Same 1080 px example: 144 gives x = 720 + 72 = 792, so the bar spans 792 to
					// 1008 inside the right third. A bar wider than a third gets x = widthPixels -
					// width and sits flush with the right edge.
					touchAreaX = displayMetrics.widthPixels / 3 - touchAreaWidth;
					// Center in the right third, or stick to the right edge if too wide
					touchAreaX = touchAreaX < 0 ? displayMetrics.widthPixels - touchAreaWidth :
							displayMetrics.widthPixels * 2 / 3 + touchAreaX / 2;
				}
			} else { // height = percentage of the screen height, width = defined by user
				// On side edges the two preferences swap roles: the percentage applies to the
				// screen height, and the dp value becomes the bar's width.
				touchAreaHeight = displayMetrics.heightPixels * ControlPrefs.getTouchableWidthBar(this) / 100;
				touchAreaWidth = (int) (ControlPrefs.getTouchableHeightBar(this) * getResources().getDisplayMetrics().density);

				if (type == 1) { // left
					touchAreaX = 0;
				} else { // right
					touchAreaX = displayMetrics.widthPixels - touchAreaWidth;
				}

				// Vertical placement follows the bottom bar's horizontal rules. Gravity 3 or 6
				// centers the bar in the top third, 4 or 7 centers it on the screen, and any other
				// value centers it in the bottom third or, if the bar is too tall, puts it flush
				// with the bottom.
				if (touchAreaGravity == 3 || touchAreaGravity == 6) { // top-left, top-right
					touchAreaY = displayMetrics.heightPixels / 3 - touchAreaHeight;
					touchAreaY = touchAreaY >= 0 ? touchAreaY / 2 : 0;
				} else if (touchAreaGravity == 4 || touchAreaGravity == 7) { // middle-left, middle-right
					touchAreaY = (displayMetrics.heightPixels - touchAreaHeight) / 2;
				} else { // bottom-left, bottom-right
					touchAreaY = displayMetrics.heightPixels / 3 - touchAreaHeight;
					touchAreaY = touchAreaY < 0 ? displayMetrics.heightPixels - touchAreaHeight :
							displayMetrics.heightPixels * 2 / 3 + touchAreaY / 2;
				}
			}
		}
	}
	
	/**
	 * Receives touches from the edge handle. The gesture detector sees the event first. The event
	 * is then shifted down by the panel height minus the handle height, so a touch on the handle
	 * lands at the matching spot near the bottom of the full-screen panel, and the panel gets it.
	 */
	public boolean handlePanelTouch(MotionEvent e) {
		gestureDetector.onTouchEvent(e);
		e.offsetLocation(0, panelView.getHeight() - touchAreaController.getHeight());
		boolean result = panelView.dispatchTouchEvent(e);
		// Down and move events are shifted by the same amount, so the differences below are not
		// affected. A move at least 20 px upward and more vertical than horizontal shows the
		// panel; for example, a down at y 500 and a move to y 470 with 5 px sideways opens it.
		// After 200 ms without such a move, touchDownY returns to -1 and later moves of that
		// gesture are ignored.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownY = (int) e.getY();
			touchDownX = (int) e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (touchDownY != -1) {
				int diffY = (int) (touchDownY - e.getY());
				int diffX = (int) Math.abs(touchDownX - e.getX());
				int diffTime = (int) (e.getEventTime() - e.getDownTime());
				if (diffY >= 20 && diffY > diffX) {
					panelView.setVisibility(View.VISIBLE);
					touchAreaController.hide();
				} else if (diffTime >= 200) {
					touchDownY = -1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Creates the window layout params once, then on every call copies in the geometry from
	 * layoutTouchArea and picks the background by edge: bottom bars get an arrow image and side
	 * bars get none. It does nothing until initialize has inflated both views.
	 */
	final void updateTouchAreaView() {
		if (touchAreaView != null && touchArrowView != null) {
			if (touchLayoutParams == null) {
				touchLayoutParams = new WindowManager.LayoutParams();
				touchLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				// Display it on top of other application windows
				touchLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
				touchLayoutParams.format = PixelFormat.RGBA_8888;
				touchLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
				touchLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				touchLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
				touchLayoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

				touchLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			}

			touchLayoutParams.x = touchAreaX;
			touchLayoutParams.y = touchAreaY;
			touchLayoutParams.width = touchAreaWidth;
			touchLayoutParams.height = touchAreaHeight;

			int touchAreaGravity = ControlPrefs.getTouchableAreaGravity(this);
			int type = touchAreaGravity / 3; // 0 bottom, 1 left, 2 right
				if (type == 0) {
					touchAreaView.setBackgroundResource(R.drawable.touch_bottom_area);
					this.touchArrowView.setImageResource(R.drawable.touch_bottom_arrow);
				} else if (type == 1) {
					touchAreaView.setBackgroundResource(R.drawable.touch_left_area);
					this.touchArrowView.setImageBitmap(null);
				}
			if (type == 2) { // right
				touchAreaView.setBackgroundResource(R.drawable.touch_right_area);
				this.touchArrowView.setImageBitmap(null);
			}
		}
	}
	
	/**
	 * One row per shake level chosen in onSensorChanged. Columns 0 and 1 are the x readings, in
	 * m/s² as the accelerometer reports them, that start a shake in the positive or negative
	 * direction. Column 2 is the value x must fall below after a positive start, and column 3 the
	 * value it must rise above after a negative start.
	 */
	private static float[][] shakeThresholds = new float[][] {{15.0f, -15.0f, -9.0f, 9.0f}, {12.0f, -12.0f, -6.0f, 6.0f}, 
		{8.0f, -8.0f, .9f, -.9f}};
	
	

	
	/**
	 * Replaces any earlier panel window: it cleans up and removes the old static view, inflates a
	 * new one, applies the style preferences and attaches the listener. The panel height reuses
	 * the bar-height dp preference. It also builds the floating ball and the edge handle, passing
	 * the current handle geometry to the handle.
	 */
	private void createPanel() {
    	if (panelView != null) {
	        panelView.cleanUp();
	        windowManager.removeViewImmediate(panelView);
        }
        panelView = (SlidingFrameLayout) View.inflate(this, R.layout.sliding_control_panel, null);
        controlPanel = (ControlPanel) panelView.findViewById(R.id.sliding_panel);
        controlPanel.setPanelHeight((int) (ControlPrefs.getTouchableHeightBar(this) * getResources().getDisplayMetrics().density));
        panelView.setIosStyle(ControlPrefs.isIosStyle(this));
        panelView.setBlurStyle(ControlPrefs.isBlurStyle(this));
        panelView.setIconStyle(ControlPrefs.isIconStyle(this));
        controlPanel.setOnPanelListener(new PanelEventListener(this));
        
        floatController = new FloatingBall(this); 
        touchAreaController = new EdgeHandle(this, touchAreaX, touchAreaY, touchAreaWidth, touchAreaHeight); 
        
        panelLayoutParams = new WindowManager.LayoutParams();
        panelLayoutParams.y = panelLayoutParams.x = 0;
        panelLayoutParams.height = panelLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        panelLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // The lock and screen state are read only once here, so the window type and input-method
        // flag chosen below stay fixed until createPanel runs again.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (isLocked || !isScreenOn) {
        	panelLayoutParams.type 	= WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
        	panelLayoutParams.type 	= WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        }
        panelLayoutParams.format = PixelFormat.RGBA_8888;
		panelLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
    			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// FLAG_ALT_FOCUSABLE_IM, which changes how this non-focusable window relates to the input
		// method, is added only when the device is unlocked, the screen is on, isRunAssist is
		// false and DeviceState does not ask for the input method.
		if (!ControlPrefs.isRunAssist(this) && !isLocked && isScreenOn && !DeviceState.getInstance().needsInputMethod()) {
	        panelLayoutParams.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		}
		
		panelLayoutParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		panelLayoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; // keep the system brightness
	
		// The panel is attached hidden, and showPanel or a swipe from the handle makes it visible.
		// If the window manager refuses the view, the service stops itself.
		try {
			panelView.setVisibility(View.GONE);
			windowManager.addView(panelView, panelLayoutParams);
		} catch (Exception e) {
			stopSelf();
		} 
    }
	
	/**
	 * Order matters. The handle geometry is computed before the handle view is styled and before
	 * createPanel hands it to EdgeHandle. keyguardManager is set before registerShakeSensor reads
	 * it.
	 */
	private void initialize() {
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		layoutTouchArea();
		touchAreaView = (FrameLayout) View.inflate(this, R.layout.touch_area, null);
		touchArrowView = (ImageView) this.touchAreaView.findViewById(R.id.touch_image);
		updateTouchAreaView();
		
		// Listen for call state changes
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// The call-state listener stays registered until onDestroy passes it again with
		// LISTEN_NONE.
		phoneListener = new CallStateListener(this);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

	    // Create control panel
	    createPanel();
	    
        // Register broadcast receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.taltarex.control.ACTION_UPDATE_REALTIME_DATA");
        filter.addAction("com.taltarex.control.ACTION_UPDATE_BACKGROUND_ALPHA");
	    filter.addAction("com.taltarex.control.ACTION_ADJUST_AREA_START");
	    filter.addAction("com.taltarex.control.ACTION_ADJUST_AREA_STOP");
	    filter.addAction("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED");
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("com.taltarex.control.ACTION_FLOAT_IMAGE_CHANGED");
	    filter.addAction("com.taltarex.control.panle.LONG_CLICK");
	    filter.addAction("com.taltarex.control.ACTION_RESTART");
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_USER_PRESENT); //Unlock broadcast
	    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    filter.addAction("com.taltarex.control.ARROW_SHOW");
	    filter.addAction("com.taltarex.control.ARROW_HIDE");
	    filter.addAction("com.taltarex.control.ARROR_OR_FLOAT_HIDE");
	    filter.addAction("com.taltarex.control.ARROR_OR_FLOAT_SHOW"); 
	    filter.addAction("com.taltarex.control.IOS_STYLE");
	    filter.addAction("com.taltarex.control.PANEL_SHOW");
	    filter.addAction("com.taltarex.control.PANEL_CLOSE");
	    filter.addAction("com.taltarex.control.ACTION_UPDATE_SCREEN_BRIGHTNESS");
	    filter.addAction("com.taltarex.control.BLUR_STYLE");
	    filter.addAction("com.taltarex.control.ICON_STYLE");
	    filter.addAction("com.taltarex.control.ACTION_FIRST_TOGGLES_CHANGED");
	    filter.addAction("com.taltarex.control.ACTION_RELYOUT_FIRST_TOGGLES");
	    filter.addAction("com.taltarex.control.ACTION_BOTTOM_BOTTONS_CHANGED");
	    filter.addAction("com.taltarex.control.ACTION_RELYOUT_BOTTOM_BOTTONS");
	    filter.addAction("com.taltarex.control.SHOW_MUSIC_PLAYER");
	    filter.addAction("com.taltarex.control.SHOW_BOTTOM_LINE");
	    filter.addAction("com.taltarex.control.SHOW_OPACITY_SEEKBAR");
	    filter.addAction("com.taltarex.control.SHOW_VOLUMN_SEEKBAR");
	    filter.addAction("com.taltarex.control.app.CLEAN_MEMORY");
	    filter.addAction(Intent.ACTION_BATTERY_CHANGED);

	    // The receiver is unregistered in onDestroy. The shake sensor is registered only when the
	    // shake preference is on.
	    registerReceiver(actionReceiver, filter);
	    
	    sensorManager  = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    if (ControlPrefs.isShakeEnable(this)){
	    	registerShakeSensor();
	    }
	}
	
	/** Register the shake listener*/
	private void registerShakeSensor() {
		// The accelerometer is not registered while the keyguard is active, and any failure in
		// registering is swallowed.
		try {
			if(!keyguardManager.inKeyguardRestrictedInputMode()){
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
			}			
		} catch (Exception e) {
		}
	}

	/** Unregister the shake listener*/
	private void unregisterShakeSensor() {
		try {
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
		}
	}

	/****************************************************************************/
	/** Override method enter                                                   */
	/****************************************************************************/

	@Override
	public void onCreate(){
        // Initialization and overlays happen only in portrait or when landscape display is
        // allowed. Otherwise the fields stay null until onConfigurationChanged initializes them
        // after the orientation changes.
        if (isPortrait(this) || ControlPrefs.isShowLand(this)) {
			initialize();
			// Show the floating icon or touch area if needed
			showOverlays(true);
		} 
	}
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command rebuilds the notification and calls startForeground again; the
		// notification's content intent starts this same service. START_STICKY asks the system to
		// recreate the service after it is killed.
		super.onStartCommand(intent, flags, startId);
		Intent i = new Intent(this, ControlService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, i, 0);
		// Foreground service
		Notification notification;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(this).setContentIntent(pendingIntent)
					.build();
		} else {
			notification = new Notification.Builder(this).setContentTitle(getText(R.string.app_name))
					.setContentText(getText(R.string.app_name)).setContentIntent(pendingIntent).getNotification();
		}
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		// The platform ignores id 0, so the service would never become foreground.
		startForeground(1, notification);
	    
	    return START_STICKY;
	}
	
	/**
	 * Set at the start of onDestroy and never cleared in this class.
	 */
	boolean destroyed = false;
	
	@Override
    public void onDestroy() {
		// Teardown order: foreground state, then the panel and handle windows, then the listeners
		// and the receiver. After that it either requests a new start or cancels the alarm, and it
		// ends by hiding the overlays, releasing the wake lock and stopping the shake sensor.
		destroyed = true;
        super.onDestroy();
        stopForeground(true);
        // Views are removed only while still attached, because removing a view that isn't attached
        // makes the window manager throw.
        if (panelView != null) {
		    panelView.cleanUp();
            if (panelView.getParent() != null) {
            	windowManager.removeView(panelView);
            }
        }
        if(touchAreaView != null && touchAreaView.getParent() != null) {
    		this.windowManager.removeView(this.touchAreaView);

        }
        
        panelLayoutParams = null;
        windowManager = null;
        if (controlPanel != null) {
        	controlPanel.setOnPanelListener(null);
        	controlPanel = null;
        }
        panelView = null;
        
        if(actionReceiver != null) {
        	try {
				unregisterReceiver(actionReceiver);
			} catch (Exception e) {
			}
        	actionReceiver = null;
        }
        if(phoneListener != null) {
        	telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        	phoneListener = null;
        	telephonyManager = null;
        }

		// Restart the service
	    if (ControlPrefs.isAutoStart(this)) {
			// While auto-start is on, a new start of this service is requested right away;
			// otherwise any pending alarm is cancelled.
			Intent service = new Intent(this, ControlService.class);
			startService(service);
		} else {
			cancelAlarm(this);
		}
		
		if (floatController != null) {
			floatController.hideBall(true);
		}
		if(touchAreaController != null){
			touchAreaController.detach();
		}
		
		releaseWakeLock();
		unregisterShakeSensor();
		
	    sendBroadcast(new Intent("com.taltarex.control.ACTION_CLOSE_SHORTCUT_ACITVITY"));
    }
	/****************************************************************************/
	/** Override method end                                                   */
	/****************************************************************************/

	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Ignore repeated changes within a second unless the orientation flipped
		long now = System.currentTimeMillis();
		// Orientation comes from the new configuration's dp size and is compared with the static
		// ConfigSnapshot. For example, a change 400 ms after the last one with the same
		// orientation is ignored, while one that flips portrait to landscape always passes.
		boolean portraitLayout = newConfig.screenWidthDp < newConfig.screenHeightDp;
		if (now - ConfigSnapshot.lastChangeTime >= 1000 || ConfigSnapshot.portrait != portraitLayout){
			ConfigSnapshot.lastChangeTime = now;
			ConfigSnapshot.portrait = portraitLayout;
            // When overlays are allowed, the panel is built if onCreate skipped it, and then the
            // overlays are shown. Otherwise an existing panel is collapsed and the overlays are
            // hidden.
            if (isPortrait(this) || ControlPrefs.isShowLand(this)) {
            	this.stopSelf();
                if (panelView == null) {
    	        	this.initialize();
                }
                this.showOverlays(true);
            } else {
            	if (panelView != null) {
                	panelView.collapse(false);
                	hideOverlays(true);
                }
            }
		}
	}
    
    /**
     * Does nothing unless auto-start is on and the orientation allows overlays, and it clears any
     * shake in progress. For the manufacturer checked below, from Jelly Bean on and with the
     * keyguard active, both overlays are hidden. Otherwise the floating-window preference shows
     * the ball and hides the handle, or shows the handle, passing whether the keyguard is active,
     * and hides the ball.
     */
    void showOverlays(boolean immediate) {
        if (ControlPrefs.isAutoStart(this)) {
            if (isPortrait(this) || ControlPrefs.isShowLand(this)) {
				shakeTimestamp = 0;
				try {
					// Special processing for Huawei devices on the lock screen
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.MANUFACTURER.equalsIgnoreCase("huawei") && keyguardManager.inKeyguardRestrictedInputMode()) {
						floatController.hideBall(true);
						touchAreaController.hide();
					} else if (ControlPrefs.isFloatWndShow(this)) {
						floatController.showBall(immediate);
						touchAreaController.hide();
					} else {
						if(((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()){
							touchAreaController.show(true);
						} else {
							touchAreaController.show(false);
						}
						floatController.hideBall(false);
					}
				} catch (Exception e) {
				}
			} 
		}
    }
    
    /**
     * Hides the edge handle and the floating ball; immediate is passed on to hideBall.
     */
    void hideOverlays(boolean immediate) {
        // Clearing the timestamp stops a half-finished shake from completing after the overlays
        // come back.
        shakeTimestamp = 0;
		try {
			floatController.hideBall(immediate);
			touchAreaController.hide();
		} catch (Exception e) {
		}	
    }
	
	/****************************************************************************/
	/** Utilities functions enter                                                   */
	/****************************************************************************/

	final void acquireWakeLock() {
		// Brighten screen
		releaseWakeLock();
	    // An earlier lock is released first. A new lock is taken only on the lock screen: it wakes
	    // the screen, is not reference-counted so a single release frees it, and times out after
	    // 1000 * 60 * 3 = 180000 ms.
	    KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
		    keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		    boolean isLocked = keyguardManager.inKeyguardRestrictedInputMode();
	        if(isLocked){
	        	// Wake the screen up and keep it on for three minutes
			    final int screenFlag = PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE;
			    PowerManager powerManger = (PowerManager) getSystemService(Context.POWER_SERVICE);
			    wakeLock = powerManger.newWakeLock(screenFlag, "bright");
			    wakeLock.setReferenceCounted(false);
			    wakeLock.acquire(1000 * 60 * 3);
			}
		}
	}
	
	final void releaseWakeLock() {
		// wakeLock is set to null only if release does not throw.
		if (wakeLock != null) {
			try {
				wakeLock.release();
				wakeLock = null;
			} catch (Exception e) {

			}
		}
	}
    
    /**
     * Pushes the real-time content preference into the panel; does nothing before a panel exists.
     */
    final void applyRealTimeContent(){
		if (panelView != null){
			panelView.updateRealTimeContent(ControlPrefs.getRealTimeContent(this));
		}
    }

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		try {
			// A shake counts only when all of these hold: it comes from the accelerometer, a panel
			// exists, the orientation is allowed, the device is off the lock screen, and the
			// handle view is not attached to a window. Only the x axis is read.
			if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER && controlPanel != null && (isPortrait(this) || ControlPrefs.isShowLand(this)) && 
					!keyguardManager.inKeyguardRestrictedInputMode() && (touchAreaView == null || touchAreaView.getParent() == null)) {
				float x = sensorEvent.values[0];
				
				long curTime = System.currentTimeMillis();
				// If the timestamp is older than 1.68 seconds, then clear it
				if (shakeTimestamp != 0 && (curTime - Math.abs(shakeTimestamp)) > 1680) {
					shakeTimestamp = 0;
				}
				// Level 0 is normal shaking. With sensitive shake on, level 1 applies while a home
				// screen is in front and level 2 applies elsewhere.
				int level = DeviceState.getInstance().useSensitiveShake() ? (isLauncherForeground(this) ? 1 : 2) : 0;
				// A swing past column 0 or 1 records the start time, with its sign holding the
				// direction; a swing back past column 2 or 3 completes the shake and toggles the
				// panel. Level 0 example: x = 16 stores +now, then x = -10 within 1680 ms toggles
				// the panel, while x = -5 does not.
				if (shakeTimestamp == 0 && x > shakeThresholds[level][0]) {
					shakeTimestamp = System.currentTimeMillis();
				} else if (shakeTimestamp == 0 && x < shakeThresholds[level][1]) {
					shakeTimestamp = -System.currentTimeMillis();
				} else if ((shakeTimestamp > 0 && x < shakeThresholds[level][2]) || 
						(shakeTimestamp < 0 && x > shakeThresholds[level][3])) {
			        if (controlPanel.isPanelOpen()) {
			        	controlPanel.closePanel(true, true);
			        } else {
						showPanel();
						EventLogger.logEvent(this, "cp_open_by_shake");
			        }
					shakeTimestamp = 0;
				}
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	/****************************************************************************/
	/** Utilities functions enter                                                   */
	/****************************************************************************/
	
	private static boolean isPortrait(Context context) {
        // Compares the pixel width and height of the default display. Any failure counts as
        // landscape, which then needs the show-in-landscape preference.
        try {
    		DisplayMetrics displayMetrics = new DisplayMetrics();
    	    ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
    	        .getDefaultDisplay().getMetrics(displayMetrics);
    	    return (displayMetrics.widthPixels < displayMetrics.heightPixels);
		} catch (Exception e) {

		}
		return false;
	}
	
	/**
	 * Package names of the activities that answer the home intent. isLauncherForeground fills the
	 * list on first use, and it is not rebuilt afterwards, even when that query found none.
	 */
	private static List<String> homePackages;

	/**
	 * Returns false on the lock screen. Otherwise it checks whether the top activity of the first
	 * task from getRunningTasks(1) belongs to a cached home package, and returns false when there
	 * are no home packages.
	 */
	public static boolean isLauncherForeground(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if( km != null && km.inKeyguardRestrictedInputMode() ) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		if(homePackages==null){
			homePackages = new ArrayList<String>();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo info : resolveInfos) {
				homePackages.add(info.activityInfo.packageName);
			}
		}
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = mActivityManager.getRunningTasks(1);
		if(homePackages!=null && homePackages.size()>0){
			return homePackages.contains(taskList.get(0).topActivity.getPackageName());
		}else{
			return false;
		}
	}
	
    /****************************************************************************/
	/** Utilities functions end                                                   */
	/****************************************************************************/
}
