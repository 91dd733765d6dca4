package com.taltarex.activity;

import android.view.View;
import android.widget.AdapterView;

class PlayerItemClickListener implements AdapterView.OnItemClickListener {

	final MusicPlayerSelector activity;

	PlayerItemClickListener(MusicPlayerSelector a) {
		this.activity = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		activity.selectPlayer(pos);
		activity.switchPlayer(pos);
	}
}
