/*
 * Builds the sessions screen: it applies the themed window background, hides its own progress bar
 * and adds tabs whose content is a SessionsList activity. Each tab's intent carries the data key
 * "longdate" and the inherited categoryId. Only one tab is created, labeled with the section name
 * configured for SessionsViewController or, when that is missing,
 * SessionsCategoriesViewController. onResume reattaches the media player every time the screen
 * returns, while the data callbacks here do nothing, since SessionsList loads its own feed.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

import java.util.Hashtable;

/**
 * Container class in the TabWidget that builds one tab per entry in
 * the tab list, each showing a sessions list.
 */
public class Sessions extends MoroTabActivity {

	public static final String TAG = Sessions.class.getName();

	// FILTER_CRITERIA can hold more than 1 value in order to discriminate between tabs
	private static final String[] FILTER_CRITERIA = { };
	/**
	 * Sent to SessionsList as its data key; it only filters there when a criteria value is sent
	 * too.
	 */
	private static final String FILTER_KEY = "longdate";

	private ProgressBar progress;
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sessions);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("SessionsViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan)); 

		progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.GONE);

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

		// categoryId is MoroTabActivity's: the extra, or "0" when it is absent.

		// Set the name of the tabs
		String tabLabel = null;
		// The first lookup decides: a label under SessionsViewController is used as is, and only
		// its absence falls back to the categories label, which may itself be null.
		Hashtable<String, String> sections = confMan.getSectionsHash();
		if(sections.get("SessionsViewController") != null) {
			tabLabel = sections.get("SessionsViewController");		
		} else {
			tabLabel = sections.get("SessionsCategoriesViewController");
		}
		
		// A single label means the loop below adds exactly one tab, at index 0.
		String[] TABS = {tabLabel}; 
		for (int i = 0; i < TABS.length; i++) {
			Intent sessionsIntent = null;
			sessionsIntent = new Intent(this, SessionsList.class);
			sessionsIntent.putExtra("com.zalralor.application.dataKey", FILTER_KEY);
			sessionsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
			// FILTER_CRITERIA is empty, so no criteria extra is sent and SessionsList shows the
			// unfiltered tour list; once it has entries it needs at least one per tab, or
			// FILTER_CRITERIA[i] throws.
			if (FILTER_CRITERIA.length > 0) {
				sessionsIntent.putExtra("com.zalralor.application.criteria", FILTER_CRITERIA[i]);
			}

			TabView tabView = new TabView(this);
			if(i == 0) 
				tabView.init(TABS[i], 0);
			else 
				tabView.init(TABS[i], 1);

			mTabHost.addTab(mTabHost.newTabSpec(TABS[i])
					.setIndicator(tabView)
					.setContent(sessionsIntent));
		}
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Sessions", (LinearLayout) findViewById(R.id.navigation_container));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate has found the player
		// view.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onDataError(Exception ex) {
	}

	@Override
	public void onDataReady(Object data) {
	}
 
}
