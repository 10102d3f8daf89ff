package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.StoreDataModel;

/**
 * This class fetches the link to the app store and opens it
 */
public class Store extends MoroActivity {

	/** This class name */
	public static final String TAG = Store.class.getName();

	/** ConfigurationManager, this holds all the theme/category/module config options */
	private ConfigurationManager confMan;

	/** Url to fetch the store link */
	private String url;

	/** Handler to access the UI thread */
	private Handler handler = new Handler();

	/** The link to the store */
	private String storeLink;
	
	/** Device id */
	private String deviceId;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onCreate only starts the fetch; this activity has no lasting UI and finishes once the
		// link is opened or fails.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.store);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// The device id is part of the store url built in getStoreData().
    	deviceId = tm.getDeviceId();

		getStoreData();
	}


	/**
	 * Get the store link.
	 */
	private void getStoreData() {
		url = confMan.getStoreUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Store", this);
	}

	
	/**
	 * @see com.zalralor.models.IDataListener#onDataError(Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	/** Run if we cant load the store link. */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// On failure the user gets a toast and the screen closes instead of staying blank.
			Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	/**
	 * @see com.zalralor.models.IDataListener#onDataReady(Object)
	 */
	@Override
	public void onDataReady(Object data) {
		StoreDataModel dataModel = (StoreDataModel) data;
		storeLink = dataModel.getLink();
		handler.post(dataReady);
	}

	/** Called when we have loaded the store data. */
	public Runnable dataReady = new Runnable() {
		public void run() {
			if (storeLink != null) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
				// NEW_TASK is needed because the intent is started from the application context,
				// not from this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
					
			} else {
				Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
			}
			// finish() runs on both branches, so the store screen never stays on top after the
			// fetch.
			finish();
		}
	};
}
