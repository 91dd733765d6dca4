/*
 * Shows an online music page in a WebView with JavaScript enabled. The back key first walks the
 * page's history; only when there is none does a double press within two seconds close the screen,
 * with a toast prompting the second press.
 */
package com.taltarex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.taltarex.control.app.R;

public class MusicWebView extends Activity {
	private WebView webView;
	private long lastBackPressTime;
	private Toast toast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.loadUrl(getResources().getString(R.string.online_music_url));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		toast = Toast.makeText(this,
				getResources().getString(R.string.pree_back_key_return),
				Toast.LENGTH_SHORT);
		this.setContentView(webView);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the activity's own teardown.
		webView.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		long curTime = System.currentTimeMillis();
		// Presses at 0 ms and 1500 ms close the screen; presses at 0 and 2500 ms each only show
		// the toast and reset the time. lastBackPressTime starts at 0, so the first press shows
		// the toast.
		if (curTime - lastBackPressTime < 2000L) {
			toast.cancel();
			super.onBackPressed();
		} else {
			toast.show();
			lastBackPressTime = curTime;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here while the page has history, so onBackPressed runs only on the
		// first page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
