/*
 * Hosts a tab screen whose single tab embeds SearchResultsList for the current search query. A
 * search intent, whether it arrives at creation or through onNewIntent, stores its query and
 * rebuilds that tab so the embedded list runs the new search. The screen also holds a media player
 * view that is reattached on resume, and a navigation bar.
 */
package com.zalralor.app_854;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class SearchResults extends MoroTabActivity {
	public static final String TAG = SearchResults.class.getName();
	private MediaPlayerLayout mediaPlayer;
	private ConfigurationManager confMan;
	private TabHost mTabHost;
	/**
	 * onCreate builds the first tab before handleIntent reads the intent, so that first tab always
	 * carries this empty query.
	 */
	private String query = ""; // Default value is the empty string
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.search_results);
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
		// finish() only asks for the activity to close, so the rest of onCreate still runs for
		// tiers below 1.
		if (confMan.getTier() < 1) {
			finish();
		}

        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
    	
        mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
        Intent searchResults = new Intent(SearchResults.this, SearchResultsList.class);
        searchResults.putExtra("com.zalralor.application.query", query);
        //Initializes the first tab
        TabView recentTabView = new TabView(SearchResults.this);
        // The indicator label and the tab tag both use the localized search string, a colon and
        // the query, for example a query "live" gives a label like "Search: live".
        recentTabView.init(getString(R.string.search)+": "+query, 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.search)+": "+query).
        		setIndicator(recentTabView).setContent(searchResults));
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        new NavigationBar(this, "More", (LinearLayout) findViewById(R.id.navigation_container));
        
        // Called last, after mTabHost exists, because handleIntent clears and re-adds tabs on it.
        handleIntent(getIntent());
	}

	@Override
    protected void onResume() {
        super.onResume();
		if(mediaPlayer != null) {
			// Null only if the layout lacks the media_player view.
			mediaPlayer.reattach();
		}
    }

	@Override
	public void onDataReady(Object data) {

	}

	@Override
	public void onDataError(Exception e) {

	}
	
	@Override
    protected void onNewIntent(Intent intent) {
		//Reinitialize the intent variable for Activity.getIntent()
        setIntent(intent);
        handleIntent(intent);
    }

	private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            // The current tab is reset to 0, all tabs are removed, and makeTabs adds one new tab,
            // so exactly one tab, holding the new query, remains.
            mTabHost.setCurrentTab(0);
            mTabHost.clearAllTabs();
            makeTabs();
        }
    }
	
	private void makeTabs() {
		// Same construction as the first tab in onCreate, but it now uses the query taken from the
		// search intent.
		Intent searchResults = new Intent(SearchResults.this, SearchResultsList.class);
        searchResults.putExtra("com.zalralor.application.query", query);
        TabView recentTabView = new TabView(SearchResults.this);
        recentTabView.init(getString(R.string.search)+": "+query, 0);
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.search)+": "+query).
        		setIndicator(recentTabView).setContent(searchResults));
	}

}
