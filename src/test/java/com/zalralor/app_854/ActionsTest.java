/*
 * Robolectric tests that drive the app's screens against a local HTTP backend on port 8854, which
 * Host starts before each test. They cover comments and replies, paging a long reply thread,
 * flagging, liking a track, and Twitter sign-in and sign-out. Most tests mark the user as signed
 * in by setting a preference directly, and only the last goes through the sign-in dialog. Several
 * tests stop the backend partway through to check the offline message, then start it again and
 * repeat the action.
 */
package com.zalralor.app_854;

import static com.zalralor.app_854.Host.EXTRA_PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.helpers.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/** Comments and replies, flags, likes and the Twitter sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

	/** A fresh copy of the stand-in's data: each test starts with its comments, likes and sign-ins untouched. */
	@Before
	public void start() throws Exception {
		// An empty callback leaves the data files as they are. A test that needs changed files
		// calls Host.start again with its own edit.
		Host.start(data -> {});
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void signedIn() {
		// Uses the same preference key whose clearing the sign-out test checks at the end.
		new PreferenceManager(app()).setBooleanPreference("isLoggedInTwitter", true);
	}

	/** Writes the text in the post dialog and posts it. */
	private static void post(String text) {
		AlertDialog post = Host.shownDialog();
		((EditText) post.findViewById(R.id.post_comment_text)).setText(text);
		// The positive button is the one that sends the post.
		post.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The first news article, opened from the News tab of Home's bar. */
	private static NewsPreview article() throws Exception {
		News news = Host.fromBar("News");
		Host.waitFor(() -> news.getLocalActivityManager().getCurrentActivity() instanceof NewsList);
		NewsList list = (NewsList) news.getLocalActivityManager().getCurrentActivity();
		// The list fills asynchronously, so the test waits for the feed's three rows before
		// clicking position 1.
		Host.waitFor(() -> list.getListAdapter().getCount() == 3);
		list.getListView().performItemClick(null, 1, 1);
		return Host.open(Host.nextStarted());
	}

	/** The comments of the first article, as its comments link opens them. */
	private static Comments comments() throws Exception {
		// Starts Comments directly with the extras for the official comments on guid news-201,
		// which has two comments in the data.
		Comments comments = Host.open(new Intent(app(), Comments.class).putExtra(EXTRA_PREFIX + "commentType", "official").putExtra(EXTRA_PREFIX + "guid", "news-201"));
		Host.waitFor(() -> comments.getListAdapter().getCount() == 2);
		return comments;
	}

	@Test
	public void aCommentPostedOnAnArticleShowsInItsComments() throws Exception {
		signedIn();
		NewsPreview preview = article();
		// a post that cannot reach the stand-in says so, and is not taken as posted
		Host.stopBackend();
		Host.tapAdd(preview);
		// Posting with the backend stopped must show the no-connection toast. After the restart
		// the same text is posted again, and the count below must go from 2 to 3, not to 4, which
		// shows the failed post left nothing behind.
		Host.assertToast(R.string.error_no_internet_connection, () -> post("Counting the days"));
		Host.start(data -> {});
		Host.tapAdd(preview);
		Host.assertToast(R.string.comment_has_been_posted, () -> post("Counting the days"));
		// A successful post starts Comments again, and that started intent is opened here.
		Comments comments = Host.open(Host.nextStarted());
		Host.waitFor(() -> comments.getListAdapter().getCount() == 3);
		assertTrue(Host.texts(comments.getListView()).contains("Counting the days"));
	}

	@Test
	public void aReplyShowsUnderItsCommentAndAReplysAvatarOpensItsPostersProfile() throws Exception {
		// Clicking comment 0 opens its replies, whose header shows the comment's own text.
		comments().getListView().performItemClick(null, 0, 0);
		CommentsReplies replies = Host.open(Host.nextStarted());
		assertTrue(Host.texts(replies.getWindow().getDecorView()).contains("Can't wait for Fog!"));
		Host.waitFor(() -> Host.texts(replies.getListView()).contains("Me neither."));

		replies.getListView().performItemClick(null, 0, 0);
		// A reply can be opened as its own replies screen. Its thumbnail starts a profile intent
		// carrying the poster's user id.
		CommentsReplies nested = Host.open(Host.nextStarted());
		nested.findViewById(R.id.thumbnail).performClick();
		assertEquals("2222", Host.nextStarted().getStringExtra(EXTRA_PREFIX + "userId"));

		signedIn();
		Host.tapAdd(replies);
		post("Same here");
		// The single existing reply plus the one just posted.
		Host.waitFor(() -> replies.getListAdapter().getCount() == 2);
		assertTrue(Host.texts(replies.getListView()).contains("Same here"));
	}

	@Test
	public void aLongReplyThreadShowsItsNextPageAtTheEndAndAReplyPostedThereReloadsTheFirst() throws Exception {
		// The edit gives this thread 31 replies. The first page shows at least 30, and selecting
		// row 29 makes the list load the 31st.
		Host.start(data -> Host.repeat(new java.io.File(data, "comments/854/official/news-201/9101.plist"), "<dict><key>id", 30, "31"));
		comments().getListView().performItemClick(null, 0, 0);
		CommentsReplies replies = Host.open(Host.nextStarted());
		Host.waitFor(() -> replies.getListAdapter().getCount() >= 30);
		replies.getListView().setSelection(29);
		Host.waitFor(() -> replies.getListAdapter().getCount() == 31);

		signedIn();
		Host.tapAdd(replies);
		post("Same here");
		// the first page again, then the second at the end: the 32 replies, where a second page
		// after the 31 shown would make 33
		Host.waitFor(() -> {
			replies.getListView().setSelection(29);
			return replies.getListAdapter().getCount() == 32;
		});
	}

	@Test
	public void aFlaggedCommentIsMarkedAtTheStandIn() throws Exception {
		Comments comments = comments();
		ListView list = comments.getListView();
		Host.waitFor(() -> list.getChildCount() == 2);
		// Long-presses the second comment, which the check below finds as 9102, and picks the
		// first menu entry.
		list.getChildAt(1).performLongClick();
		Host.assertToast(R.string.comment_flagged, () -> Host.choose(0));
		String doc;
		// Fetches the comments feed straight from the backend with this device's id, so the flag
		// is confirmed as stored there and not only shown on screen.
		try (InputStream in = new URL("http://localhost:8854/comments/854/official/news-201/0/0/" + Host.DEVICE_ID).openStream()) {
			doc = new String(in.readAllBytes(), "UTF-8");
		}
		// Cuts the document from 9102's id to the end of its dict, so the flagged entry must
		// belong to that comment.
		String row = doc.substring(doc.indexOf("<string>9102</string>"));
		assertTrue(row.substring(0, row.indexOf("</dict>")).contains("<key>flagged</key><string>1</string>"));
	}

	@Test
	public void aTrackIsLikedOnceFromItsCommentsTab() throws Exception {
		Music music = Host.fromBar("Music");
		Host.waitFor(() -> music.getListAdapter().getCount() == 3);
		music.getListView().performItemClick(null, 1, 1);
		Intent track = Host.nextStarted();

		Comments comments = (Comments) ((MusicPreview) Host.open(track)).getLocalActivityManager().getCurrentActivity();
		// Before the tap the track has one like.
		assertTrue(Host.texts(comments.getWindow().getDecorView()).containsAll(Arrays.asList("1 person likes this", "Like")));
		TextView count = (TextView) comments.findViewById(R.id.likes_count);
		Host.assertToast(R.string.vote_submitted_successfully, () -> Host.tap(comments.getWindow().getDecorView(), "Like"));
		// The count updates in place from 1 to 2 without reopening the screen.
		assertEquals("2 people like this", count.getText().toString());

		Comments again = (Comments) ((MusicPreview) Host.open(track)).getLocalActivityManager().getCurrentActivity();
		// A fresh screen for the same track refuses a second like and disables its button.
		Host.assertToast(R.string.vote_already_submitted, () -> Host.tap(again.getWindow().getDecorView(), "Like"));
		assertFalse(again.findViewById(R.id.likes_button).isEnabled());
	}

	@Test
	public void twitterSignInIsRefusedForAWrongPasswordThenAcceptedAndSignOutEndsIt() throws Exception {
		// No extra settings and five tabs, so the fifth, Accounts, falls past the four bar tabs
		// and becomes More tile 0.
		Host.saveTabs("", "BandViewController", "Home", "NewsViewController", "News", "MusicViewController", "Music",
				"TourBusViewController", "Tour", "MRUserViewController", "Accounts");
		Intent accounts = Host.moreTile(0);
		UserAccounts screen = Host.open(accounts);
		Host.shownDialog().findViewById(R.id.twitter_button).performClick();
		// A wrong password shows the refusal toast. The right one signs in and closes the accounts
		// screen.
		Host.assertToast(R.string.error_msg_incorrect_username_pass, () -> Host.signIn("demo user", "guess"));
		Host.assertToast(R.string.logged_in_msg, () -> Host.signIn("demo user", "p@ss w0rd"));
		assertTrue(screen.isFinishing());

		UserAccounts again = Host.open(accounts);
		AlertDialog chooser = Host.shownDialog();
		// Reopening shows the signed-in user's name, and the Twitter button then offers sign-out,
		// which must clear the preference.
		assertEquals("You are logged in to Twitter as \"demo user\"", ((TextView) chooser.findViewById(R.id.message)).getText().toString());
		Host.assertToast(R.string.logged_out_msg, () -> Host.tap(chooser.findViewById(R.id.twitter_button), again.getString(R.string.logout_twitter)));
		assertFalse(new PreferenceManager(app()).getBooleanPreference("isLoggedInTwitter"));
	}
}
