/*
 * Static getters and setters over one private shared-preferences file, with each setting under a
 * fixed key and a per-key default returned while that key has never been written. Every setter
 * opens an editor, writes one value and commits it synchronously, so a read right after a set sees
 * the new value. The class holds no state of its own; callers from other classes pass any Context
 * and the file is always resolved through the application context. Each getter and its setter
 * share a key string, so renaming only one side would split a setting across two keys.
 */
package com.taltarex.control.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ControlPrefs {

	/**
	 * Going through the application context means callers passing an Activity, Service or receiver
	 * context all reach the same file by name.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context
				.getApplicationContext()
				.getSharedPreferences("control_preferences", Context.MODE_PRIVATE);
	}

	public static void setAutoStart(Context context, boolean b) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("auto_start", b);
		// commit() writes synchronously on the calling thread and returns a success flag that is
		// ignored here; every setter in this class follows the same pattern.
		editor.commit();
	}

	public static boolean isAutoStart(Context context) {
		// A missing key reads true, so this flag is on until something writes false.
		return getPrefs(context).getBoolean("auto_start", true);
	}

	public static void setShowArrow(Context context, boolean b) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_arrow", b);
		editor.commit();
	}

	public static boolean isShowArrow(Context context) {
		// Unlike most flags here, the arrow defaults to off.
		return getPrefs(context).getBoolean("show_arrow", false);
	}

	public static boolean isIosStyle(Context context) {
		// Reads true until written; PersonalizedHandler writes it alongside applying a panel
		// progress of 50 when on and 19 when off.
		return getPrefs(context).getBoolean("ios_style", true);
	}

	public static void setIosStyle(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("ios_style", flag);
		editor.commit();
	}
	
	/**
	 * @return true if be set to blur style
	 */
	public static boolean isBlurStyle(Context context) {
		// Defaults to false; PersonalizedReceiver also forces it back to false and unchecks its
		// toggle.
		return getPrefs(context).getBoolean("blur_style", false);
	}
	
	public static void setBlurStyle(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("blur_style", flag);
		editor.commit();
	}
	
	/**
	 * @return true if be set to icon style
	 */
	public static boolean isIconStyle(Context context) {
		return getPrefs(context).getBoolean("icon_style", false);
	}
	
	public static void setIconStyle(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("icon_style", flag);
		editor.commit();
	}
	
	public static boolean isShowMusicPlayer(Context context) {
		return getPrefs(context).getBoolean("show_music_player", true);
	}

	public static void setShowMusicPlayer(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_music_player", flag);
		editor.commit();
	}
	
	public static boolean isShowBottomLine(Context context) {
		return getPrefs(context).getBoolean("show_bottom_line", true);
	}

	public static void setShowBottomLine(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_bottom_line", flag);
		editor.commit();
	}
	
	public static boolean isShowOpacitySeekbar(Context context) {
		return getPrefs(context).getBoolean("show_opacity_seekbar", true);
	}

	public static void setShowOpacitySeekbar(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_opacity_seekbar", flag);
		editor.commit();
	}
	
	public static boolean isShowVolumeSeekbar(Context context) {
		// Getter and setter share this exact key string; changing only one side would orphan the
		// stored value.
		return getPrefs(context).getBoolean("show_volumm_seekbar", true);
	}

	public static void setShowVolumeSeekbar(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_volumm_seekbar", flag);
		editor.commit();
	}
	
	public static boolean isShowLand(Context context) {
		return getPrefs(context).getBoolean("show_land", true);
	}

	public static void setShowLand(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_land", flag);
		editor.commit();
	}
	
	public static boolean isScrollDemo(Context context) {
		return getPrefs(context).getBoolean("scroll_demo", true);
	}

	public static void setScrollDemo(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("scroll_demo", flag);
		editor.commit();
	}
	
	public static boolean isShakeEnable(Context context) {
		return getPrefs(context).getBoolean("shake_enable", false);
	}
	
	public static void setShakeEnable(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("shake_enable", flag);
		editor.commit();
	}
	
	public static boolean isShowCleanMemory(Context context) {
		return getPrefs(context).getBoolean("show_clean_memory", false);
	}
	
	public static void setShowCleanMemory(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_clean_memory", flag);
		editor.commit();
	}
	
	/**
	 * @return true if the float window is enabled
	 */
	public static boolean isFloatWndShow(Context ctx) {
		//先判断true
		boolean result = getPrefs(ctx).getBoolean("float_wnd_show", true);
		//再判断false
		boolean result2 = getPrefs(ctx).getBoolean("float_wnd_show", false);
		//如果都是false或者都是ture, 就取第一个, 否则默认取false
		if(result != result2) {
			// Reading the same key with opposite defaults tells a stored value from a missing one:
			// a stored value gives equal results, while a missing key gives true then false. Only
			// that missing case lands here, and false is written so later calls find a stored
			// value. Example: on first use result=true and result2=false, so false is saved and
			// returned; a stored true reads true twice and is returned unchanged.
			setFloatWndShow(ctx, false);
			result = false;
		}
		return result;
	}
	
	public static void setFloatWndShow(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("float_wnd_show", flag);
		editor.commit();
	}

	/**
	 * 悬浮窗的图标样式
	 */
	public static int getFloatWndStyle(Context context) {
		// Style index is 0 before any choice; FloatImageClickListener stores the tapped view's
		// Integer tag here.
		return getPrefs(context).getInt("float_wnd_style", 0);
	}
	
	/**
	 * 悬浮窗的图标样式
	 */
	public static void setFloatWndStyle(Context context, int style) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("float_wnd_style", style);
		editor.commit();
	}
	
	/**
	 * 触摸区设置的垂直位置
	 */
	public static int getTouchableAreaGravity(Context context) {
		// TouchableAreaItemClickListener writes pageOffset plus the tapped cell position (0 to 2)
		// here; 1 is returned before any write.
		return getPrefs(context).getInt("touchable_area_gravity", 1);
	}
	
	/**
	 * 触摸区设置的垂直位置
	 */
	public static void setTouchableAreaGravity(Context context, int gravity) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("touchable_area_gravity", gravity);
		editor.commit();
	}
	
	/**
	 * 触摸区设置的宽度
	 */
	public static int getTouchableWidthBar(Context context) {
		// Defaults to 100; the value is stored exactly as passed, with no range check.
		return getPrefs(context).getInt("touchable_width_bar", 100);
	}
	
	/**
	 * 触摸区设置的宽度
	 */
	public static void setTouchableWidthBar(Context context, int progress) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("touchable_width_bar", progress);
		editor.commit();
	}
	
	/**
	 * 触摸区设置的高度
	 */
	public static int getTouchableHeightBar(Context context) {
		return getPrefs(context).getInt("touchable_height_bar", 16);
	}
	
	/**
	 * 触摸区设置的高度
	 */
	public static void setTouchableHeightBar(Context context, int progress) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("touchable_height_bar", progress);
		editor.commit();
	}
	
	
	/**
	 * 悬浮窗的最后位置的X坐标
	 */
	public static int getFloatWndPosX(Context context) {
		// -1 means no stored position; SettingsStyleHandler writes -1 to both coordinates when the
		// floating window is switched on, discarding any saved position.
		return getPrefs(context).getInt("float_wnd_pos_x", -1);
	}
	
	/**
	 * 悬浮窗的最后位置的X坐标
	 */
	public static void setFloatWndPosX(Context context, int xPos) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("float_wnd_pos_x", xPos);
		editor.commit();
	}

	/**
	 * 悬浮窗的最后位置的Y坐标
	 */
	public static int getFloatWndPosY(Context context) {
		return getPrefs(context).getInt("float_wnd_pos_y", -1);
	}
	
	/**
	 * 悬浮窗的最后位置的Y坐标
	 */
	public static void setFloatWndPosY(Context context, int yPos) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("float_wnd_pos_y", yPos);
		editor.commit();
	}
	
	/**
	 * 实时状态的样板
	 */
	public static void setRealTimeContent(Context context, int content) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("real_time_content", content);
		editor.commit();
	}
	
	/**
	 * 实时状态的样板
	 */
	public static int getRealTimeContent(Context context) {
		// Defaults to 1. RealTimeItemClickListener and RealTimeItemRunnable store the chosen table
		// row's second column here, and RealTimeDataAdapter highlights the row whose second column
		// equals it.
		return getPrefs(context).getInt("real_time_content", 1);
	}

	/**
	 * 开机助手
	 */
	public static void setRunAssist(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("run_assist", flag);
		editor.commit();
	}
	
	/**
	 * 开机助手
	 */
	public static boolean isRunAssist(Context context) {
		return getPrefs(context).getBoolean("run_assist", false);
	}

	/**
	 * 获取亮度
	 */
	public static int getScreenBrightness(Context context) {
		// Defaults to 100 and, like the other int values here, is not clamped.
		return getPrefs(context).getInt("set_screen_brightness", 100);
	}
	/**
	 * 设置亮度
	 */
	public static void setScreenBrightness(Context context, int val) {
		Editor editor = getPrefs(context).edit();
		editor.putInt("set_screen_brightness", val);
		editor.commit();
	}
	
	/**
	 * 是否获取系统版本
	 */
	public static boolean isGetSystemVersion(Context context) {
		return getPrefs(context).getBoolean("get_system_version", true);
	}
	
	public static void setGetSystemVersion(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("get_system_version", flag);
		editor.commit();
	}
	
	/**
	 * 是否显示好评提示框
	 */
	public static boolean isShowRatingPromptDialog(Context context) {
		return getPrefs(context).getBoolean("show_rating_prompt_dialog", true);
	}
	
	public static void setShowRatingPromptDialog(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("show_rating_prompt_dialog", flag);
		editor.commit();
	}
	
	/**
	 * 上次显示好评提示框的日期
	 */
	public static long getLastShowRatingPromptDialog(Context context) {
		// Returns 0 when never written; the stored long is whatever the caller passed.
		return getPrefs(context).getLong("last_show_rating_prompt_dialog", 0);
	}
	
	public static void setLastShowRatingPromptDialog(Context context, long val) {
		Editor editor = getPrefs(context).edit();
		editor.putLong("last_show_rating_prompt_dialog", val);
		editor.commit();
	}
	
	/**
	 * 是否关闭服务
	 */
	public static void setCloseService(Context context, boolean flag) {
		Editor editor = getPrefs(context).edit();
		editor.putBoolean("close_service", flag);
		editor.commit();
	}
	
	public static boolean isCloseService(Context context) {
		// Reads true until something writes false.
		return getPrefs(context).getBoolean("close_service", true);
	}

	/**
	 * This class reads this key but never writes it; with no stored value it is false.
	 */
	public static boolean isHiddenWhenUnlocked(Context context) {
		return getPrefs(context).getBoolean("hidden_when_unlocked", false);
	}

	public static int getPanelStyle(Context context) {
		// Also only read here, with a default of 0.
		return getPrefs(context).getInt("panel_style", 0);
	}

	/**
	 * The panel's opacity, 0..100; 50 matches the iOS style the panel starts with.
	 */
	public static int getPanelOpacity(Context context) {
		return getPrefs(context).getInt("panel_opacity", 50);
	}

	public static void setPanelOpacity(Context context, int opacity) {
		// The value is stored as given, with no clamping to the documented range.
		Editor editor = getPrefs(context).edit();
		editor.putInt("panel_opacity", opacity);
		editor.commit();
	}
}
