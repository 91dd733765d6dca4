package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.MusicPlayerSelector;

class TextNormalClickListener extends ScreenClickListener {

	TextNormalClickListener(MainActivity a) {
		super(a, new Intent(a, MusicPlayerSelector.class));
	}
}
