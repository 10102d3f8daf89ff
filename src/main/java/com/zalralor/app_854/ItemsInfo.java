/*
 * Shows one item's details as a list: an optional description row first, followed by the extra
 * rows the feed lists under this item's id. onCreate reads the id, description and type from the
 * launching intent and sets up the list, then getItems decides whether to fetch. For the
 * discography type no request is made, and onDataReady(null) is called directly. Both outcomes
 * post a Runnable through handler, which either hands the row list to ItemsInfoListAdapter or
 * shows an error toast.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.ItemsDataModel;

import java.util.ArrayList;
import java.util.Hashtable;

public class ItemsInfo extends MoroListActivity {

	public static final String TAG = ItemsInfo.class.getName();

	private ConfigurationManager confMan;

	private String deviceId;
	private String itemId;
	private String description;
	private int itemType;

	private ProgressBar progress;
	private ItemsInfoListAdapter listAdapter;
	/**
	 * Maps an item id to its rows, each row being a key/value table. It is replaced wholesale by
	 * the feed's map in onDataReady.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> extras = new Hashtable<String, ArrayList<Hashtable<String, String>>>();
	/**
	 * Accumulates the rows to display, with the description row (if any) always added before any
	 * feed rows.
	 */
	private ArrayList<Hashtable<String, String>> items = new ArrayList<Hashtable<String, String>>();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		// Get the device ID
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		// Get the item id, description and type
		Bundle extras = getIntent().getExtras();
		itemId = extras.getString("com.zalralor.application.itemId");
		description = extras.getString("com.zalralor.application.description");
		// If the extra is absent, Bundle.getInt returns 0.
		itemType = extras.getInt("com.zalralor.application.itemType");

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		progress = (ProgressBar)findViewById(R.id.progress);		

		listAdapter = new ItemsInfoListAdapter(this);
		getListView().setAdapter(listAdapter);
		getListView().setOnItemClickListener(listAdapter);
		getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);

		getItems();
	}


	@Override
	protected void onResume()
	{		
		super.onResume();
	}


	private void getItems()
	{
		// Unlike the cover-flow screen, no category is passed when building this URL.
		String url = confMan.getItemsUrl(deviceId, itemType);

		// A blank description such as "   " trims to length 0 and adds no row.
		if(description != null && description.trim().length() > 0)
		{
			Hashtable<String, String> descr = new Hashtable<String, String>();
			descr.put("description", description);
			items.add(descr);
		}

		if(itemType != ConfigurationManager.ITEM_TYPE_DISCOGRAPHY)
		{
			// Start loading items
			Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
		}
		else
		{
			// The discography path still goes through onDataReady, so the list is populated and
			// the spinner hidden, showing only the description row if one was added.
			onDataReady(null);
		}
	}


	@Override
	public void onDataError(Exception e) {

		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {

		// A null payload skips merging but still posts itemsReady.
		if(data != null)
		{
			ItemsDataModel dataModel = (ItemsDataModel) data;

			// Get the feed
			extras = dataModel.getExtras();


			if(extras != null && !extras.isEmpty())
			{
				// Get the items for the extra
				ArrayList<Hashtable<String, String>> extraItems = extras.get(itemId);
				if(extraItems != null)
				{
					for(Hashtable<String, String> h : extraItems)
					{
						items.add(h);
					}
				}
			}

		}

		handler.post(itemsReady);
	}


	private Handler handler = new Handler();
	private Runnable itemsReady = new Runnable() {
		public void run() {

			// The adapter keeps this list reference, so the rows appear in the order they were
			// appended.
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {

			progress.setVisibility(View.GONE);
			// Unlike the cover-flow screen, a failed load also tells the user with a short toast.
			Toast.makeText(getApplicationContext(), getText(R.string.error_msg_no_app_data), Toast.LENGTH_SHORT).show();
		}
	};
}
