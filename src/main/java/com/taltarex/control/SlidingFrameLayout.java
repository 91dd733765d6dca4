/*
 * Binds the panel's views once inflated, keeps them in step with stored options and live device
 * state, and turns taps and seek-bar drags into actions. onFinishInflate finds every child, moves
 * the pager's two inflated children into pages for PanelPagerAdapter and applies the stored
 * options; onAttachedToWindow then builds the toggle row and the shortcut line. Before each slide
 * onSlideStarted pulls battery, memory, media title and music volume, and setShowing starts or
 * stops a once-a-second refresh of the real-time text through run. The style setters end in
 * updateBackgroundAlpha, which uses the blurred wallpaper bitmap when one exists and a plain
 * colour otherwise.
 */
package com.taltarex.control;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltarex.activity.AppSettingsStore;
import com.taltarex.activity.MusicPlayerSelector;
import com.taltarex.activity.ShortcutHelper;
import com.taltarex.control.app.ControlPrefs;
import com.taltarex.control.app.R;
import com.taltarex.control.music.PlayerCommandUtil;
import com.taltarex.control.music.PlayerLauncher;
import com.taltarex.control.music.SysMediaStateReceiver;
import com.taltarex.util.LocaleUtil;
import com.taltarex.util.MemoryUtil;

import java.text.DateFormat;
import java.util.Date;

/**
 * The full-screen layer of the panel window: the dim layer and the ControlPanel, whose sheet holds
 * the battery, memory and real-time texts, the toggle row, a pager (bars, music player) and the
 * shortcut line.
 */
public class SlidingFrameLayout extends FrameLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, Runnable {

	private ControlPanel panel;
	private View dimView, contentView, bottomLine;
	private TextView batteryText, memoryText, realTimeText, musicTitle;
	private SeekBar opacityBar, volumeBar;
	private LinearLayout appLine, toggleLine;
	private View musicPrev, musicPlay, musicNext;
	private ViewPager pager;
	/** The pager's pages: the bars, then the music player (shown with showMusicPlayer). */
	View[] pages;
	/**
	 * setShowMusicPlayer sets this and then notifies the pager's adapter, so the page set follows
	 * the flag.
	 */
	boolean showMusicPlayer;

	/**
	 * showing is true from onPanelShown until setShowing(false); run reschedules itself only while
	 * it is true.
	 */
	private boolean iosStyle, iconStyle, showing;
	/**
	 * Owned by this view: setBlurStyle replaces it and recycles the old one. Null means the sheet
	 * uses a plain colour.
	 */
	private Bitmap blurBitmap;
	/**
	 * Percent from the last setBatteryLevel; the real-time text reuses it when realTimeContent is
	 * 2, so it is only as fresh as the last slide.
	 */
	private int batteryLevel;
	/**
	 * Starts at 1 (date and time) until onFinishInflate applies the stored choice.
	 */
	private int realTimeContent = 1;
	private final AudioManager audioManager;

	public SlidingFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		panel = (ControlPanel) findViewById(R.id.sliding_panel);
		dimView = findViewById(R.id.panel_dim);
		contentView = findViewById(R.id.panel_content);
		batteryText = (TextView) findViewById(R.id.panel_battery);
		memoryText = (TextView) findViewById(R.id.panel_memory);
		realTimeText = (TextView) findViewById(R.id.panel_realtime);
		musicTitle = (TextView) findViewById(R.id.panel_music_title);
		opacityBar = (SeekBar) findViewById(R.id.panel_opacity);
		volumeBar = (SeekBar) findViewById(R.id.panel_volume);
		bottomLine = findViewById(R.id.panel_bottom_line);
		appLine = (LinearLayout) findViewById(R.id.panel_apps);
		toggleLine = (LinearLayout) findViewById(R.id.panel_toggles);
		musicPrev = findViewById(R.id.panel_music_prev);
		musicPlay = findViewById(R.id.panel_music_play);
		musicNext = findViewById(R.id.panel_music_next);
		memoryText.setOnClickListener(this);
		musicPrev.setOnClickListener(this);
		musicPlay.setOnClickListener(this);
		musicNext.setOnClickListener(this);
		opacityBar.setOnSeekBarChangeListener(this);
		volumeBar.setOnSeekBarChangeListener(this);

		pager = (ViewPager) findViewById(R.id.panel_pager);
		// The layout's two children are saved before removeAllViews, because a ViewPager takes its
		// pages from the adapter, not from plain children.
		pages = new View[] { pager.getChildAt(0), pager.getChildAt(1) };
		pager.removeAllViews();
		pager.setAdapter(new PanelPagerAdapter(this));

		Context context = getContext();
		// This must follow setAdapter, since setShowMusicPlayer calls
		// pager.getAdapter().notifyDataSetChanged().
		setShowMusicPlayer(ControlPrefs.isShowMusicPlayer(context));
		setShowBottomLine(ControlPrefs.isShowBottomLine(context));
		setShowOpacity(ControlPrefs.isShowOpacitySeekbar(context));
		setShowVolumn(ControlPrefs.isShowVolumeSeekbar(context));
		updateRealTimeContent(ControlPrefs.getRealTimeContent(context));
		refreshMemory();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		refreshToggles();
		refreshIcons();
	}

	/** Stores the panel opacity (0..100) and tells the service to apply it. */
	public static void applyProgress(Context context, int progress) {
		ControlPrefs.setPanelOpacity(context, progress);
		context.sendBroadcast(new Intent("com.taltarex.control.ACTION_UPDATE_BACKGROUND_ALPHA"));
	}

	/** A light (iOS) or dark panel. */
	public void setIosStyle(boolean b) {
		iosStyle = b;
		// The light sheet gets the dark text colour and the dark sheet the light one, so text
		// stays readable.
		int color = getResources().getColor(b ? R.color.panel_text_dark : R.color.panel_text_light);
		batteryText.setTextColor(color);
		memoryText.setTextColor(color);
		realTimeText.setTextColor(color);
		musicTitle.setTextColor(color);
		// Each toggle item needs an item_label TextView, as refreshToggles inflates it.
		for (int i = 0; i < toggleLine.getChildCount(); i++)
			((TextView) toggleLine.getChildAt(i).findViewById(R.id.item_label)).setTextColor(color);
		// The background is rebuilt because the plain colour depends on the style.
		updateBackgroundAlpha(b);
	}

	/** The sheet's background from a down-scaled (so blurred) copy of the wallpaper. */
	public void setBlurStyle(boolean b) {
		// The old bitmap stays alive until the new background is set, so the sheet never draws a
		// recycled bitmap.
		Bitmap old = blurBitmap;
		blurBitmap = null;
		if (b) {
			try {
				Drawable wallpaper = WallpaperManager.getInstance(getContext()).getDrawable();
				if (wallpaper != null) {
					// A 1080x1920 wallpaper gives a 67x120 bitmap; Math.max keeps at least one
					// pixel when a size divides to 0, or when a drawable reports -1 for no
					// intrinsic size.
					Bitmap small = Bitmap.createBitmap(Math.max(1, wallpaper.getIntrinsicWidth() / 16),
							Math.max(1, wallpaper.getIntrinsicHeight() / 16), Bitmap.Config.ARGB_8888);
					// Drawing into the small bounds shrinks the whole wallpaper. When the
					// BitmapDrawable stretches it back over the sheet, it looks blurred.
					wallpaper.setBounds(0, 0, small.getWidth(), small.getHeight());
					wallpaper.draw(new Canvas(small));
					blurBitmap = small;
				}
			} catch (OutOfMemoryError e) {
				// On out-of-memory the blur stays off, since blurBitmap is still null, and
				// BLUR_CLOSE is broadcast; PersonalizedActivity registers for that action.
				getContext().sendBroadcast(new Intent("com.taltarex.control.BLUR_CLOSE"));
			}
		}
		updateBackgroundAlpha(iosStyle);
		// The bitmap is recycled only after the new background no longer refers to it.
		if (old != null)
			old.recycle();
	}

	/** Applies the stored panel opacity to the sheet's background. */
	public void updateBackgroundAlpha(boolean ios) {
		int opacity = ControlPrefs.getPanelOpacity(getContext());
		// A fresh drawable on each call, so the alpha below applies to this background alone.
		Drawable background = blurBitmap != null ? new BitmapDrawable(getResources(), blurBitmap)
				: new ColorDrawable(getResources().getColor(ios ? R.color.panel_light : R.color.panel_dark));
		// Maps 0..100 to 0..255 with integer division: 60 gives 60*255/100 = 153.
		background.setAlpha(opacity * 255 / 100);
		contentView.setBackgroundDrawable(background);
		// Set from code, so onProgressChanged sees fromUser false and does not store or broadcast
		// it again.
		opacityBar.setProgress(opacity);
	}

	/** Colour icons, or greyed ones; refreshIcons applies it. */
	public void setIconStyle(boolean b) {
		iconStyle = b;
	}

	/** Rebuilds the shortcut line from the shown apps (on first use: every launchable app). */
	public void refreshIcons() {
		appLine.removeAllViews();
		PackageManager pm = getContext().getPackageManager();
		// 40 dp in pixels: at density 2.0 that is 80, and the cast truncates any fraction.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		ColorMatrix grey = new ColorMatrix();
		// Zero saturation turns the icon grey; the filter is used only when iconStyle is false.
		grey.setSaturation(0);
		AppSettingsStore store = AppSettingsStore.getInstance(getContext());
		store.prepareApps();
		for (String pkg : store.getShownApps()) {
			// A package that can no longer be found is skipped, so it drops out of the line
			// without an error.
			try {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(pm.getApplicationIcon(pkg));
				if (!iconStyle)
					icon.setColorFilter(new ColorMatrixColorFilter(grey));
				// The String tag lets onClick tell an app icon from a toggle, which carries an
				// Integer.
				icon.setTag(pkg);
				icon.setOnClickListener(this);
				appLine.addView(icon, new LinearLayout.LayoutParams(size, size));
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	/** Rebuilds the toggle row from the shown toggles, in their order. */
	public void refreshToggles() {
		toggleLine.removeAllViews();
		ShortcutHelper toggles = ShortcutHelper.getInstance(getContext());
		for (int id : toggles.getShownToggles()) {
			View item = View.inflate(getContext(), R.layout.settings_drag_item, null);
			((ImageView) item.findViewById(R.id.item_icon)).setImageResource(ShortcutHelper.TOGGLES[id][1]);
			TextView label = (TextView) item.findViewById(R.id.item_label);
			label.setText(toggles.getLabel(id));
			// The label copies the battery text's colour, so a rebuilt row matches the style last
			// set by setIosStyle.
			label.setTextColor(batteryText.getCurrentTextColor());
			// The Integer id is read back by refreshToggleStates and onClick.
			item.setTag(id);
			item.setOnClickListener(this);
			toggleLine.addView(item);
		}
		refreshToggleStates();
	}

	/** A toggle that is off shows dimmed. */
	private void refreshToggleStates() {
		for (int i = 0; i < toggleLine.getChildCount(); i++) {
			View item = toggleLine.getChildAt(i);
			// The cast relies on refreshToggles tagging every child with its Integer id.
			showToggleState(item, ToggleSwitcher.isOn(getContext(), (Integer) item.getTag()));
		}
	}

	private static void showToggleState(View item, boolean on) {
		// An off toggle shows at 40% alpha.
		item.setAlpha(on ? 1f : 0.4f);
	}

	public void setShowMusicPlayer(boolean b) {
		showMusicPlayer = b;
		pager.getAdapter().notifyDataSetChanged();
	}

	public void setShowBottomLine(boolean b) {
		bottomLine.setVisibility(b ? VISIBLE : GONE);
	}

	public void setShowOpacity(boolean b) {
		opacityBar.setVisibility(b ? VISIBLE : GONE);
	}

	public void setShowVolumn(boolean b) {
		volumeBar.setVisibility(b ? VISIBLE : GONE);
	}

	public void setBatteryLevel(int level) {
		batteryLevel = level;
		batteryText.setText(getContext().getString(R.string.panel_battery, level));
	}

	/** The used memory in percent, shown only when cleaning memory is on. */
	public void refreshMemory() {
		Context context = getContext();
		if (ControlPrefs.isShowCleanMemory(context)) {
			// The text is refreshed only while it is visible; when the option is off, it is hidden
			// without being computed.
			memoryText.setText(context.getString(R.string.panel_memory, MemoryUtil.getMemoryPercent(context)));
			memoryText.setVisibility(VISIBLE);
		} else {
			memoryText.setVisibility(GONE);
		}
	}

	/** Which real-time content shows: 1 date and time, 2 battery, 3 memory, 15 the lunar date. */
	public void updateRealTimeContent(int content) {
		realTimeContent = content;
		updateRealtimeData();
	}

	public void updateRealtimeData() {
		Context context = getContext();
		String text;
		// Any value but 2, 3 or 15, 1 included, falls through to date and time.
		if (realTimeContent == 2) {
			text = context.getString(R.string.panel_battery, batteryLevel);
		} else if (realTimeContent == 3) {
			text = context.getString(R.string.panel_memory, MemoryUtil.getMemoryPercent(context));
		} else if (realTimeContent == 15) {
			text = LocaleUtil.getDetailText(context);
		} else {
			// Formatted in the default locale at the moment of the call.
			text = DateFormat.getDateTimeInstance().format(new Date());
		}
		realTimeText.setText(text);
	}

	/** The dim layer behind the sheet. */
	public void setBackgroundAlpha(float alpha) {
		dimView.setAlpha(alpha);
	}

	/** Keeps the layer visible while the sheet moves. */
	public void updateSlide() {
		// The visibility is set only when it changes, since this runs on every slide step.
		if (getVisibility() != VISIBLE)
			setVisibility(VISIBLE);
	}

	/** Brings the panel's contents up to date before it shows. */
	public void onSlideStarted() {
		// With a null receiver the call only returns the sticky battery intent and registers
		// nothing; level 45 with scale 50 gives 90.
		Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery != null)
			setBatteryLevel(battery.getIntExtra("level", 0) * 100 / battery.getIntExtra("scale", 100));
		refreshMemory();
		updateRealtimeData();
		refreshToggleStates();
		String title = SysMediaStateReceiver.lastMediaTitle;
		// A null or empty title shows panel_music_none.
		musicTitle.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.panel_music_none) : title);
		// The max is set before the progress, so the volume is not clamped to an older max.
		volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	public void onPanelShown() {
		setShowing(true);
	}

	/** While showing, the real-time text refreshes every second. */
	public void setShowing(boolean b) {
		showing = b;
		// Earlier callbacks are removed first, so repeated calls never run two refresh loops.
		removeCallbacks(this);
		if (b)
			post(this);
	}

	@Override
	public void run() {
		updateRealtimeData();
		// Once showing turns false, the chain stops after the current run.
		if (showing)
			postDelayed(this, 1000);
	}

	/** Shows that page; negative: the first. */
	public void scrollToPage(int page) {
		// A negative page becomes 0.
		pager.setCurrentItem(Math.max(0, page));
	}

	public void collapse(boolean animate) {
		if (panel.isPanelOpen())
			panel.closePanel(animate, false);
	}

	public void onScreenOff() {
		setShowing(false);
	}

	/** Stops the refreshes and frees the blur bitmap. */
	public void cleanUp() {
		setShowing(false);
		// Turning the blur off recycles the bitmap and puts the plain colour back.
		setBlurStyle(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on both down and up, and only the up collapses, so one press closes the
		// panel once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP)
				collapse(true);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		Context context = getContext();
		if (v == memoryText) {
			// The percent is refreshed at once after cleaning.
			MemoryCleaner.clean(context);
			refreshMemory();
		} else if (v == musicPrev) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		} else if (v == musicPlay) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		} else if (v == musicNext) {
			sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		} else if (v.getTag() instanceof Integer) {
			// toggle returns the new state, so it is shown directly instead of queried again.
			showToggleState(v, ToggleSwitcher.toggle(this, (Integer) v.getTag()));
		} else if (v.getTag() instanceof String) {
			// The String tag is the package set in refreshIcons; the panel collapses once the
			// launch starts.
			PlayerLauncher.launch(context, (String) v.getTag());
			collapse(true);
		}
	}

	private void sendMediaKey(int keyCode) {
		Context context = getContext();
		// The key goes to the player saved in MusicPlayerSelector.
		PlayerCommandUtil.sendMediaKey(context, keyCode, MusicPlayerSelector.savedPlayer(context));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made from code, by updateBackgroundAlpha and onSlideStarted, are ignored.
		if (!fromUser)
			return;
		if (seekBar == opacityBar)
			applyProgress(getContext(), progress);
		else
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
