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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import java.io.FileOutputStream;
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
		Host.start();
	}

	/** Opens Home and the screen that the bar's tab of that name starts. */
	private static <T extends android.app.Activity> T fromBar(String tab) throws Exception {
		Home home = Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
		LinearLayout bar = (LinearLayout) home.findViewById(R.id.navigation_container);
		Host.waitFor(() -> bar.getChildCount() > 0);
		Host.tap(bar, tab);
		return Host.open(Host.nextStarted());
	}

	/** The value of key in each row that the adapter holds. */
	private static List<String> column(ListAdapter adapter, String key) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) out.add(((DataRow) adapter.getItem(i)).getValue(key));
		return out;
	}

	/** A finger put down on the view and lifted. */
	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static MediaStreamer3 streamer() {
		return MediaPlayerLayout.mediaStreamer;
	}

	private static String playing() {
		return streamer().isPlaying() ? streamer().getCurrentPlayingItem().getValue("title") : null;
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void theMusicTabListsTheTracksAndATrackShowsItsTabs() throws Exception {
		Music music = fromBar("Music");
		Host.waitFor(() -> music.getListAdapter().getCount() == 3);
		assertEquals(Arrays.asList("All Tracks", "Salt", "Fog", "Buy", "Low Tide", "Buy", "Lighthouse", "Buy", "Harbour Lights"),
				Host.texts(music.getListView().getRootView()).subList(6, 15));
		Host.waitFor(() -> ((android.widget.ImageView) music.findViewById(R.id.header)).getDrawable() != null);

		music.getListView().performItemClick(null, 1, 1);
		MusicPreview preview = Host.open(Host.nextStarted());
		TabHost tabs = preview.getTabHost();
		assertEquals(Arrays.asList("Zalralor - Lighthouse", "Buy", "Comments", "Notes", "Lyrics"),
				Host.texts(preview.findViewById(android.R.id.tabhost).getRootView()).subList(1, 6));
		Host.waitFor(() -> Host.texts(tabs.getCurrentView()).contains("Great band!"));
		tabs.setCurrentTab(2);
		assertEquals(Arrays.asList("La la la, lighthouse."), Host.texts(tabs.getCurrentView()));
		// a track opened from the list starts playing
		Host.waitFor(() -> "Lighthouse".equals(playing()));
	}

	@Test
	public void theAlbumGalleryFiltersTheTracks() throws Exception {
		Music music = fromBar("Music");
		Host.waitFor(() -> music.getListAdapter().getCount() == 3);
		((android.widget.Gallery) music.findViewById(R.id.gallery)).performItemClick(null, 2, 2);
		assertEquals(Arrays.asList("Harbour Lights"), column(music.getListAdapter(), "title"));
		music.getListView().performItemClick(null, 0, 0);
		assertEquals("Harbour Lights", Host.nextStarted().getStringExtra("com.zalralor.application.title"));
	}

	@Test
	public void aFailedMusicFeedShowsTheNoDataMessage() throws Exception {
		Host.start(data -> new File(data, "music.plist").delete());
		Music music = fromBar("Music");
		View progress = music.findViewById(R.id.progress);
		Host.waitFor(() -> progress.getVisibility() == View.GONE);
		assertTrue(Host.texts(music.getListView().getRootView()).contains(music.getString(R.string.error_msg_no_app_data)));
	}

	@Test
	public void playAndPauseFromTheListAndTheMiniPlayer() throws Exception {
		Music music = fromBar("Music");
		ListAdapter tracks = music.getListAdapter();
		Host.waitFor(() -> tracks.getCount() == 3 && streamer().getPlayerState() == MediaStreamer3.STATE_IDLE);
		// the first track is the streamer's current one, though nothing plays yet
		touch(tracks.getView(0, null, music.getListView()).findViewById(R.id.music_list_play_button));
		Host.waitFor(() -> "Low Tide".equals(playing()));
		assertEquals(music.getString(R.string.now_playing) + " Low Tide", notifications().get(0).tickerText.toString());

		MediaPlayerLayout player = (MediaPlayerLayout) music.findViewById(R.id.media_player);
		player.findViewById(R.id.button_play).performClick();
		assertEquals(MediaStreamer3.STATE_PAUSED, streamer().getPlayerState());
		assertFalse(streamer().isPlaying());
		assertTrue(notifications().isEmpty());
		player.findViewById(R.id.button_play).performClick();
		assertEquals("Low Tide", playing());
		player.findViewById(R.id.button_next).performClick();
		Host.waitFor(() -> "Lighthouse".equals(playing()));

		// the song area opens the playing track, with its buy link
		player.findViewById(R.id.feedbacks_container).performClick();
		Intent open = Host.nextStarted();
		assertEquals("https://example.com/7digital/track-102", open.getStringExtra("com.zalralor.application.sevenDigitalUrl"));
		MusicPreview preview = Host.open(open);
		assertEquals(View.VISIBLE, preview.findViewById(R.id.buy_button).getVisibility());
		// but not again over its own preview
		preview.findViewById(R.id.media_player).findViewById(R.id.feedbacks_container).performClick();
		Host.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("Lighthouse", playing());
	}

	@Test
	public void startUpMusicPlaysTheAutoplayTrack() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		Host.open(Host.nextStarted());
		Host.waitFor(() -> "Low Tide".equals(playing()));
		assertEquals(1, streamer().getCurrentPlaylist().size());
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Music.class.getName(), tap.getComponent().getClassName());
	}
}
