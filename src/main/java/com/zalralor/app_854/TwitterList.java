/*
 * Shows a paged list of tweets inside one Twitter tab. It reads newsType and an optional
 * newsSubType, fetches page currPage through Cache2, and on each result replaces the adapter's
 * items with rows filtered by type and subtype. Scrolling to the end requests the next page while
 * more rows remain. isFetching stops overlapping requests, and a failed page is rolled back and
 * retried after the next scroll state change.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.NewsDataModel;

import java.util.ArrayList;

public class TwitterList extends MoroListActivity implements AbsListView.OnScrollListener, OnDataReadyListener {
	public static final String TAG = TwitterList.class.getName();
	
	private ConfigurationManager confMan;
	
	private String url;
	private String deviceId;
	private String newsType;
	private String newsSubType;
	
	private ProgressBar progress;
	
	private TwitterListAdapter twitterListAdapter;
	private NewsDataModel newsDataModel;
	private ArrayList<DataRow> news = new ArrayList<DataRow>();
	
	private Handler handler = new Handler();
	
	/**
	 * rowsCount is the total reported by the model, pageCount is derived from it, and currPage
	 * starts at 1.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	
	/**
	 * isFetching is set by a scroll-triggered request and cleared on data; pageFailed marks a
	 * failed page awaiting retry.
	 */
	private boolean isFetching = false, pageFailed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.list);
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
	    
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	deviceId = tm.getDeviceId();
    	
    	Bundle extras = getIntent().getExtras();
	    newsType = extras.getString("com.zalralor.application.newsType");
	    newsSubType = extras.getString("com.zalralor.application.newsSubType");
	    
	    if(confMan.getCustomNewsListBackgroundResource() != null){
	    	ImageView backgroundImage = (ImageView)findViewById(R.id.background_image);
		    backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
		    backgroundImage.setVisibility(View.VISIBLE);
	    }
	    
	    twitterListAdapter = new TwitterListAdapter(this);
		setListAdapter(twitterListAdapter);
		getListView().setOnItemClickListener(twitterListAdapter);
		// The progress bar doubles as the empty view, so it shows until the first rows arrive.
		getListView().setEmptyView(findViewById(R.id.progress));
		getListView().setOnScrollListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
	    
	    progress = (ProgressBar) findViewById(R.id.progress);
	    getNews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void getNews(){
	    progress.setVisibility(View.VISIBLE);
		// The URL is rebuilt for the current page on each request.
		url = confMan.getNewsUrl(deviceId, currPage, categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fetches only when the last item is visible, rows and pages remain, and nothing is in
		// flight. For example, 20 items shown of 45 rows across 3 pages at page 1 moves to page 2.
		if(firstVisibleItem+visibleItemCount >= totalItemCount && totalItemCount < rowsCount && currPage < pageCount && !isFetching){
			isFetching = true;
			currPage++;
			getNews();
		}
	};
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// After a failure, the next scroll state change clears both flags so onScroll may request
		// the page again.
		if (pageFailed) isFetching = pageFailed = false;
	};
	public void onDataError(Exception e) {
		handler.post(error);
	}
	public void onDataReady(final Object data) {
		newsDataModel = (NewsDataModel)data;
		// When a subtype is set, the subtype list replaces the type-filtered list entirely.
		news = newsDataModel.getNewsTypeFromData(newsType, newsDataModel.getNewsType("twitter"));
		if(newsSubType != null){
			news = newsDataModel.getTwitterNewsSubtype(newsSubType);
		}
		handler.post(newsReady);
	}
	
	private Runnable newsReady = new Runnable() {
		public void run() {
			twitterListAdapter.setItems(news);
			isFetching = false;
			rowsCount = newsDataModel.getCount(newsType);
			// For example, if NUM_ROWS_PER_PAGE is 20, then 45 rows give 3 pages.
			pageCount = (int) Math.round(rowsCount/ConfigurationManager.NUM_ROWS_PER_PAGE + 0.5);
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			// A failed page is asked for again once the user scrolls the list (not on the layout
			// that this runnable causes).
			if (isFetching) {
				// Only a scroll-triggered fetch is rolled back, returning currPage to the last
				// loaded page. A failed first load just hides the progress bar.
				currPage--;
				pageFailed = true;
			}
		};
	};
}
