/*
 * Robolectric tests for the sections reached from the More screen. Before each test the backend is
 * started and a tabs document is written that lists four bar tabs and then these sections as
 * tiles. Each test opens a tile by name, waits for its asynchronously filled lists or cover flows,
 * then taps through and checks texts, started intents, likes, external links and the mailing list
 * form against the test data. Some tests edit a data file through Host.start or stop the backend
 * to check offline and missing-data messages. Small helpers turn tile names into positions, wait
 * for adapter counts and read the intents that taps start.
 */
package com.zalralor.app_854;

import static com.zalralor.app_854.Host.EXTRA_PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Items, speakers, directory, discography, extras, links, store, mailing list and top users. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	/** A downloaded tabs document: four bar tabs, then the More tiles of these sections. */
	private static final String[] TABS = { "BandViewController", "Home", "NewsViewController", "News", "MusicViewController", "Music",
			"TourBusViewController", "Tour", "ItemsViewController", "Books", "SpeakersViewController", "Speakers",
			"DirectoryViewController", "Directory", "DiscViewController", "Discography", "ExtrasViewController", "Extras",
			"ProfileViewController", "Links", "StoreViewController", "Store", "FeedbackViewController", "Mailing List",
			"TopUsersViewController", "Top Fans" };

	@Before
	public void start() throws Exception {
		// Starts the backend with the default data. The tabs are saved after it, and tests that
		// call Host.start again with an edit do not save them again.
		Host.start();
		saveTabs();
	}

	private static void saveTabs() throws Exception {
		// The first argument adds settings that go with the tile pairs: the tier plus, a genre
		// list flag and a Mozes flag. The mailing list tests use the genre spinner and the Mozes
		// checkbox.
		Host.saveTabs("<key>tier</key><string>plus</string><key>kHasGenreList</key><string>1</string><key>kHasMozes</key><string>1</string>", TABS);
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Taps the More tile of that name and opens the screen it starts. */
	private static <T extends Activity> T tile(String name) throws Exception {
		// TABS holds controller and title pairs, so the title at index i belongs to pair i/2, and
		// the first four pairs are bar tabs. "Books" at index 9 gives 9/2 - 4 = 0, the first tile.
		// "Top Fans" at index 25 gives 12 - 4 = 8. A name not in TABS gives -1/2 - 4 = -4.
		return Host.tile(Arrays.asList(TABS).indexOf(name) / 2 - 4);
	}

	private static CoverFlow covers(Activity screen, int count) {
		CoverFlow flow = (CoverFlow) screen.findViewById(R.id.coverflow);
		// Cover flows fill asynchronously, so the test waits for the exact count before tapping.
		Host.waitFor(() -> flow.getAdapter().getCount() == count);
		return flow;
	}

	/** Taps the cover at that position and returns the intent it starts. */
	private static Intent tapCover(CoverFlow flow, int position) {
		flow.performItemClick(null, position, position);
		return Host.nextStarted();
	}

	private static List<String> texts(Activity screen) {
		return Host.texts(screen.getWindow().getDecorView());
	}

	/**
	 * External links are expected as a VIEW intent whose data string is exactly the URL.
	 */
	private static void assertViews(String url, Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void booksShowInACoverFlowAndTheirPreviewHasInfoExtrasAndComments() throws Exception {
		// the first extra without its title
		Host.start(d -> Host.replace(new File(d, "items.plist"), "<key>title</key><string>Sizes S-XL</string>", ""));
		Items items = tile("Books");
		assertEquals("Books", items.getTitle());
		Intent preview = tapCover(covers(items, 2), 0);
		// The preview intent carries the item type, which tells the shared preview screen what it
		// is showing.
		assertEquals(ConfigurationManager.ITEM_TYPE_BOOKS, preview.getIntExtra(EXTRA_PREFIX + "itemType", 0));

		ItemsPreview item = Host.open(preview);
		assertTrue(texts(item).containsAll(Arrays.asList("Tour T-shirt", "Cotton, navy", "4 likes", "Like", "Info", "Comments")));
		ItemsInfo info = (ItemsInfo) item.getLocalActivityManager().getCurrentActivity();
		ListView rows = info.getListView();
		// The info rows load after the screen opens, so the test waits for both the count and one
		// row's text.
		Host.waitFor(() -> rows.getAdapter().getCount() == 3 && Host.texts(rows).contains("Printed in the UK"));
		rows.performItemClick(null, 1, 1);
		Intent extra = Host.nextStarted();
		// Row 1 is an extra, and clicking it starts ExtrasProxy with that extra's id.
		assertEquals(ExtrasProxy.class.getName(), extra.getComponent().getClassName());
		assertEquals("751", extra.getStringExtra(EXTRA_PREFIX + "extraId"));

		// Tab 1 of the item preview holds its Comments.
		item.getTabHost().setCurrentTab(1);
		Comments comments = (Comments) item.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> Host.texts(comments.getListView()).contains("Fits true to size."));
	}

	@Test
	public void aLikeCountsOnceAndOneThatFailsIsNotCounted() throws Exception {
		Intent preview = tapCover(covers(tile("Books"), 2), 0);
		ItemsPreview item = Host.open(preview);
		// The first like raises the count from 4 to 5.
		Host.assertToast(R.string.vote_submitted_successfully, () -> item.findViewById(R.id.likes_button).performClick());
		assertEquals("5 likes", ((TextView) item.findViewById(R.id.likes_count)).getText().toString());

		ItemsPreview again = Host.open(preview);
		// A new screen for the same item shows 4 again and refuses the like, so the count stays 4.
		Host.assertToast(R.string.vote_already_submitted, () -> again.findViewById(R.id.likes_button).performClick());
		assertEquals("4 likes", ((TextView) again.findViewById(R.id.likes_count)).getText().toString());

		// the backend cannot be reached: the request gives no answer
		Host.stopBackend();
		ItemsPreview offline = Host.open(preview);
		// With the backend stopped, the unanswered request gives the same refusal toast and leaves
		// the count at 4.
		Host.assertToast(R.string.vote_already_submitted, () -> offline.findViewById(R.id.likes_button).performClick());
		assertEquals("4 likes", ((TextView) offline.findViewById(R.id.likes_count)).getText().toString());
	}

	@Test
	public void speakersAndTheDirectoryAreGroupedAndOpenTheirPreview() throws Exception {
		Speakers speakers = tile("Speakers");
		CoverFlow flow = covers(speakers, 3);
		Gallery groups = (Gallery) speakers.findViewById(R.id.gallery);
		// The group gallery appears only after data loads. Clicking group 1 moves the flow and
		// title to Lena Quay, who is cover 2.
		Host.waitFor(() -> groups.getVisibility() == View.VISIBLE);
		assertEquals(2, groups.getCount());
		groups.performItemClick(null, 1, 1);
		TextView title = (TextView) speakers.findViewById(R.id.title);
		Host.waitFor(() -> "Lena Quay".contentEquals(title.getText()));
		Intent preview = tapCover(flow, 2);
		assertEquals("Lena Quay", preview.getStringExtra(EXTRA_PREFIX + "title"));
		assertEquals(ConfigurationManager.ITEM_TYPE_SPEAKERS, preview.getIntExtra(EXTRA_PREFIX + "itemType", 0));

		Directory directory = tile("Directory");
		assertEquals("Directory", directory.getTitle());
		CoverFlow stands = covers(directory, 2);
		Gallery kinds = (Gallery) directory.findViewById(R.id.gallery);
		// The directory uses the same layout: two kinds in the gallery, and cover 1 carries the
		// stand's name as the author extra.
		Host.waitFor(() -> kinds.getVisibility() == View.VISIBLE && kinds.getCount() == 2);
		preview = tapCover(stands, 1);
		assertEquals("Pier Ballroom", preview.getStringExtra(EXTRA_PREFIX + "title"));
		assertEquals("Stand 9", preview.getStringExtra(EXTRA_PREFIX + "author"));
		assertEquals(ConfigurationManager.ITEM_TYPE_DIRECTORY, preview.getIntExtra(EXTRA_PREFIX + "itemType", 0));
	}

	@Test
	public void anAlbumShowsItsDetailsAndItsBuyLinkOnlyWhenItHasOne() throws Exception {
		CoverFlow albums = covers(tile("Discography"), 3);
		DiscographyPreview salt = Host.open(tapCover(albums, 0));
		assertTrue(texts(salt).containsAll(Arrays.asList("Salt", "Buy", "Info", "Comments")));
		ItemsInfo info = (ItemsInfo) salt.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> info.getListView().getAdapter().getCount() == 1);
		View buy = salt.findViewById(R.id.buy_button);
		// A touch with a move between down and up is not taken as a press and starts nothing. A
		// plain down and up opens the buy link.
		Host.touch(buy, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Host.touch(buy, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertViews("https://example.com/7digital/album-601", Host.nextStarted());

		DiscographyPreview demos = Host.open(tapCover(albums, 2));
		assertEquals("Tide (demos)", ((TextView) demos.findViewById(R.id.album_title)).getText().toString());
		// The album at position 2 has no buy link, so its button is hidden.
		assertEquals(View.GONE, demos.findViewById(R.id.buy_button).getVisibility());
	}

	@Test
	public void extrasOpenALinkTheNextLevelOrAPage() throws Exception {
		ExtrasChildrenList extras = tile("Extras");
		Host.waitFor(() -> Host.texts(extras.getListView()).equals(Arrays.asList("Backstage", "Lyrics book", "Band site")));
		// Band site, at position 2, has a URL and opens it directly.
		extras.getListView().performItemClick(null, 2, 2);
		assertViews("https://example.com/zalralor", Host.nextStarted());

		// a child without a url is a further level or a page
		extras.getListView().performItemClick(null, 0, 0);
		// A child without a URL goes through the proxy screen first. The first started intent is
		// the proxy, and the one it starts is the next list level.
		Host.open(Host.nextStarted());
		ExtrasChildrenList backstage = Host.open(Host.nextStarted());
		Host.waitFor(() -> Host.texts(backstage.getListView()).equals(Arrays.asList("Soundcheck", "Tour diary")));
		// A PDF child shows the download notice before opening its URL.
		Host.assertToast(R.string.pdf_download_notice, () -> backstage.getListView().performItemClick(null, 1, 1));
		assertViews("https://example.com/extras/tour_diary.pdf", Host.nextStarted());

		backstage.getListView().performItemClick(null, 0, 0);
		Host.open(Host.nextStarted());
		ExtrasPreview page = Host.open(Host.nextStarted());
		assertEquals("Soundcheck", page.getTitle());

		// a level whose feed cannot be had says so: the proxy leaves, the list stops its spinner
		Host.stopBackend();
		// With the backend stopped, id 999 has no feed. The proxy and the list each show the
		// no-data toast: the proxy finishes, and the list hides its progress view.
		Intent lost = new Intent(app(), ExtrasProxy.class).putExtra(EXTRA_PREFIX + "extraId", "999");
		ActivityController<ExtrasProxy> proxy = Robolectric.buildActivity(ExtrasProxy.class, lost);
		Host.assertToast(R.string.error_msg_no_app_data, () -> proxy.setup());
		assertTrue(proxy.get().isFinishing());
		ActivityController<ExtrasChildrenList> level = Robolectric.buildActivity(ExtrasChildrenList.class, lost);
		Host.assertToast(R.string.error_msg_no_app_data, () -> level.setup());
		assertEquals(View.GONE, level.get().findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void linksAndTheStoreOpenTheirPages() throws Exception {
		Host.browser(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/twitter/zalralor")));
		Links links = tile("Links");
		Host.waitFor(() -> Host.texts(links.getListView()).equals(Arrays.asList("Zalralor on MySpace", "Zalralor on Twitter")));
		links.getListView().performItemClick(null, 1, 1);
		assertViews("https://example.com/twitter/zalralor", Host.nextStarted());

		Store store = tile("Store");
		assertViews("https://example.com/store/zalralor", Host.nextStarted());
		// The store opens its URL at once and finishes itself.
		assertTrue(store.isFinishing());
	}

	private static void type(MailingList form, int id, String text) {
		EditText field = (EditText) form.findViewById(id);
		// The field is pressed before typing, as a user would. The signup test checks that a
		// further press keeps the typed text.
		Host.touch(field, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		field.setText(text);
	}

	private static void submit(MailingList form, int toast) {
		View button = form.findViewById(R.id.submit_button);
		Host.assertToast(toast, () -> {
			Host.touch(button, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		});
	}

	private static void pickBirthday(MailingList form) {
		Host.touch(form.findViewById(R.id.birthday), MotionEvent.ACTION_DOWN);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(1990, Calendar.MAY, 12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date-set callback run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aMailingListSignupReachesTheBackendThenMore() throws Exception {
		// A one-element array lets the callback hand out the data directory. The second start
		// replaces it, so the log is read from the restarted backend's directory.
		File[] data = new File[1];
		Host.start(dir -> data[0] = dir);
		MailingList form = tile("Mailing List");
		type(form, R.id.name, "Ada Marsh");
		// a press on a field keeps what was typed there
		Host.touch(form.findViewById(R.id.name), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		type(form, R.id.email, "ada@harbour.example");
		type(form, R.id.phone, "07700900123");
		type(form, R.id.radio, "Harbour FM");
		((Spinner) form.findViewById(R.id.genre)).setSelection(7);
		((Spinner) form.findViewById(R.id.gender)).setSelection(1);
		pickBirthday(form);
		form.findViewById(R.id.mozes_agree).performClick();
		Host.stopBackend();
		// Submitting offline shows the no-connection toast. After the restart the same form
		// submits and starts More.
		submit(form, R.string.error_no_internet_connection);
		Host.start(dir -> data[0] = dir);
		submit(form, R.string.feedback_submitted);
		assertEquals(More.class.getName(), Host.nextStarted().getComponent().getClassName());
		String sent = new String(Files.readAllBytes(new File(data[0], "mailing_list.log").toPath()), "UTF-8");
		// The birthday 12 May 1990 is sent as 5-12-1990, month first, with Calendar.MAY (4) sent
		// as 5. The zipcode field is left empty.
		for (String field : Arrays.asList("name=Ada Marsh", "email=ada@harbour.example", "age=5-12-1990", "zipcode=,", "genre=Jazz",
				"gender=Female", "phone=07700900123", "radio=Harbour FM", "phoneagree=1")) {
			assertTrue(sent, sent.contains(field));
		}
		// The first and last name= positions match, so the log holds exactly one submission.
		assertEquals(sent, sent.indexOf("name="), sent.lastIndexOf("name="));
	}

	@Test
	public void theMailingListAsksForANameAValidEmailAndForMozesAPhoneAndABirthday() throws Exception {
		MailingList form = tile("Mailing List");
		submit(form, R.string.error_name_required);
		type(form, R.id.name, "Ada Marsh");
		type(form, R.id.email, "ada@harbour");
		submit(form, R.string.error_invalid_email);
		type(form, R.id.email, "ada@harbour.example");
		form.findViewById(R.id.mozes_agree).performClick();
		submit(form, R.string.error_mozes_phone_number);
		type(form, R.id.phone, "07700900123");
		submit(form, R.string.error_mozes_birthday);
	}

	@Test
	public void theLeaderboardRanksTheFansAndOpensAFansStats() throws Exception {
		TopUsers top = tile("Top Fans");
		// The leaderboard has a single tab.
		assertEquals(Arrays.asList("Top 25 fans"), Host.texts(top.getTabHost().getTabWidget()));
		TopUsersList list = (TopUsersList) top.getLocalActivityManager().getCurrentActivity();
		// Each fan fills three cells: rank, name and points.
		Host.waitFor(() -> Host.texts(list.getListView()).equals(Arrays.asList("1", "seagull", "42", "2", "tidewatcher", "17")));
		list.getListView().performItemClick(null, 1, 1);
		Intent stats = Host.nextStarted();
		// Clicking position 1 starts the second fan's stats with that fan's device id.
		assertEquals("222222222222222", stats.getStringExtra(EXTRA_PREFIX + "device_id"));

		TopUserPreviewTab fan = Host.open(stats);
		assertEquals(Arrays.asList("Tidewatcher"), Host.texts(fan.getTabHost().getTabWidget()));
		TopUserPreview preview = (TopUserPreview) fan.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> preview.findViewById(R.id.stats_wrapper).getVisibility() == View.VISIBLE);
		// The expected texts keep the layout's own spacing and line breaks.
		assertTrue(texts(preview).containsAll(Arrays.asList("tidewatcher", "Active since 2010-07-12", "#2            17 points",
				"9\n\ncomments", "5\n\nlikes", "2\n\n fan wall posts", "1\n\n items shared")));

		// a fan whose stats can't be had
		Host.stopBackend();
		TopUserPreview[] none = new TopUserPreview[1];
		Host.assertToast(R.string.error_msg_no_app_data, () -> {
			// The load fails during setup, so the activity is built inside the toast check, and
			// the array carries it out of the lambda for the progress check.
			none[0] = Robolectric.buildActivity(TopUserPreview.class, new Intent().putExtra(EXTRA_PREFIX + "device_id", "333333333333333")).setup().get();
		});
		assertEquals(View.GONE, none[0].findViewById(R.id.progress).getVisibility());
	}
}
