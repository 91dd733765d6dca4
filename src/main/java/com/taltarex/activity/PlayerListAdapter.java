package com.taltarex.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltarex.control.app.R;

class PlayerListAdapter extends BaseAdapter {

	final MusicPlayerSelector activity;

	PlayerListAdapter(MusicPlayerSelector a) {
		this.activity = a;
	}

	@Override
	public int getCount() {
		return activity.players.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.music_player_item, null);
		PlayerInfo info = activity.players.get(position);
		((ImageView) convertView.findViewById(R.id.music_player_icon)).setImageDrawable(info.icon);
		((TextView) convertView.findViewById(R.id.music_player_label)).setText(info.label);
		((RadioButton) convertView.findViewById(R.id.music_player_mark))
				.setChecked(position == activity.selectedIndex);
		return convertView;
	}
}
