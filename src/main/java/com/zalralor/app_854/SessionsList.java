/*
 * Loads the tour feed for one sessions tab and shows it grouped by date in an expandable list.
 * onCreate reads the data key and criteria extras, sets up SessionsExpandableListAdapter as both
 * the list adapter and the child click listener, and asks Cache2 for the feed, passing this
 * activity as the receiver. onDataReady filters the tours, builds the headings and the per-date
 * map, and posts itemsReady, which gives both to the adapter and expands every group; onDataError
 * posts error instead. The progress bar is the list's empty view, and either runnable hides it.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class SessionsList extends MoroExpandableListActivity {

	public static final String TAG = SessionsList.class.getName();

	// Members
	private Handler handler = new Handler();
	private String deviceId;
	private String dataKey;
	private String criteria;

	private SessionsExpandableListAdapter listAdapter;
	private ProgressBar progress;

	// Data model
	private Hashtable<String, ArrayList<DataRow>> items;
    private ArrayList<String> groups;

	private ConfigurationManager confMan;  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expandable_list);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();     

		Bundle extras = getIntent().getExtras(); 
		// If the intent has no extras, the getString calls throw and both fields stay null, which
		// later selects the unfiltered tour list.
		try {
			dataKey = extras.getString("com.zalralor.application.dataKey");
			criteria = extras.getString("com.zalralor.application.criteria");
		} catch(Exception e) {
			// Do nothing
		}

		progress = (ProgressBar) findViewById(R.id.progress);

		listAdapter = new SessionsExpandableListAdapter(this);    
		setListAdapter(listAdapter);
		getExpandableListView().setOnChildClickListener(listAdapter);
		// While the adapter has no groups, the progress bar stands in as the empty view.
		getExpandableListView().setEmptyView(progress);

		getItems();
	}

	private void getItems() {
		// categoryId is inherited and deviceId is the telephony device id read in onCreate; both
		// go into the tours URL.
		String url = confMan.getToursUrl(deviceId, categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Tour", this); 
	}

	private Runnable itemsReady = new Runnable() {
    	public void run() { 

    		// With no groups, the adapter is left as it was and only the progress bar is hidden.
    		if (!groups.isEmpty()) {

                listAdapter.setItems(groups, items);
            	for(int i=0; i<groups.size(); i++) {
            		getExpandableListView().expandGroup(i);
            	}
    		} 
    		
    		progress.setVisibility(View.GONE);
    	}
	};
	
	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		TourDataModel dataModel = (TourDataModel)data;
		
		ArrayList<DataRow> tempList;
		// Filtering needs both extras; Sessions sends no criteria, so its tab shows every tour.
		if (dataKey != null && criteria != null) {
			tempList = dataModel.getToursByCriteria(dataKey, criteria); 
		} else {
			tempList = dataModel.getTours(); 
		}
	
		groups = dataModel.getGroups(tempList);
		items = dataModel.getToursGroupedByDate(tempList, groups);
		// groups and items are assigned before posting, so itemsReady reads the pair built in this
		// callback.
		handler.post(itemsReady);
	}

    public Runnable error = new Runnable() {
    	public void run() {   
            progress.setVisibility(View.GONE);
    	}
    };
}
