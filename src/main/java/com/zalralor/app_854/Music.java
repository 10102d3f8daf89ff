/*
 * Shows a band's music screen: on each resume it fetches the band feed, shows the header image it
 * names, then fetches the playlist feed and fills a track list and an album gallery. Both feeds
 * report back through onDataReady or onDataError, because this activity is the listener handed to
 * Cache2.getFeed, and each result is posted to the Handler so views change on the UI thread. The
 * band result has to arrive first, since headerReady is what requests the playlist. musicItems is
 * shared by the list adapter, album filtering and openMusicPreview, so a tapped position indexes
 * the rows the list was last given.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class Music extends MoroListActivity {
	private MediaPlayerLayout mediaPlayer;
	private String musicDatasource, headerImageUrl, bandDataSource;
	private ArrayList<DataRow> musicItems;
	private MusicListAdapter musicListAdapter;
	private MusicAlbumsGalleryAdapter galleryAdapter;
	private MusicDataModel musicDataModel;
	private ArrayList<String> albums = new ArrayList<String>();
	private ConfigurationManager confMan;
	private Gallery gallery;
	private LinearLayout galleryWrapper;
	private String deviceId;
	private ProgressBar progress;
	private ThreadedImageView headerImageView;
	/**
	 * Built while the activity is constructed on the UI thread, so runnables posted to it run on
	 * that thread whichever thread delivers feed data.
	 */
	private Handler handler = new Handler();
	public static final String TAG = Music.class.getName();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Get device id
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Passed into both feed URLs that confMan builds, in getBandData and getMusicList.
		deviceId = tm.getDeviceId();
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.music);
		setTitle(Utils.getTitle("MusicViewController", getApplicationContext()));
		// This title-bar spinner is turned off only in itemsReady; the error runnable hides just
		// the inline progress bar.
		setProgressBarIndeterminateVisibility(true);
		// Find views
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		progress = (ProgressBar) findViewById(R.id.progress);
		galleryWrapper = (LinearLayout) findViewById(R.id.gallery_wrapper);
		headerImageView = (ThreadedImageView) findViewById(R.id.header);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        
        // getOrientation returns the display rotation: turned a quarter to landscape, the header
        // is hidden, as on the track preview.
        if (display.getOrientation() == Surface.ROTATION_90) {
        	headerImageView.setVisibility(View.GONE);
        }
        
		NavigationBar navBar = new NavigationBar(this, "Music", (LinearLayout)findViewById(R.id.navigation_container));
		
		// The list background image stays as the layout defines it unless the configuration
		// supplies a custom drawable.
		if (confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
		}
		
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		// Set ListAdapter
		musicListAdapter = new MusicListAdapter(this, mediaPlayer);
		setListAdapter(musicListAdapter);
		// Add the empty view..
		getListView().setEmptyView(findViewById(R.id.empty));
		getListView().setOnItemClickListener(new OnMusicListItemClick());
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, false));
		// Set GalleryAdapter
		galleryAdapter = new MusicAlbumsGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		// Gallery selection callbacks wait until a fling settles; item taps are handled separately
		// by OnGalleryItemClick.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new OnGalleryItemClick());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the player view each time the screen returns, then getBandData restarts the
		// whole band-then-playlist fetch chain.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
		getBandData();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	private void getBandData() {
		bandDataSource = confMan.getBandUrl(deviceId);
		// The result comes back to onDataReady as a BandDataModel.
		Cache2.getInstance().getFeed(bandDataSource, getApplicationContext(), 
				 false, "Band", this);
	}
	
	private void getMusicList() {
		// Reached only from headerReady, after the band feed; the URL also carries categoryId.
		musicDatasource = confMan.getMusicUrl(deviceId,categoryId);
		Cache2.getInstance().getFeed(musicDatasource, getApplicationContext(), 
				 false, "Play List", this);
	}
	
	@Override
	public void onDataError(Exception e) {
		// Only the inline progress bar is hidden; no list or header change is made.
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Results are told apart by model type: band data leads to the header step, music data to
		// the list step.
		if (data instanceof BandDataModel) {
			BandDataModel dataModel = (BandDataModel) data;
			// The header URL is read from the band info under the key musicheader_img.
			headerImageUrl = dataModel.getBandInfo().getValue("musicheader_img");
			
			handler.post(headerReady);
		} else if (data instanceof MusicDataModel) {
			musicDataModel = (MusicDataModel) data;
			musicItems = musicDataModel.getData();
			albums = musicDataModel.getAlbums();
			handler.post(itemsReady);
		}
	}
	
	private Runnable itemsReady = new Runnable() {
        public void run() {
        	musicListAdapter.setItems(musicItems);
        	musicListAdapter.notifyDataSetChanged();
        	// A single album gives no choice, so the gallery is hidden: with 1 album size() > 1 is
        	// false and the wrapper goes GONE; with 3 albums the gallery shows them with the first
        	// marked selected.
        	if (albums != null && albums.size() > 1) {
        		galleryAdapter.setItems(albums, 0);
        	} else {
        		galleryWrapper.setVisibility(View.GONE);
        	}
        	progress.setVisibility(View.GONE);
        	setProgressBarIndeterminateVisibility(false);
        }
     };
	// Header ready
	private Runnable headerReady = new Runnable() {
        public void run() {
        	// isShown is false when the header was set GONE in landscape, so the image isn't
        	// fetched then, but the playlist is still requested below.
        	if (headerImageView.isShown()) {
        		headerImageView.setImageBitmap(Cache.getImage(headerImageUrl, getApplicationContext(), false));
        	}
			getMusicList();
        }
     };
	
	private Runnable error = new Runnable() {
        public void run() {
        	progress.setVisibility(View.GONE);
        }
     };
	
	private void openMusicPreview(int position) {
		Intent intent = new Intent(getApplicationContext(), MusicPreview.class);
		// After an album tap musicItems holds only that album's rows, matching the positions the
		// list shows.
		DataRow currItem = musicItems.get(position);
		// The whole row goes over as two parallel lists, keys and values, alongside the single
		// named fields below.
		intent.putStringArrayListExtra("com.zalralor.application.itemValues", currItem.getArrayListValues());
		intent.putStringArrayListExtra("com.zalralor.application.itemKeys", currItem.getArrayListKeys());
        intent.putExtra("com.zalralor.application.commentType", "Music");
        intent.putExtra("com.zalralor.application.title",currItem.getValue("title"));
        intent.putExtra("com.zalralor.application.album",currItem.getValue("album"));
        intent.putExtra("com.zalralor.application.thumbnail",currItem.getValue("thumbnail"));  
        intent.putExtra("com.zalralor.application.fullsize",currItem.getValue("fullsize"));  
        intent.putExtra("com.zalralor.application.notes",currItem.getValue("description"));
        intent.putExtra("com.zalralor.application.lyrics",currItem.getValue("lyrics"));
        intent.putExtra("com.zalralor.application.artist",currItem.getValue("artist"));
        intent.putExtra("com.zalralor.application.guid",currItem.getValue("guid"));
        intent.putExtra("com.zalralor.application.likes",currItem.getValue("likes"));
        intent.putExtra("com.zalralor.appplication.amazonUrl",currItem.getValue("amazon_url"));
        intent.putExtra("com.zalralor.application.sevenDigitalUrl", currItem.getValue("7digital_url"));
        startActivity(intent);
	}
	// Music playlist click listener
	private class OnMusicListItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, 
				int position, long id) {
			openMusicPreview(position);		
		}
	}
	// Gallery(albums) click listener
	private class OnGalleryItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Replaces the shared musicItems with one album's tracks, so later list taps index
			// this filtered list.
			musicItems = musicDataModel.getItemsByAlbum(albums.get(position));
        	musicListAdapter.setItems(musicItems);
        	// Redraws the gallery with the tapped album marked as the selected one.
        	galleryAdapter.setItems(albums, position);
		}
		
	}
	
}
