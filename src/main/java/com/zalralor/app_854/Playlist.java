/*
 * A list screen of playlist groups. The feed is fetched through Cache2 each time the screen comes
 * to the front, keyed on the device id. onDataReady casts the result to a PlaylistDataModel, keeps
 * its group map and posts playlistReady to the handler. That runnable hands the map to the adapter
 * and hides the progress bar. onDataError posts a runnable that only hides the progress bar. The
 * adapter also serves as the list's click listener, so it handles taps on rows.
 */
package com.zalralor.app_854;

import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.PlaylistDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.Hashtable;

public class Playlist extends MoroListActivity {
	public static final String TAG = Playlist.class.getName();
	
	private ConfigurationManager 	confMan;
	private Handler 				handler = new Handler();
	private Hashtable<String, DataRow> items;
	private ProgressBar 			progress;
	private PlaylistListAdapter 	listAdapter;
	private MediaPlayerLayout		mediaPlayer;
	private String 					deviceId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist);
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
        RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		// The custom background image is shown only when the configuration supplies one.
		if (confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView)findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());		
			backgroundImage.setVisibility(View.VISIBLE);
		}
		progress = (ProgressBar) findViewById(R.id.progress);
		
		listAdapter = new PlaylistListAdapter(this);
		
		// As the empty view, the progress bar is shown while the adapter has no rows.
		getListView().setEmptyView(progress);
        getListView().setOnItemClickListener(listAdapter);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        setListAdapter(listAdapter);
        // A transparent selector shows no highlight on the row being pressed or selected.
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        new NavigationBar(this, "Playlist", (LinearLayout)findViewById(R.id.navigation_container));
    }
	
	@Override
	protected void onResume() {
    	super.onResume();
    	if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
    	// Fetching in onResume reloads the playlist on the first start, after onCreate, and again
    	// each time the screen returns to the front.
    	getPlaylist();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	private Runnable error = new Runnable() {
		public void run() {
			// Hiding the progress bar keeps it from spinning without end after a failed fetch,
			// since it is also the list's empty view.
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDataReady(Object data) {
        // The cast assumes a PlaylistDataModel, so any other result type throws here.
        PlaylistDataModel dataModel = (PlaylistDataModel) data;
        // The map is kept in a field so that playlistReady can read it on the handler's thread.
        items = dataModel.getPlaylistGroups();
        handler.post(playlistReady);
	}
	
	private Runnable playlistReady = new Runnable() {		
		public void run() {
			listAdapter.setItems(items);
			// With an empty playlist, the empty view would keep showing the progress bar, so it is
			// hidden here explicitly.
			progress.setVisibility(View.GONE);
		}		
	};

	private void getPlaylist(){
		String url = confMan.getPlaylistUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Playlist", Playlist.this);
	}
}
