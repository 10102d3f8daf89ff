package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Plain List view of the Fan Wall comments. Provides scrolling, paging and
 * sorting( of the pages)
 * 
 */
public class FanWallList extends MoroListActivity implements AbsListView.OnScrollListener {
	public static final String TAG = FanWallList.class.getName();
	public static final int DIALOG_IMAGE_PREVIEW = 101;
	/**
	 * A negative sortingType means location sort, which also turns off scroll paging.
	 */
	public static final int SORTING_BY_LOCATION = -1;
	public static final int SORTING_BY_DATE = 1;
	private ConfigurationManager confMan;
	private String url;
	private String deviceId;
	private CommentsDataModel dataModel;
	private ProgressBar progress;
	private FanWallListAdapter listAdapter;
	private Handler handler = new Handler();
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	// rows count returned from server API
	private int rowsCount = 0;
	// pages count calculated based on rows count number returned by server API
	private int pageCount = 0;
	// current active page that is being displayed
	private int currPage = 1;
	// blocks from launching of duplicated calls for incremental data loading
	private boolean isFetching = false, pageFailed = false;
	// loc helper for obtaining current location 
	private LocationHelper locationHelper;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fanwall_list);
		setProgressBarIndeterminateVisibility(true);
		
		// get the device id
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		locationHelper = new LocationHelper(this);	
		Bundle extras = getIntent().getExtras();
		// The sorting type extra is stored as the current page, so 1 (date) starts on page 1 and
		// -1 marks location sorting.
		currPage = extras.getInt("com.zalralor.application.sortingType");	
		progress = (ProgressBar) findViewById(R.id.progress);

		PreferenceManager prefMan = new PreferenceManager(this.getApplicationContext());
		ImageView background = (ImageView) findViewById(R.id.background);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		background.setImageBitmap(Cache.getImage( prefMan.getStringPreference("wall_url"), this.getApplicationContext(), false));
		
		
		listAdapter = new FanWallListAdapter(this);
		// The progress bar doubles as the empty view, so it shows until the adapter has rows.
		getListView().setEmptyView( progress);
		getListView().setOnItemClickListener(listAdapter);
		getListView().setOnScrollListener(this);
		
		this.setListAdapter(listAdapter);
		getListView().setDivider(ThemeManager.getListItemBubbleTail(confMan));
		// The divider drawable is a bubble tail, so its height sets the gap between comment
		// bubbles.
		getListView().setDividerHeight(50);
		getListView().setSelector(ThemeManager.getTransparentDrawable());	
		getListView().setPadding(25, 0, 25, 0);
		getListView().setHorizontalScrollBarEnabled(false);
		getListView().setVerticalScrollBarEnabled(false);
	}

	@Override
	protected void onResume() {
		// The fetch starts before super.onResume, on every resume, from the first page.
		if (currPage > 1) currPage = 1;
		getComments();
		super.onResume();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop updating locations when page is closed
		locationHelper.stopLocationUpdates();
	}
	
	// Async method, refreshes if the ellapsed ammount of time passed
	// otherwise loads data from local cache
	private void getComments() {
		progress.setVisibility(View.VISIBLE);	
		// The URL depends on currPage, so changing the page changes the cache key used below.
		url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId()), "0", currPage, deviceId);
		// The true flag makes this feed refreshable, unlike the extras feeds, which pass false.
		Cache2.getInstance().getFeed( url, getApplicationContext(), true, "Fan Wall", this);
		
	}
	
	
	private Runnable commentsReady = new Runnable() {
		public void run() {
			// Comments data is in place
			// display new comments, update current pages count, display progress message
			isFetching = false;
			listAdapter.setComments(comments);
			rowsCount = dataModel.getTotal();
			// Integer division comes first: 65 rows gives 2 + 0.5 = 2.5, rounded to 3; 60 rows
			// also gives 3; 0 rows gives 1.
			pageCount = (int) Math.round((rowsCount / ConfigurationManager.NUM_ROWS_PER_PAGE + 0.5 )); // Math the Total items to how many items we show on the device per chunk
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Paging applies only at the list end, while fewer rows show than the server total,
		// more pages remain, no fetch is in progress, and the sort is not by location.
		if (firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount < rowsCount && currPage < pageCount
				&& isFetching == false 
				&& currPage != SORTING_BY_LOCATION) {			
			// set the flag to true all while the server is processing the new
			// call
			this.isFetching = true;
			currPage++;
			getComments();
		}
	}
	
	/**
	 * Counts retries across errors; it is never reset, so at most three retries happen per
	 * activity instance.
	 */
	int requestCounter = 0;

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			// Try 3 times to get the data
			if (requestCounter < 3) {
				requestCounter++;
				// The cached copy, keyed by the URL hash, is dropped so the retry goes to the
				// server.
				Cache2.getInstance().clearCachedFeed(url.hashCode());
				getComments();
     		} else if (isFetching) {
				// the failed page is asked for again once the user scrolls the list (not on the
				// layout that this runnable causes)
				currPage--;
				pageFailed = true;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (pageFailed) isFetching = pageFailed = false;
	}

	@Override
	public void onDataError(Exception e) {
		// Errors are handed to the handler so the retry and UI changes run on its thread.
		handler.post(error);		
	}

	@Override
	public void onDataReady(Object data) {
		dataModel = (CommentsDataModel) data;
		ArrayList<DataRow> page = dataModel.getComments();
		// A later page is added after the rows already shown.
		if (currPage > 1) page.addAll(0, comments);
		comments = page;
		handler.post(commentsReady);
	}
}
