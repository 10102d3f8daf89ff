/*
 * Shows a band's discography as a cover flow of album art loaded from a cached feed. onCreate
 * turns on the title-bar spinner, wires the cover flow and calls getAlbums, which builds the URL
 * from the device id and the inherited categoryId and requests the feed with this activity as the
 * receiver. onDataReady stores the rows and posts albumsReady to the main thread, while
 * onDataError posts error; both Runnables hide the spinners. Selecting a cover shows its title,
 * tapping it opens DiscographyPreview, and a long press opens the full-size image.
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.coverflow.CoverAdapterView;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;

public class Discography extends MoroActivity {
	
	public static final String TAG = Discography.class.getName();
	
	/**
	 * Bound to the main thread at construction; the feed callbacks reach the views only through
	 * posts to it.
	 */
	private Handler handler = new Handler();
	
	private String dataSource;
	private String deviceId;
	private ArrayList<DataRow> items;
	private CoverFlowImageAdapter listAdapter;
	private CoverFlow coverFlow;
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progress;
	private TextView title;
	
	private ConfigurationManager confMan;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// This must come before setContentView, because Android accepts window features only
		// before the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.items);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		setTitle(Utils.getTitle("DiscViewController", getApplicationContext()));
		
	    // The spinner stays on until albumsReady or error turns it off.
	    setProgressBarIndeterminateVisibility(true);

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		deviceId = telephonyManager.getDeviceId();

		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        // Covers use square dimensions and take their image from each row's cfimage value.
        listAdapter = new CoverFlowImageAdapter(this, CoverFlowImageAdapter.DIMENTIONS_SQUARE, "cfimage");
        coverFlow.setAdapter(listAdapter);
        coverFlow.setCallbackDuringFling(false);
        coverFlow.setSpacing( -35 );
        coverFlow.setOnItemClickListener(new onDiscItemClickListener());
        coverFlow.setOnItemSelectedListener(new OnDiscItemSelectedListener());
        
        coverFlow.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if ( confMan.isMusicSection() ) {
						// Closes an open media player in the music section when the covers are
						// touched. Exceptions are swallowed, and false lets the cover flow handle
						// the gesture itself.
						if ( mediaPlayer.isPlayerOpen ) mediaPlayer.setPlayerUiState( MediaPlayerLayout.PLAYER_UI_STATE_CLOSED );
					}
				} catch ( Exception e ) {
				}
				
				return false;
			}
        });
        
        registerForContextMenu(coverFlow);
        
        progress = (ProgressBar) findViewById(R.id.progress);
        title = (TextView) findViewById(R.id.title);
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		
		new NavigationBar(this, "Discography", (LinearLayout)findViewById(R.id.navigation_container));
		
		this.getAlbums();
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		Intent i = new Intent( this.getApplicationContext(), ImagePreview.class );
		// A long press opens the selected album's fullsize image rather than a menu. The selected
		// id indexes items, so the albums must already be loaded.
		i.putExtra( "com.zalralor.application.thumbnail", items.get((int)coverFlow.getSelectedItemId()).getValue("fullsize"));
		i.putExtra( "com.zalralor.application.id", "" );
		i.putExtra( "com.zalralor.application.title", "" );
		startActivity(i);
	}
	
	private void getAlbums() {
		// The URL is rebuilt on each call from the current device id and categoryId.
		dataSource = confMan.getDiscographyUrl(deviceId, categoryId);
		Cache2.getInstance().getFeed(dataSource, getApplicationContext(), false, "Discography", this);
	}
	
	protected void onResume() {
		super.onResume();

		if ( mediaPlayer != null ) {
			mediaPlayer.reattach();
		}
	}
	
	public void onDataError(Exception e) {
	    handler.post(error);
    }
	
	public void onDataReady(Object item) {
		DiscographyDataModel dataModel = (DiscographyDataModel) item;
		// items is replaced before the post, so albumsReady fills the adapter with this feed's
		// rows.
		items = dataModel.getData();
		handler.post(albumsReady);
    }
	
	private Runnable albumsReady = new Runnable() {
		public void run() {
			// Runs on the main thread. It fills the covers first and then removes both the inline
			// and title-bar progress indicators.
			listAdapter.setItems(items);
        	progress.setVisibility(View.GONE);
		    setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
        	progress.setVisibility(View.GONE);
		    setProgressBarIndeterminateVisibility(false);
		}
	};

	private class onDiscItemClickListener implements CoverAdapterView.OnItemClickListener {
		
		public void onItemClick( CoverAdapterView<?> av, View v, int position, long id ) {
			Intent i = new Intent( getApplicationContext(), DiscographyPreview.class );
			// Each album field is sent under the key that DiscographyPreview reads back.
			i.putExtra( "com.zalralor.application.title", items.get(position).getValue("title"));
			i.putExtra( "com.zalralor.application.description", items.get(position).getValue("description"));
			i.putExtra( "com.zalralor.application.thumbnail", items.get(position).getValue("thumbnail"));
			i.putExtra( "com.zalralor.application.guid", items.get(position).getValue("guid"));
			i.putExtra( "com.zalralor.application.amazonUrl", items.get(position).getValue("amazon_url"));
			i.putExtra( "com.zalralor.application.sevenDigitalUrl", items.get(position).getValue("7digital_url"));
			i.putExtra( "com.zalralor.application.fullsize", items.get(position).getValue("fullsize"));
			startActivity(i);
		}
	}
	
	private class OnDiscItemSelectedListener implements CoverAdapterView.OnItemSelectedListener {
		public void onItemSelected(CoverAdapterView<?> arg0, View arg1, int position, long arg3) {
			// Shows the title of the cover now in front, using the same index as items.
			title.setText( items.get(position).getValue("title") );
		}
		public void onNothingSelected(CoverAdapterView<?> arg0) {
		}
    }

}
