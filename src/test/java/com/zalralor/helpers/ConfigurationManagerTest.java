/*
 * Robolectric tests of ConfigurationManager's parsing. The first checks the bundled
 * configuration's tier, sections, More entries, feed URL and colours. The second checks how a
 * downloaded theme whose row colours are translucent and identical is turned into opaque, distinct
 * tab colours. It writes the theme file to the app's private storage before calling getConfig, so
 * that call reads the file.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationManagerTest {

	@Test
	public void readsTheBundledConfiguration() {
		ConfigurationManager confMan = ConfigurationManager.getConfig(RuntimeEnvironment.getApplication(), true);
		assertEquals(1, confMan.getTier());
		assertArrayEquals(new String[] {"Home", "News", "Music", "Tour", "More"}, confMan.getSections());
		assertArrayEquals(new String[] {"Biography", "About", "AttendeesCacheProxy", "Photos", "Videos", "Fan Wall"},
				confMan.getMoreSections());
		// The display name differs from the class name that getMoreSections lists at the same
		// index.
		assertEquals("Attendees", confMan.getMoreSectionNames()[2]);
		assertEquals("Tour", confMan.getSectionsHash().get("TourBusViewController"));
		// The device id passed in becomes a path segment of the band feed URL.
		assertEquals("http://localhost:8854/band/854/d1/plist", confMan.getBandUrl("d1"));

		// list rows and tabs: opaque, and the active tab is the brighter one
		assertEquals(255, Color.alpha(confMan.getListColorEven()));
		assertEquals(255, Color.alpha(confMan.getListColorOdd()));
		assertNotEquals(confMan.getListColorEven(), confMan.getListColorOdd());
		// The tab background reuses the even row colour.
		assertEquals(confMan.getListColorEven(), confMan.getTabBackground());
		assertEquals(Color.rgb(240, 240, 240), confMan.getListColorTextTitle());
	}

	@Test
	public void aDownloadedThemeWithTranslucentEqualRowsGetsOpaqueDistinctTabs() throws Exception {
		String grey = "<dict><key>red</key><string>250</string><key>green</key><string>250</string>"
				+ "<key>blue</key><string>250</string><key>alpha</key><string>128</string></dict>";
		String theme = "<plist version=\"1.0\"><dict><key>useDynamicTheme</key><string>1</string>"
				+ "<key>kMusicTableEvenColor</key>" + grey + "<key>kMusicTableOddColor</key>" + grey + "</dict></plist>";
		Context app = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = app.openFileOutput(ConfigurationManager.DYNAMIC_THEME_CONFIG_FILENAME, Context.MODE_PRIVATE)) {
			out.write(theme.getBytes("UTF-8"));
		}
		ConfigurationManager confMan = ConfigurationManager.getConfig(app, true);
		// The theme gives alpha 128, but the tab background is forced to opaque 255.
		assertEquals(Color.argb(255, 250, 250, 250), confMan.getTabBackground());
		// Each channel is masked with 0xc8, so 250 & 0xc8 gives 200 and the inactive tab is (255,
		// 200, 200, 200). It stays distinct from the active tab even though both row colours are
		// equal.
		assertEquals(Color.argb(255, 250 & 0xc8, 250 & 0xc8, 250 & 0xc8), confMan.getTabBackgroundIntactive());
	}
}
