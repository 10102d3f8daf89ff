/*
 * Robolectric tests for the News screen and its Official, Twitter and Buzz tabs, article and tweet
 * previews, comments, updates, and paging of lists. Each test starts the backend with Host.start,
 * sometimes editing its data files first, then opens screens and polls with Host.waitFor until
 * asynchronous loads land before asserting. The counts helper rewrites news.plist to set per-type
 * totals and extra items, and firstPage combines it with opening News and waiting for the first
 * page. Paging is driven by calling a list's onScroll and onScrollStateChanged directly as its
 * scroll listener, so no real layout or scrolling is needed.
 */
package com.zalralor.app_854;

import static com.zalralor.app_854.Host.EXTRA_PREFIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {


	/** The activity of a tab host's current tab once the host has its tabs. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T tab(android.app.TabActivity host, int tabs) {
		// Tabs are added only after the feed loads, so reading the current activity before the
		// count matches could return the activity of a tab that is later replaced.
		Host.waitFor(() -> host.getTabHost().getTabWidget().getTabCount() == tabs);
		// The cast is unchecked: T comes from the caller's variable, and a wrong type fails with
		// ClassCastException where the result is assigned.
		return (T) host.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Writes the news feed with these counts (official, twitter, buzz) over the stand-in's, and
	 * with 29 more official items at its end when more is true: 31, a first page of 30 rows and a
	 * second of 4.
	 */
	private static void counts(File data, String o, String t, String b, boolean more) throws java.io.IOException {
		File f = new File(data, "news.plist");
		String doc = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// row runs from the first item dict up to the one whose id begins with 202; if either
		// marker is missing, indexOf gives -1 and substring throws.
		String row = doc.substring(doc.indexOf("<dict><key>id"), doc.indexOf("<dict><key>id</key><string>202"));
		// The count replacements only take effect when the file holds the values 2, 2 and 1 after
		// each key; with more false the array closing tag is left as it is.
		doc = doc.replace("o_cnt</key><string>2", "o_cnt</key><string>" + o).replace("t_cnt</key><string>2", "t_cnt</key><string>" + t)
				.replace("b_cnt</key><string>1", "b_cnt</key><string>" + b).replace("</array>", more ? String.join("", java.util.Collections.nCopies(29, row)) + "</array>" : "</array>");
		// The edited feed is written back to the same file in UTF-8, so the News screen loads the
		// new counts.
		Files.write(f.toPath(), doc.getBytes("UTF-8"));
	}

	/** News once its official tab shows the first page of this many official items. */
	private static News firstPage(String officialCount) throws Exception {
		Host.start(data -> counts(data, officialCount, "2", "1", true));
		News news = Host.fromBar("News");
		// Three tabs are expected because every caller passes nonzero Twitter and Buzz counts and
		// a nonzero official count.
		NewsList official = tab(news, 3);
		// the featured image and the 27 official items of the first page
		Host.waitFor(() -> official.getListAdapter().getCount() == 28);
		return news;
	}

	/** Scrolls a list to its last row, as the list reports it to its scroll listener. */
	private static void scrollToEnd(android.widget.AbsListView.OnScrollListener screen, ListView list) {
		// The adapter count includes every row, the featured image row among them.
		int n = list.getAdapter().getCount();
		// Reports first visible row 0 with n rows visible out of n, so first plus visible equals
		// total, which is how the end of the list is signalled.
		screen.onScroll(list, 0, n, n);
	}

	@Test
	public void newsShowsATabPerTypeAndAnArticleWithItsComments() throws Exception {
		Host.start();
		News news = Host.fromBar("News");
		NewsList list = tab(news, 3);
		assertEquals(Arrays.asList("Official", "Twitter", "Buzz"), Host.texts(news.getTabHost().getTabWidget()));
		// a key that News does not handle goes on to the window
		assertFalse(news.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// the featured image and the two official items
		Host.waitFor(() -> list.getListAdapter().getCount() == 3);
		assertTrue(Host.texts(list.getListView()).contains("Tour dates announced"));

		// Position 0 is the featured image, so position 1 is the first official article.
		list.getListView().performItemClick(null, 1, 1);
		NewsPreview preview = Host.open(Host.nextStarted());
		WebView page = (WebView) preview.findViewById(R.id.webview);
		// The article is rendered as an HTML string loaded with a base URL, so the assertions
		// search that markup.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<h3>New album \"Fog\" out in October</h3>") && html.contains("More on this soon.") && html.contains("2 Comments"));
		// share, favourite and comment
		assertEquals(3, ((ViewGroup) ((ViewGroup) preview.findViewById(R.id.comments_bottom_tabs_container)).getChildAt(0)).getChildCount());

		// the page's comments link
		((NewsPreview.DemoJavaScriptInterface) shadowOf(page).getJavascriptInterface("demo")).clickOnAndroid();
		Intent comments = Host.nextStarted();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("official", comments.getStringExtra(EXTRA_PREFIX + "commentType"));
		// The guid is that of the article opened at position 1.
		assertEquals("news-201", comments.getStringExtra(EXTRA_PREFIX + "guid"));
	}

	@Test
	public void theTwitterTabsShowTheStreamAndATweetOpensItsCommentsAndProfile() throws Exception {
		Host.start();
		News news = Host.fromBar("News");
		tab(news, 3);
		Host.tap(news.getTabHost().getTabWidget(), "Twitter");
		// After tapping the Twitter tab, its activity is the News host's current one, which itself
		// hosts three tabs.
		Twitter twitter = (Twitter) news.getLocalActivityManager().getCurrentActivity();
		TwitterList all = tab(twitter, 3);
		TabHost tabs = twitter.getTabHost();
		assertEquals(Arrays.asList("All tweets", "Official", "Mentions"), Host.texts(tabs.getTabWidget()));
		Host.waitFor(() -> Host.texts(all.getListView()).containsAll(Arrays.asList("zalralor", "harbourfan")));

		Host.tap(tabs.getTabWidget(), "Mentions");
		TwitterList mentions = (TwitterList) twitter.getLocalActivityManager().getCurrentActivity();
		Host.waitFor(() -> mentions.getListAdapter().getCount() == 1);
		assertTrue(Host.texts(mentions.getListView()).contains("@zalralor see you in Portsmouth!"));
		// back on All Tweets, its two tweets show once each
		Host.tap(tabs.getTabWidget(), "All tweets");
		// Waiting for the spinner to disappear makes sure the reload triggered by returning to the
		// tab has finished before the count is checked.
		Host.waitFor(() -> all.findViewById(R.id.progress).getVisibility() == View.GONE);
		// Two rows, not four, shows that reshowing the tab replaced its rows instead of appending
		// them again.
		assertEquals(2, all.getListAdapter().getCount());

		// The tweet list has no featured row, so position 0 is the first tweet.
		all.getListView().performItemClick(null, 0, 0);
		TwitterPreview tweet = Host.open(Host.nextStarted());
		assertTrue(Host.texts(tweet.getWindow().getDecorView()).containsAll(Arrays.asList("zalralor", "Rehearsing the new songs tonight", "3 hours ago")));
		tweet.findViewById(R.id.comments_button).performClick();
		Intent comments = Host.nextStarted();
		assertEquals(Comments.class.getName(), comments.getComponent().getClassName());
		assertEquals("twitter", comments.getStringExtra(EXTRA_PREFIX + "commentType"));
		assertEquals("news-204", comments.getStringExtra(EXTRA_PREFIX + "guid"));

		tweet.findViewById(R.id.thumbnail).performClick();
		TwitterProfile profile = Host.open(Host.nextStarted());
		// The thumbnail opens the tweet author's profile page by screen name.
		assertEquals("http://localhost:8854/twitter/zalralor", shadowOf((WebView) profile.findViewById(R.id.browser)).getLastLoadedUrl());
	}

	@Test
	public void aCommentersAvatarOpensTheirProfileById() throws Exception {
		Host.start();
		// Comments is opened directly with the two extras it reads, not through an article.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Comments.class);
		i.putExtra(EXTRA_PREFIX + "commentType", "official");
		i.putExtra(EXTRA_PREFIX + "guid", "news-201");
		Comments comments = Host.open(i);
		Host.waitFor(() -> comments.getListAdapter().getCount() == 2);
		ListView list = comments.getListView();
		// The row view is built straight from the adapter, because a list in this test environment
		// may not have laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.comment_avatar).performClick();
		TwitterProfile profile = Host.open(Host.nextStarted());
		// The avatar opens the commenter's profile by numeric account id, not by name.
		assertEquals("http://localhost:8854/twitter_account/1111", shadowOf((WebView) profile.findViewById(R.id.browser)).getLastLoadedUrl());
	}

	@Test
	public void theCommentsAskForTheNextPageAtTheEndOfTheListAndAgainAfterAFailedOne() throws Exception {
		// 31 comments on the article: a first page of 30 and a second of 1
		Host.Change many = data -> Host.repeat(new File(data, "comments/854/official/news-201/0.plist"), "<dict><key>id</key><string>9102", 29, "31");
		Host.start(many);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Comments.class);
		Comments comments = Host.open(i.putExtra(EXTRA_PREFIX + "commentType", "official").putExtra(EXTRA_PREFIX + "guid", "news-201"));
		// Thirty rows is the first page of the 31 comments.
		Host.waitFor(() -> comments.getListAdapter().getCount() == 30);
		// the stand-in cannot be reached when the end first shows; the user scrolls again once it can
		Host.stopBackend();
		// The toast has to appear while the end of the list is reported and the backend is down.
		Host.assertToast(R.string.error_msg_comments_list_empty, () -> scrollToEnd(comments, comments.getListView()));
		// The same edit is reapplied, so the restarted backend serves the same 31 comments.
		Host.start(many);
		// A touch-scroll state marks the next end-of-list report as the user's own scroll, which
		// is what lets the failed page be requested again.
		comments.onScrollStateChanged(comments.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrollToEnd(comments, comments.getListView());
		Host.waitFor(() -> comments.getListAdapter().getCount() == 31);
	}

	@Test
	public void aTwitterStreamThatCannotBeHadStopsItsSpinnerAndSaysSo() throws Exception {
		Host.start();
		Host.stopBackend();
		// setup runs the full create-to-resume sequence, and the stream request fails inside it;
		// that is why the toast is checked around setup.
		ActivityController<Twitter> twitter = Robolectric.buildActivity(Twitter.class);
		Host.assertToast(R.string.error_msg_no_app_data, () -> twitter.setup());
		assertEquals(View.GONE, twitter.get().findViewById(R.id.twitter_progress).getVisibility());
	}

	@Test
	public void anUpdateOpensTheScreenOfItsType() throws Exception {
		Host.start(data -> {
			File f = new File(data, "updates.plist");
			String doc = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			// A third update is appended with type shows, so each of the three rows can be tapped
			// to check which screen its type opens.
			Files.write(f.toPath(), doc.replace("</array>", "<dict><key>body</key><string>New show: The Boathouse</string>"
					+ "<key>type</key><string>shows</string><key>section</key><string>official</string></dict></array>").getBytes("UTF-8"));
		});
		Home home = Host.open(new Intent(RuntimeEnvironment.getApplication(), Home.class));
		home.findViewById(R.id.updates_icon).performClick();
		Updates updates = Host.open(Host.nextStarted());
		// Updates builds a single tab.
		UpdatesList list = tab(updates, 1);
		// the official and the fan update, and the show
		Host.waitFor(() -> list.getListAdapter().getCount() == 3);
		assertTrue(Host.texts(list.getListView()).containsAll(Arrays.asList("New album \"Fog\" out in October", "Front row at the Pier Ballroom!")));

		// Row 0 is the official update, which opens News.
		list.getListView().performItemClick(null, 0, 0);
		assertEquals(News.class.getName(), Host.nextStarted().getComponent().getClassName());
		// Row 1 is the fan update, which opens the fan wall tabs.
		list.getListView().performItemClick(null, 1, 1);
		assertEquals(FanWallTabs.class.getName(), Host.nextStarted().getComponent().getClassName());
		// Row 2 is the appended show update, which opens the tour list.
		list.getListView().performItemClick(null, 2, 2);
		TourList tours = Host.open(Host.nextStarted());
		Host.waitFor(() -> Host.texts(tours.getListView()).contains("The Boathouse"));
	}

	@Test
	public void aFailedNewsOrUpdatesFeedStopsTheSpinnerAndSaysSo() throws Exception {
		Host.start();
		Host.stopBackend();
		for (Class<? extends Activity> screen : Arrays.asList(News.class, UpdatesList.class)) {
			// A one-element array holds the built activity, because the lambda cannot assign to a
			// local variable.
			Activity[] shown = new Activity[1];
			Host.assertToast(R.string.error_msg_no_app_data, () -> {
				shown[0] = Robolectric.buildActivity(screen).setup().get();
			});
			assertEquals(View.GONE, shown[0].findViewById(R.id.progress).getVisibility());
		}
	}

	@Test
	public void onlyNewsTypesWithItemsGetATab() throws Exception {
		// With no official items and no tweets, only Buzz has items, and more is false so no extra
		// items are added.
		Host.start(data -> counts(data, "0", "0", "1", false));
		News news = Host.fromBar("News");
		// one tab stands while loading too: wait for the tab that replaces it
		Host.waitFor(() -> Arrays.asList("Buzz").equals(Host.texts(news.getTabHost().getTabWidget())));
		NewsList buzz = tab(news, 1);
		Host.waitFor(() -> Host.texts(buzz.getListView()).contains("Harbour Weekly reviews \"Salt\""));
	}

	@Test
	public void pagingAsksForTheNextPageAtTheEndOfTheListAndStopsAtTheCount() throws Exception {
		// 31 official items are two pages
		News news = firstPage("31");
		// The official tab is still the current one after firstPage.
		NewsList official = (NewsList) news.getLocalActivityManager().getCurrentActivity();
		View progress = official.findViewById(R.id.progress);
		scrollToEnd(official, official.getListView());
		// 32 is the 28 rows of the first page plus the 4 of the second, the count given by the
		// feed's official total.
		Host.waitFor(() -> official.getListAdapter().getCount() == 32 && progress.getVisibility() == View.GONE);
		scrollToEnd(official, official.getListView());
		// Scrolling to the end again once the official count is reached requests nothing, so the
		// spinner never shows.
		assertEquals(View.GONE, progress.getVisibility());

		// the two tweets are all there are, though there are 31 official items
		Host.tap(news.getTabHost().getTabWidget(), "Twitter");
		TwitterList tweets = tab((Twitter) news.getLocalActivityManager().getCurrentActivity(), 3);
		View spinner = tweets.findViewById(R.id.progress);
		// Both tweets are already there, which matches their count of 2.
		Host.waitFor(() -> tweets.getListAdapter().getCount() == 2 && spinner.getVisibility() == View.GONE);
		scrollToEnd(tweets, tweets.getListView());
		// The official count of 31 does not cause a request for more tweets.
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals(2, tweets.getListAdapter().getCount());
	}

	@Test
	public void aFailedPageLeavesTheListWithoutTheSpinnerAndIsAskedForAgainAtTheNextScroll() throws Exception {
		NewsList official = (NewsList) firstPage("31").getLocalActivityManager().getCurrentActivity();
		View progress = official.findViewById(R.id.progress);
		Host.stopBackend();
		scrollToEnd(official, official.getListView());
		// The spinner shows as soon as the end is reported, before the failed request has come
		// back.
		assertEquals(View.VISIBLE, progress.getVisibility());
		Host.waitFor(() -> progress.getVisibility() == View.GONE);
		// The failure leaves the first page's 28 rows unchanged.
		assertEquals(28, official.getListAdapter().getCount());
		// the stand-in is back: a layout at the end asks for nothing, the user's next scroll for the
		// same second page, not a third
		Host.start(data -> counts(data, "31", "2", "1", true));
		scrollToEnd(official, official.getListView());
		// An end-of-list report without a preceding touch scroll, as a layout pass would make,
		// does not retry.
		assertEquals(View.GONE, progress.getVisibility());
		official.onScrollStateChanged(official.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrollToEnd(official, official.getListView());
		// 32, not more, shows that the retry fetched the second page again rather than a third.
		Host.waitFor(() -> official.getListAdapter().getCount() == 32);
	}
}
