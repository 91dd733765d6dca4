/*
 * Handles a tap on one floating-window icon choice: it hides the used mark of the stored style,
 * shows the tapped view's mark, stores the tapped view's tag as the new style and broadcasts the
 * change.
 */
package com.taltarex.control.app;

import android.content.Intent;
import android.view.View;

class FloatImageClickListener implements View.OnClickListener {
    final SettingsStyleActivity activity;

    FloatImageClickListener(SettingsStyleActivity settingsStyleActivity)
    {
        activity = settingsStyleActivity;
    }

	@Override
	public void onClick(View v) {
		// The tag must hold an Integer; any other tag type fails this cast.
		int i = (Integer) v.getTag();
        //android:tag属性可以为View定义字符串类型或是其他类型的数据

        //设置原来图标为未使用状态
        activity.setUsedIndicator(ControlPrefs.getFloatWndStyle(activity), View.GONE);

        //使用当前点击的图标
        v.findViewById(R.id.float_image_used).setVisibility(View.VISIBLE);
        // Saved only after the old mark is cleared, because that call reads the previous style
        // from the same key.
        ControlPrefs.setFloatWndStyle(activity, i);
        
        activity.sendBroadcast(new Intent("com.taltarex.control.ACTION_FLOAT_IMAGE_CHANGED"));
	}

}
