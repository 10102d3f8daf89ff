/*
 * Robolectric tests of sharing, push polling and system broadcasts: a news item shared on Twitter
 * after sign-in, notifications raised by runs of NotificationService, the polling alarm re-armed
 * or cancelled from the preferences and after boot, and the stream cache cleared on low storage.
 * Host.start hands the backend's data directory to a callback, which keeps it in data. Tests can
 * then read files the backend writes or edit its feeds before a run. Alarm and notification state
 * is read through Robolectric's shadows of AlarmManager and NotificationManager.
 */
package com.zalralor.app_854;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.SharingHelper;
import com.zalralor.streaming.DownloadThread;
import com.zalralor.userActions.UserActionsTabs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharePushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by the Host.start callback in start, before any test body runs.
	 */
	private File data;

	@Before
	public void start() throws Exception {
		Host.start(d -> data = d);
	}

	/**
	 * Returns null when no alarm is scheduled, which the Never case relies on.
	 */
	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** A run of the polling service, as its alarm starts it; returns once it has stopped. */
	private void poll() {
		// Creating the service is what triggers a check. The wait ends once the service has called
		// stopSelf, so any notification it posts already exists when poll returns.
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aNewsItemSharedOnTwitterAfterSignInReachesTheStandIn() throws Exception {
		News news = Host.fromBar("News");
		Host.waitFor(() -> news.getTabHost().getTabWidget().getTabCount() == 3);
		NewsList list = (NewsList) news.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> list.getListAdapter().getCount() == 3);
		// Position 1 opens the second of the three news items.
		list.getListView().performItemClick(null, 1, 1);
		NewsPreview preview = Host.open(Host.nextStarted());

		// The share button's view id is the hashCode of the action name, a numeric id derived from
		// a string rather than an R.id value.
		preview.findViewById(UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		Host.choose(SharingHelper.SHARING_OPTION_TWITTER);
		Host.signIn("demo user", "p@ss w0rd");
		Host.waitFor(() -> app.getString(R.string.twitter_share_posted).equals(ShadowToast.getTextOfLatestToast()));
		String posted = new String(Files.readAllBytes(new File(data, "twitter_posts.log").toPath()), "UTF-8");
		// The log line is matched verbatim, including the closing brace, so the order and
		// formatting of the posted fields matter.
		assertTrue(posted, posted.contains("twitterusername=demo user, item_guid=news-201}"));
		assertTrue(posted.contains("item_title=New album \"Fog\" out in October"));

		// a share that cannot reach the stand-in says so
		Host.stopBackend();
		preview.findViewById(UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		// Host.assertToast runs the choice and checks that the given string resource is what gets
		// toasted.
		Host.assertToast(R.string.error_could_not_share, () -> Host.choose(SharingHelper.SHARING_OPTION_TWITTER));
	}

	@Test
	public void thePolledMessageShowsAsANotificationThatOpensThePopup() throws Exception {
		// setup drives create, start and resume. Main is expected both to start Home and to arm
		// the polling alarm whose pending intent is inspected next.
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(Home.class.getName(), Host.nextStarted().getComponent().getClassName());
		Intent polling = shadowOf(alarm().operation).getSavedIntent();
		assertEquals(NotificationService.class.getName(), polling.getComponent().getClassName());
		assertEquals(ConfigurationManager.PUSH_SERVICE_DEFAULT_CHECK_INTERVAL, alarm().interval);

		poll();
		Notification note = notifications().get(0);
		assertEquals("New message from Zalralor", note.tickerText.toString());
		NotificationServicePopup popup = Host.open(shadowOf(note.contentIntent).getSavedIntent());
		AlertDialog message = Host.shownDialog();
		assertEquals("Zalralor: new album \"Fog\" out in October", shadowOf(message).getMessage().toString());
		// Opening the popup is expected to clear the notification that led to it.
		assertTrue(notifications().isEmpty());
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(popup::isFinishing);
	}

	@Test
	public void aMessageAlreadySeenIsNotShownAgainButANewerOneIs() throws Exception {
		poll();
		assertEquals(1, notifications().size());
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The notification was cancelled by hand, but the message is remembered as seen, so a
		// second poll of the same data posts nothing.
		poll();
		assertTrue(notifications().isEmpty());

		// the popup of a newer message shows that message, not the first one
		Host.start(d -> {
			// Host.start runs again with a callback that rewrites the push file before the next
			// poll.
			File f = new File(d, "push_service.plist");
			// Both the number and the message text are changed, so the next poll finds a
			// different, newer message.
			Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("1284120000", "1284200000")
					.replace("new album", "new single").getBytes("UTF-8"));
		});
		poll();
		Intent popup = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		// The popup intent carries the text of the new message, not the first one.
		assertEquals("Zalralor: new single \"Fog\" out in October", popup.getStringExtra(Host.EXTRA_PREFIX + "message"));
	}

	/** Opens the preferences, picks the check interval at position, and leaves them. */
	private static void pickInterval(Intent preferences, int position) {
		ActivityController<Preferences> screen = Robolectric.buildActivity(Preferences.class, preferences).setup();
		// List position 1 is the check-interval preference, and tapping it opens the choice
		// dialog.
		screen.get().getListView().performItemClick(null, 1, 1);
		Host.choose(position);
		Host.waitFor(() -> true);
		// The screen is fully torn down, so each call builds a fresh Preferences activity from the
		// same intent.
		screen.pause().stop().destroy();
	}

	@Test
	public void thePreferencesReArmThePollingOrTurnItOffWithNever() throws Exception {
		Home home = Host.open(new Intent(app, Home.class));
		shadowOf(home).clickMenuItem(0);
		Intent preferences = Host.nextStarted();
		pickInterval(preferences, 1); // Every hour
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm().interval);
		pickInterval(preferences, 0); // Never
		// Picking Never leaves no alarm at all, rather than the hourly one from the pick before.
		assertNull(alarm());
	}

	@Test
	public void afterBootThePollingIsArmedAgain() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is handled asynchronously, so the test waits for the alarm to appear
		// before checking it.
		Host.waitFor(() -> alarm() != null);
		assertEquals(NotificationService.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
		assertEquals(ConfigurationManager.PUSH_SERVICE_DEFAULT_CHECK_INTERVAL, alarm().interval);
	}

	@Test
	public void lowStorageClearsTheLiveStreamCache() throws Exception {
		File stream = new File(app.getCacheDir() + DownloadThread.SAVE_DIR, "track-101.mp3");
		stream.getParentFile().mkdirs();
		Files.write(stream.toPath(), new byte[1024]);
		app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		// The low-storage broadcast is handled asynchronously, so the test waits until the cached
		// track file has been deleted.
		Host.waitFor(() -> !stream.exists());
		assertFalse(stream.exists());
	}
}
