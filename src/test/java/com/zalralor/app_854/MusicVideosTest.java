/*
 * Exercises the Music tab, the shared music streamer with its notifications, and the video,
 * playlist and Ustream screens through Robolectric against the backend that Host serves.
 * MediaPlayerLayout.mediaStreamer is a single static streamer that the list, the mini player and
 * the previews all drive, so start() destroys any left by an earlier test before Host.start()
 * resets the device id, configuration and cache. Host.start() without a change reuses a running
 * backend unless the last start changed data or the backend was stopped. Tests open screens from
 * the bar or the More grid, wait on their adapters, then check started Intents, notifications and
 * the streamer's state.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.brightcove.mobile.android.BCPlayerView;
import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.VideosDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.views.MediaPlayerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicVideosTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// the streamer is one for the process: each test starts without one
		if (MediaPlayerLayout.mediaStreamer != null) MediaPlayerLayout.mediaStreamer.destroy(true);
		// Keeps the running backend unless the previous test changed its data or stopped it; the
		// ten-minute track length, device id, configuration and cache are set either way.
		Host.start();
	}

	/** The value of key in each row that the adapter holds. */
	private static List<String> column(ListAdapter adapter, String key) {
		List<String> out = new ArrayList<String>();
		// Each item is cast to DataRow, so the adapter must hold only DataRows.
		for (int i = 0; i < adapter.getCount(); i++) out.add(((DataRow) adapter.getItem(i)).getValue(key));
		return out;
	}

	private static MediaStreamer3 streamer() {
		// Null before any player has made it; a call on it then throws, which Host.waitFor counts
		// as not yet.
		return MediaPlayerLayout.mediaStreamer;
	}

	private static String playing() {
		// Null while nothing plays, so callers put the expected title first in equals.
		return streamer().isPlaying() ? streamer().getCurrentPlayingItem().getValue("title") : null;
	}

	private List<Notification> notifications() {
		// Read afresh on each call from the shadow NotificationManager.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theMusicTabListsTheTracksAndATrackShowsItsTabs() throws Exception {
		// fromBar opens Home, waits for its bar, taps the Music tab and opens the screen that
		// starts.
		Music music = Host.fromBar("Music");
		// Three tracks; the spinner must be gone once they are listed.
		Host.waitFor(() -> music.getListAdapter().getCount() == 3);
		assertEquals(View.GONE, music.findViewById(R.id.progress).getVisibility());
		// Nine texts from index 6 of the whole window, in layout order, where each row shows Buy
		// before its title.
		assertEquals(Arrays.asList("All Tracks", "Salt", "Fog", "Buy", "Low Tide", "Buy", "Lighthouse", "Buy", "Harbour Lights"),
				Host.texts(music.getListView().getRootView()).subList(6, 15));
		Host.waitFor(() -> ((android.widget.ImageView) music.findViewById(R.id.header)).getDrawable() != null);
		// A fresh view from the adapter for row 1, Lighthouse.
		View buy = music.getListAdapter().getView(1, null, music.getListView()).findViewById(R.id.music_list_buy_button);
		// A move between down and up makes the touch no tap, so nothing starts.
		Host.touch(buy, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		assertNull(shadowOf(app).getNextStartedActivity());
		// A plain down and up starts a view of the track's buy URL.
		Host.touch(buy, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("https://example.com/7digital/track-102", Host.nextStarted().getDataString());

		music.getListView().performItemClick(null, 1, 1);
		MusicPreview preview = Host.open(Host.nextStarted());
		TabHost tabs = preview.getTabHost();
		// Texts 1 to 5 of the window: the heading, the buy button and three tab labels.
		assertEquals(Arrays.asList("Zalralor - Lighthouse", "Buy", "Comments", "Notes", "Lyrics"),
				Host.texts(preview.findViewById(android.R.id.tabhost).getRootView()).subList(1, 6));
		// The first tab shows comments loaded from the backend, so this waits.
		Host.waitFor(() -> Host.texts(tabs.getCurrentView()).contains("Great band!"));
		// Tab index 2 shows the lyrics.
		tabs.setCurrentTab(2);
		assertEquals(Arrays.asList("La la la, lighthouse."), Host.texts(tabs.getCurrentView()));
		// a track opened from the list starts playing
		Host.waitFor(() -> "Lighthouse".equals(playing()));
	}

	@Test
	public void theAlbumGalleryFiltersTheTracks() throws Exception {
		Music music = Host.fromBar("Music");
		Host.waitFor(() -> music.getListAdapter().getCount() == 3);
		((android.widget.Gallery) music.findViewById(R.id.gallery)).performItemClick(null, 2, 2);
		// Picking gallery position 2 filters the list at once to a single track.
		assertEquals(Arrays.asList("Harbour Lights"), column(music.getListAdapter(), "title"));
		music.getListView().performItemClick(null, 0, 0);
		// The title extra carries the chosen track to its preview.
		assertEquals("Harbour Lights", Host.nextStarted().getStringExtra("com.zalralor.application.title"));
	}

	@Test
	public void aFailedMusicFeedShowsTheNoDataMessage() throws Exception {
		// Deleting music.plist leaves the feed without data, and marks the backend so the next
		// test gets a fresh copy.
		Host.start(data -> new File(data, "music.plist").delete());
		Music music = Host.fromBar("Music");
		View progress = music.findViewById(R.id.progress);
		// The spinner must hide when loading fails, not only when it succeeds.
		Host.waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(Host.texts(music.getListView().getRootView()).contains(music.getString(R.string.error_msg_no_app_data)));
	}

	@Test
	public void playAndPauseFromTheListAndTheMiniPlayer() throws Exception {
		Music music = Host.fromBar("Music");
		ListAdapter tracks = music.getListAdapter();
		// Waiting for STATE_IDLE also waits for the streamer to exist, since a throw from a null
		// one counts as not yet.
		Host.waitFor(() -> tracks.getCount() == 3 && streamer().getPlayerState() == MediaStreamer3.STATE_IDLE);
		// the first track is the streamer's current one, though nothing plays yet
		Host.touch(tracks.getView(0, null, music.getListView()).findViewById(R.id.music_list_play_button), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Host.waitFor(() -> "Low Tide".equals(playing()));
		// Play on the track that plays does not start it again
		Host.touch(tracks.getView(0, null, music.getListView()).findViewById(R.id.music_list_play_button), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		// Checked at once: the second press left the streamer playing.
		assertEquals(MediaStreamer3.STATE_PLAYING, streamer().getPlayerState());
		// A playing track posts a notification whose ticker is the now-playing text followed by
		// the title.
		assertEquals(music.getString(R.string.now_playing) + " Low Tide", notifications().get(0).tickerText.toString());

		MediaPlayerLayout player = (MediaPlayerLayout) music.findViewById(R.id.media_player);
		// Pressed while playing, the mini player's play button pauses: state PAUSED, isPlaying
		// false, and no notification left.
		player.findViewById(R.id.button_play).performClick();
		assertEquals(MediaStreamer3.STATE_PAUSED, streamer().getPlayerState());
		assertFalse(streamer().isPlaying());
		assertTrue(notifications().isEmpty());
		// Pressed again it resumes the same track with no wait needed.
		player.findViewById(R.id.button_play).performClick();
		assertEquals("Low Tide", playing());
		// Next moves to Lighthouse, which must load before it plays.
		player.findViewById(R.id.button_next).performClick();
		Host.waitFor(() -> "Lighthouse".equals(playing()));

		// the song area opens the playing track, with its buy link
		player.findViewById(R.id.feedbacks_container).performClick();
		// The Intent carries the playing track's buy URL, the same one row 1's buy button opened.
		Intent open = Host.nextStarted();
		assertEquals("https://example.com/7digital/track-102", open.getStringExtra("com.zalralor.application.sevenDigitalUrl"));
		MusicPreview preview = Host.open(open);
		// With that extra the preview shows its buy button.
		assertEquals(View.VISIBLE, preview.findViewById(R.id.buy_button).getVisibility());
		// but not again over its own preview
		preview.findViewById(R.id.media_player).findViewById(R.id.feedbacks_container).performClick();
		// Idles the main looper once, so any start the tap caused would be queued.
		Host.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Opening the preview of the playing track did not change what plays.
		assertEquals("Lighthouse", playing());
		// a finished track goes on to the next
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Ten minutes matches the 600000 ms that Host.start gives every track, so Lighthouse ends
		// and Harbour Lights follows.
		Host.waitFor(() -> "Harbour Lights".equals(playing()));
	}

	@Test
	public void startUpMusicPlaysTheAutoplayTrack() throws Exception {
		// Main starts the home screen, which is then opened.
		Robolectric.buildActivity(Main.class).setup();
		Host.open(Host.nextStarted());
		Host.waitFor(() -> "Low Tide".equals(playing()));
		// The start-up track plays as a playlist of one.
		assertEquals(1, streamer().getCurrentPlaylist().size());
		// The notification's PendingIntent leads back to Music.
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Music.class.getName(), tap.getComponent().getClassName());
	}

	private VideosList recentVideos() throws Exception {
		// Opens the list directly with the recent sort rather than through the Videos tabs.
		VideosList list = Host.open(new Intent(app, VideosList.class).putExtra("com.zalralor.application.sorting", VideosDataModel.SORT_RECENT));
		Host.waitFor(() -> list.getListAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void theVideosTileShowsRecentAndPopularVideosAndAPreview() throws Exception {
		// Position 4 on the More grid opens the Videos screen.
		Videos videos = Host.tile(4);
		TabHost tabs = videos.getTabHost();
		assertEquals(Arrays.asList("Recent", "Popular"), Host.texts(tabs.getTabWidget()));
		// Each tab's list is the embedded activity current at that moment, so it is fetched again
		// after switching.
		VideosList recent = (VideosList) videos.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> recent.getListAdapter().getCount() == 3);
		assertEquals(Arrays.asList("Low Tide (live)", "Making of \"Fog\"", "Harbour Lights (acoustic)"), column(recent.getListAdapter(), "title"));
		tabs.setCurrentTab(1);
		VideosList popular = (VideosList) videos.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> popular.getListAdapter().getCount() == 3);
		// The popular tab orders the same three videos differently.
		assertEquals(Arrays.asList("Harbour Lights (acoustic)", "Low Tide (live)", "Making of \"Fog\""), column(popular.getListAdapter(), "title"));

		// Row 1 of the popular list is Low Tide (live).
		popular.getListView().performItemClick(null, 1, 1);
		VideosPreview preview = Host.open(Host.nextStarted());
		Host.waitFor(() -> Host.texts(preview.getTabHost().getCurrentView()).contains("Saw them last summer, brilliant."));
		// Texts 1 to 3 of the preview window: the buy button, the title and the Comments label.
		assertEquals(Arrays.asList("Buy", "Low Tide (live)", "Comments"), Host.texts(preview.getTabHost().getRootView()).subList(1, 4));
	}

	@Test
	public void aCommentPostedOnAVideoShowsInItsComments() throws Exception {
		// Stored before any screen opens, so the app takes the user as signed in to Twitter.
		new PreferenceManager(app).setBooleanPreference("isLoggedInTwitter", true);
		VideosList list = recentVideos();
		// The reply bubble on row 1 opens the preview with a post dialog on top.
		Host.touch(list.getListAdapter().getView(1, null, list.getListView()).findViewById(R.id.comment_reply_bubble), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		VideosPreview preview = Host.open(Host.nextStarted());
		// The latest dialog is cast to AlertDialog, so it must be the post dialog.
		AlertDialog post = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) post.findViewById(R.id.post_comment_text)).setText("Lovely film");
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The posted text must appear in the preview's current tab.
		Host.waitFor(() -> Host.texts(preview.getTabHost().getCurrentView()).contains("Lovely film"));
	}

	@Test
	public void aVideoWithABrightcoveIdPlaysInBcPlayerAndOneWithoutInTheDevicesPlayer() throws Exception {
		VideosList list = recentVideos();
		View low = list.getListAdapter().getView(0, null, list.getListView());
		// Row 0, Low Tide (live), has a buy link; row 2 has a Brightcove id and no buy button.
		View brightcove = list.getListAdapter().getView(2, null, list.getListView());
		assertEquals(View.VISIBLE, low.findViewById(R.id.video_buy_button).getVisibility());
		assertEquals(View.GONE, brightcove.findViewById(R.id.video_buy_button).getVisibility());
		Host.touch(low.findViewById(R.id.video_buy_button), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals("https://example.com/buy/video-401", Host.nextStarted().getDataString());
		// no app plays it yet
		low.findViewById(R.id.comment_avatar).performClick();
		// With no activity able to view the video URL, the tap only shows the error toast.
		assertEquals(list.getString(R.string.error_cannot_play_video), ShadowToast.getTextOfLatestToast());

		ComponentName player = new ComponentName("com.example.player", "Player");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
		// Registers an activity for https views in the default category, which the video Intent
		// then resolves to.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, filter);
		low.findViewById(R.id.comment_avatar).performClick();
		Intent view = Host.nextStarted();
		// The Intent pairs a video MIME type with the file's URL.
		assertEquals("video/*", view.getType());
		assertEquals("https://example.com/videos/video-401.mp4", view.getDataString());
		String feed = ConfigurationManager.getConfig(app).getVideosUrl(Host.DEVICE_ID, "0");
		// The feed URL is built for this device id with 0; a new VideosDataModel on each check
		// reads it again until video-401's play count is 231.
		Host.waitFor(() -> "231".equals(new VideosDataModel(feed, app).getVideo("video-401").getValue("plays")));

		brightcove.findViewById(R.id.comment_avatar).performClick();
		// A Brightcove id sends the video to BcPlayer, which loads it by that id.
		BcPlayer bc = Host.open(Host.nextStarted());
		BCPlayerView bcView = (BCPlayerView) bc.findViewById(R.id.player);
		assertEquals(7001, bcView.getLoadedVideo().getId());
	}

	/** A saved configuration whose bar names Playlist and Ustream. */
	private void nameThePlaylistAndUstream() throws Exception {
		// No extra keys, so no tier; the bar gets four tabs, each controller followed by its name.
		Host.saveTabs("", "BandViewController", "Home", "MusicViewController", "Music", "PlaylistsViewController", "Playlist",
				"UstreamViewController", "Ustream");
	}

	@Test
	public void aPlaylistShowsItsVideos() throws Exception {
		nameThePlaylistAndUstream();
		Playlist playlist = Host.fromBar("Playlist");
		Host.waitFor(() -> playlist.getListAdapter().getCount() == 2);
		// Finds Live by its title rather than by position, so the playlists' order does not
		// matter.
		int live = column(playlist.getListAdapter(), "playlist_title").indexOf("Live");
		assertTrue(Host.texts(playlist.getListView()).containsAll(Arrays.asList("Live", "Interviews")));
		playlist.getListView().performItemClick(null, live, live);
		VideosList videos = Host.open(Host.nextStarted());
		// The Live playlist holds one video.
		Host.waitFor(() -> videos.getListAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Lighthouse (live)"), column(videos.getListAdapter(), "title"));
	}

	@Test
	public void ustreamShowsTheLiveAndRecordedShows() throws Exception {
		nameThePlaylistAndUstream();
		Ustream ustream = Host.fromBar("Ustream");
		// The list is the embedded activity that the Ustream screen hosts.
		UstreamList list = (UstreamList) ustream.getLocalActivityManager().getCurrentActivity();
		ExpandableListView shows = list.getExpandableListView();
		// getCount counts the flat list: two groups with one shown child each.
		Host.waitFor(() -> shows.getCount() == 4);
		// Each group label is followed by a + text and then its show.
		assertEquals(Arrays.asList("Live", "+", "Live from the studio", "Archive", "+", "Brighton show"), Host.texts(shows));
		// Flat position 3 is the Archive group's child, opened as a recorded-show URL; position 1
		// is the Live group's child.
		shows.performItemClick(null, 3, 0);
		assertEquals("ustream://tv.ustream.player/recorded/5550002", Host.nextStarted().getDataString());
		shows.performItemClick(null, 1, 0);
		assertEquals("ustream://tv.ustream.player/live/5550001", Host.nextStarted().getDataString());
	}
}
