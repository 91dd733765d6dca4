/*
 * Lets the user move apps between a horizontal row of shown apps and a grid of hidden ones by
 * dragging, working on two package-name lists obtained from the shared AppSettingsStore. Drag
 * listeners on the row, the hidden frame and the main layout call showApp and hideApp, which edit
 * the lists, rebuild the row and invalidate the grid adapter. The row's scroll offset is kept in
 * the store, restored on the first build and saved on leaving. The lists are saved on a background
 * thread at every pause.
 */
package com.taltarex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltarex.control.app.R;
import com.taltarex.control.view.HorizontalScrollLine;

import java.util.ArrayList;
import java.util.Hashtable;

public class AppSettingsActivity extends Activity {
	private ImageView backButton;
	private HorizontalScrollLine appScrollView;
	private LinearLayout contentLayout;
	private FrameLayout hideAppFrame;
	private LinearLayout mainLayout;
	private TextView promptText;
	private GridView hideAppGrid;
	AppSettingsAdapter hideAppAdapter;
	AppSettingsStore appStore;
	private ArrayList<String> shownApps;
	ArrayList<String> hiddenApps;
	/**
	 * Maps each package in the row to the view built for it, so layoutFromPosition can put
	 * existing views back without recreating them; it is cleared and refilled by every
	 * rebuildViews.
	 */
	private Hashtable<String, View> viewCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_settings_layout);
		appScrollView = (HorizontalScrollLine) findViewById(R.id.show_app_scrollview);
		contentLayout = (LinearLayout) findViewById(R.id.scrollview_content);
		backButton = (ImageView) findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(new AppSettingsBackClickListener(this));
		hideAppFrame = (FrameLayout) findViewById(R.id.hide_app_frame);
		hideAppFrame.setOnDragListener(new AppHideDragListener(this));
		appStore = AppSettingsStore.getInstance(this);
		shownApps = appStore.getShownApps();
		hiddenApps = appStore.getHiddenApps();
		viewCache = new Hashtable<String, View>();

		hideAppGrid = (GridView) findViewById(R.id.hide_app_gridview);
		hideAppAdapter = new AppSettingsAdapter(this);
		hideAppGrid.setAdapter(hideAppAdapter);
		appScrollView.setOnDragListener(new AppShowDragListener(this));

		promptText = (TextView) findViewById(R.id.prompt_text);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setOnDragListener(new AppMainDragListener(this));

		// 重构一下显示区域 以及隐藏区域
		appStore.prepareApps();
		// True means the saved scroll offset is reapplied instead of a new offset being saved and
		// a change being broadcast.
		rebuildViews(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The save runs on its own thread so the pause is not held up by it; it happens on every
		// pause, including when the screen is left with back.
		new AppSettingsSaveThread(this).start();
	}

	@Override
	public void onBackPressed() {
		// The current offset is stored before leaving so the next onCreate can scroll back to it,
		// and the bottom-button relayout broadcast tells listeners to pick up the new arrangement.
		appStore.saveScrollPosition(this.appScrollView.getScrollX());
		sendBroadcast(new Intent("com.taltarex.control.ACTION_RELYOUT_BOTTOM_BOTTONS"));
		super.onBackPressed();
	}

	final View createAppView(String packageName, boolean keepInvisible) {
		AppItemView itemView = new AppItemView(this, packageName, keepInvisible);
		// The tag carries the AppItemView wrapper, so code that holds only the view can get the
		// wrapper back with getTag.
		itemView.getView().setTag(itemView);
		return itemView.getView();
	}

	public void refreshViews() {
		rebuildViews(false);
	}

	/**
	 * Rebuilds the row from scratch: each shown package gets a fresh view, and a package found in
	 * both lists is dropped from hiddenApps, so being shown wins. With true the stored offset is
	 * reapplied and errors are ignored; with false, the path refreshViews takes after each hide or
	 * show, the current offset is saved and a change broadcast is sent.
	 */
	public void rebuildViews(boolean preserveScroll) {
		contentLayout.removeAllViews();
		viewCache.clear();
		for (int i = 0; i < shownApps.size(); ++i) {
			String pkg = shownApps.get(i);
			if (hiddenApps.contains(pkg)) {
				hiddenApps.remove(pkg);
			}
			View itemView = createAppView(shownApps.get(i), false);
			if (itemView != null) {
				contentLayout.addView(itemView);
				viewCache.put(shownApps.get(i), itemView);
			}
		}
		appScrollView.refreshContent();
		// The prompt shows only when no app is hidden: a hiddenApps size of 0 makes it visible, a
		// size of 2 hides it.
		promptText
				.setVisibility(hiddenApps.size() != 0 ? View.GONE : View.VISIBLE);

		if (preserveScroll) {
			try {
				appScrollView.scrollTo(appStore.getScrollPosition(), appScrollView.getScrollY());
			} catch (Exception e) {
			}
		} else {
			appStore.saveScrollPosition(appScrollView.getScrollX());
			sendBroadcast(new Intent("com.taltarex.control.ACTION_BOTTOM_BOTTONS_CHANGED"));
		}
	}

	/**
	 * Re-lays the row from viewCache; a package with no cached view gets a new one, built
	 * invisible only if it sits at removedIndex. For example, with removedIndex 2 and an uncached
	 * package at position 2, that one view starts invisible while the rest reuse their cached
	 * views. Nothing is broadcast and viewCache is not updated.
	 */
	public void layoutFromPosition(int removedIndex) {
		contentLayout.removeAllViews();
		for (int i = 0; i < shownApps.size(); ++i) {
			View cachedView = viewCache.get(shownApps.get(i));
			if (cachedView != null) {
				contentLayout.addView(cachedView);
				continue;
			}
			boolean keepInvisible = (i == removedIndex);
			View itemView = createAppView(shownApps.get(i), keepInvisible);
			if (itemView != null) {
				contentLayout.addView(itemView);
			}
		}
		appScrollView.refreshContent();
	}

	/**
	 * Only a package currently in the row is moved, appended to the end of hiddenApps without a
	 * duplicate; the grid is invalidated even when pkg was not shown.
	 */
	public void hideApp(String pkg) {
		if (shownApps.contains(pkg)) {
			if (!hiddenApps.contains(pkg)) {
				hiddenApps.add(hiddenApps.size(), pkg);
			}
			shownApps.remove(pkg);
			refreshViews();
		}
		hideAppAdapter.notifyDataSetInvalidated();
	}

	/**
	 * A hidden pkg is moved to the end of shownApps without a duplicate; the row is rebuilt and
	 * the change broadcast even when pkg was not hidden.
	 */
	public void showApp(String pkg) {
		if (hiddenApps.contains(pkg)) {
			hiddenApps.remove(pkg);
			if (!shownApps.contains(pkg)) {
				shownApps.add(pkg);
			}
			hideAppAdapter.notifyDataSetInvalidated();
		}
		refreshViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the store and the grid's drawing cache once the screen is gone.
		appStore.release();
		hideAppGrid.destroyDrawingCache();
	}
}
