package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.MusicWebView;

class MusicWebClickListener extends ScreenClickListener {

	MusicWebClickListener(MainActivity a) {
		super(a, new Intent(a, MusicWebView.class));
	}
}
