/*
 * Hosts the updates screen as a tab activity with one "recent" tab, whose content is the
 * UpdatesList activity. On creation it clears the notification whose id is this class name's hash
 * code, so opening the screen dismisses it. A temporary loading tab is added first. It is then
 * removed by clearAllTabs before the recent tab goes in, all within onCreate. The media player
 * view is reattached on each resume.
 */
package com.zalralor.app_854;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class Updates extends MoroTabActivity {

	public static final String TAG = Updates.class.getName();

	private TabHost mTabHost;
	private NotificationManager noteMan;
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updates);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(getString(R.string.updates));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		noteMan = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// Any notification meant to be cleared here must be posted with the same id, the hash code
		// of this class's name.
		noteMan.cancel(TAG.hashCode());

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
		// The loading tab lasts only until clearAllTabs further down in this same method.
		TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView).setContent(R.id.progress));

		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		new NavigationBar(this, "Updates", (LinearLayout)findViewById(R.id.navigation_container));
		// Removes the loading tab, leaving "recent" as the only tab once onCreate returns.
		mTabHost.clearAllTabs();
		
		Intent intent = new Intent(this, UpdatesList.class);
		TabView tabView = new TabView(this);
		tabView.init(getString(R.string.recent), 0);
        mTabHost.addTab(mTabHost
                .newTabSpec(getString(R.string.recent))
                .setIndicator(tabView)
                .setContent(intent));
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	@Override
	public void onDataReady(Object data) {
	}

	@Override
	public void onDataError(Exception e) {
	}

}
