/*
 * Shows a horizontal cover flow of items loaded from a feed, and opens a preview of whichever
 * cover is tapped. onCreate wires the views and listeners, then getItems asks Cache2 to fetch the
 * feed and passes this activity as the receiver of onDataReady or onDataError. Those callbacks
 * store the result in items and post a Runnable through handler, so the adapter and progress bar
 * are only changed in the Runnable. The items list is shared by the adapter, the selection and
 * click listeners and the context menu, which all index it by cover-flow position. It stays null
 * until data arrives.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Items extends MoroActivity {

	public static final String TAG = Items.class.getName();

	private ConfigurationManager confMan;

	/**
	 * Set once in onDataReady and handed to the image adapter as the same reference, so adapter
	 * positions and indexes into this list always match.
	 */
	private ArrayList<DataRow> items;
	private CoverFlowImageAdapter imageAdapter;	
	private CoverFlow coverFlow;	
	private TextView title;
	/**
	 * Always set to the books type in onCreate; it goes into the feed URL and is forwarded to the
	 * preview screen on click.
	 */
	private int itemType;
	private String url;
	private String deviceId;
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progress;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		setTitle(Utils.getTitle("ItemsViewController", getApplicationContext()));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is stored only to be placed in the feed URL built by getItems.
		deviceId = tm.getDeviceId();

		itemType = ConfigurationManager.ITEM_TYPE_BOOKS;

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		imageAdapter = new CoverFlowImageAdapter(this, CoverFlowImageAdapter.DIMENTIONS_REQT, "img");	

		coverFlow.setCallbackDuringFling(false);

		coverFlow.setAdapter(imageAdapter);

		coverFlow.setSpacing(-35);

		coverFlow.setOnItemClickListener(new onItemsItemClickListener());
		coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());

		coverFlow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any exception in this check is swallowed, for example when the player view
				// cannot be queried, so touch handling on the cover flow always carries on.
				try
				{
					if(confMan.isMusicSection() && mediaPlayer.isPlayerOpen)
					{
						// reset the open player's UI when the cover flow is touched
						mediaPlayer.setPlayerUiState(MediaPlayerLayout.PLAYER_UI_STATE_CLOSED);
					}
				}
				catch(Exception e) {}

				// Returning false leaves the event unconsumed, so the cover flow still scrolls and
				// selects as usual after the player is closed.
				return false;
			}
		});

		registerForContextMenu(coverFlow);

		title = (TextView)findViewById(R.id.title);
		// The title view stays hidden, although the selection listener still updates its text on
		// each new selection.
		title.setVisibility(View.GONE);

		progress = (ProgressBar)findViewById(R.id.progress);		

		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);

		new NavigationBar(this, "Items", (LinearLayout)findViewById(R.id.navigation_container));

		// Loading starts only after every view is bound, because either callback's Runnable
		// touches progress and imageAdapter.
		getItems();
	}


	@Override
	protected void onResume()
	{		
		super.onResume();

		// Guards against the player view being absent from the layout before asking it to reattach
		// when the screen comes back.
		if(mediaPlayer != null)
		{
			mediaPlayer.reattach();
		}
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		Intent i = new Intent(getApplicationContext(), ImagePreview.class); 
		// The selected item id is cast to int and used directly as an index into items, so it must
		// equal the item's position.
		i.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("img"));
		i.putExtra("com.zalralor.application.id", "");
		i.putExtra("com.zalralor.application.title", "");
		startActivity(i);
	}


	private void getItems()
	{
		// The URL combines the device id, the item type and categoryId. The feed's response then
		// comes back through onDataReady or onDataError on this object.
		url = confMan.getItemsUrl(deviceId, itemType, categoryId);

		// Start loading items
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
	}


	@Override
	public void onDataError(Exception e) {

		// Only the progress bar is hidden on failure, and the cover flow stays empty.
		handler.post(error);
	}


	@Override
	public void onDataReady(Object data) {

		// The cast assumes the cache always delivers an ItemsDataModel for the "Items" feed.
		ItemsDataModel dataModel = (ItemsDataModel) data;

		// Set the feed
		items = dataModel.getItems();
		
		// The adapter is updated inside the Runnable posted to handler rather than in this
		// callback.
		handler.post(itemsReady);
	}


	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * activity, which is where both Runnables run.
	 */
	private Handler handler = new Handler();
	private Runnable itemsReady = new Runnable() {
		public void run() {

			progress.setVisibility(View.GONE);
			// The adapter receives the same list that the listeners index, so their positions stay
			// aligned.
			imageAdapter.setItems(items);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {

			progress.setVisibility(View.GONE);
		}
	};


	private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener
	{
		public void onItemSelected(CoverAdapterView<?> parent, View v, int position, long id)
		{
			// Each time the selection settles, the title text is taken from the item at the same
			// position.
			title.setText(items.get(position).getValue("title"));
		}

		public void onNothingSelected(CoverAdapterView<?> parent)
		{}
	}

	private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener
	{
		public void onItemClick(CoverAdapterView<?> parent, View v, int position, long id)
		{
			Intent i = new Intent(getApplicationContext(), ItemsPreview.class); 
			i.putExtra("com.zalralor.application.img", items.get(position).getValue("img"));
			i.putExtra("com.zalralor.application.title", items.get(position).getValue("title"));
			// The item's "subtext" value is passed under the author key.
			i.putExtra("com.zalralor.application.author", items.get(position).getValue("subtext"));
			i.putExtra("com.zalralor.application.likes", items.get(position).getValue("likes"));
			i.putExtra("com.zalralor.application.id", items.get(position).getValue("id"));
			i.putExtra("com.zalralor.application.description", items.get(position).getValue("description"));
			i.putExtra("com.zalralor.application.itemType", itemType);
			startActivity(i);
		}
	}	
}
