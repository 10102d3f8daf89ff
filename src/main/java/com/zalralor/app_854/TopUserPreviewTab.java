/*
 * Hosts a single tab whose content is a TopUserPreview activity for one user. onCreate reads the
 * device id and username from its launching Intent extras, forwards the device id to the child
 * Intent and uses the username as the tab label. The listener methods are empty because this
 * activity requests no feed itself; the child does the loading.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.views.TabView;

/**
 * This class shows a single top user's preview in a tab
 */
public class TopUserPreviewTab extends MoroTabActivity {

	/** This class name */
	public static final String TAG = TopUserPreviewTab.class.getName();

	/** The TabHost */
	private TabHost mTabHost;

	/** The Theme/Category/Module configuration manager */
	private ConfigurationManager confMan;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView; it enables the spinner turned on a few lines below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.topuser_preview_tab);
		// This second layout replaces the one set on the previous line, so window_container and
		// the tab host are looked up in top_users.
		setContentView(R.layout.top_users);
		setProgressBarIndeterminateVisibility(true);
		
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		setTitle(Utils.getTitle("TopUsersViewController", getApplicationContext()));
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		final Bundle extras = getIntent().getExtras();

		mTabHost = getTabHost();

		
		final Intent topUsers = new Intent(this, TopUserPreview.class);
		// The child reads this exact key in its onCreate, so the two names must stay in sync.
		topUsers.putExtra("com.zalralor.application.device_id", extras.getString("com.zalralor.application.device_id"));
		
		
		final TabView tabView = new TabView(this);
		// The tab indicator shows the username, while the tab tag below stays the top users
		// string.
		tabView.init(extras.getString("com.zalralor.application.username"), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.top_users)).setIndicator(tabView).setContent(topUsers));
				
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
}
