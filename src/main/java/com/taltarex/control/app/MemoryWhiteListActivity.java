/*
 * Splits the installed packages into user and system apps by the FLAG_SYSTEM bit and shows each
 * group as a list page in a two-page pager, switched by tabs and indicators. Each list is built by
 * createAppList, so row clicks reach WhiteListItemClickListener. appAdapter starts as the user
 * page's adapter.
 */
package com.taltarex.control.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps the memory cleaner spares: user apps and system apps on two pages.
 */
public class MemoryWhiteListActivity extends AppListActivity {

	/**
	 * Static, so all instances share it; each onCreate rewrites it from the current string
	 * resources.
	 */
	static String[] pageTitles;

	TextView userAppsTab;
	TextView sysAppsTab;
	View userAppsIndicator;
	View sysAppsIndicator;
	int currentPage;
	MemoryWhiteListViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_white_list);
		pageTitles = new String[] { getString(R.string.user_apps), getString(R.string.system_apps) };

		findViewById(R.id.white_list_back).setOnClickListener(new BackClickListener(this));

		TabClickListener tabClickListener = new TabClickListener(this);
		userAppsTab = (TextView) findViewById(R.id.user_apps_btn);
		userAppsTab.setOnClickListener(tabClickListener);
		sysAppsTab = (TextView) findViewById(R.id.sys_apps_btn);
		sysAppsTab.setOnClickListener(tabClickListener);
		userAppsIndicator = findViewById(R.id.user_apps_indicator);
		sysAppsIndicator = findViewById(R.id.sys_apps_indicator);

		List<PackageInfo> userApps = new ArrayList<PackageInfo>();
		List<PackageInfo> sysApps = new ArrayList<PackageInfo>();
		for (PackageInfo info : getPackageManager().getInstalledPackages(0)) {
			// Any package with the system flag set goes to the system page, and every other one to
			// the user page.
			if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				sysApps.add(info);
			} else {
				userApps.add(info);
			}
		}
		List<View> pages = new ArrayList<View>();
		pages.add(createAppList(userApps));
		pages.add(createAppList(sysApps));
		// Page 0 is the user apps, the page the pager first shows, so appAdapter matches the
		// visible list.
		appAdapter = (AppListAdapter) ((ListView) pages.get(0)).getAdapter();

		WhiteListPagerAdapter pagerAdapter = new WhiteListPagerAdapter(this, pages);
		viewPager = (MemoryWhiteListViewPager) findViewById(R.id.white_list_pager);
		viewPager.setAdapter(pagerAdapter);
		// The same object is the adapter and the page-change listener.
		viewPager.setOnPageChangeListener(pagerAdapter);
	}
}
