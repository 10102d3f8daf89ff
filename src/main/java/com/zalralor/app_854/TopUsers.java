/*
 * Sets up a themed screen with one tab that runs TopUsersList, plus a navigation bar and an
 * optional media player. onCreate does all the wiring, and onResume reattaches the player each
 * time the screen returns to the front. No feed is requested here, so the listener methods do
 * nothing.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

/**
 * This class shows the top 25 users
 */
public class TopUsers extends MoroTabActivity {

	/** This class name */
	public static final String TAG = TopUsers.class.getName();

	/** The Theme/Category/Module configuration manager */
	private ConfigurationManager confMan;
	
	/** The TabHost */
	private TabHost mTabHost;
	
	/** Handles media player, if exists */
	private MediaPlayerLayout mediaPlayer;
	
	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Declared before super.onCreate and assigned once below; it is the Intent the tab
		// launches as its content.
		final Intent topUsers;
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.top_users);
		
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		setTitle(Utils.getTitle("TopUsersViewController", getApplicationContext()));
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		mTabHost = getTabHost();
		topUsers = new Intent(this, TopUsersList.class);
		final TabView tabView = new TabView(this);
		// The label replaces @ in the top users string with 25, so a string such as "Top @ users"
		// becomes "Top 25 users"; the tab tag on the next line keeps the raw string.
		tabView.init(StringHelper.replaceValues(getString(R.string.top_users), "@", "25"), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.top_users)).setIndicator(tabView).setContent(topUsers));
		
		// findViewById returns null if the layout has no media_player view, which is why onResume
		// checks it.
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		// The NavigationBar is built only for its effect on navigation_container; no reference to
		// it is kept.
		new NavigationBar(this, "TopUsers", (LinearLayout)findViewById(R.id.navigation_container));
	}
	
	/**
	 * @see com.zalralor.models.IDataListener#onDataError(Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		
	}
	
	/**
	 * @see com.zalralor.models.IDataListener#onDataReady(Object)
	 */
	@Override
	public void onDataReady(Object data) {
		
	}
	
	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The null check covers layouts without a media player; reattach runs on every resume, not
		// only the first.
		if (mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
}
