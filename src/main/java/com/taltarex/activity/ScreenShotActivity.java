/*
 * Takes a screenshot through the media projection API, which needs API 21. onCreate asks the user
 * for capture consent; on approval startCapture mirrors the default display into an ImageReader
 * whose listener receives the frame. A broadcast hides a floating control at start and another
 * shows it again in onDestroy, which then releases display, projection, reader and sound pool.
 */
package com.taltarex.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.SoundPool;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.taltarex.control.app.R;

@TargetApi(21)
public class ScreenShotActivity extends Activity {
	private MediaProjectionManager projectionManager;
	private VirtualDisplay virtualDisplay;
	private MediaProjection projection;
	private ImageReader imageReader;
	/**
	 * Ties the consent request to its result in onActivityResult.
	 */
	private int requestCode = 1;
	boolean capturing = false;
	SoundPool soundPool;
	int screenshotSoundId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A pool of up to five streams on the system stream; the loaded sound id is kept
		// package-visible so other classes in this package can play it.
		soundPool = new SoundPool(5, AudioManager.STREAM_SYSTEM, 0);
		screenshotSoundId = soundPool.load(this, R.raw.sound_screenshot, 2);
		Log.e("ScreenShot", "call screenshot activity");
		sendBroadcast(new Intent("com.taltarex.control.ARROR_OR_FLOAT_HIDE"));
		// Zero for both animations means the activity opens with no transition.
		this.overridePendingTransition(0, 0);
		projectionManager = (MediaProjectionManager) getApplication()
				.getSystemService(MEDIA_PROJECTION_SERVICE);
		startActivityForResult(projectionManager.createScreenCaptureIntent(),
				requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				if (resultCode != Activity.RESULT_CANCELED) {
					// The success toast appears once capture is set up, before any frame arrives,
					// and the activity stays open so the image listener can receive it; only
					// failure or a refused request closes it.
					if (startCapture(resultCode, data)) {
						Toast.makeText(this,
								getString(R.string.screenshot_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this,
								getString(R.string.screenshot_failed),
								Toast.LENGTH_SHORT).show();
						this.finish();
					}
				}
			} else {
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast(new Intent("com.taltarex.control.ARROR_OR_FLOAT_SHOW"));
		// Releasing the virtual display stops the mirroring; then the capture session ends and
		// the reader's buffers are freed.
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (projection != null) {
			projection.stop();
			projection = null;
		}
		if (imageReader != null) {
			imageReader.close();
			imageReader = null;
		}
		if (soundPool != null) {
			try {
				soundPool.release();
			} catch (Exception throwable) {
			}
			soundPool = null;
		}
	}

	/**
	 * Sizes the reader and the virtual display to the default display in pixels, for example 1080
	 * by 1920 at the screen's density, with RGBA_8888 and a single buffer, so the reader holds one
	 * image at a time. AUTO_MIRROR copies the screen onto the reader's surface. The listener gets
	 * the same width and height to read the frame. The method returns true whenever it completes;
	 * exceptions propagate to the caller.
	 */
	public boolean startCapture(int resultCode, Intent data) {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		wm.getDefaultDisplay().getSize(screenSize);
		int width = screenSize.x;
		int height = screenSize.y;
		DisplayMetrics metrics;
		int densityDpi;
		imageReader = ImageReader.newInstance(width, height,
				PixelFormat.RGBA_8888, 1);
		metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		projection = projectionManager.getMediaProjection(
				resultCode, data);
		virtualDisplay = projection.createVirtualDisplay(
				"screen-mirror",
				width,
				height,
				densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
				imageReader.getSurface(), null, null);
		imageReader.setOnImageAvailableListener(new ScreenshotImageListener(
				this, width, height), null);
		return true;
	}
}
