/*
 * Holds one list row's icon, name and selected-mark views so RealTimeDataAdapter can skip repeated
 * lookups.
 */
package com.taltarex.control.app;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    ImageView icon;
	TextView name;
    ImageView selectedMark;
}
