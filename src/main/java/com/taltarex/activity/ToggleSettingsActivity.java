/*
 * Lets the user move toggles, identified by integer index, between a horizontal row of shown
 * toggles and a grid of hidden ones by dragging, working on two lists obtained from
 * ShortcutHelper. Drag listeners call showToggle and hideToggle, which edit the lists, rebuild the
 * row and invalidate the grid adapter. The row's scroll offset is saved on leaving and restored on
 * the first build, and the lists are saved on a background thread at each pause.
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
import com.taltarex.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class ToggleSettingsActivity extends Activity {
	private ImageView backButton;
	private HorizontalScrollLine toggleScrollView;
	private LinearLayout contentLayout;
	private FrameLayout hideToggleFrame;
	private LinearLayout mainLayout;
	private TextView promptText;
	private GridView hideToggleGrid;
	ToggleSettingsAdapter hideToggleAdapter;
	ShortcutHelper toggleStore;
	private ArrayList<Integer> shownToggles;
	ArrayList<Integer> hiddenToggles;
	/**
	 * Maps each toggle in the row to its view, so layoutFromPosition can reuse views; it is
	 * cleared and refilled by every rebuildViews.
	 */
	private Hashtable<Integer, View> viewCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toggle_settings_layout);
		toggleScrollView = (HorizontalScrollLine) findViewById(R.id.show_toggles_scrollview);
		contentLayout = (LinearLayout) findViewById(R.id.scrollview_content);
		backButton = (ImageView) findViewById(R.id.controls_center_back);
		backButton.setOnClickListener(new ToggleSettingsBackClickListener(this));
		hideToggleFrame = (FrameLayout) findViewById(R.id.hide_toggles_frame);
		hideToggleFrame.setOnDragListener(new ToggleHideDragListener(this));
		toggleStore = ShortcutHelper.getInstance(this);
		shownToggles = toggleStore.getShownToggles();
		hiddenToggles = toggleStore.getHiddenToggles();
		viewCache = new Hashtable<Integer, View>();

		hideToggleGrid = (GridView) findViewById(R.id.hide_toggle_gridview);
		hideToggleAdapter = new ToggleSettingsAdapter(this);
		hideToggleGrid.setAdapter(hideToggleAdapter);
		// The hidden grid switches to four columns when LocaleUtil asks for it, otherwise the
		// layout's column count stays.
		if (LocaleUtil.needsFourColumns(this)) {
			hideToggleGrid.setNumColumns(4);
		}
		toggleScrollView.setOnDragListener(new ToggleShowDragListener(this));

		promptText = (TextView) findViewById(R.id.prompt_text);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mainLayout.setOnDragListener(new ToggleMainDragListener(this));

		// 重构一下显示区域 以及隐藏区域
		rebuildViews(true);
	}

	@Override
	public void onBackPressed() {
		toggleStore.saveScrollPosition(this.toggleScrollView.getScrollX());
		// The offset is stored before leaving so the next onCreate can scroll back, and the
		// relayout broadcast tells listeners to pick up the new toggle order.
		sendBroadcast(new Intent("com.taltarex.control.ACTION_RELYOUT_FIRST_TOGGLES"));
		super.onBackPressed();
	}

	final View createToggleView(int index, boolean keepInvisible) {
		ToggleItemView itemView = new ToggleItemView(this, index,
				keepInvisible);
		// The tag carries the ToggleItemView wrapper, so code holding only the view can get it
		// back with getTag.
		itemView.getView().setTag(itemView);
		return itemView.getView();
	}

	public void refreshViews() {
		rebuildViews(false);
	}

	/**
	 * Rebuilds the row from scratch and drops from hiddenToggles any toggle that is also shown.
	 * With true it restores the saved offset and ignores errors; with false, the path taken after
	 * each hide or show, it saves the current offset and broadcasts a change.
	 */
	public void rebuildViews(boolean preserveScroll) {
		contentLayout.removeAllViews();
		viewCache.clear();
		for (int i = 0; i < shownToggles.size(); ++i) {
			int toggle = shownToggles.get(i);
			if (hiddenToggles.contains(toggle)) {
				// Integer.valueOf makes remove act on the value, since remove(int) would remove by
				// position: with hidden [7, 3, 0], removing toggle 0 by position would drop 7.
				hiddenToggles.remove(Integer.valueOf(toggle));
			}
			View itemView = createToggleView(shownToggles.get(i), false);
			if (itemView != null) {
				contentLayout.addView(itemView);
				viewCache.put(shownToggles.get(i), itemView);
			}
		}
		toggleScrollView.refreshContent();
		// The prompt is visible only when hiddenToggles is empty.
		promptText
				.setVisibility(hiddenToggles.size() != 0 ? View.GONE : View.VISIBLE);

		if (preserveScroll) {
			try {
				toggleScrollView.scrollTo(toggleStore.getScrollPosition(),
						toggleScrollView.getScrollY());
			} catch (Exception e) {
			}
		} else {
			toggleStore.saveScrollPosition(this.toggleScrollView.getScrollX());
			sendBroadcast(new Intent("com.taltarex.control.ACTION_FIRST_TOGGLES_CHANGED"));
		}
	}

	/**
	 * Re-lays the row from cached views; a toggle with no cached view gets a new one, built
	 * invisible only when it sits at removedIndex. The cache is not updated and nothing is
	 * broadcast.
	 */
	public void layoutFromPosition(int removedIndex) {
		contentLayout.removeAllViews();
		for (int i = 0; i < shownToggles.size(); ++i) {
			View cachedView = viewCache.get(shownToggles.get(i));
			if (cachedView != null) {
				contentLayout.addView(cachedView);
				continue;
			}
			boolean keepInvisible = (i == removedIndex);
			View itemView = createToggleView(shownToggles.get(i), keepInvisible);
			if (itemView != null) {
				contentLayout.addView(itemView);
			}
		}
		toggleScrollView.refreshContent();
	}

	/**
	 * A toggle is moved only if it is in the row, appended to hiddenToggles without a duplicate;
	 * the grid is invalidated in every case.
	 */
	public void hideToggle(int index) {
		if (shownToggles.contains(index)) {
			if (!hiddenToggles.contains(index)) {
				hiddenToggles.add(hiddenToggles.size(), index);
			}
			shownToggles.remove(Integer.valueOf(index));
			refreshViews();
		}
		hideToggleAdapter.notifyDataSetInvalidated();
	}

	/**
	 * A hidden toggle is moved to the end of shownToggles without a duplicate; the row is rebuilt
	 * and the change broadcast even when it was not hidden.
	 */
	public void showToggle(int index) {
		if (hiddenToggles.contains(index)) {
			hiddenToggles.remove(Integer.valueOf(index));
			if (!shownToggles.contains(index)) {
				shownToggles.add(Integer.valueOf(index));
			}
			hideToggleAdapter.notifyDataSetInvalidated();
		}
		refreshViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The save runs on its own thread at every pause, including when the screen is left with
		// back.
		new ToggleSaveThread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hideToggleGrid.destroyDrawingCache();
	}
}
