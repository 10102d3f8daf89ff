package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.ExtrasDataModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

/**
 * This class acts as a proxy that will resolve which Extras View should be called
 * 
 */

public class ExtrasProxy extends MoroActivity {
	public static final String TAG = ExtrasProxy.class.getName();
	private ConfigurationManager confMan;
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren;
	/**
	 * The fields of a single entry, used when the feed has no children.
	 */
	private ArrayList<Hashtable<String, String>> extra;
	private String url;
	private String extraId;
	private String deviceId;
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extras_proxy);
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		// get the device id
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		this.deviceId = tm.getDeviceId();
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		Bundle extras = getIntent().getExtras();
		extraId = extras.getString("com.zalralor.application.extraId");

		url = confMan.getExtrasUrl(deviceId, extraId);
		// Unlike the children list, the feed is requested only once, in onCreate.
		getExtra();

	}
	
	private void getExtra(){	
		Cache2.getInstance().getFeed( url, getApplicationContext(), false, "Extras", this);
		
	}	
	
	/**
	 * Exactly one target is chosen: children take priority over a single entry, and with neither,
	 * nothing starts.
	 */
	private Runnable extraReady = new Runnable() {
		public void run() {
			Intent intent = null;
			// check if the returned set is a list with multiple items
			if(extraChildren != null && !extraChildren.isEmpty()) {
				intent = new Intent(getApplicationContext(), ExtrasChildrenList.class);
				intent.putExtra("com.zalralor.application.extraId", extraId);
			// otherwise a single entry is set, so its fields are passed to the preview activity
			} else if(extra != null && !extra.isEmpty()) {
				intent = new Intent(getApplicationContext(), ExtrasPreview.class);
				// Every field of the entry becomes an extra, so a key such as "title" arrives as
				// "com.zalralor.application.title" for ExtrasPreview.
				for(Hashtable<String, String> item : extra) {
					Set<String> keys = item.keySet();
					Iterator<String> itr = keys.iterator();
					while(itr.hasNext()) {
						// put every node of the entry to a KEY-VALUE pair for further parsing on the final activity
						String key = itr.next();
						String bundlePrefix = "com.zalralor.application.";
						String bundleKey = bundlePrefix + key;
						intent.putExtra(bundleKey, item.get(key));
					}
				}
			}
			if(intent != null) {
				startActivity(intent);
			}
			// The proxy always finishes, so Back never returns to this blank routing screen.
			finish();
		}
	};

	// A failed feed is told, and the proxy finishes as it does after routing.
	private Runnable error = new Runnable() {
		public void run() {
			Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		ExtrasDataModel dataModel = (ExtrasDataModel) data;
		extra = dataModel.getExtra();
		// Both values are stored before posting, since the runnable checks children first and then
		// the single entry.
		extraChildren = dataModel.getChildren();
		handler.post(extraReady);
		
	}
}
