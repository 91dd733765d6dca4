/*
 * Handles tab button clicks on the white-list screen: the user-apps button selects page 0 and the
 * system-apps button selects page 1, and nothing happens while the pager is not yet set.
 */
package com.taltarex.control.app;

import android.view.View;

class TabClickListener implements View.OnClickListener {
    final MemoryWhiteListActivity activity;
    
    TabClickListener(MemoryWhiteListActivity activity)
    {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
    	if(activity.viewPager != null) {
    		int id = v.getId();
    		if(id == R.id.user_apps_btn) {
        		activity.viewPager.setCurrentItem(0);
        	} else if(id == R.id.sys_apps_btn) {
        		activity.viewPager.setCurrentItem(1);
        	}
    	}
	}
}
