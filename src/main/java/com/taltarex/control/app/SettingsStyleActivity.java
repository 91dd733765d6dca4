/*
 * Lets the user switch the floating window on or off and pick its icon. The saved floating-window
 * flag decides at start whether the icon picker is visible and whether the touchable-area row can
 * be opened. The floating window and the touchable-area row are kept mutually exclusive: while the
 * window is on, the row is greyed out. Toggle taps post a message to SettingsStyleHandler and
 * restyle the row at once. Icon cells are built from floatImageIds, tagged with their index, and
 * share one listener; setUsedIndicator finds a cell by that tag to show or hide its check mark.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class SettingsStyleActivity extends Activity implements View.OnClickListener {

	private Handler handler;

	ToggleButton floatingWindowToggle;
	LinearLayout floatingWindowSelect;
	private ImageView backButton;
	private LinearLayout touchableArea;
	private TextView touchableAreaText;
	private ImageView touchableAreaImage;
	// 其他图标
	private GridLayout otherGridLayout;
	private int displayWidth;

	/**
	 * An icon's position here is the style value stored in prefs, so the five entries give five
	 * cells numbered 0 to 4.
	 */
	public static final int[] floatImageIds = { R.drawable.float_image_1, R.drawable.float_image_2, R.drawable.float_image_3,
			R.drawable.float_image_4, R.drawable.float_image_15 };

	/**
	 * One listener serves every cell; cells are told apart by their Integer tag.
	 */
	private View.OnClickListener gridItemClickListener = new FloatImageClickListener(this);

	// 延时更改标记位
	static final int floatingWindowMessage = 204;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// While this window is shown, these flags keep the screen on, turn it on, and dismiss the
		// keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.settings_style);

		/**
		 * 返回
		 */
		backButton = (ImageView) findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(this);

		/**
		 * 悬浮窗显示
		 */
		floatingWindowToggle = (ToggleButton) findViewById(R.id.floating_window_display);
		floatingWindowToggle.setOnClickListener(this);
		floatingWindowSelect = (LinearLayout) findViewById(R.id.floating_window_select);
		// The saved flag is applied before the branch below reads isChecked.
		floatingWindowToggle.setChecked(ControlPrefs.isFloatWndShow(this));

		/**
		 * 触区域
		 */
		touchableArea = (LinearLayout) findViewById(R.id.touchable_area);
		touchableArea.setOnClickListener(this);
		touchableAreaText = (TextView) findViewById(R.id.touchable_area_text);
		touchableAreaImage = (ImageView) findViewById(R.id.touchable_area_image);

		// The floating window and the touchable area are exclusive: while the window is on, the
		// row cannot be opened and shows the disabled image.
		if (floatingWindowToggle.isChecked()) {
			floatingWindowSelect.setVisibility(View.VISIBLE);
			touchableArea.setClickable(false);
			touchableAreaText.setEnabled(false);
			touchableAreaImage.setImageResource(R.drawable.touchable_area_image_disable);
		} else {
			floatingWindowSelect.setVisibility(View.GONE);
			touchableArea.setClickable(true);
			touchableAreaText.setEnabled(true);
			touchableAreaImage.setImageResource(R.drawable.touchable_area_image);
		}

		handler = new SettingsStyleHandler(this);
		// displayWidth must be set before the loop below, because createItemView sizes the cells
		// from it.
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();

		/**
		 * 其他图标
		 */
		otherGridLayout = (GridLayout) findViewById(R.id.grid_layout_other);
		for (int i = 0; i < floatImageIds.length; i++) {
			otherGridLayout.addView(createItemView(i));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void sendMessage(int what) {
		// Dropping a queued message with the same code leaves one pending after rapid toggling.
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			try {
				onBackPressed();
			} catch (Exception e) {
			}
		} else if (v == floatingWindowToggle) {
			// The message is posted first; the touchable row is restyled here from the toggle's
			// new checked state.
			sendMessage(floatingWindowMessage);
			if (floatingWindowToggle.isChecked()) {
				touchableArea.setClickable(false);
				touchableAreaText.setEnabled(false);
				touchableAreaImage.setImageResource(R.drawable.touchable_area_image_disable);
			} else {
				touchableArea.setClickable(true);
				touchableAreaText.setEnabled(true);
				touchableAreaImage.setImageResource(R.drawable.touchable_area_image);
			}
		} else if (v == touchableArea) {
			Intent intent = new Intent(SettingsStyleActivity.this, TouchableAreaActivity.class);
			startActivity(intent);
		}
	}

	public View createItemView(int index) {
		View view = View.inflate(this, R.layout.float_gridview_item, null);
		// Each cell is a quarter of the screen width; for example, a width of 1080 px gives 270 px
		// cells.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(displayWidth / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		ImageView imageView = (ImageView) view.findViewById(R.id.float_image);
		imageView.setImageResource(floatImageIds[index]);
		ImageView usedImageView = (ImageView) view.findViewById(R.id.float_image_used);
		// Only the cell whose index equals the saved style shows the used mark.
		usedImageView.setVisibility(ControlPrefs.getFloatWndStyle(this) == index ? View.VISIBLE : View.GONE);

		// The tag is an autoboxed Integer, which findViewWithTag matches by equals in
		// setUsedIndicator.
		view.setTag(index);
		view.setOnClickListener(gridItemClickListener);
		return view;
	}

	final void setUsedIndicator(int index, int visibility) {
		try {
			// The search starts at floatingWindowSelect, so the grid must sit inside it. An
			// unknown index leaves view null, and the exception is caught and printed with no
			// change.
			View view = floatingWindowSelect.findViewWithTag(index);
			ImageView usedImageView = null;

			usedImageView = (ImageView) view.findViewById(R.id.float_image_used);
			usedImageView.setVisibility(visibility);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
