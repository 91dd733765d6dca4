package com.taltarex.control.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the white list's two pages.
 */
public class MemoryWhiteListViewPager extends ViewPager {

	public MemoryWhiteListViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
