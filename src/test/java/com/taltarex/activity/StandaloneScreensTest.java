/*
 * Checks four single-purpose screens. These are the music web page and its back handling, the
 * unlock screen's delayed start of a passed intent, the screenshot screen's handling of a refused
 * or granted capture request, and saving one captured frame as a PNG. Robolectric shadows supply
 * the web view's history, toasts, started activities and broadcasts.
 */
package com.taltarex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taltarex.control.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandaloneScreensTest {

	@Test
	public void musicWebViewLoadsItsAddressAndNeedsTwoBacksToLeave() {
		MusicWebView activity = Robolectric.buildActivity(MusicWebView.class).setup().get();
		// The web view is the only content child, so it is taken as child 0.
		WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content))
				.getChildAt(0);
		assertEquals(activity.getString(R.string.online_music_url),
				shadowOf(webView).getLastLoadedUrl());

		shadowOf(webView).setCanGoBack(true);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the page has history, back goes back one page inside the web view and the key
		// counts as handled.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());

		shadowOf(webView).setCanGoBack(false);
		// With no history, the first back only shows a toast and the screen stays open.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.pree_back_key_return),
				ShadowToast.getTextOfLatestToast());
		// A second back then finishes the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unlockStartsTheGivenIntentAfterADelayAndFinishes() {
		Intent target = new Intent(Intent.ACTION_VIEW);
		UnlockActivity activity = Robolectric.buildActivity(UnlockActivity.class,
				new Intent().putExtra("intent", target)).setup().get();
		assertFalse(activity.isFinishing());
		// The passed intent starts only after 200 ms of looper time, with NEW_TASK added, and the
		// screen finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(activity.isFinishing());

		// Without an intent extra nothing is started, but the screen still finishes after the
		// delay.
		UnlockActivity plain = Robolectric.buildActivity(UnlockActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertNull(shadowOf(plain).getNextStartedActivity());
		assertTrue(plain.isFinishing());
	}

	@Test
	public void refusedScreenCaptureFinishes() {
		ActivityController<ScreenShotActivity> controller =
				Robolectric.buildActivity(ScreenShotActivity.class).setup();
		ScreenShotActivity activity = controller.get();
		// The capture permission request is the activity started for a result during setup.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void grantedCaptureIsStoppedWhenTheScreenCloses() {
		ActivityController<ScreenShotActivity> controller =
				Robolectric.buildActivity(ScreenShotActivity.class).setup();
		ScreenShotActivity activity = controller.get();
		// The proxy records each projection method called and returns the token for binders, true
		// for booleans, 0 for ints, and null otherwise.
		List<String> calls = new ArrayList<>();
		Binder token = new Binder();
		// attachInterface makes the token return the proxy when it is asked for the projection
		// interface, so the screen talks to the proxy.
		token.attachInterface((IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> {
					calls.add(method.getName());
					Class<?> type = method.getReturnType();
					return type == IBinder.class ? token : type == boolean.class ? Boolean.TRUE
							: type == int.class ? Integer.valueOf(0) : null;
				}), IMediaProjection.class.getName());
		Bundle extras = new Bundle();
		extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Targeting API 22, the app is not asked for a projection callback (a change of API 34).
		Compatibility.setOverrides(new Compatibility.ChangeConfig(
				Collections.emptySet(), Collections.singleton(269849258L)));
		try {
			shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
		} finally {
			// Overrides are cleared even if the result handling throws, so later tests get default
			// behaviour.
			Compatibility.clearOverrides();
		}
		assertEquals(activity.getString(R.string.screenshot_success), ShadowToast.getTextOfLatestToast());
		// The projection is still running while the screen is open.
		assertFalse(calls.contains("stop"));
		// Destroying the screen must stop the projection.
		controller.pause().stop().destroy();
		assertTrue(calls.contains("stop"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void capturedImageIsSavedAsPngAndFinishes() throws Exception {
		ScreenShotActivity activity =
				Robolectric.buildActivity(ScreenShotActivity.class).setup().get();
		// A 4 by 3 RGBA reader with room for one image supplies the frame.
		ImageReader reader = ImageReader.newInstance(4, 3, PixelFormat.RGBA_8888, 1);

		// Calls the listener straight away, with no real capture behind it.
		new ScreenshotImageListener(activity, 4, 3).onImageAvailable(reader);

		File[] files = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), "Screenshots").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(files[0].toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(4, saved.getWidth());
		assertEquals(3, saved.getHeight());
		// Broadcast 1 is the media scan of the new file; the listener sends it after an earlier
		// broadcast.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication())
				.getBroadcastIntents().get(1).getAction());
		assertTrue(activity.isFinishing());
	}
}
