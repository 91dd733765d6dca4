/*
 * Holds the image and text views of one touchable-style grid cell, kept as the cell view's tag.
 */
package com.taltarex.control.app;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 触区grid item
 */
class GridItemHolder {
	ImageView imageView;
	TextView textView;
}
