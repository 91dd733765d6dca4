/*
 * Checks the music player chooser against fake installed players. Each player is found by a view
 * or play-from-search query, has a launcher entry and a playback service, and sends broadcasts
 * that are logged as text. The tests cover list order and marking, saving the choice, the delayed
 * switch and its stop broadcasts, back restoring the choice, the case with no player installed,
 * and SysMediaStateReceiver keeping the last media state.
 */
package com.taltarex.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taltarex.control.app.R;
import com.taltarex.control.music.SysMediaStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerSelectorTest {
	static final String STOCK = "com.android.music", A = "org.a.player", B = "org.b.player";
	final Application app = RuntimeEnvironment.getApplication();
	final ShadowPackageManager spm = shadowOf(app.getPackageManager());

	/** Installs a player found by the given query, with a launcher and a playback service. */
	void player(String pkg, Intent query) {
		// The label is both the non-localized label and the name, so the rows show "Label " plus
		// the package.
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.nonLocalizedLabel = ai.name = "Label " + pkg;
		ServiceInfo si = new ServiceInfo();
		si.packageName = pkg;
		si.name = pkg + ".MusicPlaybackService";
		si.applicationInfo = ai;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		pi.services = new ServiceInfo[] { si };
		spm.installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = ai;
		// The same ResolveInfo answers both the given query and a launcher query limited to this
		// package, so the player can be found in the list and also launched.
		spm.addResolveInfoForIntent(query, ri);
		spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(pkg), ri);
	}

	static Intent view() {
		// Opening an audio item from internal media storage as audio/mp3, one of the two queries
		// players answer.
		return new Intent(Intent.ACTION_VIEW).setDataAndType(
				Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"), "audio/mp3");
	}

	static Intent search() {
		return new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
	}

	MusicPlayerSelector open() {
		return Robolectric.buildActivity(MusicPlayerSelector.class).setup().get();
	}

	static ListView list(MusicPlayerSelector s) {
		return (ListView) s.findViewById(R.id.music_player_list);
	}

	/** The label of each row, with a "*" on the marked one. */
	static List<String> rows(MusicPlayerSelector s) {
		List<String> r = new ArrayList<String>();
		ListView l = list(s);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Builds each row with no view to reuse, so the label and mark reflect the adapter's
			// current state.
			android.view.View v = l.getAdapter().getView(i, null, l);
			r.add(((TextView) v.findViewById(R.id.music_player_label)).getText()
					+ (((RadioButton) v.findViewById(R.id.music_player_mark)).isChecked() ? "*" : ""));
		}
		return r;
	}

	void tap(MusicPlayerSelector s, int pos) {
		// The clicked view is null; both position and id are pos.
		list(s).performItemClick(null, pos, pos);
	}

	List<String> broadcasts() {
		List<String> r = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			KeyEvent k = i.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Key events are logged as action, target package, key action (0 down, 1 up) and key
			// code; other broadcasts as the action alone.
			r.add(i.getAction() + (k == null ? "" : " " + i.getPackage() + " " + k.getAction() + " " + k.getKeyCode()));
		}
		return r;
	}

	@Test
	public void listsPlayersDefaultFirstAndMarksTheSavedOne() {
		player(A, view());
		// A answers both queries but must appear in only one row.
		player(A, search()); // found twice, listed once
		player(B, search());
		player(STOCK, view());
		MusicPlayerSelector.savePlayer(app, B);
		// The stock player comes first, the others follow, and only the saved B is marked.
		assertEquals(java.util.Arrays.asList("Label " + STOCK, "Label " + A, "Label " + B + "*"), rows(open()));
	}

	@Test
	public void withNoneSavedTheDefaultPlayerIsChosenAndSaved() {
		player(A, view());
		player(STOCK, search());
		assertEquals(java.util.Arrays.asList("Label " + STOCK + "*", "Label " + A), rows(open()));
		// With nothing saved, opening the screen marks the stock player and saves it.
		assertEquals(STOCK, MusicPlayerSelector.savedPlayer(app));
	}

	@Test
	public void tapAnotherPlayerSwitchesToItAfterTheDelay() {
		player(STOCK, view());
		player(A, view());
		player(B, search());
		MusicPlayerSelector.savePlayer(app, STOCK);
		MusicPlayerSelector s = open();
		tap(s, 1);
		// The tap saves A at once, moves the mark and launches A, before any delay has run.
		assertEquals(A, MusicPlayerSelector.savedPlayer(app));
		assertEquals("Label " + A + "*", rows(s).get(1));
		assertEquals(A, shadowOf(s).getNextStartedActivity().getComponent().getPackageName());
		// Asks the app to stop its music right away.
		assertTrue(broadcasts().contains("com.taltarex.control.ACTION_MUSIC_STOP"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2599));
		assertFalse(s.isFinishing());
		// 2599 ms is not enough and 2600 ms is, so the switch finishes the screen exactly 2600 ms
		// after the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertTrue(s.isFinishing());
		List<String> b = broadcasts();
		int stop = KeyEvent.KEYCODE_MEDIA_STOP;
		for (String pkg : new String[] { STOCK, B }) {
			// Every player except the chosen one gets a media STOP key press, down then up, sent
			// only to its package.
			assertTrue(b.contains(Intent.ACTION_MEDIA_BUTTON + " " + pkg + " 0 " + stop));
			assertTrue(b.contains(Intent.ACTION_MEDIA_BUTTON + " " + pkg + " 1 " + stop));
		}
		// The chosen player A is sent no media key at all.
		assertFalse(b.toString().contains(Intent.ACTION_MEDIA_BUTTON + " " + A));
		// The chosen player's playback service is started by its package and class name.
		assertEquals(new ComponentName(A, A + ".MusicPlaybackService"),
				shadowOf(s).getNextStartedService().getComponent());
	}

	@Test
	public void tapSavedPlayerFinishesAndBackRestoresTheSavedOne() {
		player(STOCK, view());
		player(A, view());
		MusicPlayerSelector s = open();
		// Tapping the player that is already saved finishes the screen at once, and no stop is
		// sent.
		tap(s, 0);
		assertTrue(s.isFinishing());
		assertFalse(broadcasts().contains("com.taltarex.control.ACTION_MUSIC_STOP"));

		s = open();
		tap(s, 1);
		// Back after choosing A puts the saved choice back to the stock player, finishes, and asks
		// for the panel to be shown.
		s.findViewById(R.id.controls_center_back).performClick();
		assertEquals(STOCK, MusicPlayerSelector.savedPlayer(app));
		assertTrue(s.isFinishing());
		assertTrue(broadcasts().contains("com.taltarex.control.PANEL_SHOW"));
	}

	@Test
	public void withNoPlayerTheSystemPlayerIsShownAndSwitchingStillFinishes() {
		MusicPlayerSelector s = open();
		// With no player installed, one fallback row with the system player label is shown, marked
		// and saved as the stock package.
		assertEquals(java.util.Arrays.asList(app.getString(R.string.system_player_label) + "*"), rows(s));
		assertEquals(STOCK, MusicPlayerSelector.savedPlayer(app));
		tap(s, 0); // a fallback entry always switches, though the package is missing
		assertTrue(broadcasts().contains("com.taltarex.control.ACTION_MUSIC_STOP"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertTrue(s.isFinishing());
	}

	@Test
	public void mediaStateBroadcastIsKept() {
		app.sendBroadcast(new Intent("com.android.music.playstatechanged")
				.putExtra("track", "Song").putExtra("playing", true));
		// Delivers the broadcast to its receiver on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The package comes from the action with its last dot-separated part removed:
		// com.android.music.playstatechanged gives com.android.music.
		assertEquals(STOCK, SysMediaStateReceiver.lastMediaPackage);
		assertEquals("Song", SysMediaStateReceiver.lastMediaTitle);
		assertTrue(SysMediaStateReceiver.mediaActive);
	}
}
