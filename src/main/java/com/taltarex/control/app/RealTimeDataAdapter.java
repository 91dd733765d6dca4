/*
 * List adapter for real-time data choices. Rows come from one of two static tables on the
 * activity, picked by whether LocaleUtil reports the activity as localized. Each table row holds a
 * string resource, a content value and an icon resource, in that order, and the row whose content
 * value equals the saved real-time content is highlighted. Row views are recycled through a
 * ViewHolder stored as the view's tag.
 */
package com.taltarex.control.app;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltarex.util.LocaleUtil;

class RealTimeDataAdapter extends BaseAdapter {
    final RealTimeDataActivity activity;

    RealTimeDataAdapter(RealTimeDataActivity realTimeDataActivity)
    {
        super();
        activity = realTimeDataActivity;
    }

	@Override
	public int getCount() {
		// Must pick the same table as getView, otherwise positions could index past the shorter
		// table.
		if(LocaleUtil.isLocalized(activity))
			return RealTimeDataActivity.localizedItems.length;
		else
			return RealTimeDataActivity.defaultItems.length;
	}

	@Override
	public Object getItem(int pos) {
		// No item objects are exposed; callers work by position, and getItemId returns the
		// position itself.
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			convertView = View.inflate(activity, R.layout.real_time_data_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.real_time_data_item_icon);
			holder.name = (TextView)convertView.findViewById(R.id.real_time_data_item_name);
			holder.selectedMark = (ImageView)convertView.findViewById(R.id.real_time_data_item_selected);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Read once per row bind; after the selection changes, notifyDataSetChanged makes every
		// visible row read it again.
		int item_id = ControlPrefs.getRealTimeContent(activity);
		int item = 0;
		if(LocaleUtil.isLocalized(activity)) {
			holder.name.setText(RealTimeDataActivity.localizedItems[pos][0]);
			item = RealTimeDataActivity.localizedItems[pos][1];
			holder.icon.setImageResource(RealTimeDataActivity.localizedItems[pos][2]);
			
		} else {
			holder.name.setText(RealTimeDataActivity.defaultItems[pos][0]);
			item = RealTimeDataActivity.defaultItems[pos][1];
			holder.icon.setImageResource(RealTimeDataActivity.defaultItems[pos][2]);
		}
		

		// Both branches set visibility, colour and bold state, so a recycled view never keeps the
		// previous row's highlight.
		if(item == item_id) {
			holder.selectedMark.setVisibility(View.VISIBLE);
			holder.name.setTextColor(0xff438c00);
			holder.name.getPaint().setFakeBoldText(true);
		} else {
			holder.selectedMark.setVisibility(View.GONE);
			holder.name.setTextColor(Color.BLACK);
			holder.name.getPaint().setFakeBoldText(false);
		}
		
		return convertView;
	}

}
