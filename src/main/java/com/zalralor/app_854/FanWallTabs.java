/*
 * Shows the fan wall as Recent and Near Me tabs, each hosting a FanWallList activity whose sort
 * order comes from the sortingType extra, and reports the device position to a configured logging
 * URL on every resume. onCreate reads the device ID and sets up the TabHost with a loading tab,
 * which resetTabs immediately clears and replaces. onResume calls logLocation, which builds a
 * LocationHelper on the UI thread and posts device_id, latitude and longitude from a background
 * thread. It then hands the locationLogged runnable back to the main-thread handler to stop
 * location updates.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TwitterTabView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FanWallTabs extends MoroTabActivity {
	public static final String TAG = FanWallTabs.class.getName();

	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	private String deviceId;
	/**
	 * Created along with the activity, so it is bound to the main thread's looper; posts made from
	 * the logging thread therefore run on the UI thread.
	 */
	private Handler handler = new Handler();
	private LocationHelper locationHelper;
	/**
	 * Reads the locationHelper field when it runs, so it stops whichever helper logLocation
	 * assigned most recently.
	 */
	private Runnable locationLogged = new Runnable() {
		@Override
		public void run() {
			locationHelper.stopLocationUpdates();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.twitter);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getTabBackgroundIntactive());

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission; the value is read once here and
		// reused by every later logLocation call.
		deviceId = tm.getDeviceId();
		
		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTwitterTabChangedListener(mTabHost, confMan));
		
		TwitterTabView loadingTabView = new TwitterTabView(this);
		loadingTabView.init(getString(R.string.loading), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView)
				.setContent(R.id.twitter_progress));


		resetTabs();
	}
	
	private void logLocation() {
		locationHelper = new LocationHelper(getApplicationContext());
		
		Thread thread = new Thread() {
			@Override
			public void run() {
				// The network post runs on this thread rather than the UI thread; latitude and
				// longitude are whatever the newly built helper reports at this moment.
				String url = confMan.getLocationLoggerUrl();
				
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("device_id", deviceId));
				params.add(new BasicNameValuePair("latitude", Double.toString(locationHelper.getLat())));
				params.add(new BasicNameValuePair("longitude", Double.toString(locationHelper.getLon())));
				
				HttpClient httpClient = HttpClient.getInstance(FanWallTabs.this.getApplicationContext());
				
				httpClient.postRequest(url, params);
				// Posted only after postRequest returns, so location updates stay on until the
				// request call has finished.
				handler.post(locationLogged);
			}
		};
		
		thread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		logLocation();
		
		if (mediaPlayer != null)
			mediaPlayer.reattach();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for every id, so this activity creates no managed dialog.
		return null;
	}
	
	private void resetTabs() {
		mTabHost.clearAllTabs();

		// Recent
		Intent recentIntent = new Intent(this, FanWallList.class);
		// Only the Recent intent carries CLEAR_TOP; the Near Me intent is launched without it.
		recentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		recentIntent.putExtra("com.zalralor.application.sortingType", FanWallList.SORTING_BY_DATE);
		TwitterTabView recentTabView = new TwitterTabView(this);
		recentTabView.init(getString(R.string.recent), true);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.recent))
				.setIndicator(recentTabView)
				.setContent(recentIntent));
		
		// Nearme
		Intent nearMeIntent = new Intent(this, FanWallList.class);
		nearMeIntent.putExtra("com.zalralor.application.sortingType", FanWallList.SORTING_BY_LOCATION);
		TwitterTabView nearMeTabView = new TwitterTabView(this);
		nearMeTabView.init(getString(R.string.near_me), false);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.near_me))
				.setIndicator(nearMeTabView)
				.setContent(nearMeIntent));
		
		setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataReady(Object data) {
	}
}
