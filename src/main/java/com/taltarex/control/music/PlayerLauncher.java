package com.taltarex.control.music;

import android.content.Context;
import android.content.Intent;

public class PlayerLauncher {

	/** Starts the package's launch activity; does nothing when it has none. */
	public static void launch(Context context, String pkg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null)
			return;
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
