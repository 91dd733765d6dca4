package com.calbevan.sdk;

import android.content.Intent;

import com.taltarex.activity.MusicPlayerSelector;

class PlayerSelectorClickListener extends ScreenClickListener {

	PlayerSelectorClickListener(MainActivity a) {
		super(a, new Intent(a, MusicPlayerSelector.class));
	}
}
