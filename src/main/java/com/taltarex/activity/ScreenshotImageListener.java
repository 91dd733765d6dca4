package com.taltarex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.taltarex.control.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class ScreenshotImageListener implements ImageReader.OnImageAvailableListener {

	final ScreenShotActivity activity;
	final int width;
	final int height;

	ScreenshotImageListener(ScreenShotActivity a, int width, int height) {
		this.activity = a;
		this.width = width;
		this.height = height;
	}

	@Override
	public void onImageAvailable(ImageReader reader) {
		// Only the first image is taken; the mirror keeps sending frames until the activity ends.
		if (activity.capturing) {
			return;
		}
		activity.capturing = true;
		Image image = reader.acquireLatestImage();
		if (image == null) {
			activity.capturing = false;
			return;
		}
		try {
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			int pixelStride = plane.getPixelStride();
			int rowStride = plane.getRowStride();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				int offset = y * rowStride;
				for (int x = 0; x < width; x++) {
					int i = offset + x * pixelStride;
					int r = buffer.get(i) & 0xff;
					int g = buffer.get(i + 1) & 0xff;
					int b = buffer.get(i + 2) & 0xff;
					int a = buffer.get(i + 3) & 0xff;
					pixels[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			File dir = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "Screenshots");
			dir.mkdirs();
			String name = "Screenshot_" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US)
					.format(new Date()) + ".png";
			File file = new File(dir, name);
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			bitmap.recycle();
			if (activity.soundPool != null) {
				activity.soundPool.play(activity.screenshotSoundId, 1f, 1f, 0, 0, 1f);
			}
			activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.fromFile(file)));
		} catch (Exception e) {
			Toast.makeText(activity, activity.getString(R.string.screenshot_failed),
					Toast.LENGTH_SHORT).show();
		} finally {
			image.close();
		}
		activity.finish();
	}
}
