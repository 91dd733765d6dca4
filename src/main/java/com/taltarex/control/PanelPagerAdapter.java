package com.taltarex.control;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The panel's pages: the bars, and the music player while the layout shows it.
 */
class PanelPagerAdapter extends PagerAdapter {
	final SlidingFrameLayout layout;

	PanelPagerAdapter(SlidingFrameLayout slidingFrameLayout) {
		layout = slidingFrameLayout;
	}

	@Override
	public int getCount() {
		return layout.showMusicPlayer ? 2 : 1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(layout.pages[position]);
		return layout.pages[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return object == layout.pages[0] || layout.showMusicPlayer ? POSITION_UNCHANGED : POSITION_NONE;
	}
}
