/*
 * Shows a list of link rows and a full-screen background image, both loaded through Cache2 feeds
 * with this activity as the listener. Each resume requests the "Links" feed. When its
 * ProfilesDataModel arrives, linksReady fills the adapter and only then requests the "Band" feed.
 * The band row's image is then loaded, and imagesReady sets it as the background and hides the
 * spinner.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.ProfilesDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Links extends MoroListActivity {
	public static final String TAG = Links.class.getName();
	
	private ArrayList<DataRow> links = new ArrayList<DataRow>();
	private LinksListAdapter adapter;
	private ConfigurationManager confMan;
	private String deviceId;
	private BitmapDrawable backgroundBitmap;
	private ImageView background;
	private MediaPlayerLayout mediaPlayer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.links);
        // The spinner stays visible until imagesReady runs after the second feed.
        setProgressBarIndeterminateVisibility(true);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	deviceId = tm.getDeviceId();
        
        background = (ImageView) findViewById(R.id.background);
        background.setScaleType(ScaleType.CENTER_CROP);
        
        adapter = new LinksListAdapter(this);        
        getListView().setAdapter(adapter);
        // The adapter also handles row clicks.
        getListView().setOnItemClickListener(adapter);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        new NavigationBar(this, "Links", (LinearLayout) findViewById(R.id.navigation_container));
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
		// Both feeds are requested again on every resume, not only on first creation.
		getLinksData();
	}
	
	private void getLinksData() {
		String url = confMan.getProfileUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Links", this);
	}
	
	private void getBandData() {
		String url = confMan.getBandUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Band", this);
	}
	
	private Runnable linksReady = new Runnable() {
		public void run() {
			adapter.setItems(links);
			// Chaining the band request here means the background is fetched only after the links
			// have arrived.
			getBandData();
		}
	};
	
	private Runnable imagesReady = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			background.setImageDrawable(backgroundBitmap);
		}
	};
	
	/**
	 * onDataReady hands its view updates to this main-thread handler instead of touching views
	 * directly.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onDataReady(Object data) {
		if(data instanceof ProfilesDataModel) {
			ProfilesDataModel dataModel = (ProfilesDataModel) data;
    		// The whole list is replaced on each delivery, and the adapter receives it in
    		// linksReady.
    		links = dataModel.getProfiles();
    		handler.post(linksReady);
    	} else if(data instanceof BandDataModel) {
    		BandDataModel dataModel = (BandDataModel) data;
    		DataRow dataRow = dataModel.getBandInfo();
    		// The image is fetched inside the callback, before posting; only setting the drawable
    		// is deferred to the UI thread.
    		backgroundBitmap = new BitmapDrawable(Cache.getImage(dataRow.getValue("more_img"), getApplicationContext(), false));
    		handler.post(imagesReady);       		
    	}
	}
	
	public void onDataError(Exception exception) {}
}
