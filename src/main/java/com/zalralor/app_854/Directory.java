/*
 * Shows a directory feed as a cover flow of images, with an optional strip of groups above it.
 * onCreate wires the views and starts a cached feed request for a URL built from the device id,
 * the directory item type and the inherited categoryId, with this activity as the receiver.
 * onDataReady and onDataError only store data and post Runnables to the main-thread handler.
 * itemsReady fills the cover flow, and groupsReady shows the gallery only when there is more than
 * one group. The cover flow and the gallery keep each other in step through their listeners, and
 * tapping a cover opens ItemsPreview with that item's fields.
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

public class Directory extends MoroActivity   {
	
	public static final String TAG = Directory.class.getName();
	
	/**
	 * Created while the activity is constructed, so it posts to the main thread; the data
	 * callbacks pass through it before touching any view.
	 */
	private Handler handler = new Handler();
	
	private String url;
	private String deviceId;
	private ArrayList<DataRow> items;
	private ArrayList<String> groups;
	private CoverFlowImageAdapter imageAdapter;
	private CoverFlow coverFlow;
	private Gallery gallery;
    private MusicAlbumsGalleryAdapter galleryAdapter;
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progress;
	private TextView title;
	private LinearLayout coverflowPadding;
	private int itemType;
	
	/**
	 * Holds the loaded feed so listeners can map between item positions and group positions; null
	 * until onDataReady runs.
	 */
	private ItemsDataModel dataModel;
	
	private ConfigurationManager confMan;

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.items);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		// Requires the launching intent to carry extras; if the key is absent, getInt yields 0.
		int activityIndex = getIntent().getExtras().getInt("com.zalralor.application.activityIndex");
		
		setTitle(Utils.getTitle("DirectoryViewController", getApplicationContext(), activityIndex));
	
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId = telephonyManager.getDeviceId();
		itemType = ConfigurationManager.ITEM_TYPE_DIRECTORY;
		// Built once here, so every later feed request uses the same device id, item type and
		// category.
		url = confMan.getItemsUrl(deviceId, itemType, categoryId);
		
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        imageAdapter = new CoverFlowImageAdapter(this, CoverFlowImageAdapter.DIMENTIONS_REQT, "img");
        coverFlow.setCallbackDuringFling(false);
        coverFlow.setAdapter(imageAdapter);
        // A negative spacing makes neighbouring covers overlap.
        coverFlow.setSpacing( -25 );
        coverFlow.setOnItemClickListener(new onItemsItemClickListener());
        coverFlow.setOnItemSelectedListener(new OnItemsItemSelectedListener());
        coverFlow.setAnimationCacheEnabled(false);
        
        coverFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					// Touching the covers closes an open media player when in the music section.
					// Any exception here is ignored, and false is returned so the cover flow still
					// handles the scroll and selection itself.
					if ( confMan.isMusicSection() ) {
						if ( mediaPlayer.isPlayerOpen ) mediaPlayer.setPlayerUiState( MediaPlayerLayout.PLAYER_UI_STATE_CLOSED );
					}
				} catch ( Exception e ) {
				}
				
				return false;
			}
        });
        
        registerForContextMenu(coverFlow);
        
        title = (TextView) findViewById(R.id.title);
		
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setBackgroundDrawable( ThemeManager.getMainTabBackground(1, confMan, false, false));
        
        galleryAdapter = new MusicAlbumsGalleryAdapter(this);
        gallery.setAdapter( galleryAdapter );
        gallery.setCallbackDuringFling(false);
        gallery.setOnItemClickListener(new onGalleryItemClickListener());
        gallery.setAnimationCacheEnabled(false);
        
        coverflowPadding = (LinearLayout) findViewById(R.id.coverflow_padding);

		progress = (ProgressBar) findViewById(R.id.progress);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		new NavigationBar(this, "Directory", (LinearLayout)findViewById(R.id.navigation_container));
		
		this.getItems();
	}

	protected void onResume() {
		super.onResume();

		if ( mediaPlayer != null ) {
			// mediaPlayer is only null if onCreate found no media_player view.
			mediaPlayer.reattach();
		}
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		Intent i = new Intent( this.getApplicationContext(), ImagePreview.class );
		// Instead of building a menu, a long press opens ImagePreview with the selected cover's
		// img value. The selected item id is used as an index into items, so this expects the feed
		// to have loaded.
		i.putExtra( "com.zalralor.application.thumbnail", items.get((int)coverFlow.getSelectedItemId()).getValue("img"));
		i.putExtra( "com.zalralor.application.id", "" );
		i.putExtra( "com.zalralor.application.title", "" );
		startActivity(i);
	}
	
	private void getItems() {
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Items", this);
	}
	
	public void onDataError(Exception e) {
	    handler.post(error);
    }
	
	public void onDataReady(Object item) {
		// The fields are set before the posts so both Runnables read this feed's lists. itemsReady
		// is posted first, so the covers are filled before the group strip is decided.
		dataModel = (ItemsDataModel) item;
		items = dataModel.getItems();
		groups = dataModel.getGroups();
	    handler.post(itemsReady);
	    handler.post(groupsReady);
    }
	
	private Runnable itemsReady = new Runnable() {
		public void run() {
        	progress.setVisibility(View.GONE);
        	imageAdapter.setItems(items);
		}
	};
	
	private Runnable groupsReady = new Runnable() {
		public void run() {
            // With a single group, for example, the gallery is hidden and the padding view takes
            // its place; with two or more groups, the gallery appears with group 0 highlighted.
            if (groups.size() > 1) {
	            gallery.setVisibility(View.VISIBLE);
                galleryAdapter.setItems( groups, 0);
                coverflowPadding.setVisibility(View.GONE);
            } else {
            	gallery.setVisibility(View.GONE);
                coverflowPadding.setVisibility(View.VISIBLE);
            }
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
        	progress.setVisibility(View.GONE);
		}
	};
	
	private class onGalleryItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Jumps the covers to the first item of the tapped group, animating the move, and then
			// re-highlights that group in the strip.
			coverFlow.setSelection( dataModel.getFirstItemPositionForGroup(groups.get(position)), true);
			if ( groups.size() > 1 ) galleryAdapter.setItems( groups, position );
        }
    }

	private class onItemsItemClickListener implements CoverAdapterView.OnItemClickListener {
		public void onItemClick( CoverAdapterView<?> av, View v, int position, long id ) {
			Intent i = new Intent( getApplicationContext(), ItemsPreview.class );
			i.putExtra( "com.zalralor.application.img", items.get(position).getValue("img") );
			i.putExtra( "com.zalralor.application.title", items.get(position).getValue("title") );
			i.putExtra( "com.zalralor.application.author", items.get(position).getValue("subtext") );
			i.putExtra( "com.zalralor.application.likes", items.get(position).getValue("likes") );
			i.putExtra( "com.zalralor.application.id", items.get(position).getValue("id") );
			i.putExtra( "com.zalralor.application.description", items.get(position).getValue("description") );
			i.putExtra( "com.zalralor.application.itemType", itemType );
			startActivity(i);
		}
	}
	
	private class OnItemsItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
		public void onItemSelected(CoverAdapterView<?> arg0, View arg1, int position, long arg3) {
			// Shows the selected item's title. When groups exist, the item position is mapped to
			// its group: if getGroupPositionForItem(5) returns 1, the gallery is redrawn and
			// selected at 1, so scrolling the covers moves the group strip too.
			title.setText( items.get(position).getValue("title") );
            if ( groups.size() > 1 ) {
            	int galItemIndex = dataModel.getGroupPositionForItem(position);
            	galleryAdapter.setItems(groups, galItemIndex);
            	gallery.setSelection(galItemIndex);
            }
		}
		public void onNothingSelected(CoverAdapterView<?> arg0) {
		}
    }

}
