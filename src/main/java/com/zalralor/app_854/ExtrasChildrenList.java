package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.ExtrasDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A simple List view for the Extras entries
 * 
 */

public class ExtrasChildrenList extends MoroListActivity implements AdapterView.OnItemClickListener {
	/**
	 * Tag for logging, derived from the class name.
	 */
	public static final String TAG = ExtrasChildrenList.class.getName();
	private ConfigurationManager confMan;
	private String url;
	private String extraId;
	private String deviceId;
	private ProgressBar progress;
	private ExtrasChildrenListAdapter listAdapter;
	/**
	 * Children lists keyed by extra id; only the list under extraId is shown and clicked.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extraChildren;
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		// Configuration is read once here and reused for theming and for building the feed URL.
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		// get the device id
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is part of the feed URL built below, so it must be read before
		// getExtrasUrl.
		deviceId = tm.getDeviceId();
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		Bundle extras = getIntent().getExtras();
		
		// the Extra id passed in the intent extras (a sub level, an item's extra) comes first; a tab
		// passes none, and then we take the one the configuration may have set
		this.extraId = extras.getString("com.zalralor.application.extraId");
		if(this.extraId == null && !confMan.getExtrasId().equals("false")) {
			this.extraId = confMan.getExtrasId();
		}
		url = confMan.getExtrasUrl(deviceId, extraId);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		listAdapter = new ExtrasChildrenListAdapter(this);
		this.setListAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor() ));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
	}

	
	@Override
	protected void onResume() {
		super.onResume();	
		// The feed is requested on every resume, not only on first creation.
		getExtra();
	}
	


	private void getExtra(){	
		// The results arrive through onDataReady and onDataError on this activity, which is passed
		// as the listener.
		Cache2.getInstance().getFeed( url, getApplicationContext(), false, "Extras", this);
	}	
	
	/**
	 * Posted through the handler so the progress bar and adapter are touched on the thread that
	 * created the handler.
	 */
	private Runnable extrasReady = new Runnable() {
		public void run() {
			// Extra data is in place
			progress.setVisibility(View.GONE);
			listAdapter.setItems(extraChildren.get(extraId));
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the same list the adapter was given, so it must match the adapter's
		// item order.
		String path = extraChildren.get(extraId).get(position).get("url");
		
		// In case it's an external or a PDF file we should return it back to the system
		// to open with another application
		if (path != null && path.trim().length() > 0) {
			path = path.trim();
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(path));
			// A new task is requested so the viewer application opens in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// display message about download on pdf files
			if(StringHelper.getFileExtension( path ).equals("pdf")) {
				Toast.makeText(getApplicationContext(), getString (R.string.pdf_download_notice), Toast.LENGTH_LONG).show();
			}
			// otherwise check if there are more sub levels available
		} else {
			// An entry with an empty url is treated as a branch, and ExtrasProxy decides whether
			// it has children or is a single preview.
			Intent intent = new Intent(getApplicationContext(), ExtrasProxy.class);
			intent.putExtra("com.zalralor.application.extraId", extraChildren.get(extraId).get(position).get("id"));
			startActivity(intent);
		}
		
	}


	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {
		// The cast assumes the "Extras" feed always yields an ExtrasDataModel.
		ExtrasDataModel dataModel = (ExtrasDataModel) data;
		extraChildren = dataModel.getChildren();
		// The data field is set before posting, so the runnable reads the new children.
		handler.post(extrasReady);

	}
}
