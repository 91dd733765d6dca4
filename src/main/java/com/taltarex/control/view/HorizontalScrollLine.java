package com.taltarex.control.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal row of the settings screens. Each layout keeps the scroll inside the content
 * width; a scroll asked for before the first layout is applied once the content has its width.
 */
public class HorizontalScrollLine extends HorizontalScrollView {

	private int pendingScrollX = -1;

	public HorizontalScrollLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Lays the row out again after its children changed. */
	public void refreshContent() {
		requestLayout();
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		if (!isLaidOut()) {
			pendingScrollX = x;
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = pendingScrollX;
		super.onLayout(changed, l, t, r, b);
		pendingScrollX = -1;
		if (x > 0) {
			super.scrollTo(x, getScrollY());
		}
	}
}
