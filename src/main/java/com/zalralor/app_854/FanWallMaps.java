/*
 * Tab screen that offers the fan wall map twice, once sorted by date and once by location.
 * onCreate styles the window and adds a loading tab. resetTabs then clears that tab and adds the
 * two real tabs, each hosting FanWallMap started with its own sortingType extra.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.views.TwitterTabView;

public class FanWallMaps extends MoroTabActivity {
	
	public static final String TAG = FanWallMaps.class.getName();
	
	/**
	 * These values are sent as the sortingType extra, and FanWallMap passes them on into the
	 * comments URL request.
	 */
	public static final int SORTING_BY_DATE = 1;
	public static final int SORTING_BY_LOCATION = -1;
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter);	
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());	
		RelativeLayout backgroundContainer = (RelativeLayout)findViewById(R.id.window_container);
		backgroundContainer.setBackgroundColor(confMan.getTabBackgroundIntactive());
		
		mTabHost = getTabHost();
		// The listener is registered before any tab is added, so it is in place for the tabs added
		// below and in resetTabs. It receives the tab host and the configuration.
		mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));			
		
		//Setup Loading Tab
		TwitterTabView timelineTabView = new TwitterTabView(this);
		timelineTabView.init(getString(R.string.loading), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading)).setIndicator(timelineTabView).setContent(R.id.twitter_progress));
	
		resetTabs();
	}
	
	private void resetTabs(){
		// Clearing first removes the loading tab added in onCreate. This leaves exactly the recent
		// tab and the near_me tab, in that order, with the recent indicator initialised with true.
		mTabHost.clearAllTabs();
		Intent fanWallByDate = new Intent(this, FanWallMap.class);
		fanWallByDate.putExtra("com.zalralor.application.sortingType", SORTING_BY_DATE);
		TwitterTabView recentTabView = new TwitterTabView(this);
		recentTabView.init(getString(R.string.recent), true);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent)).setIndicator(recentTabView).setContent(fanWallByDate));
		Intent fanWallNearMe = new Intent(this, FanWallMap.class);
		fanWallNearMe.putExtra("com.zalralor.application.sortingType", SORTING_BY_LOCATION);
		TwitterTabView nearMeTabView = new TwitterTabView(this);
		nearMeTabView.init(getString(R.string.near_me), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.near_me)).setIndicator(nearMeTabView).setContent(fanWallNearMe));
		setProgressBarIndeterminateVisibility(false);
	}	
}
