/*
 * Shows a grid of photo thumbnails from a feed that Cache2 fetches, and opens a full-size gallery
 * when a cell is tapped. The "initiator" and "showId" extras choose the feed: a show's photos, or
 * the general photos feed for categoryId. Cache2 calls onDataReady or onDataError, and each posts
 * its work to the handler. photosReady then builds a new grid adapter, which looks up thumbnail
 * paths on its own thread and grows the grid in batches. When all paths are looked up, it runs
 * callback to hide the title-bar spinner.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourPhotosDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Photos extends MoroActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = Photos.class.getName();
	
	private ArrayList <DataRow> photos = new ArrayList<DataRow>();
	private ConfigurationManager 	confMan;
	private MediaPlayerLayout		mediaPlayer;
	private Handler 				handler = new Handler();
	private String 					deviceId;
	private String 					initiator;
	private String 					showId;	
	private String 					url;
			
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, and the spinner shown on the
        // next lines depends on this one.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.photos);
        // The spinner stays visible until the grid adapter has looked up every thumbnail path and
        // runs callback.
        setProgressBarIndeterminateVisibility(true);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));        
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id is part of every feed URL that getPhotos builds.
		deviceId = tm.getDeviceId();
		
        RelativeLayout content = (RelativeLayout)findViewById(R.id.window_container);
        content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
        
        // With no extras, getExtras returns null and the catch below leaves initiator and showId
        // null, which selects the general photos feed and adds the navigation bar.
        Bundle extras = getIntent().getExtras();
        try{
			initiator = extras.getString("com.zalralor.application.initiator");
			showId = extras.getString("com.zalralor.application.showId");
		}catch (NullPointerException e) {}
        
        if(confMan.isMusicAtStartUp()){
			mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
			mediaPlayer.reattach();
		}
        // The navigation bar is added only when the screen is opened without an initiator.
        if (initiator == null) {
        	new NavigationBar(this, "Photos", (LinearLayout)findViewById(R.id.navigation_container));
        }
        getPhotos();  
        // The player is looked up whether or not music plays at startup, so onResume can always
        // reattach it.
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);    
    }

    @Override
	protected void onResume() {
    	super.onResume();
    	if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
    
	/**
	 * Requests the photos feed that matches the current initiator
	 */
	private void getPhotos(){
        // "Show Photos" builds the show's feed URL, and no initiator builds the general feed URL.
        // Any other non-null initiator sends no request, so no data callback arrives.
        if(initiator != null){
        	if(initiator.equals("Show Photos")){
        		url = confMan.getShowPhotosUrl(showId, deviceId);
        		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Show Photos", this);
        	}	
		}else{
			url = confMan.getPhotosUrl(deviceId, categoryId);
			Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Photos", this);
		}
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			
		}
	};
	
	/**
	 * The grid adapter posts this after its last thumbnail lookup, which hides the title-bar
	 * spinner that onCreate turned on.
	 */
	private Runnable callback = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private Runnable photosReady = new Runnable() {
		
		public void run() {
			GridView gridView = (GridView)findViewById(R.id.photos_grid);
    		// Each delivery builds a new adapter, so a later onDataReady replaces the grid instead
    		// of adding to it.
    		PhotosGridAdapter gridAdapter = new PhotosGridAdapter(Photos.this, callback);
    		gridView.setAdapter(gridAdapter);
    		WindowManager mWinMgr = (WindowManager)getSystemService(WINDOW_SERVICE);
    		Display display = mWinMgr.getDefaultDisplay();

    		// Picks 6 columns when the display is turned a quarter (rotation 90) and 4 otherwise.
    		if(display.getOrientation() == Surface.ROTATION_90) {
    			gridView.setNumColumns(6);
    		}else {
    			gridView.setNumColumns(4);
    		}
    		
    		// The progress bar stays visible while the adapter's count is still 0, that is, before
    		// the first thumbnail paths come back from its worker thread.
    		gridView.setEmptyView((ProgressBar)findViewById(R.id.progress));
    		// setItems clears the old paths and starts the background lookup, and the grid redraws
    		// at index 0, 10, 20 and so on, and at the last index.
    		gridAdapter.setItems(photos);
    		gridView.setOnItemClickListener(Photos.this);
		}
	};

	/**
	 * The adapter adds paths in the order of photos, so a grid position is also the index into the
	 * feed. The gallery fetches the same feed with the same extras, and selectedIndex selects the
	 * same photo there.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	
		
		Intent i = new Intent(getApplicationContext(), PhotosGallery.class);
		i.putExtra("com.zalralor.application.selectedIndex", position);
		i.putExtra("com.zalralor.application.initiator", initiator);
		i.putExtra("com.zalralor.application.showId", showId);
		i.putExtra("com.zalralor.application.categoryId", categoryId);
		startActivity(i);
	}
	
	@Override
	public void onDataError(Exception e) {
		// The error runnable runs on the handler's thread, not on the thread that reported the
		// failure.
		handler.post(error);		
	}
	
	@Override
	public void onDataReady(Object data) {
        // A result of any other type leaves photos unchanged, but photosReady is still posted and
        // binds that list.
        if (data instanceof TourPhotosDataModel) {
        	TourPhotosDataModel dataModel = (TourPhotosDataModel) data;
        	photos = dataModel.getData();
		}else if(data instanceof PhotosDataModel){
			PhotosDataModel dataModel = (PhotosDataModel) data;
        	photos = dataModel.getData();
		}
		handler.post(photosReady);		
	}
}
