/*
 * Builds a two-tab video screen in which each tab hosts its own VideosList activity: one asks for
 * recent sorting and one for popular, and both get the same categoryId. It also themes the window
 * background and names the title from the configuration. On every resume it reattaches the media
 * player view. The data callbacks do nothing here, because each tab's list loads its own data.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.VideosDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class Videos extends MoroTabActivity {
	
	@SuppressWarnings("unused")
	public static final String TAG = Videos.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Setup the loading circle for the title bar */
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.videos); 
        setProgressBarIndeterminateVisibility(true);
        
        // This one configuration object feeds both the window background and the tab-change
        // listener.
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        setTitle(Utils.getTitle("VideosViewController",getApplicationContext()));
        
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        mTabHost = getTabHost();
        // The listener is given the TabHost and the configuration so it can restyle tabs when the
        // selection changes.
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
        
        // The tab's content is an activity intent, so each tab runs its own VideosList; the
        // sorting extra is the only thing that differs between the two tabs.
        Intent recentVideos = new Intent(this, VideosList.class);
        recentVideos.putExtra("com.zalralor.application.sorting", VideosDataModel.SORT_RECENT);
        recentVideos.putExtra("com.zalralor.application.categoryId", categoryId);
        
        TabView recentTabView = new TabView(this);
        recentTabView.init(getString(R.string.recent), 0);
        
        // The tab tag is the same localized string shown on the indicator, so the two labels must
        // differ to tell the tabs apart.
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
                .setIndicator(recentTabView)
                .setContent(recentVideos));
        
        Intent popularVideos = new Intent(this, VideosList.class);
        popularVideos.putExtra("com.zalralor.application.sorting", VideosDataModel.SORT_POPULAR);
        popularVideos.putExtra("com.zalralor.application.categoryId", categoryId);
        
        TabView popularTabView = new TabView(this);
        popularTabView.init(getString(R.string.popular),1);
        
        mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.popular))
                .setIndicator(popularTabView)
                .setContent(popularVideos));
        
        // findViewById returns null if the layout has no media_player view, which is why onResume
        // checks before using it.
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        
//        ******** Navigation Header ************************************************
        new NavigationBar(this, "Videos", (LinearLayout) findViewById(R.id.navigation_container));
        
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The null check keeps resume working on a layout that has no player view.
    	if (mediaPlayer != null)
    		mediaPlayer.reattach();
    }

	/**
	 * These override the base class's data callbacks; this screen requests no data itself, so both
	 * are left empty.
	 */
	@Override
	public void onDataError(Exception e) {}

	@Override
	public void onDataReady(Object object) {}

}
