/*
 * Shows a news section whose tabs depend on what the feed holds. onCreate shows a single loading
 * tab and asks Cache2 for page 1 of the news feed, with this activity as callback. onDataReady and
 * onDataError post newsReady or error to a Handler built with the activity, so they run on its
 * thread. newsReady reads the official, twitter and buzz counts and, if any is nonzero, replaces
 * the loading tab with one tab per nonzero count, hosting NewsList or Twitter for the activity's
 * categoryId.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

public class News extends MoroTabActivity {

	public static final String TAG = News.class.getName();
	
	private ConfigurationManager confMan;
	private NewsDataModel newsDataModel;
	private String deviceId;
	private String url;
	
	private MediaPlayerLayout mediaPlayer;
	
	private TabHost mTabHost;
	private int officialCount;
	private int twitterCount;
	private int buzzCount;
	
	private Handler handler = new Handler();
	
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView; it enables the title spinner that resetTabs
        // or the error runnable switches off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
        setContentView(R.layout.news);
        setProgressBarIndeterminateVisibility(true);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
        // The activity index picks the title; any exception, such as missing extras, falls back to
        // the title lookup without an index.
        try {
			int activityIndex = extras.getInt("com.zalralor.application.activityIndex");
			this.setTitle(Utils.getTitle("NewsViewController", getApplicationContext(), activityIndex));
		} catch (Exception e) {
			this.setTitle(Utils.getTitle("NewsViewController", getApplicationContext()));
		}
        
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is part of the feed URL; the page is always 1 here, and paging happens
        // inside NewsList.
        deviceId = tm.getDeviceId();
        
    	url = confMan.getNewsUrl(deviceId, 1, categoryId);
        
        mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
		
		// Placeholder tab showing the progress view until resetTabs clears all tabs.
		TabView loadingTabView = new TabView(this);
		   loadingTabView.init(getString(R.string.loading),0);
		   mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
					.setIndicator(loadingTabView)
					.setContent(R.id.progress));
		   
		   mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		   
		   new NavigationBar(this, "News", (LinearLayout)findViewById(R.id.navigation_container));
	    	
		   getNews2();
		   
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	if(mediaPlayer != null){
    		mediaPlayer.reattach();
    	}
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// The search key on tab 1 switches back to tab 0; other keys, such as the volume keys, go
    	// on to the superclass and the window.
    	boolean handled = super.onKeyDown(keyCode, event);
    	
    	//если находимся во второй табе
    	if(mTabHost.getCurrentTab()==1){
    		
    		//кнопка поиска
    		if(keyCode==KeyEvent.KEYCODE_SEARCH){
    			//переключаемся на основную табу
    			mTabHost.setCurrentTab(0);	
    			return true;
    		}
    	}
    	return handled;
    }
    
    private void getNews2(){
		// The result arrives in onDataReady or onDataError.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
	}
    
    private void resetTabs(String selectedTab){
		
	   // Removes the loading tab. Tabs are added in the order official, twitter, buzz, so indices
	   // shift with what exists: with no official news, twitter becomes tab 0, and the tab 1 that
	   // onKeyDown checks is whichever tab came second.
	   mTabHost.clearAllTabs();
	   
	   if(officialCount > 0){
		   Intent officialNewsIntent = new Intent(getApplicationContext(), NewsList.class);
		   officialNewsIntent.putExtra("com.zalralor.application.newsType", "official");
		   officialNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		   
		   TabView officTabView = new TabView(getApplicationContext());
		   officTabView.init(getString(R.string.official),0);
		   mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.official))
					.setIndicator(officTabView)
			        .setContent(officialNewsIntent));
	   }
	   
	   if(twitterCount > 0){
		   Intent twitterNewsIntent = new Intent(getApplicationContext(), Twitter.class);
		   twitterNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		   
		   TabView twitTabView = new TabView(getApplicationContext());
		   twitTabView.init("twitter",1);
		   mTabHost.addTab(mTabHost.newTabSpec("twitter")
				.setIndicator(twitTabView)
				.setContent(twitterNewsIntent));
	   }
	   
	   if(buzzCount > 0){
		   Intent buzzNewsIntent = new Intent(getApplicationContext(), NewsList.class);
		   buzzNewsIntent.putExtra("com.zalralor.application.newsType", "buzz");
		   buzzNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		   
		   TabView buzzTabView = new TabView(getApplicationContext());
		   buzzTabView.init("buzz",1);
			mTabHost.addTab(mTabHost.newTabSpec("buzz")
				.setIndicator(buzzTabView)
				.setContent(buzzNewsIntent));
	   }
	   
	   setProgressBarIndeterminateVisibility(false);
	   	
	}
    
    /**
     * Each count is read in its own try, so one failing getter leaves that count at its earlier
     * value, 0 at first, while the others are still read. If all three are 0 the loading tab and
     * the title spinner stay.
     */
    private Runnable newsReady = new Runnable(){
		public void run() {
			try{
				officialCount = newsDataModel.getOfficialCount();
			}catch (Exception e) {}
			try{
				twitterCount = newsDataModel.getTwitterCount();
			}catch (Exception e) {}
			try{
				buzzCount = newsDataModel.getBuzzCount();
			}catch (Exception e) {}
			
			if(officialCount!=0 || twitterCount!=0 || buzzCount!=0){
				resetTabs("official");
			}
		}
	};
	
	/**
	 * The loading tab stays, but its progress view is hidden and a toast reports that no data
	 * came.
	 */
	private Runnable error = new Runnable(){
		public void run() {
			findViewById(R.id.progress).setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(getApplicationContext(), R.string.error_msg_no_app_data, Toast.LENGTH_SHORT).show();
		}
	};


	public void onDataReady(Object obj) {
		// The model is stored before the post so newsReady reads it on the UI thread.
		newsDataModel = (NewsDataModel)obj;
		handler.post(newsReady);
	}


	public void onDataError(Exception e) {
		handler.post(error);
	}

}
