package com.zalralor.app_854;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zalralor.backend.Backend;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.host.PhoneDeviceId;
import com.zalralor.userActions.UserActionsTabs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

/**
 * The host's part for the tests and the start: the backend stand-in on this machine, the phone's
 * device id, and waiting on the main looper while the app's own threads work.
 */
public class Host {

	/**
	 * Set on PhoneDeviceId at every start, and used by tests to build the same feed URLs the app
	 * asks for.
	 */
	public static final String DEVICE_ID = "351234567890854";
	/** The prefix of the keys of the app's Intent extras. */
	public static final String EXTRA_PREFIX = "com.zalralor.application.";
	/** A change to the stand-in's data for one test. */
	public interface Change {
		void apply(File data) throws IOException;
	}

	private static Backend backend;
	private static boolean changed;

	/**
	 * Serves a fresh copy of the stand-in's data, first handed to change when it is not null, and
	 * gives the device its id.
	 */
	public static void start(Change change) throws IOException {
		// The data is copied and the backend restarted only when there is none, when the last
		// start changed it, when it was stopped, or when this start brings a change. Otherwise the
		// running backend is reused as it is.
		if (backend == null || changed || change != null) {
			// The old backend must stop before the new one takes the same DEFAULT_PORT.
			if (backend != null) backend.stop();
			// A new temporary directory each time, so edits never touch stubs/backend/data.
			File data = Files.createTempDirectory("backend").toFile();
			Path from = new File("stubs/backend/data").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				// Files.walk gives the root first and parents before children, so each directory
				// exists before its files land in it. The root maps onto the empty data directory,
				// which REPLACE_EXISTING lets it replace.
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			if (change != null) change.apply(data);
			// Remembering a change makes the next start copy again, so one test's edits never
			// reach the next.
			changed = change != null;
			backend = Backend.start(Backend.DEFAULT_PORT, data);
		}
		// ten minutes a track, so that no track ends while the host's clock moves on during a test
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// These run even when the backend is reused, so every test reads the configuration and
		// cache anew.
		PhoneDeviceId.deviceId = DEVICE_ID;
		ConfigurationManager.destroy();
		Cache2.cache2 = null;
	}

	public static void start() throws IOException {
		start(null);
	}

	/** Replaces the text in a file of the stand-in's data. */
	public static void replace(File file, String from, String to) throws IOException {
		// Every occurrence is replaced. Text that is absent leaves the file as it was, with no
		// error.
		Files.write(file.toPath(), new String(Files.readAllBytes(file.toPath()), "UTF-8").replace(from, to).getBytes("UTF-8"));
	}

	/**
	 * Adds copies of the row that starts with the text to the end of the array of a document of
	 * the stand-in's data, the row running to the end of the array, and sets its total.
	 */
	public static void repeat(File file, String rowStart, int copies, String total) throws IOException {
		String doc = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// The row runs from the first match of rowStart to the first "</array>", so it must sit in
		// the first array. A missing rowStart makes substring throw.
		String row = doc.substring(doc.indexOf(rowStart), doc.indexOf("</array>"));
		// Only the first total is rewritten, and "\\d*" also matches an empty one.
		doc = doc.replaceFirst("<key>total</key><string>\\d*", "<key>total</key><string>" + total);
		// Copies go before every "</array>". With copies 3 and the row at the array's end, the
		// first array ends up with 4 of it.
		Files.write(file.toPath(), doc.replace("</array>", String.join("", java.util.Collections.nCopies(copies, row)) + "</array>").getBytes("UTF-8"));
	}

	/** Stops the stand-in, as a backend that cannot be reached; the next start serves again. */
	public static void stopBackend() {
		// Throws NullPointerException if no start has run.
		backend.stop();
		// The next start then serves a fresh copy, whatever change it is given.
		changed = true;
	}

	/** The phone's media store: the gallery's picture with its orientation, and the media scanner's answer for a file. */
	public static class Media extends ContentProvider {
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// Every query gets the same single row, whatever its uri or selection: orientation
			// "90" and the picture's path.
			MatrixCursor c = new MatrixCursor(new String[] { "orientation", "_data" });
			c.addRow(new Object[] { "90", picture.getPath() });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// media must have set picture before the provider is read.
			return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			// Any path comes back as its file Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Gives the phone a media store whose gallery holds the picture. */
	public static void media(File picture) {
		Media.picture = picture;
		// Registered under the "media" authority, the one MediaStore uses.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** Gives the phone a browser that opens the intent, so that the app's check for one finds it. */
	public static void browser(Intent intent) {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, browser);
	}

	/** Sends the view these touch events, in order. */
	public static void touch(View view, int... actions) {
		// Every event has time 0 at 0,0. A DOWN with no UP leaves the view pressed, as tapAdd
		// does.
		for (int action : actions) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** A finger put down on the bar's "+". */
	public static void tapAdd(Activity screen) {
		// Bar buttons use the hashCode of their UserActionsTabs constant as their view id.
		touch(screen.findViewById(UserActionsTabs.BUTTON_NEW_POST.hashCode()), MotionEvent.ACTION_DOWN);
	}

	/** Signs in through the login dialog on top. */
	public static void signIn(String user, String pass) {
		AlertDialog login = shownDialog();
		((EditText) login.findViewById(R.id.username_edit)).setText(user);
		((EditText) login.findViewById(R.id.password_edit)).setText(pass);
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is wall-clock time, because the app's own threads run in real time while
		// the looper is idled.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Exceptions thrown by the condition, such as null views before loading, count as
				// not yet. On timeout they are lost.
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(20);
			} catch (Exception e) {
				// not there yet
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** The next activity that the app started, waited for. */
	public static Intent nextStarted() {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes what it returns, so each started intent is handed out
		// once. A null afterwards shows nothing else started.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that an intent names, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// The intent must name a component; an implicit one throws NullPointerException here.
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * Saves the tabs document that the app reads in place of the downloaded one: these keys, then
	 * a tab for each controller and display name.
	 */
	public static void saveTabs(String keys, String... controllersAndNames) throws IOException {
		// keys are inserted verbatim, so they must be well-formed plist key and value pairs.
		StringBuilder tabs = new StringBuilder("<plist version=\"1.0\"><dict><key>useDynamicTabs</key><string>1</string>"
				+ keys + "<key>kTabData</key><array>");
		// Names are read two at a time, so an odd count throws on the last.
		for (int i = 0; i < controllersAndNames.length; i += 2) {
			tabs.append("<dict><key>kTabController</key><string>").append(controllersAndNames[i])
					.append("</string><key>kTabDisplayName</key><string>").append(controllersAndNames[i + 1]).append("</string></dict>");
		}
		// MODE_PRIVATE replaces any document an earlier call saved.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("dynamic_tab_config", Context.MODE_PRIVATE)) {
			out.write(tabs.append("</array></dict></plist>").toString().getBytes("UTF-8"));
		}
	}

	/** Taps the tile at that position of the More screen and returns the Intent it starts. */
	public static Intent moreTile(int position) throws ClassNotFoundException {
		// The key is EXTRA_PREFIX plus "activityIndex", spelled out.
		More more = open(new Intent(RuntimeEnvironment.getApplication(), More.class).putExtra("com.zalralor.application.activityIndex", 4));
		((GridView) more.findViewById(R.id.grid)).performItemClick(null, position, position);
		return nextStarted();
	}

	/** Taps the tile at that position of the More screen and opens the screen it starts. */
	public static <T extends Activity> T tile(int position) throws ClassNotFoundException {
		return open(moreTile(position));
	}

	/** Taps the tab of Home's navigation bar that shows the text and opens the screen it starts. */
	public static <T extends Activity> T fromBar(String tab) throws ClassNotFoundException {
		Home home = open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.navigation_container);
		// The bar fills only after the tabs load, and tap finds nothing before then.
		waitFor(() -> bar.getChildCount() > 0);
		tap(bar, tab);
		return open(nextStarted());
	}

	/** The dialog on top, once it shows. */
	public static AlertDialog shownDialog() {
		// The latest dialog is null until one is made. The NullPointerException is caught by
		// waitFor and retried.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the item of the dialog on top. */
	public static void choose(int item) {
		shadowOf(shownDialog()).clickOnItem(item);
	}

	/** Runs the action and waits for the toast it is to show. */
	public static void assertToast(int text, Runnable action) {
		// Reset first, so a toast from before the action cannot satisfy the wait.
		ShadowToast.reset();
		action.run();
		waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(text)));
	}

	/** Taps the view that shows the text, or the nearest of its parents that takes taps. */
	public static void tap(View root, String text) {
		View view = find(root, text);
		while (!view.hasOnClickListeners()) view = (View) view.getParent();
		view.performClick();
	}

	private static View find(View view, String text) {
		// contentEquals matches the exact characters, spans ignored.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The texts that a person sees on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		// Invisible and gone views are skipped with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) return out;
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out;
	}
}
