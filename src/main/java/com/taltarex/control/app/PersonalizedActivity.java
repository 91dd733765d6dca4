/*
 * Shows the panel's stored options as toggles and an opacity bar, and hands toggle changes to
 * PersonalizedHandler as messages. Each toggle has its own message code. A pending message with
 * the same code is removed first, so quick repeated taps leave only one. The icon-style toggle
 * also opens a waiting dialog, kept in dialog. Opacity drags go straight to
 * SlidingFrameLayout.applyProgress, which stores the value and broadcasts it. A receiver lives
 * from onCreate to onDestroy and listens for DIALOG_DISMISS and BLUR_CLOSE.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.taltarex.activity.AppSettingsActivity;
import com.taltarex.activity.ToggleSettingsActivity;
import com.taltarex.control.SlidingFrameLayout;

/**
 * Personalisation: the panel's style and parts, its opacity, and the ball, toggle and app screens.
 */
public class PersonalizedActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Both get this activity, so they can reach its package-private fields.
	 */
	private Handler handler = new PersonalizedHandler(this);
	private PersonalizedReceiver receiver = new PersonalizedReceiver(this);

	/**
	 * Package-private, so classes of this package that hold the activity can read the toggles, the
	 * seek bar and the dialog.
	 */
	ToggleButton iosStyleToggle;
	ToggleButton shakeToggle;
	ToggleButton blurToggle;
	ToggleButton iconStyleToggle;
	ToggleButton musicPlayerToggle;
	ToggleButton bottomLineToggle;
	ToggleButton opacitySeekbarToggle;
	ToggleButton volumeSeekbarToggle;
	SeekBar progressSeekBar;
	/**
	 * Set only when the icon-style toggle is tapped.
	 */
	ProgressDialog dialog;
	private View bottomLinePreview;
	private View floatingBallView;
	private View toggleSettingsView;
	private View appSettingsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalized);

		iosStyleToggle = initToggle(R.id.ios_style_toggle, ControlPrefs.isIosStyle(this));
		shakeToggle = initToggle(R.id.shake_toggle, ControlPrefs.isShakeEnable(this));
		blurToggle = initToggle(R.id.blur_toggle, ControlPrefs.isBlurStyle(this));
		iconStyleToggle = initToggle(R.id.icon_style_toggle, ControlPrefs.isIconStyle(this));
		musicPlayerToggle = initToggle(R.id.music_player_toggle, ControlPrefs.isShowMusicPlayer(this));
		bottomLineToggle = initToggle(R.id.bottom_line_toggle, ControlPrefs.isShowBottomLine(this));
		opacitySeekbarToggle = initToggle(R.id.opacity_seekbar_toggle, ControlPrefs.isShowOpacitySeekbar(this));
		volumeSeekbarToggle = initToggle(R.id.volume_seekbar_toggle, ControlPrefs.isShowVolumeSeekbar(this));

		progressSeekBar = (SeekBar) findViewById(R.id.progress_seekbar);
		// The bar starts at the same stored opacity the panel's sheet uses.
		progressSeekBar.setProgress(ControlPrefs.getPanelOpacity(this));
		progressSeekBar.setOnSeekBarChangeListener(this);

		bottomLinePreview = findViewById(R.id.bottom_line_preview);
		// The preview starts out matching the stored option.
		updateBottomLine(bottomLineToggle.isChecked());

		floatingBallView = findViewById(R.id.floating_ball_settings);
		floatingBallView.setOnClickListener(this);
		toggleSettingsView = findViewById(R.id.toggle_settings);
		toggleSettingsView.setOnClickListener(this);
		appSettingsView = findViewById(R.id.app_settings);
		appSettingsView.setOnClickListener(this);

		IntentFilter filter = new IntentFilter("com.taltarex.control.DIALOG_DISMISS");
		filter.addAction("com.taltarex.control.BLUR_CLOSE");
		// Registered once per activity, matching the unregister in onDestroy; registering twice or
		// skipping the unregister would leak the receiver.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private ToggleButton initToggle(int id, boolean checked) {
		ToggleButton toggle = (ToggleButton) findViewById(id);
		toggle.setChecked(checked);
		toggle.setOnClickListener(this);
		return toggle;
	}

	private void postMessage(int what) {
		// Removing first replaces a pending message of the same code: two fast taps on the blur
		// toggle yield one message.
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	/** Shows or hides this screen's preview of the panel's bottom line. */
	void updateBottomLine(boolean show) {
		bottomLinePreview.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == iosStyleToggle) {
			// The toggle has already flipped here, so its checked state is the new value.
			postMessage(202);
		} else if (v == shakeToggle) {
			postMessage(203);
		} else if (v == blurToggle) {
			postMessage(204);
		} else if (v == iconStyleToggle) {
			// The dialog is shown before the message is posted, so it is up while the handler
			// works.
			dialog = ProgressDialog.show(this, null, getString(R.string.waiting));
			postMessage(205);
		} else if (v == musicPlayerToggle) {
			postMessage(206);
		} else if (v == bottomLineToggle) {
			postMessage(207);
		} else if (v == opacitySeekbarToggle) {
			postMessage(208);
		} else if (v == volumeSeekbarToggle) {
			postMessage(209);
		} else if (v == floatingBallView) {
			startActivity(new Intent(this, SettingsStyleActivity.class));
		} else if (v == toggleSettingsView) {
			startActivity(new Intent(this, ToggleSettingsActivity.class));
		} else if (v == appSettingsView) {
			startActivity(new Intent(this, AppSettingsActivity.class));
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress in onCreate arrives with fromUser false, so loading the bar does not store
		// or broadcast the value again.
		if (fromUser) {
			SlidingFrameLayout.applyProgress(this, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
