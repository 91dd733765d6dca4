package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.MusicWebView;

class TextSelectedClickListener extends ScreenClickListener {

	TextSelectedClickListener(MainActivity a) {
		super(a, new Intent(a, MusicWebView.class));
	}
}
