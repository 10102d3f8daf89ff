/*
 * Robolectric tests of start-up through Main: which home screen it opens, what the bar and
 * launcher show, and how a failed feed or a broken downloaded tab configuration is handled.
 * SAVED_TABS is a plist template whose only %s is the tier. saveTabs writes it to the app's
 * private dynamic_tab_config file before Main starts, so a test controls the tabs an earlier start
 * would have saved.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.PreferenceManager;
import com.zalralor.launcher.LauncherHorizontalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * An all-255 RGBA dict, used for both the icon text colour and the icon shadow colour of every
	 * tab.
	 */
	private static final String WHITE = "<dict><key>red</key><string>255</string><key>green</key><string>255</string>"
			+ "<key>blue</key><string>255</string><key>alpha</key><string>255</string></dict>";

	/**
	 * Builds one kTabData entry, using name as both the display name and the icon text.
	 */
	private static String tab(String controller, String name) {
		return "<dict><key>kTabController</key><string>" + controller + "</string><key>kTabDisplayName</key><string>" + name
				+ "</string><key>icon_text</key><string>" + name + "</string><key>icon_text_rgba</key>" + WHITE
				+ "<key>icon_shadow_rgba</key>" + WHITE + "</dict>";
	}

	/**
	 * Four tabs and a 2-by-2 launcher grid with fixed button and icon sizes.
	 */
	private static final String SAVED_TABS = "<plist version=\"1.0\"><dict><key>useDynamicTabs</key><string>1</string>"
			+ "<key>tier</key><string>%s</string><key>kTabData</key><array>"
			+ tab("BandViewController", "Home") + tab("NewsViewController", "News")
			+ tab("MusicViewController", "Music") + tab("BioViewController", "Story")
			+ "</array><key>kLauncherData</key><dict><key>rows</key><string>2</string><key>columns</key><string>2</string>"
			+ "<key>button_width</key><string>70</string><key>button_height</key><string>70</string>"
			+ "<key>button_margin_x</key><string>4</string><key>button_margin_y</key><string>4</string>"
			+ "<key>icon_width</key><string>40</string><key>icon_height</key><string>40</string>"
			+ "<key>footer_rgba</key>" + WHITE + "</dict></dict></plist>";

	private static void saveTabs(String tier) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("dynamic_tab_config", Context.MODE_PRIVATE)) {
			out.write(String.format(SAVED_TABS, tier).getBytes("UTF-8"));
		}
	}

	@Test
	public void startOpensHomeWithTheBarAndTheHomePhotos() throws Exception {
		Host.start();
		Robolectric.buildActivity(Main.class).setup();
		Intent next = Host.nextStarted();
		assertEquals(Home.class.getName(), next.getComponent().getClassName());

		Home home = Host.open(next);
		LinearLayout bar = (LinearLayout) home.findViewById(R.id.navigation_container);
		Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
		Host.waitFor(() -> bar.getChildCount() > 0 && gallery.getCount() == 2);
		// This test saves no tabs, and the bar still ends with More after Tour.
		assertEquals(Arrays.asList("Home", "News", "Music", "Tour", "More"), Host.texts(bar));
		assertEquals("Fog artwork", ((TextView) home.findViewById(R.id.title)).getText().toString());
		// the music feed has a start-up track
		assertTrue(new PreferenceManager(home).getBooleanPreference("is_music_at_startup"));
	}

	@Test
	public void failedFeedsStillReachHomeAndLeaveTheSavedTabsAlone() throws Exception {
		Host.start(data -> {
			new File(data, "music.plist").delete();
			// The music feed is removed, and the served tab configuration is cut off mid-plist, so
			// both downloads fail.
			Files.write(new File(data, "services/builder/tabs/854.plist").toPath(), "<plist><dict><key>tier".getBytes());
		});
		saveTabs("plus");
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(Home.class.getName(), Host.nextStarted().getComponent().getClassName());
		Context app = RuntimeEnvironment.getApplication();
		// Without a music feed there is no start-up track to flag.
		assertFalse(new PreferenceManager(app).getBooleanPreference("is_music_at_startup"));
		// the band name is stored once the tabs and then the theme check are over
		Host.waitFor(() -> new PreferenceManager(app).getStringPreference("bandName") != null);
		// The saved file is unchanged byte for byte, so the broken download did not overwrite it.
		assertEquals(String.format(SAVED_TABS, "plus"),
				new String(Files.readAllBytes(new File(app.getFilesDir(), "dynamic_tab_config").toPath()), "UTF-8"));
	}

	@Test
	public void tierTwoOpensHomeProWithTheLauncher() throws Exception {
		// the backend serves a pro configuration, which an earlier start has saved
		Host.start(data -> Files.write(new File(data, "services/builder/tabs/854.plist").toPath(),
				String.format(SAVED_TABS, "pro").getBytes("UTF-8")));
		// The local copy matches the served one, so the start sees the pro tier either way.
		saveTabs("pro");
		Robolectric.buildActivity(Main.class).setup();
		Intent next = Host.nextStarted();
		// The pro tier selects HomePro instead of Home.
		assertEquals(HomePro.class.getName(), next.getComponent().getClassName());
		HomePro home = Host.open(next);
		LauncherHorizontalView launcher = (LauncherHorizontalView) home.findViewById(R.id.launcher);
		assertTrue(Host.texts(launcher).containsAll(Arrays.asList("Home", "News", "Music", "Story")));
	}
}
