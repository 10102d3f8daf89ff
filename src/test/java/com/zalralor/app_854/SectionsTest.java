/*
 * Robolectric tests that drive the section screens: navigation from the bar and the More grid,
 * Home's updates count and menu, Tour's two show tabs, the biography and about screens, and the
 * attendee search. The @Before method calls Host.start before every test. Screens are then opened
 * through open, which tags each intent with an activityIndex extra. Host.waitFor polls until data
 * that loads asynchronously has reached the views, so assertions never run against empty widgets.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/**
	 * Builds an explicit intent for c carrying the section's activityIndex. Host.open launches
	 * that intent and returns the created activity, typed by the caller's T.
	 */
	private static <T extends android.app.Activity> T open(Class<T> c, int activityIndex) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		i.putExtra("com.zalralor.application.activityIndex", activityIndex);
		return Host.open(i);
	}

	@Test
	public void aBarTabAndAMoreTileOpenTheirSections() throws Exception {
		Home home = open(Home.class, 0);
		LinearLayout bar = (LinearLayout) home.findViewById(R.id.navigation_container);
		// The bar's children are added after the screen opens. Tapping "Tour" before any child
		// exists would find no view to tap.
		Host.waitFor(() -> bar.getChildCount() > 0);
		Host.tap(bar, "Tour");
		Intent tour = Host.nextStarted();
		assertEquals(Tour.class.getName(), tour.getComponent().getClassName());
		// The bar reads Home, News, Music, Tour, More, so Tour sits at index 3.
		assertEquals(3, tour.getIntExtra("com.zalralor.application.activityIndex", -1));

		More more = open(More.class, 4);
		GridView grid = (GridView) more.findViewById(R.id.grid);
		// The bundled More list is Biography, About, AttendeesCacheProxy, and so on. More items
		// are numbered from 4, after the four bar sections ahead of More, so grid position 2
		// should start AttendeesCacheProxy with index 4 + 2 = 6.
		grid.performItemClick(null, 2, 2);
		Intent attendees = Host.nextStarted();
		assertEquals(AttendeesCacheProxy.class.getName(), attendees.getComponent().getClassName());
		assertEquals(6, attendees.getIntExtra("com.zalralor.application.activityIndex", -1));
	}

	@Test
	public void aMoreTileOpensItsOwnSectionPastASectionWithoutAnIcon() throws Exception {
		// The first string is the empty tier, followed by controller/name pairs. The fifth pair
		// names a controller with no icon, yet More's tile 0 must still open the accounts section
		// listed after it.
		Host.saveTabs("", "BandViewController", "Home", "NewsViewController", "News", "MusicViewController", "Music",
				"TourBusViewController", "Tour", "NoSuchViewController", "New", "MRUserViewController", "Accounts");
		assertEquals(UserAccounts.class.getName(), Host.moreTile(0).getComponent().getClassName());
	}

	@Test
	public void homeOpensTheUpdatesAndThePreferences() throws Exception {
		Home home = open(Home.class, 0);
		TextView count = (TextView) home.findViewById(R.id.update_count);
		// The count is filled in only when the updates feed arrives, so the click waits until it
		// reads "2".
		Host.waitFor(() -> "2".contentEquals(count.getText()));
		home.findViewById(R.id.updates_icon).performClick();
		assertEquals(Updates.class.getName(), Host.nextStarted().getComponent().getClassName());
		// Menu item 0 is expected to start the preferences screen.
		shadowOf(home).clickMenuItem(0);
		assertEquals(Preferences.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void tourShowsTheUpcomingAndThePastShows() throws Exception {
		Tour tour = open(Tour.class, 3);
		TabHost tabs = tour.getTabHost();
		Host.waitFor(() -> tabs.getTabWidget().getTabCount() == 2);
		assertEquals(Arrays.asList("Upcoming shows", "Past shows"), Host.texts(tabs.getTabWidget()));
		// The local activity manager's current activity is the list shown in the selected tab, and
		// tab 0 holds the upcoming shows.
		TourList upcoming = (TourList) tour.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> upcoming.getListAdapter().getCount() == 1);
		ListView list = upcoming.getListView();
		assertTrue(Host.texts(list).contains("The Boathouse"));

		tabs.setCurrentTab(1);
		TourList past = (TourList) tour.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> past.getListAdapter().getCount() == 1 && Host.texts(past.getListView()).contains("Pier Ballroom"));
	}

	@Test
	public void aSectionKeepsItsOwnCategoryWhenAnotherOpens() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Tour.class);
		i.putExtra("com.zalralor.application.categoryId", "7");
		// both are created before the main looper delivers the first one's feed
		Tour tour = Robolectric.buildActivity(Tour.class, i).create().get();
		// A second Tour with no category is created at once. The first Tour's tab must still
		// receive "7" when its feed is delivered later.
		Robolectric.buildActivity(Tour.class).create();
		Host.waitFor(() -> tour.getTabHost().getTabWidget().getTabCount() == 2);
		// The section is given categoryId, but its tab activity receives the value under the
		// different key category_id.
		assertEquals("7", tour.getLocalActivityManager().getCurrentActivity().getIntent()
				.getStringExtra("com.zalralor.application.category_id"));
	}

	@Test
	public void biographyAndAboutShowTheBandFeed() throws Exception {
		Biography bio = open(Biography.class, 4);
		TextView bioText = (TextView) bio.findViewById(R.id.bio_text);
		Host.waitFor(() -> bioText.getText().toString().startsWith("Zalralor are a four-piece band"));
		assertEquals("Biography", bio.getTitle());

		About about = open(About.class, 5);
		TextView aboutText = (TextView) about.findViewById(R.id.about_text);
		Host.waitFor(() -> aboutText.getText().length() > 0);
		assertTrue(aboutText.getText().toString().contains("Zalralor"));
		assertTrue(aboutText.getText().toString().contains("(c) 2010 Zalralor All rights reserved."));
	}

	@Test
	public void theAttendeeListShowsTheFeedAndItsSearchFilters() throws Exception {
		AttendeesCacheProxy screen = open(AttendeesCacheProxy.class, 6);
		Host.waitFor(() -> screen.getListAdapter().getCount() == 2);
		assertTrue(Host.texts(screen.getListView()).containsAll(Arrays.asList("Ada Marsh", "Harbour Records", "Tom Reed")));

		((EditText) screen.findViewById(R.id.search_text)).setText("quay");
		// The search narrows the adapter at once, so the count is checked without polling. Only
		// the redrawn row texts are waited for.
		assertEquals(1, screen.getListAdapter().getCount());
		Host.waitFor(() -> Host.texts(screen.getListView()).contains("Tom Reed") && !Host.texts(screen.getListView()).contains("Ada Marsh"));
	}
}
