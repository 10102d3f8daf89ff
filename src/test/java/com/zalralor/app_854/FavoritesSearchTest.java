/*
 * Drives the favourites list, the search results and the category screens through Robolectric
 * against the backend that Host serves from a temporary copy of its data. Each test begins with
 * start(), which edits that copy and writes a tabs document of seven tabs, the three MORE
 * controllers last, so tile() can map a controller to its place on the More grid. The helpers open
 * a screen, wait through Host.waitFor until its list has loaded, tap a row, and take the Intent it
 * started from Robolectric's queue with Host.nextStarted, which removes it. Several tests rewrite
 * the data or the tabs again, or stop the backend, before opening a screen.
 */
package com.zalralor.app_854;

import static com.zalralor.app_854.Host.EXTRA_PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zalralor.models.DataRow;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayoutPro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Favourites, search and categories. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesSearchTest {


	/** A downloaded tabs document: Home, News, Music and Tour on the bar, these on More. */
	private static final String[] MORE = { "FavoritesViewController", "MusicCategoriesViewController", "FeedbackCategoriesViewController" };

	/**
	 * A fresh copy of the stand-in's data (the favourites change it), whose feeds begin with a row
	 * without a guid and whose search has a result without a date, and the tabs document.
	 */
	@Before
	public void start() throws Exception {
		// A non-null change makes Host.start stop any running backend and serve a new copy, and
		// marks it changed so the next start() without a change also copies afresh.
		Host.start(data -> {
			// Each of these three feeds gets, as its first array element, a row holding only a
			// title and so no guid.
			for (String feed : new String[] { "discography", "news", "videos" }) {
				Host.replace(new File(data, feed + ".plist"), "<array>", "<array><dict><key>title</key><string>Demo</string></dict>");
			}
			// Appended as the last element of the search array, this result has a guid and a body
			// but no date.
			Host.replace(new File(data, "search.plist"), "</array>", "<dict><key>guid</key><string>news-205</string><key>body</key><string>Tide tables</string></dict></array>");
		});
		// Host.saveTabs overwrites the app's private file dynamic_tab_config, which the app reads
		// instead of a downloaded tabs document.
		saveTabs("plus", "");
	}

	/** Saves the tabs document of that tier, with these extra keys. */
	private static void saveTabs(String tier, String keys) throws Exception {
		ArrayList<String> tabs = new ArrayList<String>();
		// tile() relies on MORE's order here being the order of the More grid, since the four bar
		// controllers come first.
		for (String c : ("BandViewController NewsViewController MusicViewController TourBusViewController " + String.join(" ", MORE)).split(" ")) {
			tabs.add(c);
			// The display name is the controller less ViewController, so FavoritesViewController
			// shows as Favorites.
			tabs.add(c.replace("ViewController", ""));
		}
		// The tier goes in as a string key ahead of any extra keys, and the list flattens to
		// controller, name, controller, name.
		Host.saveTabs("<key>tier</key><string>" + tier + "</string>" + keys, tabs.toArray(new String[0]));
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps the More tile of that controller and opens the screen it starts. */
	private static <T extends Activity> T tile(String controller) throws Exception {
		// FavoritesViewController gives 0, MusicCategoriesViewController 1 and
		// FeedbackCategoriesViewController 2; Host.tile opens More, taps that grid position and
		// opens what the tap started.
		return Host.tile(Arrays.asList(MORE).indexOf(controller));
	}

	/** The favourites list of the Favorites screen, once it shows this many. */
	private static FavoritesList favourites(Favorites screen, int count) {
		// Favorites hosts its list as an embedded activity, so the list is the local activity
		// manager's current one.
		FavoritesList list = (FavoritesList) screen.getLocalActivityManager().getCurrentActivity();
		// Idles the main looper for up to 20 seconds and fails with an AssertionError if the count
		// never reaches count.
		Host.waitFor(() -> list.getListAdapter().getCount() == count);
		return list;
	}

	/** Taps the row at position and returns the intent it starts. */
	private static Intent tapRow(ListView list, int position) {
		// No row view is passed; position also serves as the id handed to the click listener.
		list.performItemClick(null, position, position);
		// The Intent is removed from the queue, so each tap's Intent must be read before the next
		// tap.
		return Host.nextStarted();
	}

	@Test
	public void aFavouriteAddedIsListedOpensItsItemAndIsRemoved() throws Exception {
		// The prefixed extras NewsPreview reads: type, guid, id and title of one article.
		Intent article = new Intent(app(), NewsPreview.class).putExtra(EXTRA_PREFIX + "newsType", "official").putExtra(EXTRA_PREFIX + "guid", "news-202")
				.putExtra(EXTRA_PREFIX + "id", "202").putExtra(EXTRA_PREFIX + "title", "Tour dates announced");
		NewsPreview preview = Host.open(article);
		// a favourite that cannot reach the stand-in says so
		Host.stopBackend();
		// The bar's buttons use the hash of their UserActionsTabs constant as their view id.
		preview.findViewById(UserActionsTabs.BUTTON_FAVORITES.hashCode()).performClick();
		// assertToast clears earlier toasts before the confirm tap, so only a toast caused by this
		// save can satisfy the wait.
		Host.assertToast(R.string.error_saving_favorite, () -> Host.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// An empty change still counts as a change: the backend restarts on an unmodified copy, so
		// from here the feeds lack the rows start() added.
		Host.start(data -> { });
		preview.findViewById(UserActionsTabs.BUTTON_FAVORITES.hashCode()).performClick();
		// Confirming with the backend up leads the app to start the Favorites screen, read next.
		Host.shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Favorites screen = Host.open(Host.nextStarted());
		// Seven rows: the six left after the delete below, plus the article just saved, which
		// comes first.
		FavoritesList list = favourites(screen, 7);
		assertEquals("Tour dates announced", ((DataRow) list.getListAdapter().getItem(0)).getValue("body"));
		assertTrue(Host.texts(list.getListView()).containsAll(Arrays.asList("Tour dates announced", "Low Tide")));
		// Favorites lives under More: the bar marks More, which takes no tap there
		ArrayList<View> more = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively on contained text, and only the first
		// match is checked.
		screen.findViewById(R.id.navigation_container).findViewsWithText(more, "More", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(((View) more.get(0).getParent()).hasOnClickListeners());
		Intent opened = tapRow(list.getListView(), 0);
		assertEquals(NewsPreview.class.getName(), opened.getComponent().getClassName());
		// The guid extra ties the reopened article to the saved favourite.
		assertEquals("news-202", opened.getStringExtra(EXTRA_PREFIX + "guid"));

		// a long press, then Delete
		list.getListView().getChildAt(0).performLongClick();
		// Item 0 of the long-press menu deletes the row, and the list goes back to six.
		shadowOf(Host.shownDialog()).clickOnItem(0);
		Host.waitFor(() -> list.getListAdapter().getCount() == 6);
		assertEquals("Low Tide", ((DataRow) list.getListAdapter().getItem(0)).getValue("body"));
	}

	@Test
	public void aFavouriteOfEachKindOpensItsScreen() throws Exception {
		// Reached from More, with start()'s edits in place and nothing added, the list holds six
		// favourites.
		Favorites screen = tile("FavoritesViewController");
		ListView list = favourites(screen, 6).getListView();
		// Positions 2 to 5 hold different kinds of favourite, each read off the queue before the
		// next tap.
		Intent album = tapRow(list, 2);
		assertEquals(DiscographyPreview.class.getName(), album.getComponent().getClassName());
		assertEquals("album-601", album.getStringExtra(EXTRA_PREFIX + "guid"));
		Intent tweet = tapRow(list, 3);
		assertEquals(TwitterPreview.class.getName(), tweet.getComponent().getClassName());
		// A tweet is told apart by the type extra on its preview's Intent.
		assertEquals("twitter", tweet.getStringExtra(EXTRA_PREFIX + "type"));
		assertEquals(FanWall.class.getName(), tapRow(list, 4).getComponent().getClassName());
		// a comment opens the wall as well
		assertEquals(FanWall.class.getName(), tapRow(list, 5).getComponent().getClassName());
	}

	/** The search the system's search dialog sends for the query. */
	private static Intent search(String query) {
		// The QUERY extra carries the text that SearchResults searches for.
		return new Intent(Intent.ACTION_SEARCH).setClass(app(), SearchResults.class).putExtra(SearchManager.QUERY, query);
	}

	/** The results list that SearchResults shows for its last search, once it has this many groups. */
	private static ExpandableListView results(SearchResults screen, int groups) {
		// As in favourites(), the list is the embedded activity that SearchResults hosts.
		SearchResultsList list = (SearchResultsList) screen.getLocalActivityManager().getCurrentActivity();
		// Waits on the number of groups, since results are grouped by date.
		Host.waitFor(() -> list.getExpandableListAdapter().getGroupCount() == groups);
		return list.getExpandableListView();
	}

	/** Taps the result that is child c of group g and returns the intent it starts. */
	private static Intent tapResult(ExpandableListView list, int g, int c) {
		// Packs (g, c) and converts it to a flat position over groups and shown children; with two
		// open groups of one child each, (1, 0) becomes 3, after group 0, its child and group 1.
		int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
		list.performItemClick(null, position, position);
		return Host.nextStarted();
	}

	@Test
	public void searchResultsShowByDateAndOpenTheirScreens() throws Exception {
		// setup() creates, starts and resumes SearchResults with the search Intent.
		ActivityController<SearchResults> c = Robolectric.buildActivity(SearchResults.class, search("tide")).setup();
		ExpandableListView tide = results(c.get(), 2);
		// Each date group, newest first, is followed by its result; the dateless result from
		// start() is not among these texts.
		assertEquals(Arrays.asList("2010-07-01 10:00:00", "Low Tide (live)", "2010-06-15 09:00:00", "Low Tide"), Host.texts(tide));
		assertEquals("video-401", tapResult(tide, 0, 0).getStringExtra(EXTRA_PREFIX + "guid"));
		Intent track = tapResult(tide, 1, 0);
		assertEquals(MusicPreview.class.getName(), track.getComponent().getClassName());
		assertEquals("track-101", track.getStringExtra(EXTRA_PREFIX + "guid"));

		// a new search from the results screen
		c.newIntent(search("pier"));
		// newIntent hands the new search to the same running SearchResults, which must show its
		// results in place.
		ExpandableListView pier = results(c.get(), 2);
		assertEquals(FanWall.class.getName(), tapResult(pier, 0, 0).getComponent().getClassName());
		Intent show = tapResult(pier, 1, 0);
		assertEquals(TourPreview.class.getName(), show.getComponent().getClassName());
		// A show's Intent carries its venue as an extra.
		assertEquals("Pier Ballroom", show.getStringExtra(EXTRA_PREFIX + "venue"));
		c.newIntent(search("portsmouth"));
		// This query gives one group, whose only child opens the wall.
		assertEquals(FanWall.class.getName(), tapResult(results(c.get(), 1), 0, 0).getComponent().getClassName());
	}

	@Test
	public void aSearchWithoutResultsSaysSo() throws Exception {
		Robolectric.buildActivity(SearchResults.class, search("accordion")).setup();
		// The message is matched as literal text, not through a string resource.
		Host.waitFor(() -> ShadowToast.showedToast("No results found."));
	}

	@Test
	public void categoriesShowAFeaturedSlideshowAndTheirLevelsAndALeafOpensItsSectionWithTheCategory() throws Exception {
		Categories music = tile("MusicCategoriesViewController");
		ImageSwitcher featured = (ImageSwitcher) music.findViewById(R.id.switcher);
		// The slideshow is taken as ready once its current ImageView holds a drawable.
		Host.waitFor(() -> ((ImageView) featured.getCurrentView()).getDrawable() != null);
		featured.performClick();
		Intent singles = Host.nextStarted();
		assertEquals(Music.class.getName(), singles.getComponent().getClassName());
		// The featured slide opens Music for category 1, passed as a string extra.
		assertEquals("1", singles.getStringExtra(EXTRA_PREFIX + "categoryId"));
		// The activityIndex extra is copied from the Categories Intent to the one it starts.
		assertEquals(music.getIntent().getIntExtra(EXTRA_PREFIX + "activityIndex", -1), singles.getIntExtra(EXTRA_PREFIX + "activityIndex", -1));

		Host.waitFor(() -> Host.texts(music.getListView()).equals(Arrays.asList("All", "Singles", "Live")));
		// Live has sublevels, so it opens another Categories screen whose parentId is 2.
		Categories live = Host.open(tapRow(music.getListView(), 2));
		assertEquals("2", live.getIntent().getStringExtra(EXTRA_PREFIX + "parentId"));
		Host.waitFor(() -> Host.texts(live.getListView()).equals(Arrays.asList("All", "Acoustic")));
		// Row 0 of each level is All; row 1 here is Acoustic, a leaf, which opens Music for
		// category 3.
		Intent acoustic = tapRow(live.getListView(), 1);
		assertEquals(Music.class.getName(), acoustic.getComponent().getClassName());
		assertEquals("3", acoustic.getStringExtra(EXTRA_PREFIX + "categoryId"));
	}

	@Test
	public void categoriesThatCannotBeHadStopTheirSpinner() throws Exception {
		// The backend stays down for the whole test; stopBackend sets changed so the next
		// Host.start serves again.
		Host.stopBackend();
		Categories music = tile("MusicCategoriesViewController");
		// The spinner must hide even though no categories arrive.
		Host.waitFor(() -> music.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	@Test
	public void aLeafOfASectionNamedWithASpaceOpensIt() throws Exception {
		Categories mailing = tile("FeedbackCategoriesViewController");
		// Position 2 on the More grid; of its three rows, row 1 opens MailingList.
		Host.waitFor(() -> mailing.getListAdapter().getCount() == 3);
		assertEquals(MailingList.class.getName(), tapRow(mailing.getListView(), 1).getComponent().getClassName());
	}

	@Test
	public void aFanWallUpdateInTheProPlayerOpensTheWall() throws Exception {
		// the fan-wall update first
		Host.start(data -> {
			File f = new File(data, "updates.plist");
			String doc = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// Cuts out the text from the row with id 1201 up to the row with id 1202; 1201 must
			// come first, and a missing one gives indexOf -1 and makes substring throw.
			String news = doc.substring(doc.indexOf("<dict><key>id</key><string>1201"), doc.indexOf("<dict><key>id</key><string>1202"));
			// The cut row goes back in as the array's last element.
			Files.write(f.toPath(), doc.replace(news, "").replace("</array>", news + "</array>").getBytes("UTF-8"));
		});
		// Overwrites the tabs from start() with tier pro and launcher data whose footer colour has
		// all four channels at 255.
		saveTabs("pro", "<key>kLauncherData</key><dict><key>footer_rgba</key><dict><key>red</key><string>255</string>"
				+ "<key>green</key><string>255</string><key>blue</key><string>255</string><key>alpha</key><string>255</string></dict></dict>");
		// the player of HomePro, whose launcher is not needed here
		MediaPlayerLayoutPro player = new MediaPlayerLayoutPro(Robolectric.buildActivity(Activity.class).setup().get());
		// Waits, up to 20 seconds, until the recent-activity flipper is flipping before tapping
		// it.
		Host.waitFor(() -> ((ViewFlipper) player.findViewById(R.id.flipper_recent)).isFlipping());
		// With the updates reordered above, the container's tap starts FanWall.
		player.findViewById(R.id.recent_activity_container).performClick();
		assertEquals(FanWall.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
