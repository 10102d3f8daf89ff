/*
 * Shows the "More" screen: a grid of tiles for the configured extra sections that have an icon,
 * drawn over a background image. onCreate builds parallel icon and caption lists plus
 * tileSections, which maps each tile back to its index in getMoreSections. onItemClick uses that
 * map to pick the activity class to launch. The background comes from the cached "more_url"
 * preference when one is set. Otherwise getBandData requests a feed, and onDataReady loads the
 * image and posts imagesReady to the handler, which shows it and hides the progress spinner.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class More extends MoroActivity implements AdapterView.OnItemClickListener {
	
	public static final String TAG = More.class.getName();
	private ImageView background;
	private BitmapDrawable backgroundBitmap;
	private ConfigurationManager confMan;
	private PreferenceManager prefMan;
	private String deviceId;
	/**
	 * icons and captions are parallel lists that MoreListAdapter holds by reference, and index n
	 * in each describes the same tile.
	 */
	private ArrayList<Drawable> icons = new ArrayList<Drawable>();
	private ArrayList<String> captions = new ArrayList<String>();
	// the index in getMoreSections of each tile's section
	private ArrayList<Integer> tileSections = new ArrayList<Integer>();
	private GridView grid;
	private MediaPlayerLayout mediaPlayer;
	/**
	 * The handler is created while the activity is constructed, so runnables posted to it run on
	 * that same (UI) thread.
	 */
	private Handler handler = new Handler();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the title-bar spinner that imagesReady later hides.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.more);
        
        confMan = ConfigurationManager.getConfig(this.getApplicationContext());
        
        prefMan = new PreferenceManager(this.getApplicationContext());
        
		// The title is whatever the sections table maps the "More" key to.
		setTitle(confMan.getSectionsHash().get("More"));
		
        ImageView searchButton = (ImageView)findViewById(R.id.search);
        // Search is offered only above tier 0; tier 0 hides the button.
        if (confMan.getTier() > 0) {
        	searchButton.setOnClickListener(new View.OnClickListener() {
        	    public void onClick(View v) {
        	        onSearchRequested();
        	    }
        	});
        } else {
        	searchButton.setVisibility(View.GONE);
        }
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // A display rotated 90 degrees also hides search, whatever the tier.
        if( display.getOrientation() == Surface.ROTATION_90 ) {
        	searchButton.setVisibility(View.GONE);
        }
        
        background = (ImageView)findViewById(R.id.background);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        
        // With the preference set, the image is loaded here through Cache and no band feed is
        // requested.
        if (prefMan.getStringPreference("more_url") != null) {
	        background.setImageDrawable(new BitmapDrawable(Cache.getImage(prefMan.getStringPreference("more_url"), this.getApplicationContext(), false)));
        } else {
        	//Get the More Background
        	getBandData();
        }
        
        // Sections without a known icon are skipped
        String[] moreSections = confMan.getMoreSections();
        String[] moreSectionNames = confMan.getMoreSectionNames();
		// Sections whose icon lookup throws are skipped, so icons and captions stay the same
		// length but may be shorter than moreSections; tileSections keeps each tile's section.
		for (int i=0;i<moreSections.length;i++) {
			try {
				// The icon id is found in two lookups, from the section name to its mapped name
				// and from that into activity_icons, and any exception on this line skips the
				// section.
				icons.add(getResources().getDrawable(ConfigurationManager.activity_icons.get(confMan.getAndroidToIPhoneSectionMap().get(moreSections[i]))));
				captions.add(moreSectionNames[i]);
				// Example: sections A, B and C, where B's lookup throws, give icons and captions
				// for A and C and tileSections [0, 2], so tile 1 opens section C.
				tileSections.add(i);
			} catch (Exception ex) { }
		}
		grid = (GridView)findViewById(R.id.grid);
		// The adapter reads these same list objects, so it shows only tiles that were added above.
		grid.setAdapter(new MoreListAdapter(this.getApplicationContext(), icons, captions));
		grid.setOnItemClickListener(this);
		// Replaces the grid's default selection highlight with a transparent drawable.
		grid.setSelector(ThemeManager.getTransparentDrawable());
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
    }
    
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// The player is reattached each time the screen comes back to the foreground, and skipped
    	// when the layout had no media_player view.
    	if (mediaPlayer != null) mediaPlayer.reattach();
    }
    
    /**
     * Posted from onDataReady, so backgroundBitmap is already set when this runs.
     */
    private Runnable imagesReady = new Runnable() {
        public void run() {
        	background.setImageDrawable(backgroundBitmap);
        	setProgressBarIndeterminateVisibility(false); 
        }
    };

    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
	    Class clazz = null;
	    
	    // from the tile's position to its section's, past the sections skipped while building the grid
	    position = tileSections.get(position);
	    try {
			// A section name containing "Categories_" opens the Categories screen; any other name,
			// after StringHelper.removeSpaces, is looked up as a class in the app package, and a
			// ClassNotFoundException leaves clazz null so the click does nothing.
			if (confMan.getMoreSections()[position].contains("Categories_")) {
			    clazz = Categories.class;
			} else {
				clazz = Class.forName(getPackageName()+"."+StringHelper.removeSpaces(confMan.getMoreSections()[position]));
			}
		} catch (ClassNotFoundException e) {

		}

	    if (clazz != null) {
		    Intent i = new Intent(this.getApplicationContext(), clazz);
		    // The index counts past the main sections, for example 4 main sections and section
		    // position 2 give 4 + 2 - 1 = 5; position here is already the section index, not the
		    // tile.
		    int index = confMan.getSections().length + position - 1;
		    i.putExtra("com.zalralor.application.activityIndex", index);
		    if (confMan.getMoreSections()[position].contains("Categories_")) {
		    	// Category screens receive the full section name as tabType and "0" as parentId.
		    	i.putExtra("com.zalralor.application.tabType", confMan.getMoreSections()[position]);
		    	i.putExtra("com.zalralor.application.parentId", "0");
		    }
	        if (i != null) startActivity(i);
	    }
     }

    private void getBandData() {
        // The device id becomes part of the band feed URL.
        deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        String url = confMan.getBandUrl(deviceId);
        // Requests the "Band" feed with this activity as listener, so the result arrives in
        // onDataReady.
        Cache2.getInstance().getFeed(url, this.getApplicationContext(), false, "Band", this);
    }



	public void onDataReady(Object feed) {
		BandDataModel dataModel = (BandDataModel)feed;
		DataRow dataRow = dataModel.getBandInfo();
		// The callback expects a BandDataModel and takes the image URL from its "more_img" value;
		// the view is then updated through the handler rather than here.
		this.backgroundBitmap = new BitmapDrawable(Cache.getImage(dataRow.getValue("more_img"), this.getApplicationContext(), false));
		handler.post(imagesReady);
	}



	/**
	 * Overrides the inherited no-op, and a failed feed leaves the background image unset.
	 */
	public void onDataError(Exception e) {
		
	}
    
}
