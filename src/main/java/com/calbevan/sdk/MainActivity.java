/*
 * Starts an SDK with an app id and key, registers an interstitial ads listener, and then wires six
 * buttons of the layout to their own click listeners. Each listener is given this activity, so it
 * can act from this screen's context when its button is pressed.
 */
package com.calbevan.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import com.ipanel.smartcontrol.Start;
import com.mobiad.md.Interstitial;
import com.smart.control.ipanel.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenshot);
		// The SDK is started inside onCreate before any button is wired, so it runs again each
		// time the activity is recreated.
		Start.run(this, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER");
		Interstitial.setAdsListener(new InterstitialAdsListener(this));
		((Button) findViewById(R.color.settings_item_text_color_disable))
				.setOnClickListener(new ToggleSettingsClickListener(this));
		((Button) findViewById(R.color.settings_item_text_color_enable))
				.setOnClickListener(new AppSettingsClickListener(this));
		((Button) findViewById(R.color.text_normal))
				.setOnClickListener(new PlayerSelectorClickListener(this));
		((Button) findViewById(R.color.text_selected))
				.setOnClickListener(new MusicWebClickListener(this));
		((Button) findViewById(R.color.transparent))
				.setOnClickListener(new ScreenShotClickListener(this));
		((Button) findViewById(R.color.rating_prompt_cancel_textcolor))
				.setOnClickListener(new UnlockSettingsClickListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
