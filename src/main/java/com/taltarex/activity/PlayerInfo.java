package com.taltarex.activity;

import android.graphics.drawable.Drawable;

class PlayerInfo {
	String packageName;
	Drawable icon;
	String label;
}
