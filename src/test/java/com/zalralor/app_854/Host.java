package com.zalralor.app_854;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.backend.Backend;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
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

	public static final String DEVICE_ID = "351234567890854";
	public static File data;
	private static Backend backend;

	/** Starts the backend stand-in once, on a copy of its data, and gives the device its id. */
	public static void start() throws IOException {
		if (backend == null) {
			data = Files.createTempDirectory("backend").toFile();
			Path from = new File("stubs/backend/data").toPath();
			try (Stream<Path> files = Files.walk(from)) {
				for (Path p : (Iterable<Path>) files::iterator) {
					Files.copy(p, data.toPath().resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			try {
				backend = Backend.start(8854, data);
			} catch (BindException e) {
				// started by an earlier sandbox of this run
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		ConfigurationManager.destroy();
		Cache2.cache2 = null;
	}

	/** Runs the main looper until the condition holds, for at most 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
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
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Creates, starts and resumes the activity that an intent names, as the platform would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts that a person sees on the screen, in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return out;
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
