/*
 * Hosts a single tab whose content is the UstreamList activity, under the configured window
 * background, title and navigation bar. onCreate requests the title progress feature before
 * setting the content view, then installs an OnTabChangedListener and adds the tab with a TabView
 * indicator. onResume reattaches the media player view.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

/**
 * The Ustream class handles the initial display for Ustream. A TabHost is
 * created and running, and other Ustream Activities can be contained within the
 * Tabs. Ustream extends MoroTabActivity.
 * 
 * @see UstreamList
 * @see UstreamListAdapter
 * 
 */
public class Ustream extends MoroTabActivity {

	public static final String TAG = Ustream.class.getName();

	private TabHost mTabHost;

	private ConfigurationManager configManager;

	private MediaPlayerLayout mediaPlayer;

	/**
	 * Called when the activity is first created. Called in Activity#onCreate()
	 * 
	 * @see Activity#onCreate(Bundle)
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.videos);

		setProgressBarIndeterminateVisibility(true);

		configManager = ConfigurationManager
				.getConfig(getApplicationContext());

		this.setTitle(Utils.getTitle("UstreamViewController",
				getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager
				.getWindowBackground(configManager));

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost,
				configManager));

		Intent ustreamList;
		ustreamList = new Intent(this, UstreamList.class);

		TabView recentTabView = new TabView(this);
		recentTabView.init(getString(R.string.ustream), 0);

		// The string resource serves as both the tab tag and the indicator label, and the Intent
		// runs UstreamList inside the tab.
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.ustream))
				.setIndicator(recentTabView).setContent(ustreamList));

		((ProgressBar) findViewById(R.id.progress))
				.setVisibility(View.GONE);
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

		new NavigationBar(this, "Ustream", (LinearLayout) findViewById(R.id.navigation_container));
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reattaches the shared player view each time the activity resumes.
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	@Override
	public void onDataError(Exception e) {

	}

	@Override
	public void onDataReady(Object data) {

	}

}
