/*
 * Saves the tapped real-time content choice and refreshes the list. Positions 0 and 1 are handled
 * at once, while position 2 and beyond are handed to DelayedTaskRunner with a RealTimeItemRunnable
 * that performs the same steps. With the localized table, choosing content value 15 shows the
 * detail panel with its text, and any other value hides it.
 */
package com.taltarex.control.app;

import android.view.View;
import android.widget.AdapterView;

import com.taltarex.control.DelayedTaskRunner;
import com.taltarex.util.LocaleUtil;

class RealTimeItemClickListener implements AdapterView.OnItemClickListener {
    final RealTimeDataActivity activity;

    RealTimeItemClickListener(RealTimeDataActivity realTimeDataActivity)
    {
        activity = realTimeDataActivity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		if(pos >= 2) {
			DelayedTaskRunner.schedule(activity, new RealTimeItemRunnable(this, pos));
		} else {
			if(LocaleUtil.isLocalized(activity)) {
				ControlPrefs.setRealTimeContent(activity, RealTimeDataActivity.localizedItems[pos][1]);
				if(RealTimeDataActivity.localizedItems[pos][1] == 15) {
                    activity.detailPanel.setVisibility(View.VISIBLE);
                    activity.detailText.setText(LocaleUtil.getDetailText(activity));
                } else
					activity.detailPanel.setVisibility(View.GONE);
			} else
				ControlPrefs.setRealTimeContent(activity, RealTimeDataActivity.defaultItems[pos][1]);
			
			activity.listAdapter.notifyDataSetChanged();
		}
	}

}
