/*
 * Runs the main settings screen and routes taps on its rows. onCreate may send a one-time stop
 * request to the data service of a separate control-center package. It then wires the rows, hides
 * the uninstall row for system apps, and sets the control-center toggle from the auto-start
 * preference, starting a delayed task when that preference is on. onResume picks the launcher row
 * text from which launcher packages are installed and shows a rating prompt at most once a week.
 * Toggle taps and the post-admin-removal runnable both go through one shared handler, which
 * onDestroy empties.
 */
package com.taltarex.control.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltarex.control.AdminReceiver;
import com.taltarex.control.ControlPanel;
import com.taltarex.control.LauncherLinkLoader;
import com.taltarex.control.service.ControlService;
import com.taltarex.util.EventLogger;
import com.ipanel.smartcontrol.Start;

public class SettingsActivity extends Activity implements View.OnClickListener {

	/**
	 * The toggle message and the delayed runnable after device-admin removal both run through this
	 * handler.
	 */
	private Handler handler = new SettingsHandler(this);

	ToggleButton controlsCenterToggle;
	private View personalizedView;
	private View cleanMemoryView;
	private View realTimeDataView;
	private View launcherView;
	private TextView launcherText;
	private View uninstallView;

	// 延时更改标记位
	static final int controlsMessage = 202;
	/**
	 * onResume accepts either launcher package, but a launcher-row tap tries the secondary package
	 * first.
	 */
	private final String primaryLauncherPackage = "com.one.appx.launcher";
	private final String secondaryLauncherPackage = "com.appx.one1.launcher";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_layout);

		Start.run(this, "control_panel");

		/**
		 * 关闭控制中心的数据服务
		 */
		if (ControlPrefs.isCloseService(this) && ControlPanel.closeCenterService
				&& isPackageInstalled(this, "com.taltarex.control.center")) {
			// This runs only when the saved flag, ControlPanel.closeCenterService and an installed
			// com.taltarex.control.center all hold. The flag is cleared right after, so the stop
			// request goes out once until it is set again.
			Intent stopService = new Intent();
			stopService
					.setComponent(new ComponentName("com.taltarex.control.center", "com.taltarex.control.service.DataService"));
			stopService.setAction("com.taltarex.control.StopService");
			stopService.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startService(stopService);
			ControlPrefs.setCloseService(this, false);
		}

		/**
		 * 控制中心开关
		 */
		controlsCenterToggle = (ToggleButton) findViewById(R.id.controls_center);
		controlsCenterToggle.setOnClickListener(this);

		/**
		 * 个性化设置
		 */
		personalizedView = findViewById(R.id.personalized_settings);
		personalizedView.setOnClickListener(this);

		/**
		 * 智能清理
		 */
		cleanMemoryView = findViewById(R.id.clean_memory_settings);
		cleanMemoryView.setOnClickListener(this);

		/**
		 * 启动桌面
		 */
		launcherView = findViewById(R.id.launcher_settings);
		// This is the same view as launcherView, so the launcher row must be a TextView in the
		// layout or this cast throws.
		launcherText = (TextView) findViewById(R.id.launcher_settings);
		// If the layout has no launcher row, both fields stay null and onResume skips the text
		// update the same way.
		if (launcherView != null) {
			launcherView.setOnClickListener(this);
		}

		/**
		 * 实时数据
		 */
		realTimeDataView = findViewById(R.id.real_time_data);
		realTimeDataView.setOnClickListener(this);

		/**
		 * 卸载
		 */
		uninstallView = findViewById(R.id.uninstall);
		// A nonzero FLAG_SYSTEM bit means a system install, so the row is hidden and never gets a
		// listener.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
			uninstallView.setVisibility(View.GONE);
		} else {
			uninstallView.setOnClickListener(this);
		}

		if (ControlPrefs.isAutoStart(this)) {
			controlsCenterToggle.setChecked(true);
			// The delay of 3000 ms is handed to SettingsStartServiceTask through startTimedTask.
			startTimedTask(3000);
		} else {
			controlsCenterToggle.setChecked(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending uninstall dies with the screen.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (launcherText != null) {
			if (isPackageInstalled(this, primaryLauncherPackage) || isPackageInstalled(this, secondaryLauncherPackage))
				launcherText.setText(R.string.start_launcher);
			else
				launcherText.setText(R.string.recommend_launcher);

		}

		/**
		 * 上次显示距离到现在一周,才显示评分提示
		 */
		long lastTime = ControlPrefs.getLastShowRatingPromptDialog(this);
		long currentTime = System.currentTimeMillis();
		// The first start begins the week the prompt waits for.
		if (lastTime == 0) {
			ControlPrefs.setLastShowRatingPromptDialog(this, currentTime);
		}
		// The check uses the value read before the write above, so the first resume never shows
		// the prompt. Seven days is 7*24*60*60*1000 = 604,800,000 ms; the last factor is long, so
		// the product is long.
		if (ControlPrefs.isShowRatingPromptDialog(this) && lastTime > 0 && (currentTime - lastTime >= 7 * 24 * 60 * 60 * 1000L)) {
			new RatingPromptDialog(this).show();
			// Showing the prompt restarts the one-week wait.
			ControlPrefs.setLastShowRatingPromptDialog(this, currentTime);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void postMessage(int what) {
		// Dropping any queued message with the same code means rapid taps leave only one pending.
		handler.removeMessages(what);
		handler.sendEmptyMessage(what);
	}

	/**
	 * 卸载应用
	 */
	final void uninstallApp() {
		// A "package:" URI with this app's own package name makes ACTION_DELETE target this app.
		Uri packageURI = Uri.parse("package:" + this.getPackageName());
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		this.startActivity(uninstallIntent);
		// The screen closes as soon as the system uninstall screen is started; the event is logged
		// afterwards.
		this.finish();
		EventLogger.logEvent(this, "cp_click_uninstall");
	}

	/**
	 * 点击操作
	 */
	@Override
	public void onClick(View v) {
		/**
		 * 控制中心开关
		 */
		if (v == controlsCenterToggle) {
			postMessage(controlsMessage);
		} else if (v == uninstallView) {
			DevicePolicyManager policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
			ComponentName adminReceiver = new ComponentName(getApplicationContext(), AdminReceiver.class);
			// Android will not uninstall an app whose device admin is active, so an active admin
			// is removed first. Only after 6000 ms is the dialog handed to
			// SettingsDismissRunnable, instead of uninstalling straight away.
			boolean admin = policyManager.isAdminActive(adminReceiver);
			if (admin) {
				policyManager.removeActiveAdmin(adminReceiver);
				// The dialog is cancelable, and its indeterminate flag is false.
				final ProgressDialog pd = ProgressDialog.show(this, null, this.getResources().getString(R.string.waiting), false, true);
				handler.postDelayed(new SettingsDismissRunnable(this, pd), 6 * 1000);
			} else {
				uninstallApp();
			}
		} else if (v == personalizedView) {
			Intent intent = new Intent(SettingsActivity.this, PersonalizedActivity.class);
			startActivity(intent);
		} else if (v == realTimeDataView) {
			Intent intent = new Intent(SettingsActivity.this, RealTimeDataActivity.class);
			startActivity(intent);
		} else if (v == launcherView) {
			// When both launchers are installed, the secondary package is the one started.
			if (isPackageInstalled(this, secondaryLauncherPackage)) {
				PackageManager packageManager = this.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(secondaryLauncherPackage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} else if (isPackageInstalled(this, primaryLauncherPackage)) {
				PackageManager packageManager = this.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(primaryLauncherPackage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent);
			} else {
				// With neither launcher installed, the loader is given a runnable bound to this
				// activity.
				LauncherLinkLoader.load(this, new SettingsUrlRunnable(this));
			}
			EventLogger.logEvent(this, "cp_click_launcher");
		} else if (v == cleanMemoryView) {
			Intent intent = new Intent(SettingsActivity.this, CleanMemoryActivity.class);
			startActivity(intent);
		}
	}

	void openUrl(String url) {
		// Any exception from parsing or starting the view intent is swallowed, so a bad URL shows
		// nothing.
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(intent);
		} catch (Exception e) {
			// Ignore it
		}
	}

	/**
	 * 判断指定的应用是否已安装
	 *
	 * @param context
	 * @param pkgName
	 *            应用包名
	 * @return 是否已安装
	 */
	private boolean isPackageInstalled(Context context, String pkgName) {
		// A null or empty name returns false without querying the package manager.
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			// Only the lookup's NameNotFoundException matters; the returned info is discarded.
			context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * 开机自启动
	 */
	void startTimedTask(long delay) {
		// Each call builds a fresh task with the given delay in milliseconds.
		new SettingsStartServiceTask(this, delay).execute();
	}

	/**
	 * 关闭悬浮球
	 */
	final void stopControlService() {
		Intent intent = new Intent(this, ControlService.class);
		// This stops ControlService through an explicit intent.
		stopService(intent);
	}

}
