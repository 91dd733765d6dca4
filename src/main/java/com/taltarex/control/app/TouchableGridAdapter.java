/*
 * Supplies the three style cells of the side chosen in TouchableAreaActivity. Each cell reads row
 * pageOffset + position of touchableStyles, and the cell whose row equals the saved gravity gets
 * its text selected. Recycled views keep their GridItemHolder as a tag.
 */
package com.taltarex.control.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 触区样式的选择
 */
class TouchableGridAdapter extends BaseAdapter {

	private Context context;

	public TouchableGridAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// There are three cells, one per style on a side.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridItemHolder holder = null;
		// A holder is made only for a new view; a recycled view brings its holder back through its
		// tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.touchable_gridview_item, null);
			holder = new GridItemHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.touchable_gravity_item_image);
			holder.textView = (TextView) convertView.findViewById(R.id.touchable_gravity_item_btn);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}

		try {
			// Example: pageOffset 3 at position 2 reads row 5, the left-bottom style.
			holder.imageView.setImageResource(TouchableAreaActivity.touchableStyles[TouchableAreaActivity.pageOffset
				+ position][1]);
			holder.textView.setText(TouchableAreaActivity.touchableStyles[TouchableAreaActivity.pageOffset + position][0]);
			// The selection is recomputed on every bind, so a recycled view never keeps a stale
			// mark.
			if (ControlPrefs.getTouchableAreaGravity(context) == TouchableAreaActivity.pageOffset + position) {
				holder.textView.setSelected(true);
			} else {
				holder.textView.setSelected(false);
			}
		} catch (Exception e) {
		}

		return convertView;
	}
}
