package com.taltarex.control.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Tag of an app row.
 */
class AppItemHolder {
	int position;
	ImageView icon;
	TextView nameView;
	ImageView checkView;
}
