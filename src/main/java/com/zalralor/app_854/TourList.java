/*
 * Lists tours of one type, past or upcoming, for a category. Each onResume builds the tours URL
 * from the device id and category and asks Cache2 for the feed, with this activity as the
 * callback. onDataReady keeps the tours that match the type, then posts a Runnable through the
 * handler, which gives them to the adapter and hides the progress indicators on the UI thread.
 * Tapping a row opens TourPreview with that row's keys and values and the tour type.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;

import java.util.ArrayList;

public class TourList extends MoroListActivity implements AdapterView.OnItemClickListener
{	
	public static final String TAG = TourList.class.getName();
	private ConfigurationManager confMan;
	private String url;
	private String deviceId;
	private ProgressBar progress;
	private TourListAdapter tourAdapter;
	/**
	 * The handler is created with the activity, on the UI thread, so the Runnables posted from the
	 * data callbacks run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * onDataReady replaces this whole list, and onItemClick indexes it by list position, so it has
	 * to hold the same rows the adapter was last given.
	 */
	private ArrayList<DataRow> tours = new ArrayList<DataRow>();
	/**
	 * The upcoming default is overwritten by the intent extra. getInt returns 0 when the extra is
	 * absent.
	 */
	private int type = TourDataModel.TOUR_TYPE_UPCOMING;
	private String categoryId;
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.list);
        setProgressBarIndeterminateVisibility(true);		
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        setTitle(Utils.getTitle("TourBusViewController", getApplicationContext()));
        
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id becomes part of the tours URL in getTours.
		deviceId = tm.getDeviceId();
		
		Bundle extras = getIntent().getExtras();
		type		  = extras.getInt("com.zalralor.application.tourType");
		categoryId	  = extras.getString("com.zalralor.application.category_id");
		
		progress = (ProgressBar) findViewById(R.id.progress);	
		
		if (confMan.getCustomNewsListBackgroundResource() != null)
    	{
    		ImageView backgroundImage = (ImageView)findViewById(R.id.background_image);
    		backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
    		backgroundImage.setVisibility(View.VISIBLE);
    	}
		
		// The progress bar doubles as the empty view, so it shows whenever the list has no rows,
		// before the first load and after an empty result.
		getListView().setEmptyView(findViewById(R.id.progress));
		tourAdapter = new TourListAdapter(this);
        setListAdapter(tourAdapter);
        getListView().setOnItemClickListener(this);
        
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
    
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
	}       
    
	@Override
	protected void onResume() {
		super.onResume();
		
		// The feed is requested again on every resume, including the return from TourPreview.
		getTours();
	}
	
	private void getTours()
	{
		url = confMan.getToursUrl(deviceId, categoryId);
		
		// false is the flag TourPhotos passes as isFreshCopy, so a stored copy may be served here;
		// the result arrives later through onDataReady or onDataError.
		Cache2.getInstance().getFeed(url, this.getApplicationContext(), false, "Tour", this);
	}
	
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
	{
		Intent i = new Intent(getApplicationContext(), TourPreview.class);
		// Keys and values come out as two parallel lists, and TourPreview gets both plus the type,
		// since a DataRow is not put in the intent as is.
		ArrayList<String> keys = tours.get(position).getArrayListKeys();
		ArrayList<String> vals = tours.get(position).getArrayListValues();
		i.putExtra("com.zalralor.application.keys", keys);
		i.putExtra("com.zalralor.application.vals", vals);
		i.putExtra("com.zalralor.application.type", type);		
		
		startActivity(i);
	}
	
	private Runnable toursReady = new Runnable() 
    {
        public void run() 
        {    
        	// The adapter only receives the list once it arrives back on the UI thread.
        	tourAdapter.setTours(tours);
        	setProgressBarIndeterminateVisibility(false);  
        	progress.setVisibility(View.GONE);
        }
    };
    
    private Runnable error = new Runnable() 
    {
        public void run() 
        {    
        	// After an error the list stays empty, and only the progress bar is hidden.
        	progress.setVisibility(View.GONE);  
        }
    };

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object response) 
	{				
		TourDataModel dataModel = (TourDataModel)response;
		// The model keeps only the tours of the requested type, past or upcoming, and these
		// replace the current list.
		tours 					= dataModel.getPastOrUpcomingTours(type);
		
		// The feed callback may not run on the UI thread, so the view update is posted to the
		// handler.
		handler.post(toursReady);			
	}     
}
