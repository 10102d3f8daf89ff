package com.zalralor.app_854;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the app in Robolectric with the backend stand-in. It launches Main, follows it to the
 * home screen it opens and prints what that screen shows. Run with `mvn -q test -Dtest=Launch`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Host.start();
		// Main only starts the home screen. Robolectric records that intent without opening it, so
		// it is opened by hand.
		Robolectric.buildActivity(Main.class).setup();
		Intent home = Host.nextStarted();
		final android.app.Activity screen = Host.open(home);
		System.out.println("Started " + home.getComponent().getShortClassName() + ": " + screen.getTitle());
		if (screen instanceof Home) {
			final LinearLayout bar = (LinearLayout) screen.findViewById(R.id.navigation_container);
			final Gallery gallery = (Gallery) screen.findViewById(R.id.gallery);
			// Both the bar and the gallery load asynchronously.
			Host.waitFor(() -> bar.getChildCount() > 0 && gallery.getCount() > 0);
			System.out.println("Shows: " + Host.texts(screen.getWindow().getDecorView()));
			for (int i = 0; i < gallery.getCount(); i++) {
				gallery.setSelection(i);
				// An always-true condition idles the main looper once, so the selection's title
				// update runs before it is read.
				Host.waitFor(() -> true);
				System.out.println("Home photo " + (i + 1) + ": " + ((android.widget.TextView) screen.findViewById(R.id.title)).getText());
			}
		} else {
			System.out.println("Shows: " + Host.texts(screen.getWindow().getDecorView()));
		}
	}
}
