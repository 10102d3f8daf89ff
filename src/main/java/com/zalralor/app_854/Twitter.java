/*
 * Hosts the Twitter news tabs. It first shows a single loading tab backed by a progress view. It
 * then asks the shared Cache2 for page 1 of the news feed, using the inherited categoryId and this
 * activity as listener. When the feed arrives, the tabs are rebuilt from counts in the
 * NewsDataModel. Both cache callbacks post Runnables to a Handler, so tab and view changes run on
 * the thread that created the activity.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.NewsDataModel;
import com.zalralor.views.TwitterTabView;

public class Twitter extends MoroTabActivity implements OnDataReadyListener {
	public static final String TAG = Twitter.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
	private String url;
	private String deviceId;
	
	private NewsDataModel newsDataModel;
	
	/**
	 * Created with the activity, so it binds to that thread's Looper. Posts from cache callbacks
	 * therefore run there.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.twitter);
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    
	    RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getTabBackgroundIntactive());
	    
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	// The device id goes into the news URL.
    	deviceId = tm.getDeviceId();
    	
        mTabHost = getTabHost();
	    mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));
	    
	    TwitterTabView loadingTabView = new TwitterTabView(this);
	    // Placeholder tab showing the progress view until resetTabs replaces all tabs.
	    loadingTabView.init(getString(R.string.loading), false);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
                .setIndicator(loadingTabView)
                .setContent(R.id.twitter_progress));
	    
	    url = confMan.getNewsUrl(deviceId, 1, categoryId);
	    getNews();
	}
	
	private void getNews(){
		// The result returns through onDataReady or onDataError.
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
	}
	
	private Runnable newsReady = new Runnable() {
		public void run() {
			resetTabs("twitter");
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			// On failure the progress view is hidden and a toast is shown, and the loading tab
			// stays.
			findViewById(R.id.twitter_progress).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
		};
	};
	
	/**
	 * Clears the tabs and always adds "all tweets". "Official" is added only when both the
	 * official and reply counts are above zero, and "mentions" whenever replies exist. For
	 * example, 5 official and 0 replies give only the all-tweets tab. Each tab hosts a TwitterList
	 * that gets newsType "twitter", an optional subtype and categoryId. The tab whose tag equals
	 * selectedTab is then chosen, and tags are the label strings.
	 */
	private void resetTabs(String selectedTab){
		mTabHost.clearAllTabs();
		
	    int twitterReplyCount = newsDataModel.getTwitterReplyCount();
	      
	    Intent allTweetsIntent = new Intent(this, TwitterList.class);
	    allTweetsIntent.putExtra("com.zalralor.application.newsType", "twitter");
		allTweetsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
		TwitterTabView allTweetsTabView = new TwitterTabView(this);
		allTweetsTabView.init(getString(R.string.all_tweets), true);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.all_tweets))
	            .setIndicator(allTweetsTabView)
	            .setContent(allTweetsIntent));
		
		if(newsDataModel.getTwitterOfficialCount()>0 && twitterReplyCount>0){
			Intent officialNewsIntent = new Intent(this, TwitterList.class);
			officialNewsIntent.putExtra("com.zalralor.application.newsType", "twitter");
			officialNewsIntent.putExtra("com.zalralor.application.newsSubType", "official");
			officialNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
			TwitterTabView officTabView = new TwitterTabView(this);
			officTabView.init(getString(R.string.official), false);
			mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.official))
			        .setIndicator(officTabView)
			        .setContent(officialNewsIntent));
		}
		
		if(twitterReplyCount>0){
			Intent repliesNewsIntent = new Intent(this, TwitterList.class);
			repliesNewsIntent.putExtra("com.zalralor.application.newsType", "twitter");
			repliesNewsIntent.putExtra("com.zalralor.application.newsSubType", "reply");
			repliesNewsIntent.putExtra("com.zalralor.application.categoryId", categoryId);
			TwitterTabView twitTabView = new TwitterTabView(this);
			twitTabView.init(getString(R.string.mentions), false);
			mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.mentions))
			        .setIndicator(twitTabView)
			        .setContent(repliesNewsIntent));
		}
		
	    mTabHost.setCurrentTabByTag(selectedTab);
	}

	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object data) {
		// The model is stored before posting, so newsReady reads it when it runs.
		newsDataModel = (NewsDataModel)data;
		handler.post(newsReady);
	}
}
