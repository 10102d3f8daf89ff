/*
 * Shows the fan wall photo screen as two tabs, Recent and Near Me, each hosting a FanWallPhotoGrid
 * activity that gets its sort order through the sortingType extra. onCreate sets the layout,
 * colors the window container from the configuration, installs the tab-change listener and adds a
 * temporary loading tab. It then calls createTabs, which replaces every tab with the two real
 * ones.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.views.TwitterTabView;

public class FanWallPhotos extends MoroTabActivity {
	public static final String TAG = FanWallPhotos.class.getName();
	private ConfigurationManager confMan;
	private TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.twitter);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getTabBackgroundIntactive());
		
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));
		
		TwitterTabView loadingTabView = new TwitterTabView(this);
		loadingTabView.init(getString(R.string.loading), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView)
				.setContent(R.id.twitter_progress));
		
		createTabs();
	}
	
	/**
	 * Clearing first removes the loading tab added in onCreate, so Recent ends up at index 0 and
	 * Near Me at index 1.
	 */
	private void createTabs() {
		mTabHost.clearAllTabs();
		
		// Recent
		Intent recentIntent = new Intent(getApplicationContext(), FanWallPhotoGrid.class);
		// Both grid intents use the same extra key; only the value differs, SORTING_BY_DATE here
		// and SORTING_BY_LOCATION for Near Me.
		recentIntent.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_DATE);
		TwitterTabView recentTabView = new TwitterTabView(getApplicationContext());
		// Only the Recent indicator is initialised with true; Near Me passes false.
		recentTabView.init(getString(R.string.recent), true);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
				.setIndicator(recentTabView)
				.setContent(recentIntent));
		// Near Me
		Intent nearMeIntent = new Intent(getApplicationContext(), FanWallPhotoGrid.class);
		nearMeIntent.putExtra("com.zalralor.application.sortingType", FanWallPhotoGrid.SORTING_BY_LOCATION);
		TwitterTabView nearMeTabView = new TwitterTabView(getApplicationContext());
		nearMeTabView.init(getString(R.string.near_me), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.near_me))
				.setIndicator(nearMeTabView)
				.setContent(nearMeIntent));
		
		
		
		// Hides the indeterminate title-bar progress indicator once both tabs exist.
		setProgressBarIndeterminateVisibility(false);
	}
}
