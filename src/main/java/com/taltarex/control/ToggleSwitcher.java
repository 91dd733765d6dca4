package com.taltarex.control;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.taltarex.activity.ScreenShotActivity;
import com.taltarex.activity.ShortcutHelper;
import com.taltarex.control.app.R;

/**
 * What the panel's toggles do when tapped, and whether each is on. Mobile data and airplane mode
 * can't be switched by an app: their toggles open the system's settings screen.
 */
class ToggleSwitcher {

	/** The first camera with a flash, and its torch state, as the TorchWatcher last heard. */
	private static String torchCamera;
	private static boolean torchOn;
	private static TorchWatcher torchWatcher;

	/** Whether the toggle is on; mobile data and screenshot have no state and count as on. */
	static boolean isOn(Context context, int id) {
		ContentResolver resolver = context.getContentResolver();
		switch (ShortcutHelper.TOGGLES[id][0]) {
		case R.string.toggle_wifi:
			return wifi(context).isWifiEnabled();
		case R.string.toggle_bluetooth:
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			return bluetooth != null && bluetooth.isEnabled();
		case R.string.toggle_airplane_mode:
			return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
		case R.string.toggle_rotation_lock:
			return Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1) == 0;
		case R.string.toggle_flashlight:
			// Torch mode needs API 23; Android tells the torch state when the watcher registers.
			if (torchWatcher == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				torchWatcher = new TorchWatcher();
				camera(context).registerTorchCallback(torchWatcher, new Handler(Looper.getMainLooper()));
			}
			return torchOn;
		case R.string.toggle_silent_mode:
			return audio(context).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		default:
			return true;
		}
	}

	/** Does what the toggle says and returns whether it is on now. */
	static boolean toggle(SlidingFrameLayout panel, int id) {
		Context context = panel.getContext();
		boolean on = !isOn(context, id);
		switch (ShortcutHelper.TOGGLES[id][0]) {
		case R.string.toggle_wifi:
			wifi(context).setWifiEnabled(on);
			break;
		case R.string.toggle_bluetooth:
			BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
			if (bluetooth == null)
				return false;
			if (on)
				bluetooth.enable();
			else
				bluetooth.disable();
			break;
		case R.string.toggle_mobile_data:
			open(panel, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
			return !on;
		case R.string.toggle_airplane_mode:
			open(panel, new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
			return !on;
		case R.string.toggle_rotation_lock:
			Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, on ? 0 : 1);
			break;
		case R.string.toggle_flashlight:
			if (torchCamera == null)
				return false;
			try {
				camera(context).setTorchMode(torchCamera, on);
				torchOn = on;
			} catch (CameraAccessException e) {
			}
			return torchOn;
		case R.string.toggle_silent_mode:
			audio(context).setRingerMode(on ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
			break;
		case R.string.toggle_screenshot:
			open(panel, new Intent(context, ScreenShotActivity.class));
			return !on;
		}
		return on;
	}

	/** Collapses the panel and starts the screen. */
	private static void open(SlidingFrameLayout panel, Intent intent) {
		panel.collapse(true);
		panel.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static WifiManager wifi(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private static AudioManager audio(Context context) {
		return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	private static CameraManager camera(Context context) {
		return (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
	}

	/** Keeps torchCamera and torchOn up to date. */
	private static class TorchWatcher extends CameraManager.TorchCallback {
		@Override
		public void onTorchModeChanged(String cameraId, boolean enabled) {
			if (torchCamera == null || torchCamera.equals(cameraId)) {
				torchCamera = cameraId;
				torchOn = enabled;
			}
		}

		@Override
		public void onTorchModeUnavailable(String cameraId) {
			if (cameraId.equals(torchCamera))
				torchOn = false;
		}
	}
}
