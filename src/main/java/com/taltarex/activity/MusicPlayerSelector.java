/*
 * Lists installed apps that can play audio, lets the user pick one, and keeps the chosen package
 * in private shared preferences under one key. loadPlayers builds the list and finds where the
 * stored player sits; item clicks reach selectPlayer and switchPlayer through
 * PlayerItemClickListener, and switchPlayer may schedule restartPlayback, which stops the other
 * players and starts the new one. savePlayer and savedPlayer are static, so other code can read or
 * write the choice without this screen; when nothing is stored, detectDefaultPlayer picks one.
 */
package com.taltarex.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.taltarex.control.app.R;
import com.taltarex.control.music.SysMediaStateReceiver;
import com.taltarex.control.music.DefaultPlayerUtil;
import com.taltarex.control.music.PlayerCommandUtil;
import com.taltarex.control.music.PlayerLauncher;
import com.taltarex.util.EventLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MusicPlayerSelector extends Activity implements View.OnClickListener {
	private ListView playerList;
	private ImageView backButton;
	/**
	 * Entries shown in the list, with the default player placed at index 0 when it is installed
	 * and enabled.
	 */
	List<PlayerInfo> players;
	/**
	 * Every package seen while scanning, including ones left out of players because their activity
	 * is disabled; used to skip duplicates and to send stop keys.
	 */
	private List<String> packageNames;
	/**
	 * Index in players of the current pick; savedIndex is where the stored player was found at
	 * load time, and the two differ once the user picks another entry.
	 */
	int selectedIndex;
	private int savedIndex;
	private PlayerListAdapter playerAdapter;
	/**
	 * True when the stored player was not in the list and index 0 was saved instead; it forces a
	 * restart even if the pick never changes.
	 */
	private boolean usingFallback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns the screen on, keeps it on and dismisses the keyguard, so the picker can appear
		// while the device is locked.
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.music_player_activty);
		playerList = (ListView) findViewById(R.id.music_player_list);
		backButton = (ImageView) findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(this);
		players = new ArrayList<PlayerInfo>();
		packageNames = new ArrayList<String>();
		loadPlayers();

		playerAdapter = new PlayerListAdapter(this);
		playerList.setAdapter(playerAdapter);
		playerList.setOnItemClickListener(new PlayerItemClickListener(this));
	}

	@Override
	public void onBackPressed() {
		// Back re-saves the player found at load time, overwriting any pick that selectPlayer
		// stored, then closes and broadcasts that the panel should show.
		this.confirmSelection();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The choice is stored at once and the list redrawn, so the adapter can mark selectedIndex.
	 */
	void selectPlayer(int i) {
		savePlayer(this, players.get(i).packageName);
		selectedIndex = i;
		playerAdapter.notifyDataSetChanged();
	}

	private void confirmSelection() {
		savePlayer(this, players.get(savedIndex).packageName);
		this.finish();
		sendBroadcast(new Intent("com.taltarex.control.PANEL_SHOW"));
	}

	/**
	 * The item click listener is removed first so a second tap cannot start another switch. The
	 * chosen player is launched; if it differs from the loaded one or the loaded one was a
	 * fallback, a stop broadcast is sent and PlayerSwitchTask is posted 2600 ms later, otherwise
	 * the screen just closes.
	 */
	void switchPlayer(int i) {
		playerList.setOnItemClickListener(null);
		PlayerLauncher.launch(this, players.get(selectedIndex).packageName);
		if (usingFallback || savedIndex != selectedIndex) {
			sendBroadcast(new Intent("com.taltarex.control.ACTION_MUSIC_STOP"));
			new Handler().postDelayed(new PlayerSwitchTask(this), 2600);
		} else
			this.finish();
	}

	/**
	 * When the pick equals the loaded player and no fallback was used, the return still passes
	 * through finally, so only the log and finish happen. Otherwise it clears the shared
	 * media-state fields, broadcasts a restart, kills the background processes of the other listed
	 * players, sends a stop key to the other scanned packages, starts the new player's services
	 * whose class name contains "playback", and broadcasts AUDIO_BECOMING_NOISY. Any exception
	 * skips the remaining steps but not the finally block.
	 */
	final void restartPlayback() {
		try {
			if (!usingFallback && savedIndex == selectedIndex)
				return;
			// 清除播放器缓存状态
			SysMediaStateReceiver.lastMediaPackage = "";
			SysMediaStateReceiver.lastMediaTitle = "";
			SysMediaStateReceiver.mediaActive = false;
			sendBroadcast(new Intent("com.taltarex.control.ACTION_RESTART"));
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			String newPlayer = players.get(selectedIndex).packageName;
			for (int i = 0; i < players.size(); i++) {
				String pkgName = players.get(i).packageName;
				if (!newPlayer.equals(pkgName))
					am.killBackgroundProcesses(pkgName);
			}
			// 发一次停止事件,停止所有非新播放器.
			for (int i = 0; i < packageNames.size(); i++) {
				String pkgName = packageNames.get(i);
				if (!newPlayer.equals(pkgName))
					PlayerCommandUtil.sendMediaKey(this,
							KeyEvent.KEYCODE_MEDIA_STOP, pkgName);
			}
			// 如果有播放服务就启动.
			PackageManager pm = this.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(newPlayer,
					PackageManager.GET_SERVICES);
			if (packageInfo.services != null) {
				ServiceInfo[] sis = packageInfo.services;
				for (int i = 0; i < sis.length; i++) {
					ServiceInfo si = sis[i];
					// Lowercasing both sides makes the match ignore case, so a service named
					// MediaPlaybackService matches.
					if (si.name
							.toLowerCase(Locale.getDefault())
							.contains(
									"playback".toLowerCase(Locale.getDefault()))) {
						Intent intent = new Intent();
						intent.setClassName(newPlayer, si.name);
						startService(intent);
					}
				}

			}
			sendBroadcast(new Intent("android.media.AUDIO_BECOMING_NOISY"));
		} catch (Exception ep) {
		} finally {
			// 表明用户选择了一个播放器.
			if (selectedIndex < players.size())
				EventLogger.logEvent(this, "cp_select_player",
						players.get(selectedIndex).label);
			this.finish();
		}
	}

	/**
	 * Gathers activities that can view an audio URI, handle play-from-search or answer the
	 * third-party music action, keeping the first match per package. The default player goes to
	 * the front, then savedIndex is set to the stored player's position. If the list is empty, one
	 * entry for the default package with the system label is added, so index 0 always exists. For
	 * example, with stored B and list [default, A, B], savedIndex is 2 and usingFallback false; if
	 * B is missing, savedIndex is 0 and the default is saved.
	 */
	private void loadPlayers() {
		if (players == null)
			players = new ArrayList<PlayerInfo>();
		if (packageNames == null)
			packageNames = new ArrayList<String>();
		// 清除可播放的播放器记录.
		players.clear();
		packageNames.clear();

		// 默认播放器.
		String defaultPkg = DefaultPlayerUtil.getDefaultPlayerPackage();
		savedIndex = -1;
		PackageManager pm = this.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The appended id only shapes a sample content URI for the query; nothing is read from it.
		Uri uri = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
		intent.setDataAndType(uri, "audio/mp3");
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
		list.addAll(pm.queryIntentActivities(intent, 0));
		// QQ音乐的接口
		intent = new Intent("com.tencent.qqmusic.forthird.activity.MY_MUSIC");
		list.addAll(pm.queryIntentActivities(intent, 0));
		ApplicationInfo ai;
		String pkg_name;
		String activityName;
		for (ResolveInfo info : list) {
			ai = info.activityInfo.applicationInfo;
			pkg_name = ai.packageName;
			activityName = info.activityInfo.name;
			// The package is recorded before the disabled check, so when its first matching
			// activity is disabled, later enabled activities of the same package are skipped too.
			if (packageNames.contains(pkg_name))
				continue;
			packageNames.add(pkg_name);
			// 停用状态的就不显示
			if (pm.getComponentEnabledSetting(new ComponentName(pkg_name,
					activityName)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
				continue;
			PlayerInfo spi = new PlayerInfo();
			spi.packageName = pkg_name;
			spi.icon = info.loadIcon(pm);
			spi.label = (String) pm.getApplicationLabel(ai);
			if (pkg_name.equals(defaultPkg))
				players.add(0, spi);
			else
				players.add(spi);
		}
		// 找到已经保存的播放器在当前的位置
		String pkgName = savedPlayer(this);
		// savedPlayer may run detection first when nothing is stored, so pkgName is normally a
		// package name but can be empty.
		for (int i = 0; i < players.size(); i++) {
			if (pkgName.equals(players.get(i).packageName)) {
				savedIndex = i;
				break;
			}
		}
		if (players.size() == 0) {
			PlayerInfo spi = new PlayerInfo();
			spi.packageName = defaultPkg;
			spi.icon = null;
			spi.label = getResources().getString(R.string.system_player_label);
			players.add(spi);
		}
		if (savedIndex == -1) {
			savedIndex = 0;
			// 选定第一个播放器.
			savePlayer(this, players.get(0).packageName);
			usingFallback = true;
		} else
			usingFallback = false;
		selectedIndex = savedIndex;
	}

	/**
	 * Used when no choice is stored. It scans the view and play-from-search queries in order; the
	 * default package is saved at once if it appears. Otherwise the first non-system app, or
	 * system app whose activity is not disabled, is saved, and with no candidates the default
	 * package is saved.
	 */
	private static void detectDefaultPlayer(Context app) {
		ApplicationInfo ai;
		List<String> candidates = new ArrayList<String>();
		String defaultPkg = DefaultPlayerUtil.getDefaultPlayerPackage(), pkg_name;
		String activityName;
		PackageManager pm = app.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.withAppendedPath(
				MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1");
		intent.setDataAndType(uri, "audio/mp3");
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		intent = new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
		list.addAll(pm.queryIntentActivities(intent, 0));
		// 默认播放器优先,系统应用仅在未停用时加入.
		for (ResolveInfo info : list) {
			ai = info.activityInfo.applicationInfo;
			pkg_name = ai.packageName;
			if (pkg_name.equals(defaultPkg)) {
				savePlayer(app, pkg_name);
				return;
			}
			if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				candidates.add(pkg_name);
			else {
				activityName = info.activityInfo.name;
				if (pm.getComponentEnabledSetting(new ComponentName(pkg_name,
						activityName)) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
					candidates.add(pkg_name);
			}
		}
		if (candidates.size() == 0)
			candidates.add(defaultPkg);
		savePlayer(app, candidates.get(0));
	}

	private static SharedPreferences preferences(Context context) {
		// Switching to the application context lets callers pass any context and still reach the
		// same preferences file.
		context = context.getApplicationContext();
		return context.getSharedPreferences(
				"music_selector",
				Context.MODE_PRIVATE);
	}

	public static void savePlayer(Context app, String packageName) {
		SharedPreferences.Editor editor = preferences(app).edit();
		editor.putString("music_player", packageName);
		// commit writes synchronously, so a savedPlayer call right after sees the new value.
		editor.commit();
	}

	/**
	 * An empty stored value triggers detection and a second read; an exception during detection is
	 * swallowed and the empty string is returned.
	 */
	public static String savedPlayer(Context app) {
		String pkgName = preferences(app).getString("music_player",
				"");
		if (TextUtils.isEmpty(pkgName))
			try {
				MusicPlayerSelector.detectDefaultPlayer(app);
				pkgName = preferences(app).getString(
						"music_player", "");
			} catch (Exception e) {
			}
		return pkgName;
	}

}
