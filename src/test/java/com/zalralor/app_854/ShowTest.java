/*
 * Robolectric tests of a show's screen, TourPreview, reached from Tour's upcoming or past list or
 * from a configured sessions section. They cover its header, map and ticket buttons, its Info,
 * Going, Comments and Photos tabs, the photo upload flow, the share choices, and how missing
 * coordinates or a missing ticket link hide buttons. show opens Tour, switches to the requested
 * tab, taps its single row and opens the started intent. tab then switches the show's own TabHost
 * and returns that tab's activity. Tests needing other data rewrite backend files in a Host.start
 * callback before opening anything.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalralor.helpers.SharingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		Host.start();
	}

	/** The show of Tour's upcoming (tab 0) or past (tab 1) list, opened by a tap on its row. */
	private TourPreview show(int tab) throws Exception {
		Intent i = new Intent(app, Tour.class).putExtra("com.zalralor.application.activityIndex", 3);
		Tour tour = Host.open(i);
		// Tour builds its two tabs only once its feed has arrived, so switching tabs before that
		// would fail.
		Host.waitFor(() -> tour.getTabHost().getTabWidget().getTabCount() == 2);
		tour.getTabHost().setCurrentTab(tab);
		TourList list = (TourList) tour.getLocalActivityManager().getCurrentActivity();
		// Each list holds exactly one show in the test data, so row 0 is the show.
		Host.waitFor(() -> list.getListAdapter().getCount() == 1);
		list.getListView().performItemClick(null, 0, 0);
		return Host.open(Host.nextStarted());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(TourPreview show, int tab) {
		show.getTabHost().setCurrentTab(tab);
		return (T) show.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void aShowTappedInTourShowsItsDetailsMapAndTickets() throws Exception {
		Intent tickets = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/tickets/501"));
		// The buy button is later expected to start an intent that filterEquals this one.
		Host.browser(tickets);

		TourPreview show = show(0);
		// subList(1, 8) skips the first text of the window and keeps the seven strings of the
		// header, the buy button and the four tab labels.
		assertEquals(Arrays.asList("Portsmouth, Hampshire", "The Boathouse - Saturday, October 30, 2027", "Buy Tickets",
				"Info", "Going", "Comments", "Photos"), Host.texts(show.getWindow().getDecorView()).subList(1, 8));
		TourInfo info = tab(show, 0);
		View map = info.findViewById(R.id.show_map_button);
		// a finger dragged across the button opens nothing, a tap opens the map
		Host.touch(map, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertNull(shadowOf(app).getNextStartedActivity());
		Host.touch(map, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// The map intent is a geo URI built from the show's coordinates, with zoom 18.
		assertEquals("geo:50.7989,-1.0912?z=18", Host.nextStarted().getDataString());
		// The buy button reacts to ACTION_UP alone, with no preceding ACTION_DOWN.
		Host.touch(show.findViewById(R.id.buy_button), MotionEvent.ACTION_UP);
		// filterEquals compares action, data, type, component and categories, but not extras.
		assertTrue(tickets.filterEquals(Host.nextStarted()));
		Comments comments = tab(show, 2);
		assertEquals("501", comments.getIntent().getStringExtra("com.zalralor.application.guid"));
		// the show has no comments yet: its empty list ends the fetch, whose toast stays in this test
		Host.waitFor(() -> comments.findViewById(R.id.progress).getVisibility() == View.GONE);
	}

	@Test
	public void goingAddsTheDevicesUserOnce() throws Exception {
		TourGoing going = tab(show(0), 1);
		View screen = going.getWindow().getDecorView();
		// Before the tap the show has two attendees, seagull and tidewatcher.
		Host.waitFor(() -> Host.texts(screen).containsAll(Arrays.asList("2 people going", "seagull", "tidewatcher")));
		Host.tap(screen, "I'm Going");
		Host.waitFor(() -> going.getListAdapter().getCount() == 3 && Host.texts(screen).contains("3 people going"));
		assertEquals(app.getString(R.string.request_submitted_successfully), ShadowToast.getTextOfLatestToast());
		Host.tap(screen, "I'm Going");
		Host.waitFor(() -> app.getString(R.string.request_already_submitted).equals(ShadowToast.getTextOfLatestToast()));
		// A second tap is refused with a toast, and the count stays at 3.
		assertTrue(Host.texts(screen).contains("3 people going"));
	}

	@Test
	public void aPhotoPickedAndUploadedReachesTheStandInAndTheShowsPhotos() throws Exception {
		Host.media(new File("stubs/backend/data/images/showphoto1.png"));
		Uri picked = Uri.parse("content://media/external/images/media/7");

		// Tab 3 of the past show is its Photos tab.
		TourPhotos photos = tab(show(1), 3);
		Host.waitFor(() -> Host.texts(photos.getListView()).contains("2 photos added"));
		Host.touch(photos.findViewById(R.id.add_photo_button), MotionEvent.ACTION_UP);
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_photo_button).performClick();
		IntentForResult gallery = shadowOf(photos).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Returning the picked URI as the gallery's result makes the photos tab start the upload
		// screen for a result.
		shadowOf(photos).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

		IntentForResult upload = shadowOf(photos).getNextStartedActivityForResult();
		// the platform delivers no result to a negative request code
		assertTrue(upload.requestCode >= 0);
		TourPhotoPreviewUpload preview = Host.open(upload.intent);
		((EditText) preview.findViewById(R.id.caption)).setText("Soundcheck");
		// an upload that cannot reach the stand-in says so, and the screen stays for another try
		Host.stopBackend();
		// With the backend stopped, the upload toasts that there is no connection instead of
		// finishing the screen.
		Host.assertToast(R.string.error_no_internet_connection, () -> Host.touch(preview.findViewById(R.id.upload_button), MotionEvent.ACTION_UP));
		assertFalse(preview.isFinishing());
		// The backend is restarted, and the same preview screen is used for the second attempt.
		Host.start();
		Host.touch(preview.findViewById(R.id.upload_button), MotionEvent.ACTION_UP);
		Host.waitFor(() -> preview.isFinishing());
		assertEquals(app.getString(R.string.image_uploaded_successfully), ShadowToast.getTextOfLatestToast());
		// The preview's result code and intent are handed back to the photos tab by hand, as its
		// caller would receive them.
		shadowOf(photos).receiveResult(upload.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		Host.waitFor(() -> Host.texts(photos.getListView()).contains("3 photos added"));

		photos.getListView().performItemClick(null, 0, 0);
		Intent showPhotos = Host.nextStarted();
		assertEquals("Show Photos", showPhotos.getStringExtra("com.zalralor.application.initiator"));
		Photos grid = Host.open(showPhotos);
		// The grid should now hold three photos, the two already there plus the upload.
		Host.waitFor(() -> ((GridView) grid.findViewById(R.id.photos_grid)).getAdapter().getCount() == 3);
	}

	@Test
	public void sessionsNamedByTheConfigurationListTheShowsByDay() throws Exception {
		// The tier is empty, and SessionsViewController is shown under the name Schedule.
		Host.saveTabs("", "BandViewController", "Home", "NewsViewController", "News", "MusicViewController", "Music",
				"SessionsViewController", "Schedule");
		Sessions sessions = Host.fromBar("Schedule");
		assertEquals(Arrays.asList("Schedule"), Host.texts(sessions.getTabHost().getTabWidget()));
		SessionsList list = (SessionsList) sessions.getLocalActivityManager().getCurrentActivity();
		assertEquals("0", list.getIntent().getStringExtra("com.zalralor.application.categoryId"));
		// Rows alternate between a group row holding the date and a child row holding the time and
		// city. Flat positions are therefore 0 group 2027, 1 its child, 2 group 2010 and 3 its
		// child.
		Host.waitFor(() -> Host.texts(list.getExpandableListView()).equals(Arrays.asList("Saturday, October 30, 2027",
				"8:00 PM", "Portsmouth", "Saturday, August 21, 2010", "8:00 PM", "Brighton")));

		// Flat position 1 is the child of the 2027 group, the upcoming show, so its tabs include
		// Going.
		list.getExpandableListView().performItemClick(null, 1, 0);
		TourPreview upcoming = Host.open(Host.nextStarted());
		assertEquals(Arrays.asList("Info", "Going", "Comments", "Photos"), Host.texts(upcoming.getTabHost().getTabWidget()));
		// Flat position 3 is the child of the 2010 group, the Brighton show.
		list.getExpandableListView().performItemClick(null, 3, 0);
		TourPreview show = Host.open(Host.nextStarted());
		// This show has no header image, so the image view is hidden.
		assertEquals(View.GONE, show.findViewById(R.id.header_container).findViewById(R.id.image).getVisibility());
		assertEquals(Arrays.asList("Brighton", "Pier Ballroom - Saturday, August 21, 2010"),
				Host.texts(show.findViewById(R.id.header_container)).subList(0, 2));
	}

	@Test
	public void aShowWithoutCoordinatesOrTicketLinkHasNoMapOrBuyButton() throws Exception {
		Host.start(data -> {
			File tours = new File(data, "tours.plist");
			// The regex blanks either the latitude value or the ticket URL, leaving the show with
			// no coordinates and no ticket link.
			Files.write(tours.toPath(), new String(Files.readAllBytes(tours.toPath()), "UTF-8")
					.replaceAll("<string>50\\.7989</string>|<string>https://example.com/tickets/501</string>", "<string></string>")
					.getBytes("UTF-8"));
		});
		TourPreview show = show(0);
		assertEquals(View.GONE, show.findViewById(R.id.buy_button).getVisibility());
		TourInfo info = tab(show, 0);
		// Without coordinates, the whole button container on the Info tab is hidden, map button
		// included.
		assertEquals(View.GONE, info.findViewById(R.id.button_container).getVisibility());
	}

	@Test
	public void onlyAnUpcomingShowOffersTheCalendarAndTheGoingButton() throws Exception {
		TourPreview upcoming = show(0);
		upcoming.findViewById("button_share".hashCode()).performClick();
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		// The upcoming show offers three share choices, one of them the calendar. The past show
		// below offers two.
		assertEquals(3, choices.getListView().getAdapter().getCount());
		shadowOf(choices).clickOnItem(SharingHelper.SHARING_OPTION_CALENDAR);
		Intent event = Host.nextStarted();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("The Boathouse", event.getStringExtra("title"));
		assertEquals("1 Quay Street, Portsmouth", event.getStringExtra("eventLocation"));
		// 7200000 ms is two hours between the event's begin and end times.
		assertEquals(7200000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));

		TourPreview past = show(1);
		past.findViewById("button_share".hashCode()).performClick();
		assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
		TourGoing went = tab(past, 1);
		View screen = went.getWindow().getDecorView();
		Host.waitFor(() -> Host.texts(screen).containsAll(Arrays.asList("2 people went", "seagull")));
		assertFalse(Host.texts(screen).contains("I'm Going"));
		assertTrue(Host.texts(past.getTabHost().getTabWidget()).contains("Went"));
	}
}
