package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

/**
 * This class is the Activity displays images of Speakers using
 * CoverFlow.
 */
public class Speakers extends MoroActivity {

	/** This class name */
	public static final String TAG = Speakers.class.getName();

	/** The CoverFlow instance */
	private CoverFlow coverFlow;

	/** CoverFlow Adapter for this page */
	private CoverFlowImageAdapter imageAdapter;

	/** The Theme/Category/Module configuration manager */
	private ConfigurationManager confMan;

	/** Url to populate the data model */
	private String url;

	/** Handler for thread-safety */
	private Handler handler = new Handler();

	/** List of images data */
	private ArrayList<DataRow> items;

	/** List of group names */
	private ArrayList<String> groups;

	/** Loading progress */
	private ProgressBar progress;

	/** Model for this Activity */
	private ItemsDataModel dataModel;

	/** Gallery */
	private Gallery gallery;

	/** Adapter for the Gallery */
	private MusicAlbumsGalleryAdapter galleryAdapter;

	/** Vertical Padding for the coverflow */
	private LinearLayout coverflowPadding;

	/** Handles media player, if exists */
	private MediaPlayerLayout mediaPlayer;

	/** Text shown above the coverflow */
	private TextView title;

	/** The device id */
	private String deviceId;
	
	/** The itemType id */
	private int itemType;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Layout, config and listeners are set up before getItems() at the end, so the feed
		// callbacks always find the views and adapters in place.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.items);
		confMan = ConfigurationManager.getConfig(getApplicationContext());

		setTitle(Utils.getTitle("SpeakersViewController", getApplicationContext()));

		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is passed into the items url; getItems() reads it, so it must be set
		// first.
		deviceId = tm.getDeviceId();
		// The same itemType is sent both in the feed url and as an extra to ItemsPreview, so the
		// two stay consistent.
		itemType = ConfigurationManager.ITEM_TYPE_SPEAKERS;

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		imageAdapter = new CoverFlowImageAdapter(this, CoverFlowImageAdapter.DIMENTIONS_SQUARE, "img");
		coverFlow.setAdapter(imageAdapter);
		coverFlow.setCallbackDuringFling(false);
		// A negative spacing makes neighbouring covers overlap.
		coverFlow.setSpacing(-35);
		coverFlow.setOnItemClickListener(new onItemsItemClickListener());
		coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());
		coverFlow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Any exception here, including a null mediaPlayer, is swallowed so that a
					// touch never crashes the page.
					if (confMan.isMusicSection() && mediaPlayer.isPlayerOpen) {
						mediaPlayer.setPlayerUiState(MediaPlayerLayout.PLAYER_UI_STATE_CLOSED);
					}
				} catch (Exception e) {
					// dont care
				}
				// Returning false leaves the event unconsumed, so the CoverFlow still scrolls and
				// handles clicks.
				return false;
			}
		});
		// A long press opens the context menu, which onCreateContextMenu turns into an image
		// preview.
		registerForContextMenu(coverFlow);

		title = (TextView) findViewById(R.id.title);

		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getMainTabBackground(1,
				confMan,
				false,
				false));
		galleryAdapter = new MusicAlbumsGalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(new onGalleryItemClickListener());
		gallery.setAnimationCacheEnabled(false);

		coverflowPadding = (LinearLayout) findViewById(R.id.coverflow_padding);				

		progress = (ProgressBar) findViewById(R.id.progress);

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this,
				"Speakers",
				(LinearLayout) findViewById(R.id.navigation_container));

		getItems();
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	/**
	 * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
		// This assumes the selected item id equals its position in items, and that items is
		// loaded; a long press before data arrives would hit a null list.
		intent.putExtra("com.zalralor.application.thumbnail", items.get((int) coverFlow.getSelectedItemId()).getValue("img"));
		intent.putExtra("com.zalralor.application.id", "");
		intent.putExtra("com.zalralor.application.title", "");

		startActivity(intent);
	}

	/**
	 * Fetches the images data via {@link Cache2}
	 */
	private void getItems() {
		// categoryId is read from the base activity, not set in this class.
		url = confMan.getItemsUrl(deviceId, itemType, categoryId);
			
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
	}
	
	/**
	 * @see com.zalralor.models.IDataListener#onDataError(Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		// Data callbacks may arrive off the UI thread, so view changes are posted through the
		// handler.
		handler.post(error);
	}

	/** Error runnable */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	/**
	 * @see com.zalralor.models.IDataListener#onDataReady(Object)
	 */
	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsDataModel) data;
		items = dataModel.getItems();
		groups = dataModel.getGroups();
		// itemsReady is posted before groupsReady, so the covers are filled before the gallery
		// visibility is chosen.
		handler.post(itemsReady);
		handler.post(groupsReady);
	}

	/** Now that the data is ready we can now populate the views */
	private Runnable itemsReady = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
			imageAdapter.setItems(items);
		}
	};

	/** Now that the data is ready we can now populate the views */
	private Runnable groupsReady = new Runnable() {
		@Override
		public void run() {
			// With zero or one group the gallery has nothing useful to switch between, so it is
			// hidden and the padding view takes its place.
			if (groups.size() > 1) { // we have more so display the gallery
				gallery.setVisibility(View.VISIBLE);
				galleryAdapter.setItems(groups, 0);
				coverflowPadding.setVisibility(View.GONE);  
			} else { // hide the gallery + add padding below the images
				gallery.setVisibility(View.GONE);
				coverflowPadding.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * The Class handles the CoverFlow callbacks
	 */
	private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener {
		/**
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
		 *      android.view.View, int, long)
		 */
		@Override
		public void onItemClick(CoverAdapterView<?> parent, View view, int position, long id) {

			Intent intent = new Intent(getApplicationContext(), ItemsPreview.class);

			intent.putExtra("com.zalralor.application.img", items.get(position).getValue("img"));
			intent.putExtra("com.zalralor.application.title", items.get(position).getValue("title"));
			intent.putExtra("com.zalralor.application.author", items.get(position).getValue("subtext"));
			intent.putExtra("com.zalralor.application.likes", items.get(position).getValue("likes"));
			intent.putExtra("com.zalralor.application.id", items.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.description", items.get(position).getValue("description"));
			intent.putExtra("com.zalralor.application.itemType", itemType);

			startActivity(intent);
		}
	}

	/**
	 * Handles the CoverFlow callbacks
	 */
	private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
		/**
		 * @see android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android.widget.AdapterView,
		 *      android.view.View, int, long)
		 */
		@Override
		public void onItemSelected(CoverAdapterView<?> parent, View view, int position, long id) {

			title.setText(items.get(position).getValue("title"));

			// Gallery sync only runs when the gallery is shown, which is the same
			// more-than-one-group rule as groupsReady.
			if (groups.size()> 1) { // sync the gallery when coverflow selected image changes!
				int galItemIndex = dataModel.getGroupPositionForItem(position);
				galleryAdapter.setItems(groups, galItemIndex);
				gallery.setSelection(galItemIndex);
			}
		}

		/**
		 * Empty method
		 * 
		 * @see android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android.widget.AdapterView)
		 */
		@Override
		public void onNothingSelected(CoverAdapterView<?> parent) {
			/* no action */
		}
	}


	// Gallery stuff

	/**
	 * The Class handles the clicks in the Gallery control
	 */
	private class onGalleryItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
		 *      android.view.View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Jumps the CoverFlow to the first item of the tapped group; the selection change then
			// also runs OnItemsItemSelectedListener.
			coverFlow.setSelection(dataModel.getFirstItemPositionForGroup(groups.get(position)), true);
			if (groups.size()> 1) { // now sync the gallery
				galleryAdapter.setItems(groups, position);	
			}	
		}	
	}
}
