/*
 * Shows the launcher as horizontal pages of buttons, one screen-width page for each cols × rows
 * group of tabs. init reads the grid settings, builds every page as a table of LauncherButton
 * views, and pads the last page with empty fillers. A touch listener feeds a gesture detector,
 * whose callbacks record drag direction and fling speed. On release the listener snaps the scroll
 * to a page: one page forward or back for a fast fling, otherwise the nearest page. Clicking a
 * button starts the activity mapped to its tab's controller.
 */
package com.zalralor.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zalralor.app_854.Categories;
import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Hashtable;

public class LauncherHorizontalView extends HorizontalScrollView {
	
	/**
	 * Direction of the last drag: LEFT means the finger moved left (distanceX positive), which
	 * advances to the next page.
	 */
	private static final int DIRECTION_LEFT = 1;
	private static final int DIRECTION_NONE = 0;
	private static final int DIRECTION_RIGHT = -1;
	/**
	 * Fling speed, in the detector's pixels per second, at or above which a release turns one page
	 * instead of snapping to the nearest.
	 */
	private static final float VELOCITY_CRITICAL_POINT = 700.0f;
	
	public static final String TAG = LauncherHorizontalView.class.getName();
	
	private LayoutInflater mInflater;
	private ConfigurationManager confMan;
	private DataRow launcherData;
	
	private ArrayList<DataRow> tabsData;
	
	private Context context;
	private int cols, rows, displayWidth, pageNumButtons, numAdditionalButtons = 0, totalNumButtons;
	private int numPages, page = 0, direction, scrollX;
	private GestureDetector mGestureDetector;
	private float velocity;
	
	public LauncherHorizontalView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public LauncherHorizontalView(Context context, AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		init();
	}
	
	public LauncherHorizontalView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.context = context;
		init();
	}
	
    private void init() {
    	
    	mGestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
    		
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				
				if (distanceX > 0 )
					direction = DIRECTION_LEFT;
				else if(distanceX < 0)
					direction = DIRECTION_RIGHT;
				else
					direction = DIRECTION_NONE;
				
				if(e2.getAction() == MotionEvent.ACTION_UP){
					// Nearest page to the current offset, rounding at half a page: with
					// displayWidth 480, scrollX 300 gives (300+240)/480 = 1 and scrollX 200 gives
					// 0.
					if(page != (scrollX + displayWidth/2) / displayWidth)
						fling((int)VELOCITY_CRITICAL_POINT);
				}
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				
				// Only the magnitude is kept; the direction comes from onScroll.
				velocity = Math.abs(velocityX);
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
    	
    	//Disable Scrollbar
    	setHorizontalScrollBarEnabled(false);
    	setHorizontalFadingEdgeEnabled(false);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// get the current display and set the display width properly
        WindowManager winMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        winMgr.getDefaultDisplay().getMetrics(dm);
        
        // Page width is the shorter screen side, so it is the same in either orientation.
        if(dm.widthPixels < dm.heightPixels)
        	displayWidth = dm.widthPixels;
        else
        	displayWidth = dm.heightPixels;
        
        // get the configuration manager
        confMan = ConfigurationManager.getConfig(context);
        launcherData = confMan.getLauncherData(); 
        
        // set bottom padding to inset bar
        try { 
			// The inset value is used as raw pixels, not scaled for density.
			setPadding(0, 0, 0, Integer.parseInt(launcherData.getValue("inset_bottom")));
		} catch (Exception e) { e.printStackTrace(); }
        
		// get data from Application
		tabsData = confMan.getTabData();
	
		// set the background color of the horizontal scroll view
		try {
			setBackgroundColor(Integer.parseInt(launcherData.getValue("grid_back_rgba")));
		} catch (Exception e) { e.printStackTrace(); }
	
		// set up number of pages, rows and columns
		try {
			cols = Integer.parseInt(launcherData.getValue("columns"));
			
		} catch (Exception e) {
			cols = 3;
		}
		
		try {
			rows = Integer.parseInt(launcherData.getValue("rows"));
		} catch (Exception e) {
			rows = 3;
		}
		
		pageNumButtons = cols*rows;
		totalNumButtons = tabsData.size();
		// Example: 10 tabs on a 3 × 3 grid give ceil(10/9) = 2 pages.
		numPages = (int)Math.ceil((double)totalNumButtons/(double)pageNumButtons);
		
		// With 10 tabs the last page holds 10 % 9 = 1 button, fewer than 3 columns, so 2 fillers
		// complete its first row and totalNumButtons becomes 12.
		int lastPageNumIcons = totalNumButtons%pageNumButtons;
		if(lastPageNumIcons < cols)
			numAdditionalButtons = cols-lastPageNumIcons;
		totalNumButtons += numAdditionalButtons;

		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		int z=0;
		
		// add buttons ////////////////////////////////////////////////////////////////
		for (int y = 0; y < numPages; y++){

	    	RelativeLayout rl = new RelativeLayout(context);
	    	// Each page is exactly displayWidth wide, so page n starts at scroll offset n ×
	    	// displayWidth.
	    	rl.setLayoutParams(new FrameLayout.LayoutParams(displayWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
	    	
	    	TableLayout tl = (TableLayout)mInflater.inflate(R.layout.launcher_grid, rl, false);
			tl.setShrinkAllColumns(true);	
			
			z=y*pageNumButtons;
			
			TableRow tr = new TableRow(context);
			for (int x = z; x < pageNumButtons+z && x < totalNumButtons; x++) {

				LauncherButton lb = new LauncherButton(context, x);
		
				// Indices past the real tabs get an empty filler with no click listener.
				if(x < totalNumButtons - numAdditionalButtons){ // a real tab, not a filler button
					lb.setOnClickListener(new OnLauncherClickListener(tabsData.get(x).getValue("kTabController"), x));
					lb.init(tabsData.get(x));
				} else
					lb.init();
				
				// Add the button to the row	
				tr.addView(lb);
				
				// Indices are global, but each page holds a multiple of cols, so a row closes
				// after every cols buttons on every page.
				if((x+1)%cols == 0)	{
					tl.addView(tr);	
					tr = new TableRow(context); 
				}
			}
			
			// Adds the page's last row, which is empty when the page ended on a row boundary.
			tl.addView(tr);
				
			rl.addView(tl);
			ll.addView(rl);
		}
		
		addView(ll);
		
		// Add touch listener for the gestures 
	    setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	
		    	//Reset Velocity
		    	velocity = 0;
		    	
		    	//Send info to the gesture detector
		    	mGestureDetector.onTouchEvent(event);
		    	
		    	// Events other than release or cancel return false, so the scroll view still drags
		    	// normally.
		    	boolean result = false;
		    	
		    	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
		    		scrollX = getScrollX();
		    	
		    		// A fast fling moves one page in the drag direction, clamped to the first and
		    		// last page; a slower release snaps to the nearest page.
		    		if(velocity >= VELOCITY_CRITICAL_POINT){
			    		if(direction == DIRECTION_LEFT){
			    			if(page < numPages - 1)
			    				page++;
			    		}
			    		else if(direction == DIRECTION_RIGHT){
			    			if(page > 0)
			    				page--;
			    		}
			    	}
			    	else if(page != (scrollX + displayWidth/2) / displayWidth)
			    			page = (scrollX + displayWidth/2) / displayWidth;
		    		
			    	smoothScrollTo(page*displayWidth, 0);
			    	
		    		// Returning true keeps the scroll view's own handling of the release from
		    		// running, so this snap alone decides where the scroll ends.
		    		result = true;
		    	}
					
		        return result;
			}
	    });
    }
    
    // button click listener
	private class OnLauncherClickListener implements View.OnClickListener {
		
		/**
		 * The tab's kTabController value and its position in the tab data.
		 */
		private String controller;
		private int index;
		
		public OnLauncherClickListener(String controller, int index) {
			this.controller = controller;
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			
			Class<?> c;
			ArrayList<DataRow> tabs;
			
			// get the current activity for this tab, this will be set to null if is not found
			Hashtable<String, String> secMap = confMan.getIPhoneToAndroidSectionMap();	
			// A controller with no entry yields null, so the contains call below throws and the
			// empty catch leaves the click with no effect.
			String activity = secMap.get(controller);
			
			ArrayList<DataRow> tabData = confMan.getTabData();
			
			try {
				
				tabs = tabData;
				
				// The Categories_ check comes first, so even a web tab needs a mapped activity
				// before the browser branch is reached.
				if(activity.contains("Categories_")){
					c = Categories.class;	
				} else if(controller.equals("MRWebController")){
					 //launch an intent for the browser
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tabs.get(index).getValue("kUrl")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				} else {			
					
					// otherwise, try to get the class
					c = Class.forName(context.getPackageName() + "." + StringHelper.removeSpaces(activity));
				}
				
				if (c != null) {
					
					Intent intent = new Intent(context, c);
					// attach the index of the activity
					intent.putExtra("com.zalralor.application.activityIndex", index);	
					
					// The category id is attached only when the tab row has one.
					if(tabs.get(index).getValue("category_id")!=null)
						intent.putExtra("com.zalralor.application.categoryId",tabs.get(index).getValue("category_id"));
					
					if(activity.contains("Categories_")) {
						// Category tabs also carry their tab type and start at parent id 0.
						intent.putExtra("com.zalralor.application.tabType", activity);
						intent.putExtra("com.zalralor.application.parentId", "0");
					}
					
					if(intent != null){
						context.startActivity(intent);
					}
				}
			} catch(Exception e){
				
			}	
		}
	}
}
