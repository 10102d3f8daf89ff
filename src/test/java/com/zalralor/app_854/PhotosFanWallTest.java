/*
 * Robolectric tests for the photo grid and gallery (sharing and saving), a show's photos, and the
 * fan wall's Recent, Near Me, Map and Photos tabs, ending with posting to the wall after a Twitter
 * sign-in. Before each test the backend is started, its data directory is kept in a field, and
 * every enabled location provider is given the same last known location. Some tests call
 * Host.start again with an edit to a data file before opening screens. Helpers open nested tab
 * activities and wait for their data, and changes counts adapter notifications to tell a reload
 * from an append.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.UserActionsTabs;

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
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhotosFanWallTest {

	/**
	 * Set in start and never reassigned, so it always points to the directory from the first
	 * Host.start of each test; tests read locations.log and uploads from it.
	 */
	private File data;

	/** The stand-in's data, and the phone near Portsmouth. */
	@Before
	public void start() throws Exception {
		// The change callback only records the data directory and leaves the files unedited.
		Host.start(d -> data = d);
		LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// Only enabled providers are set, so whichever of them the app asks returns the same
		// point.
		for (String provider : lm.getProviders(true)) {
			Location here = new Location(provider);
			here.setLatitude(50.80);
			here.setLongitude(-1.09);
			shadowOf(lm).setLastKnownLocation(provider, here);
		}
	}

	/** The list of the wall's tab (0 Recent, 1 Near Me), shown. */
	private static FanWallList wallList(FanWall wall, int tab) {
		// Tab 0 of the wall hosts its own tab activity; that inner host holds the Recent and Near
		// Me lists.
		wall.getTabHost().setCurrentTab(0);
		FanWallTabs tabs = (FanWallTabs) wall.getLocalActivityManager().getCurrentActivity();
		tabs.getTabHost().setCurrentTab(tab);
		return (FanWallList) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** Counts the changes that the list's adapter announces from now on. */
	private static int[] changes(FanWallList list) {
		// A one-element array lets the anonymous observer increment a count the test can read.
		int[] changes = { 0 };
		list.getListAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		return changes;
	}

	/** The gallery opened from the photo grid at position, once its bar is there. */
	private static PhotosGallery gallery(int position) throws Exception {
		Photos photos = Host.open(Host.moreTile(3));
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		// The grid has no adapter until the photos load, so null is checked before the count.
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, position, position);
		Intent opened = Host.nextStarted();
		// The default of -1 makes a missing extra fail the assertion instead of matching position
		// 0.
		assertEquals(position, opened.getIntExtra("com.zalralor.application.selectedIndex", -1));
		PhotosGallery gallery = Host.open(opened);
		LinearLayout bar = (LinearLayout) gallery.findViewById(R.id.comments_bottom_tabs_container);
		// Waiting for the bar's single child makes sure the share button exists before callers
		// look it up.
		Host.waitFor(() -> bar.getChildCount() == 1);
		return gallery;
	}

	@Test
	public void thePhotoGridOpensTheGalleryWhoseBarSharesThePhotoShownByEmail() throws Exception {
		PhotosGallery gallery = gallery(1);
		Gallery swipe = (Gallery) gallery.findViewById(R.id.gallery);
		assertEquals(1, swipe.getSelectedItemPosition());
		swipe.setSelection(0);
		Host.waitFor(() -> true);
		// The share button's view id is the hash code of its button constant.
		gallery.findViewById(UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		Host.choose(SharingHelper.SHARING_OPTION_SHARE); // Share
		Host.choose(SharingHelper.SHARING_OPTION_MESSAGE); // Email
		Intent chooser = Host.nextStarted();
		// The chooser title is the band name followed by the caption of the photo at position 0,
		// the one selected on the line above.
		assertEquals("Zalralor On stage in Brighton", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals("Photo from the Zalralor Android App", send.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri attached = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", attached.getScheme());
		// The colour of one pixel tells the two test images apart, which proves the attached file
		// is the photo now shown and not the one first opened.
		assertEquals(0xff0c1ff2, BitmapFactory.decodeFile(attached.getPath()).getPixel(16, 16)); // photo1.png
	}

	@Test
	public void aShowsPhotosOpenInTheGalleryTitledWithTheirCaptions() throws Exception {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), Photos.class); // as TourPhotosListAdapter opens it
		// These extras are what make Photos list a single show's photos instead of the whole grid.
		show.putExtra("com.zalralor.application.initiator", "Show Photos");
		show.putExtra("com.zalralor.application.showId", "502");
		Photos photos = Host.open(show);
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		PhotosGallery gallery = Host.open(Host.nextStarted());
		// The gallery's title becomes the caption of the tapped photo once it loads.
		Host.waitFor(() -> "Encore".contentEquals(gallery.getTitle()));
	}

	@Test
	public void savingAPhotoPutsItInTheBandFolderOnTheSdCard() throws Exception {
		Host.media(new File(data, "images/photo2.png"));
		PhotosGallery gallery = gallery(1);
		gallery.findViewById(UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		Host.choose(SharingHelper.SHARING_OPTION_SAVE);
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Image saved on your SD card in the Zalralor folder", ShadowToast.getTextOfLatestToast());
		// Exactly one file in the band's folder means the save wrote a single copy.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Zalralor").listFiles();
		assertEquals(1, saved.length);
		assertEquals(0xff6ca54a, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(16, 16)); // photo2.png
	}

	@Test
	public void theWallListsEachPostOnceAfterAReturnFromItsRepliesAndReportsTheLocation() throws Exception {
		// The controller is kept so the wall can be paused and resumed later.
		ActivityController<FanWall> c = Robolectric.buildActivity(FanWall.class, Host.moreTile(5)).setup();
		FanWallList recent = wallList(c.get(), 0);
		Host.waitFor(() -> recent.getListAdapter().getCount() == 2);
		assertTrue(Host.texts(recent.getListView()).containsAll(Arrays.asList("seagull", "Front row at the Pier Ballroom!")));
		recent.getListView().performItemClick(null, 1, 1);
		// Row 1 is the post with id 9202, and its replies are opened by that id.
		assertEquals("9202", Host.nextStarted().getStringExtra("com.zalralor.application.thisId"));
		// The observer is registered after the first load, so only the changes caused by the
		// resume are counted.
		int[] changes = changes(recent);
		c.pause().resume();
		Host.waitFor(() -> changes[0] == 2);
		// Two notifications still leave two rows, so the reload replaced the list instead of
		// appending to it.
		assertEquals(2, recent.getListAdapter().getCount());
		// The reported location is the one set in start, logged as 50.8 rather than 50.80.
		Host.waitFor(() -> new String(Files.readAllBytes(new File(data, "locations.log").toPath())).contains(
				"device_id=" + Host.DEVICE_ID + ", latitude=50.8, longitude=-1.09"));
	}

	@Test
	public void theWallAsksForItsNextPageAtTheEndOfTheListAndForTheFirstAgainOnAReturn() throws Exception {
		// Thirty more copies of post 9202 are added and the total is set to 32, so the wall has a
		// first page of 30 and a second of 2.
		Host.start(d -> Host.repeat(new File(d, "comments/854/fanwall/854/0.plist"), "<dict><key>id</key><string>9202", 30, "32"));
		ActivityController<FanWall> c = Robolectric.buildActivity(FanWall.class, Host.moreTile(5)).setup();
		FanWallList recent = wallList(c.get(), 0);
		Host.waitFor(() -> recent.getListAdapter().getCount() >= 30);
		// Reports first row 0 with 30 visible out of 30, which is the end of the first page.
		recent.onScroll(recent.getListView(), 0, 30, 30);
		Host.waitFor(() -> recent.getListAdapter().getCount() == 32);
		assertEquals("seagull", ((DataRow) recent.getListAdapter().getItem(0)).getValue("nickname"));
		int[] changes = changes(recent);
		c.pause().resume();
		// the first page again (and the second after it), not the second alone
		Host.waitFor(() -> changes[0] >= 2 && recent.getListAdapter().getCount() == 32);
		assertEquals("seagull", ((DataRow) recent.getListAdapter().getItem(0)).getValue("nickname"));
	}

	@Test
	public void theNearMeTabListsThePostsNearestTheDeviceFirst() throws Exception {
		FanWall wall = Host.open(Host.moreTile(5));
		// The Near Me list is opened only after the location has been reported, so it can be
		// ordered by distance.
		Host.waitFor(() -> new File(data, "locations.log").exists());
		FanWallList near = wallList(wall, 1);
		Host.waitFor(() -> near.getListAdapter().getCount() == 2);
		// tidewatcher's post is nearer the location set in start, so it comes first.
		assertEquals("tidewatcher", ((DataRow) near.getListAdapter().getItem(0)).getValue("nickname"));
	}

	private static String where(GeoPoint p) {
		// GeoPoints are compared through their integer microdegree fields, as a string so a failed
		// assertion shows both values.
		return p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

	/** The map of the wall's Map tab, once it has its markers. */
	private static MapView map() throws Exception {
		FanWall wall = Host.open(Host.moreTile(5));
		wall.getTabHost().setCurrentTab(1);
		FanWallMaps maps = (FanWallMaps) wall.getLocalActivityManager().getCurrentActivity();
		// The map tab hosts an inner activity, and the map view lives there.
		MapView map = (MapView) maps.getLocalActivityManager().getCurrentActivity().findViewById(R.id.mapview);
		// An overlay is added once the posts with locations are loaded.
		Host.waitFor(() -> map.getOverlays().size() > 0);
		return map;
	}

	@Test
	public void theMapShowsAMarkerPerPostAndTheBalloonOfATappedOneOpensItsReplies() throws Exception {
		// Removing the profile image entry leaves one post without an avatar URL.
		Host.start(d -> Host.replace(new File(d, "comments/854/fanwall/854/0.plist"),
				"<key>profile_image</key><string>http://localhost:8854/images/avatar2.png</string>", ""));
		MapView map = map();
		// All markers sit in one itemized overlay.
		assertEquals(1, map.getOverlays().size());
		FanWallMapItemizedOverlay markers = (FanWallMapItemizedOverlay) map.getOverlays().get(0);
		assertEquals(2, markers.size());
		// The map is centred on the first marker.
		assertEquals(where(markers.getItem(0).getPoint()), where(map.getMapCenter()));
		// The first marker is tapped before the second, so the balloon that is checked is the one
		// left by switching to another marker.
		markers.onTap(markers.getItem(0).getPoint(), map);
		assertTrue(markers.onTap(markers.getItem(1).getPoint(), map));
		// The balloon is added as the map's first child view.
		View balloon = map.getChildAt(0);
		assertTrue(Host.texts(balloon).containsAll(Arrays.asList("tidewatcher", "Hello from Portsmouth")));
		// tidewatcher has no profile image: the avatar opens no profile, not seagull's
		balloon.findViewById(R.id.avatar).performClick();
		// No activity is started, because the post has no profile image to open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Host.tap(balloon, "Hello from Portsmouth");
		Intent replies = Host.nextStarted();
		assertEquals(CommentsReplies.class.getName(), replies.getComponent().getClassName());
		// The balloon's text opens the replies of the tapped post.
		assertEquals("9202", replies.getStringExtra("com.zalralor.application.thisId"));
	}

	@Test
	public void aNewestPostWithoutALocationIsLeftOffTheMap() throws Exception {
		Host.start(d -> Host.replace(new File(d, "comments/854/fanwall/854/0.plist"),
				"<key>lat</key><string>50.8225</string><key>lon</key><string>-0.1372</string>", ""));
		MapView map = map();
		FanWallMapItemizedOverlay markers = (FanWallMapItemizedOverlay) map.getOverlays().get(0);
		// Removing one post's coordinates leaves only tidewatcher's post on the map, and the map
		// is centred on it.
		assertEquals(1, markers.size());
		assertEquals("tidewatcher", markers.getItem(0).getTitle());
		assertEquals(where(markers.getItem(0).getPoint()), where(map.getMapCenter()));
	}

	@Test
	public void theWallPhotosOpenTheirRepliesAndOnALongPressTheFullImage() throws Exception {
		FanWall wall = Host.open(Host.moreTile(5));
		// Tab 2 of the wall is the photo grid, which sits inside its own inner activity.
		wall.getTabHost().setCurrentTab(2);
		FanWallPhotos photos = (FanWallPhotos) wall.getLocalActivityManager().getCurrentActivity();
		GridView grid = (GridView) photos.getLocalActivityManager().getCurrentActivity().findViewById(R.id.photos_grid);
		Host.waitFor(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// A tap opens the replies of the post that owns the photo.
		assertEquals("9201", Host.nextStarted().getStringExtra("com.zalralor.application.thisId"));
		// The long-click listener is called directly to stand for a long press.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		ImagePreview preview = Host.open(Host.nextStarted());
		// The full image is passed to the preview as its thumbnail extra, and the post's body
		// becomes the title.
		assertTrue(preview.getIntent().getStringExtra("com.zalralor.application.thumbnail").endsWith("/images/wallphoto1.png"));
		assertEquals("Front row at the Pier Ballroom!", ((TextView) preview.findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void aMissingThumbnailKeepsItsPlaceInThePhotoGrid() throws Exception {
		// The first photo's thumbnail name is changed to a file the backend does not have.
		Host.start(d -> Host.replace(new File(d, "photos.plist"), "photo1.png</string><key>fullsize", "none.png</string><key>fullsize"));
		Photos photos = Host.open(Host.moreTile(3));
		GridView grid = (GridView) photos.findViewById(R.id.photos_grid);
		Host.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		// The photo with no thumbnail still takes up its cell, so the item tapped at position 1
		// opens index 1.
		assertEquals(1, Host.nextStarted().getIntExtra("com.zalralor.application.selectedIndex", -1));
	}

	@Test
	public void aPostSignedOutAsksForTheTwitterSignInFirstThenReachesTheWallWithItsPhoto() throws Exception {
		File picture = new File(data, "images/photo2.png");
		Host.media(picture);
		FanWall wall = Host.open(Host.moreTile(5));
		// Adding a post while signed out shows a dialog whose Twitter button starts the sign-in.
		Host.tapAdd(wall);
		Host.shownDialog().findViewById(R.id.twitter_button).performClick();
		Host.signIn("zalralor_fan", "letmein");
		// The post dialog replaces the sign-in dialog once sign-in succeeds, and its text field
		// marks that.
		Host.waitFor(() -> Host.shownDialog().findViewById(R.id.post_comment_text) != null);
		AlertDialog post = Host.shownDialog();
		post.findViewById(R.id.photo).performClick();
		Intent pick = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// first from a provider that the phone does not have, which gives no picture
		shadowOf((Activity) wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/7")));
		// The second result is a media URI for the picture registered with Host.media, so this one
		// supplies the photo.
		shadowOf((Activity) wall).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		((EditText) post.findViewById(R.id.post_comment_text)).setText("Soundcheck from the balcony");
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// wallList is called again on each check, because the list activity may be created after
		// the post is sent.
		Host.waitFor(() -> wallList(wall, 0).getListAdapter().getCount() == 3);
		DataRow newest = (DataRow) wallList(wall, 0).getListAdapter().getItem(0);
		assertEquals("Soundcheck from the balcony", newest.getValue("body"));
		assertEquals("zalralor_fan", newest.getValue("nickname"));
		File[] uploaded = new File(data, "uploads").listFiles();
		// The uploaded file's bytes must match the picked picture exactly.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(uploaded[0].toPath()));
		assertTrue(newest.getValue("thumbnail").endsWith("/uploads/" + uploaded[0].getName()));
		// Exactly one child in each container shows that the navigation and bottom bar were built
		// once, even after the sign-in and post dialogs.
		assertEquals(1, ((LinearLayout) wall.findViewById(R.id.navigation_container)).getChildCount());
		assertEquals(1, ((LinearLayout) wall.findViewById(R.id.comments_bottom_tabs_container)).getChildCount());
	}
}
