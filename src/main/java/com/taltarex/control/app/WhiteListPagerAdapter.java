/*
 * Pages a fixed list of views for the memory white-list screen and reacts to page changes. The
 * pager adds and removes the listed views directly, so each page object is the view itself. When a
 * page is selected, the activity's current adapter and page index switch to that page's list, the
 * tab colours and indicators swap, and the choice is logged.
 */
package com.taltarex.control.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ListView;

import com.taltarex.util.EventLogger;

import java.util.List;

class WhiteListPagerAdapter extends PagerAdapter implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final MemoryWhiteListActivity activity;
	private List<View> pages;
	
	public WhiteListPagerAdapter(MemoryWhiteListActivity mwListActivity, List<View> viewpageList) {
        super();
        activity = mwListActivity;
		this.pages = viewpageList;
	}

    public int getCount() {
		return pages.size();
	}

	public Object instantiateItem(View container, int position) {
		((MemoryWhiteListViewPager) container).addView(pages.get(position));
		return pages.get(position);
	}

	public void destroyItem(View container, int position, Object object) {
		((MemoryWhiteListViewPager) container).removeView(pages.get(position));
	}

	public CharSequence getPageTitle(int i) {
		return MemoryWhiteListActivity.pageTitles[i];
	}

	public boolean isViewFromObject(View view, Object object) {
		// An identity comparison is enough because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// Each page must be a ListView whose adapter is an AppListAdapter, or these casts throw.
		activity.appAdapter = (AppListAdapter) ((ListView) pages.get(index)).getAdapter();
		// Any index other than 0 is treated as the system-apps page.
		if (index == 0) {
            activity.currentPage = 0;
            activity.userAppsTab.setTextColor(activity.getResources().getColor(R.color.text_selected));
            activity.sysAppsTab.setTextColor(activity.getResources().getColor(R.color.text_normal));
            activity.userAppsIndicator.setVisibility(View.VISIBLE);
            activity.sysAppsIndicator.setVisibility(View.GONE);
            EventLogger.logEvent(activity, "selectToShowUserApps");
		} else {
            activity.currentPage = 1;
            activity.userAppsTab.setTextColor(activity.getResources().getColor(R.color.text_normal));
            activity.sysAppsTab.setTextColor(activity.getResources().getColor(R.color.text_selected));
            activity.userAppsIndicator.setVisibility(View.GONE);
            activity.sysAppsIndicator.setVisibility(View.VISIBLE);
            EventLogger.logEvent(activity, "selectToShowSysApps");
		}

	}

}
