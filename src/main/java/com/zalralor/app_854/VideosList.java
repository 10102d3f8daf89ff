/*
 * Shows one tab's list of videos, either a sorted feed or a group's playlist. onCreate reads the
 * extras, themes the screen and installs a VideosListAdapter that also handles item clicks. Every
 * onResume asks Cache2 for a feed, with this activity as the callback. onDataReady and onDataError
 * store the result in the videos field and post runnables to the handler, so the adapter and
 * spinners are changed on the thread that built the activity. The videos field is shared between
 * the callback that fills it and the videosReady runnable that hands it to the adapter.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.models.VideosDataModel;

import java.util.ArrayList;

public class VideosList extends MoroListActivity  {
	
	@SuppressWarnings("unused")
	public static final String TAG = VideosList.class.getName();
	
	/**
	 * Holds the sort constant from the launching intent; getInt gives 0 when the extra is absent.
	 */
	private int sorting;
	private String url;
	private ProgressBar progress;
	private VideosDataModel videosDataModel;
	private VideosListAdapter videosListAdapter;
	/**
	 * onDataReady replaces this whole list, and videosReady later passes it to the adapter.
	 */
	private ArrayList<DataRow> videos = new ArrayList<DataRow>();
	private ConfigurationManager confMan;
	private String deviceId;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * where the posted runnables then run.
	 */
	private Handler handler = new Handler();
	/**
	 * When this is set, getVideos loads the playlist feed instead of the videos feed.
	 */
	private String groupId;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** Setup the loading circle for the title bar */
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.list);        
        setProgressBarIndeterminateVisibility(true);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
    	
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// The device id is built into both feed URLs in getVideos.
		deviceId = tm.getDeviceId();
    	
    	RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
    	
    	// The launching intent must carry extras, because the bundle is read straight away without
    	// a check.
    	Bundle bundle = getIntent().getExtras();
    	sorting = bundle.getInt("com.zalralor.application.sorting");
    	// Videos puts no groupId into its tab intents, so for those tabs this stays null and the
    	// sorted videos feed is used.
    	groupId = bundle.getString("com.zalralor.application.groupId");
    	
    	progress = (ProgressBar) findViewById(R.id.progress);
    	// The inline spinner stays visible until either videosReady or error hides it.
    	progress.setVisibility(View.VISIBLE);
    	
    	// The custom background image is shown only when the configuration supplies one; otherwise
    	// the view stays at its layout default.
    	if (confMan.getCustomNewsListBackgroundResource() != null) {
    		ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
    	}
		
    	videosListAdapter = new VideosListAdapter(this);
        setListAdapter(videosListAdapter);
        // The same adapter object both supplies the rows and handles the row clicks.
        getListView().setOnItemClickListener(videosListAdapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
    }

	@Override
	protected void onResume() {
		super.onResume();
    	// The feed is requested on every resume, not only at creation, so coming back to the tab
    	// asks for the data again.
    	getVideos();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) { return null; }

	public void handleBubbleClick(int position) { }
	
	private void getVideos() {
		
		progress.setVisibility(View.VISIBLE);
				
		// With groupId set, the playlist URL is used and onDataReady later picks that group's
		// entries out of the PlaylistDataModel.
		if (groupId != null) {
			url = confMan.getPlaylistUrl(deviceId);
    		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Playlist", this);	
		} else {
			url = confMan.getVideosUrl(deviceId, categoryId);
    		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Videos", this);
		}

	}
	

	/**
	 * Gives the adapter whatever list onDataReady last stored, then stops both the inline and the
	 * title-bar spinner.
	 */
	private Runnable videosReady = new Runnable() {
		public void run() {
			videosListAdapter.setItems(videos);
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	/**
	 * On failure only the spinners are stopped, so the list keeps any rows it already shows.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object o) {
		// A result of any other type leaves videos unchanged, but videosReady is still posted, so
		// the spinners stop anyway.
		if (o instanceof PlaylistDataModel) {
			
			PlaylistDataModel playlistDataModel = (PlaylistDataModel) o;
			videos = playlistDataModel.getPlaylist(groupId);
			
		} else if (o instanceof VideosDataModel) {
			
			videosDataModel = (VideosDataModel) o;
			videos = videosDataModel.getVideos(sorting);
			
		}
		
		handler.post(videosReady);
	}

}
