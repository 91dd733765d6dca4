/*
 * Edits the touchable edge area: its side (bottom, left, right), a style within that side, its
 * width and height, and the arrow. The saved gravity runs from 0 to 8; gravity / 3 is the side,
 * and pageOffset = side * 3 is the first style row, which the grid adapter reads from the static
 * field. Changes go to ControlPrefs and are announced with ACTION_TOUCH_AREA_CHANGED broadcasts.
 * onStart starts ControlService and schedules updateMessage 600 ms later. onStop cancels that
 * message, broadcasts ACTION_ADJUST_AREA_STOP, and stops the service unless auto-start is on.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.taltarex.control.DeviceState;
import com.taltarex.control.service.ControlService;

public class TouchableAreaActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	private Handler handler;

	private ImageView backButton;
	ToggleButton arrowToggle;
	private View leftArea;
	private ImageView leftSelected;
	private View bottomArea;
	private ImageView bottomSelected;
	private View rightArea;
	private ImageView rightSelected;

	TouchableGridAdapter gridAdapter;

	private SeekBar widthSeekBar;
	private SeekBar heightSeekBar;

	// 每168毫秒最多广播一次
	private long lastBroadcastTime;

	// 延时更改标记位
	static final int updateMessage = 201;
	static final int arrowMessage = 202;
	// 底部,左侧栏，右侧
	public static final int[][] touchableStyles = {{R.string.touchable_bottom_left, R.drawable.style_touchable_bottom_left},
			{R.string.touchable_bottom_center, R.drawable.style_touchable_bottom_center},
			{R.string.touchable_bottom_right, R.drawable.style_touchable_bottom_right},
			{R.string.touchable_left_top, R.drawable.style_touchable_left_top},
			{R.string.touchable_left_center, R.drawable.style_touchable_left_center},
			{R.string.touchable_left_bottom, R.drawable.style_touchable_left_bottom},
			{R.string.touchable_right_top, R.drawable.style_touchable_right_top},
			{R.string.touchable_right_center, R.drawable.style_touchable_right_center},
			{R.string.touchable_right_bottom, R.drawable.style_touchable_right_bottom}};
	/**
	 * This is static so TouchableGridAdapter can read it. Its value is 0, 3 or 6, indexing rows of
	 * touchableStyles, where each row is {string, drawable}: rows 0-2 are bottom, 3-5 left, 6-8
	 * right.
	 */
	static int pageOffset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.touch_settings_layout);

		handler = new TouchableAreaHandler(this);

		backButton = (ImageView) findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(this);

		arrowToggle = (ToggleButton) findViewById(R.id.arrow_enabled);
		arrowToggle.setOnClickListener(this);
		arrowToggle.setChecked(ControlPrefs.isShowArrow(this));

		leftArea = findViewById(R.id.touchable_left);
		// Replacing the layout ids with 0, 1 and 2 lets onClick read the side straight from
		// v.getId().
		leftArea.setId(1);
		leftSelected = (ImageView) findViewById(R.id.left_selected);
		leftArea.setOnClickListener(this);
		bottomArea = findViewById(R.id.touchable_bottom);
		bottomArea.setId(0);
		bottomSelected = (ImageView) findViewById(R.id.bottom_selected);
		bottomArea.setOnClickListener(this);
		rightArea = findViewById(R.id.touchable_right);
		rightArea.setId(2);
		rightSelected = (ImageView) findViewById(R.id.right_selected);
		rightArea.setOnClickListener(this);

		widthSeekBar = (SeekBar) findViewById(R.id.settings_touchable_width);
		widthSeekBar.setProgress(ControlPrefs.getTouchableWidthBar(this));
		widthSeekBar.setOnSeekBarChangeListener(this);

		heightSeekBar = (SeekBar) findViewById(R.id.settings_touchable_height);
		heightSeekBar.setProgress(ControlPrefs.getTouchableHeightBar(this));
		heightSeekBar.setOnSeekBarChangeListener(this);

		int gravity = ControlPrefs.getTouchableAreaGravity(this);
		pageOffset = (gravity / 3) * 3; // 最靠近的3的倍数，即在底部、左侧还是右侧
		// Example: a saved gravity of 7 gives side 7 / 3 = 2 (right), pageOffset 6, and grid rows
		// 6 to 8.
		updateSelection(gravity / 3);

		// 触区样式
		GridView gridView = (GridView) findViewById(R.id.touchable_grid_view);
		// With the selector transparent, the chosen style shows only through the text selected
		// state set by the adapter.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridAdapter = new TouchableGridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new TouchableAreaItemClickListener(this));

		// The broadcast on entry lets listeners draw the area with the current settings.
		sendBroadcast(new Intent(
				"com.taltarex.control.ACTION_TOUCH_AREA_CHANGED"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent serviceIntent = new Intent(this, ControlService.class);
		startService(serviceIntent);
		// 6 * 100 = 600 ms; onStop removes this message so it cannot fire after leaving.
		handler.sendEmptyMessageDelayed(updateMessage, 6 * 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeMessages(updateMessage);
		sendBroadcast(new Intent("com.taltarex.control.ACTION_ADJUST_AREA_STOP")); // 隐藏

		// The service keeps running after this screen only when auto-start is on.
		if (!ControlPrefs.isAutoStart(this)) {
			Intent serviceIntent = new Intent(this, ControlService.class);
			stopService(serviceIntent);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == widthSeekBar) {
			// fromUser is ignored, so setProgress calls made in onClick also save here.
			ControlPrefs.setTouchableWidthBar(this, progress);
		} else if (seekBar == heightSeekBar) {
			ControlPrefs.setTouchableHeightBar(this, progress);
		}
		long time = System.currentTimeMillis();
		// 14 * 12 = 168 ms. Example: changes at 1000, 1100 and 1200 ms broadcast at 1000 and 1200
		// (200 > 168), while 1100 is skipped (100).
		if (time - lastBroadcastTime > 14 * 12) {
			lastBroadcastTime = time;
			sendBroadcast(new Intent(
					"com.taltarex.control.ACTION_TOUCH_AREA_CHANGED"));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// A broadcast when the drag ends makes sure a throttled last value still reaches
		// listeners.
		sendBroadcast(new Intent(
				"com.taltarex.control.ACTION_TOUCH_AREA_CHANGED"));
	}

	private void sendMessage(int what) {
		handler.removeMessages(what);
		// Only one message per code stays queued.
		handler.sendEmptyMessage(what);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			try {
				onBackPressed();
			} catch (Exception e) {
			}
		} else if (v == arrowToggle) {
			sendMessage(arrowMessage);
		} else {
			// Only the three area views reach this branch, because the back button and the arrow
			// toggle are matched first.
			int lastSelectedArea = ControlPrefs.getTouchableAreaGravity(this) / 3;
			int pageId = v.getId();
			// Tapping the side already chosen changes nothing, so its style and sizes stay.
			if (lastSelectedArea != pageId) {
				// 底部/左侧...
				pageOffset = pageId * 3;
				updateSelection(pageId);
				// Bottom defaults to width 100, height 16 and the arrow on. The sides default to
				// width 100, height 16 on large screens or 3 otherwise, and the arrow off.
				if (pageId == 0) {
					ControlPrefs.setTouchableWidthBar(this, 100);
					ControlPrefs.setTouchableHeightBar(this, 16);
					arrowToggle.setChecked(true);
					ControlPrefs.setShowArrow(this, true);
				} else {
					ControlPrefs.setTouchableWidthBar(this, 100);
					if (DeviceState.getInstance().isLargeScreen()) {
						// 大屏默认高度为16
						ControlPrefs.setTouchableHeightBar(this, 16);
					} else {
						ControlPrefs.setTouchableHeightBar(this, 3);

					}
					arrowToggle.setChecked(false);
					ControlPrefs.setShowArrow(this, false);
				}

				// pageOffset + 1 picks the middle style of the new side; for example, left gives 3
				// + 1 = 4 (left center).
				ControlPrefs.setTouchableAreaGravity(this, pageOffset + 1);
				// These setProgress calls fire onProgressChanged, which writes the same values
				// back and may broadcast.
				widthSeekBar.setProgress(ControlPrefs.getTouchableWidthBar(this));
				heightSeekBar.setProgress(ControlPrefs.getTouchableHeightBar(this));
				// Redrawing makes the adapter re-read pageOffset and the new gravity.
				gridAdapter.notifyDataSetChanged();
				sendBroadcast(new Intent("com.taltarex.control.ACTION_TOUCH_AREA_CHANGED"));
			}
		}

	}

	private void updateSelection(int pageId) {
		// All three marks are hidden first; a pageId outside 0-2 leaves all of them hidden.
		leftSelected.setVisibility(View.INVISIBLE);
		bottomSelected.setVisibility(View.INVISIBLE);
		rightSelected.setVisibility(View.INVISIBLE);
		switch (pageId) {
			case 0:
				bottomSelected.setVisibility(View.VISIBLE);
				break;
			case 1:
				leftSelected.setVisibility(View.VISIBLE);
				break;
			case 2:
				rightSelected.setVisibility(View.VISIBLE);
				break;
		}
	}
}
