/*
 * Shows the favorites screen as a single tab hosting FavoritesList, with the themed window
 * background, a media player view and a navigation bar. onCreate reads the isFreshCopy flag from
 * the launching intent and forwards it unchanged to the list activity. onResume reattaches the
 * media player whenever the layout provides one.
 */
package com.zalralor.app_854;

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

public class Favorites extends MoroTabActivity {
	public static final String TAG = Favorites.class.getName();
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	private boolean isFreshCopy;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.favorites);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		setTitle(getString(R.string.favorites));
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		
		
		Bundle params = getIntent().getExtras();
		
		// When the intent has no extras at all, params is null and getBoolean throws, so the catch
		// makes isFreshCopy true. Extras without the key yield false instead.
		try {
			isFreshCopy = params.getBoolean("com.zalralor.application.isFreshCopy");
		} catch (Exception e) {
			isFreshCopy = true;
		}
		
		mTabHost = getTabHost();
		// Clearing before the single addTab leaves exactly one tab, the favorites list.
		mTabHost.clearAllTabs();

		Intent favoritesIntent = new Intent(getApplicationContext(), FavoritesList.class);
		favoritesIntent.putExtra("com.zalralor.application.isFreshCopy", isFreshCopy);
		TabView tabView = new TabView(this);
		tabView.init(getString(R.string.favorites), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.favorites))
				.setIndicator(tabView)
				.setContent(favoritesIntent));
		
		/* Media Player */
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		/* Navigation Bar */
		new NavigationBar(this, "Favorites", (LinearLayout) findViewById(R.id.navigation_container));
	}

	@Override
	public void onDataReady(Object data) {

	}
	
	@Override protected void onResume() {
		super.onResume();

		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	public void onDataError(Exception e) {
	}

}
