/*
 * Shows the child categories of one parent id as a list, with a slideshow of that parent's
 * featured items above it. onCreate reads the tab type, parent id and activity index from the
 * intent extras, derives the feed URL from part 1 of the tab type split by "_", and requests the
 * feed. onDataReady fills the categories and featured lists, then posts categoriesReady to the
 * main thread. Featured images load on background threads that share counter, drawable and
 * currSwitcherCat: getFirstFeatured loads the first at once, then each posted switcherImageReady
 * starts startSwitching to load the next after 5 seconds. The pause and stop callbacks interrupt
 * that loop, and onResume restarts it.
 */
package com.zalralor.app_854;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CategoriesDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Categories List with Featured items slideshow.
 * The activity launched for a leaf category is taken from the tab type
 * passed in 'com.zalralor.application.tabType', split by "_".
 */

public class Categories extends MoroListActivity 
		implements
		AdapterView.OnItemClickListener, ViewSwitcher.ViewFactory, View.OnClickListener {

	public static final String TAG = Categories.class.getName();

	/**
	 * Created with the activity on the main thread, so the runnables that background threads post
	 * through it touch views on that thread.
	 */
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	private ProgressBar progressBar;
	private String tabType;
	private String parentId;
	private ImageSwitcher mSwitcher;
	private LinearLayout galleryWrapper;
	/**
	 * Index of the next featured item to load; with 3 items it yields 0, 1, 2, then wraps to 0.
	 */
	private int counter = 0;
	/**
	 * Index of the featured item whose image was last posted to the switcher; onClick reads it.
	 */
	private int currSwitcherCat;
	/**
	 * Written by the loader threads and read by switcherImageReady on the main thread.
	 */
	private Drawable drawable;
	/**
	 * Null until startSwitching first runs, which is why every interrupt call on it sits inside a
	 * try.
	 */
	private Thread imageSwitcherThread;
	/**
	 * True from onPause until the end of onResume; while set, a posted image does not schedule the
	 * next one.
	 */
	private boolean paused;
	private int activityIndex;
	private String activity;
	private String controller;
	private String url;
	private CategoriesListAdapter listAdapter;
	private List<String> thumbLinks = new ArrayList<String> ();
	
	private ArrayList<DataRow> categories = new ArrayList<DataRow> ();
	private ArrayList<DataRow> featured = new ArrayList<DataRow> ();
	
    /**
     * Runs on the main thread once the feed has arrived: it fills the list, then either starts the
     * slideshow or hides the gallery when there are no featured items.
     */
    private Runnable categoriesReady = new Runnable() {
		public void run () {
			progressBar.setVisibility(View.GONE);
			listAdapter.setItems(categories);
			if (featured.size() > 0) {
				getFirstFeatured();
			}
			else {
				galleryWrapper.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Only hides the spinner; the list keeps whatever rows it had.
	 */
	private Runnable error = new Runnable() {
		public void run () {
			progressBar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Posted after each image load; a new timed thread is started only when there are at least two
	 * featured items, so a single item stays static, and only while the screen is not paused:
	 * onResume starts it again.
	 */
	private Runnable switcherImageReady = new Runnable() {
		public void run () {
			mSwitcher.setImageDrawable(drawable);
			if (featured.size() > 1 && !paused) {
				startSwitching(); 
			}
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.categories);
        
        confMan =  ConfigurationManager.getConfig(getApplicationContext());
        RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
		
		Bundle extras = getIntent().getExtras();
		tabType = extras.getString("com.zalralor.application.tabType");
		parentId = extras.getString("com.zalralor.application.parentId"); 
		
		activityIndex = extras.getInt("com.zalralor.application.activityIndex");
		
		// Section name used both to find the feed controller and, with spaces removed, as the
		// class name for leaf items.
		activity = StringHelper.getSplitStringPart(tabType, "_", 1);
		
		// The controller found in the section map picks both the categories URL and the screen
		// title.
		controller = confMan.getAndroidToIPhoneSectionMap().get(activity);
		url = confMan.getCategoriesUrl(controller);
		setTitle(Utils.getTitle(controller, getApplicationContext()));
		
		TextView browseByLabel = (TextView) findViewById(R.id.browse_by_text);
		browseByLabel.setTextColor(confMan.getListColorTextBody());
		
		galleryWrapper = (LinearLayout) findViewById(R.id.gallery_wrapper);
		galleryWrapper.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
		
		mSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
	    mSwitcher.setFactory(this);
		mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
	                R.anim.fade_in));
	    mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
	                R.anim.fade_out));
	    mSwitcher.setOnClickListener(this);
	    
	    progressBar = (ProgressBar) findViewById(R.id.progress);
    	
    	listAdapter = new CategoriesListAdapter(getApplicationContext());
    	setListAdapter(listAdapter);
        getListView().setOnItemClickListener(this);
        getListView().setPadding(1,1,1,1);
        getListView().setDivider(ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);
        getListView().setBackgroundDrawable(ThemeManager.getBackgroundColorDrawableWithRoundCorners(0,0,0f, 0x99444444, 2));
        
        if (confMan.getCustomNewsListBackgroundResource() != null) {
	        ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
	        backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
	        backgroundImage.setVisibility(View.VISIBLE);
        }

    	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);

        // Built for its effect on the navigation container; the instance is not kept.
        new NavigationBar(this, tabType, (LinearLayout) findViewById(R.id.navigation_container));

       	// Runs last because the data callbacks use progressBar, listAdapter and galleryWrapper,
       	// which are set above.
       	getItems();        
    }
    
	protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
        	mediaPlayer.reattach();
        }
        // The slideshow that onPause stopped goes on.
        if (paused && featured.size() > 1) {
        	startSwitching();
        }
        // Cleared only after the check, so the first onResume does not start a second loop; the
        // first slideshow image comes from getFirstFeatured.
        paused = false;
  	}

    @Override
    protected void onStop() {
        super.onStop();
        try {
        	// Stops the slideshow if it is still sleeping; a thread already past the sleep still
        	// posts its image.
        	imageSwitcherThread.interrupt();
        }
        catch (Exception e) {
        	
        }
		
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		try {
        	imageSwitcherThread.interrupt();
        }
        catch (Exception e) {
        	
        }
	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// Set before the interrupt so that an image already being loaded, once posted, does not
		// schedule another loop.
		paused = true;
		try {
        	imageSwitcherThread.interrupt();
        }
        catch (Exception e) {
        	
        }
	}
    
	/**
	 * Called by the ImageSwitcher for each child view it needs; every image fills the switcher and
	 * is center-cropped.
	 */
	public View makeView() {
        ImageView i = new ImageView(this);
        i.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
        i.setScaleType(ImageView.ScaleType.CENTER_CROP);
        i.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return i;
    }

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = null;
		// Rows whose "children" count is above 0 open a new Categories screen one level down, with
		// the same tab type and that row's id as the parent. Other rows open the leaf activity
		// with the row's id as the category.
		if (Integer.parseInt(categories.get(position).getValue("children")) > 0) {
			 i = new Intent(getApplicationContext(), Categories.class);
			 i.putExtra("com.zalralor.application.activityIndex", activityIndex);
	  		 i.putExtra("com.zalralor.application.tabType", tabType);
	  		 i.putExtra("com.zalralor.application.parentId", categories.get(position).getValue("id"));
		}	else {
			 try  {
				  // The class is looked up at run time as package name + "." + activity without its
				  // spaces; if it does not exist, i stays null and startActivity fails inside the
				  // catch below.
				  Class<?> c = Class.forName(getPackageName() + "." + StringHelper.removeSpaces(activity)); 
				  i = new Intent(getApplicationContext(), c);
				  i.putExtra("com.zalralor.application.activityIndex", activityIndex);
				  i.putExtra("com.zalralor.application.categoryId", categories.get(position).getValue("id"));
			 }
			 catch (Exception e) {
				 
			 }
		} 
		try {
			startActivity(i);
		}
		catch (Exception e) {
			
		}
  		
	}
	
	/**
	 * Tapping the slideshow opens the category of the featured image shown.
	 */
	public void onClick(View v) {
		Intent i = null;
		try {
			  Class<?> c = Class.forName(getPackageName() + "." + StringHelper.removeSpaces(activity));
			  i = new Intent(getApplicationContext(), c);
			  i.putExtra("com.zalralor.application.activityIndex", activityIndex);
			  // currSwitcherCat points at the image shown, not at counter, which has already moved
			  // on to the next item.
			  i.putExtra("com.zalralor.application.categoryId", featured.get(currSwitcherCat).getValue("id"));
		}
		catch (Exception e) {}
		try {
			startActivity(i);
		}
		catch (Exception e) {
			
		}
	}
	
	private void getItems() {
		// Passes this activity as the receiver of the result, which onDataReady or onDataError
		// then handles.
		progressBar.setVisibility(View.VISIBLE);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Categories", this);
	}
	
	// Loads the next featured image and shows it after a delay, in place of any earlier loop
	private synchronized void startSwitching () {
		// Ends any earlier loop so that only one thread advances counter at a time.
		if (imageSwitcherThread != null) {
			imageSwitcherThread.interrupt();
		}
		imageSwitcherThread = new Thread() {
			public void run() {
				try {
					// The image shown stays for 5 seconds before the next is loaded; an interrupt
					// during the sleep ends the loop without posting.
					sleep(5*1000);
					
					// Wraps the index once every item has been shown.
					if (counter == featured.size()) {
						counter = 0;
					}
					// Loaded on this background thread, then handed to the main thread through the
					// drawable field.
					drawable = Cache.getDrawable(
						featured.get(counter).getValue("featured_image"),
						getApplicationContext(),
						false
						);
					
					// Recorded before the increment, just before the image is posted, so that
					// onClick opens the item whose image is shown.
					currSwitcherCat = counter;
					
					counter++;
					
					// switcherImageReady calls startSwitching again, which is what keeps the
					// slideshow cycling.
					handler.post(switcherImageReady);
					
				}
				catch (InterruptedException e) {
	
				}
				catch (Exception e) {
					
				}
			}
		};	
		imageSwitcherThread.start();
	}
	
	private void getFirstFeatured() {
		// Same steps as the loop body but with no delay, so the first image appears at once; this
		// thread is not stored in imageSwitcherThread.
		Thread t = new Thread() {
			public void run() {
				try {
					if (counter == featured.size()) {
						counter = 0;
					}
					drawable = Cache.getDrawable(
						featured.get(counter).getValue("featured_image"),
						getApplicationContext(),
						false
						);
					
					currSwitcherCat = counter;
					
					counter++;
					
					handler.post(switcherImageReady);
					
				}
				catch (Exception e) {
					
				}
			}
		};	
		t.start();
		
	}
	
	public void onDataError (Exception e) {
		// Posted so that the spinner is hidden on the main thread.
		handler.post(error);
	}
	
	public void onDataReady(Object data) {
		CategoriesDataModel dataModel = (CategoriesDataModel) data;
		// Both lists are filtered by this screen's parent id and replaced before categoriesReady
		// is posted, so the runnable sees the new data.
		categories = dataModel.getCategories(parentId);
		featured = dataModel.getFeatured(parentId);
		// Each call appends, so links from earlier deliveries stay in the list.
		for (DataRow item : featured) {
			thumbLinks.add(item.getValue("featured_image"));
		}
		handler.post(categoriesReady);
	}
	
}
