/*
 * Runs as one Robolectric test and does its steps in a fixed order. It stores any requested
 * preferences, starts the component, sends the optional broadcast, and lets two seconds of
 * main-looper time pass. It then gathers the activity's decor view and every view added through
 * the window manager, and renders each one in turn. Preferences go in before the start so the
 * component reads them. The looper runs before drawing, so windows that delayed tasks add are
 * drawn too.
 */
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command. Android hosts the app; here Robolectric plays the host: it starts the
 * component named by -Dlaunch (an Activity or a Service), draws every window the app shows to
 * target/launch/N.png and prints the texts of its views.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// With no -Dlaunch property the music web page screen is started.
		String name = System.getProperty("launch", "");
		if (name.isEmpty()) {
			name = "com.taltarex.activity.MusicWebView";
		}
		Class<?> type = Class.forName(name);
		Context context = RuntimeEnvironment.getApplication();
		// -Dlaunch.prefs=FILE:KEY=VALUE,... stores settings before the start, as a user would
		// have left them (true/false as booleans, numbers as ints).
		String prefs = System.getProperty("launch.prefs", "");
		if (!prefs.isEmpty()) {
			// The limit of 2 splits only at the first colon. A value without a colon has no
			// fileAndPairs[1], and a value that is neither true/false nor an integer fails in
			// parseInt; either way the run stops. For example, main:enabled=true,size=3 stores
			// boolean enabled and int size 3 in the file main.
			String[] fileAndPairs = prefs.split(":", 2);
			SharedPreferences.Editor editor =
					context.getSharedPreferences(fileAndPairs[0], Context.MODE_PRIVATE).edit();
			for (String pair : fileAndPairs[1].split(",")) {
				String[] keyValue = pair.split("=", 2);
				if ("true".equals(keyValue[1]) || "false".equals(keyValue[1])) {
					editor.putBoolean(keyValue[0], Boolean.parseBoolean(keyValue[1]));
				} else {
					editor.putInt(keyValue[0], Integer.parseInt(keyValue[1]));
				}
			}
			// commit writes the values before it returns, so the component started next already
			// sees them.
			editor.commit();
		}
		List<View> windows = new ArrayList<View>();
		if (Activity.class.isAssignableFrom(type)) {
			// setup drives the activity through create, start and resume and makes it visible, so
			// its decor view is ready to draw.
			Activity activity = Robolectric.buildActivity((Class<Activity>) type).setup().get();
			windows.add(activity.getWindow().getDecorView());
		} else if (Service.class.isAssignableFrom(type)) {
			// A service only gets onCreate and one onStartCommand with flags 0 and start id 1. It
			// has no window of its own, so only what it adds through the window manager is drawn.
			// Any other class starts nothing.
			Robolectric.buildService((Class<Service>) type).create().startCommand(0, 1);
		}
		// -Dlaunch.broadcast=ACTION is sent once the component has started.
		String broadcast = System.getProperty("launch.broadcast", "");
		if (!broadcast.isEmpty()) {
			context.sendBroadcast(new Intent(broadcast));
		}
		// Runs tasks posted up to two seconds ahead on the main looper, such as windows a service
		// opens after a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
		for (View view : shadowWm.getViews()) {
			// The activity's decor view can also be listed by the window manager, so it is added
			// only once.
			if (!windows.contains(view)) {
				windows.add(view);
			}
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		File dir = new File("target/launch");
		dir.mkdirs();
		// Files from an earlier run are removed, so the numbered PNGs match this run's windows
		// only.
		for (File old : dir.listFiles()) {
			old.delete();
		}
		int n = 0;
		for (View view : windows) {
			// Views added straight to the window manager may never have been laid out here, so
			// they are measured and laid out by hand.
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				// A negative layout size (match or wrap) falls back to the screen size. A fixed
				// size is used as given.
				int w = lp == null || lp.width < 0 ? metrics.widthPixels : lp.width;
				int h = lp == null || lp.height < 0 ? metrics.heightPixels : lp.height;
				// Wrap content becomes AT_MOST the screen size so the view can be smaller;
				// anything else is EXACTLY. For example, wrap width on a 480-pixel screen measures
				// with at most 480.
				view.measure(View.MeasureSpec.makeMeasureSpec(w, lp != null
						&& lp.width == ViewGroup.LayoutParams.WRAP_CONTENT
						? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h, lp != null
						&& lp.height == ViewGroup.LayoutParams.WRAP_CONTENT
						? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			}
			// createBitmap rejects a zero width or height, so an empty view still gets a 1 by 1
			// image.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
					Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File file = new File(dir, n++ + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("window " + file + " " + view.getClass().getName()
					+ " " + view.getWidth() + "x" + view.getHeight());
			printTexts(view, "  ");
		}
		// Fails the run when the component showed no window at all.
		assertTrue("no window was shown", n > 0);
	}

	private static void printTexts(View view, String indent) {
		// A view that is invisible or gone is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		// Children print at the same indent, so the output is a flat list of texts in tree order.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}
}
