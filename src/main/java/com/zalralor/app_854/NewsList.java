/*
 * Lists one type of news, official or buzz from the newsType extra, page by page. onCreate sets up
 * the adapter and asks Cache2 for page 1; each result comes back through a Handler to newsReady,
 * which gives the adapter the data and works out rowsCount and pageCount. onScroll then fetches
 * the next page when the last loaded row is visible. isFetching, pageFailed and currPage keep at
 * most one page request running and let a failed page be asked for again.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.NewsDataModel;

public class NewsList extends MoroListActivity implements AbsListView.OnScrollListener{
	
	public static final String TAG = News.class.getName();
	
	private ConfigurationManager confMan;
	private NewsDataModel newsDataModel;
	private String newsType;
	private String deviceId;
	private String url;
	
	private NewsListAdapter newsListAdapter;
	private Handler handler = new Handler();
	
	private ProgressBar progress;
	
	private int rowsCount = 0;
	private int pageCount = 0;
	private int currPage = 1;
	private boolean isFetching = false, pageFailed = false;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
    	
    	setTitle(Utils.getTitle("NewsViewController", getApplicationContext()));
    	
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId();
        
    	newsType = getIntent().getExtras().getString("com.zalralor.application.newsType");
    	
    	progress = (ProgressBar)findViewById(R.id.progress);
    	
    	if(confMan.getCustomNewsListBackgroundResource() != null){
    		ImageView backgroundImage = (ImageView)findViewById(R.id.background_image);
    		backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
    		backgroundImage.setVisibility(View.VISIBLE);
    	}
    	
    	newsListAdapter = new NewsListAdapter(this);
    	
    	setListAdapter(newsListAdapter);
		getListView().setOnItemClickListener(newsListAdapter);
        // The progress bar doubles as the empty view, so it shows until the first rows arrive.
        getListView().setEmptyView(findViewById(R.id.progress));
        getListView().setOnScrollListener(this);
        
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
      	getListView().setDrawingCacheEnabled(true);
        
      	getNews2();
      	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}
    
    
    
    private void getNews2(){
    	progress.setVisibility(View.VISIBLE);
    	// The URL is rebuilt from currPage on each call, so onScroll increments currPage before
    	// calling this to get the next page.
    	url = confMan.getNewsUrl(deviceId, currPage, categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "News", this);
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// rowsCount is 0 until the first page loads, so nothing is fetched before then; after
		// that, a fetch needs the last visible row at the end of the loaded rows and fewer loaded
		// rows than the feed reports.
		if((firstVisibleItem+visibleItemCount) >= totalItemCount && totalItemCount < rowsCount){
			if(currPage < pageCount && !isFetching){
				// Set before the fetch starts and cleared when the page loads, or after a failed
				// page when the user scrolls again.
				isFetching = true;
				currPage ++;
				getNews2();
			}
		}
	}
	
	private Runnable newsReady = new Runnable(){
		public void run() {
			newsListAdapter.setItems(newsDataModel, newsType);
			isFetching = false;
			rowsCount = newsDataModel.getCount(newsType);
			// 30 rows per page
			pageCount = (int)(Math.round(rowsCount/ConfigurationManager.NUM_ROWS_PER_PAGE+0.5));
			
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable error = new Runnable(){
		public void run() {
			// A failed page is asked for again once the user scrolls the list (not on the layout
			// that this runnable causes).
			if (isFetching) {
				currPage--;
				pageFailed = true;
			}
			progress.setVisibility(View.GONE);
		}
	};


	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Clearing both flags lets onScroll request again the page that error stepped currPage
		// back to.
		if (pageFailed) isFetching = pageFailed = false;
	}


	public void onDataReady(Object obj) {
		newsDataModel = (NewsDataModel)obj;
		handler.post(newsReady);
		
	}


	public void onDataError(Exception e) {
		handler.post(error);
	}

}
