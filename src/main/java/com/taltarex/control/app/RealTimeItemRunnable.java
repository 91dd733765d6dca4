/*
 * Deferred form of a real-time item selection: run() stores the chosen row's content value, shows
 * or hides the detail panel for the localized table, and refreshes the list. It reaches the
 * activity through the listener that created it.
 */
package com.taltarex.control.app;

import android.view.View;

import com.taltarex.util.LocaleUtil;

class RealTimeItemRunnable implements Runnable {
    final RealTimeItemClickListener outer;
	/**
	 * Row index captured at click time; run() uses it to index whichever table the locale check
	 * picks when it runs.
	 */
	final int pos;
	
	RealTimeItemRunnable(RealTimeItemClickListener realTimeItemClickListener, int pos)
    {
        outer = realTimeItemClickListener;
        this.pos = pos;
    }
	
	public void run() {
		if(LocaleUtil.isLocalized(outer.activity)) {
			ControlPrefs.setRealTimeContent(outer.activity, RealTimeDataActivity.localizedItems[pos][1]);
			if(RealTimeDataActivity.localizedItems[pos][1] == 15) {
                outer.activity.detailPanel.setVisibility(View.VISIBLE);
                outer.activity.detailText.setText(LocaleUtil.getDetailText(outer.activity));
            } else
				outer.activity.detailPanel.setVisibility(View.GONE);
		} else
			ControlPrefs.setRealTimeContent(outer.activity, RealTimeDataActivity.defaultItems[pos][1]);
		
		outer.activity.listAdapter.notifyDataSetChanged();
	}
}
