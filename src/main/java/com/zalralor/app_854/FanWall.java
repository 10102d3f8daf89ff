/*
 * Builds a tab screen with Wall, Map and Photos tabs, each hosting its own activity, plus a
 * navigation bar and a bottom bar for comments and picture uploads. onCreate calls
 * createTabs(false) once to build everything. A successful comment post calls createTabs(true) on
 * the main thread, which rebuilds only the tabs and tells the wall tab it is a refresh. A picture
 * chosen elsewhere returns through onActivityResult, is turned into a file path and is handed to
 * the bottom bar. onResume reattaches the media player found while building the tabs.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

/**
 * The main wrapper class for the Fan Wall. Creates the structure( holding
 * layout, tabs and initiation of the sub elements of that structure) that glues
 * parts together
 * 
 */
public class FanWall extends MoroTabActivity implements OnUserActionCommentPost {
	public static final String TAG = FanWall.class.getName();
	private ConfigurationManager confMan;
	private TabHost mTabHost;
	private MediaPlayerLayout mediaPlayer;
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fan_wall);
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
				
		mTabHost = getTabHost();
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost,confMan));
        createTabs(false);
	}
	
	 /**
	  * Tab content for the temporary loading tab: just a spinning progress bar.
	  */
	 class LoadingTabContent implements TabHost.TabContentFactory {
	        public View createTabContent(String tag) {
	            return new ProgressBar(getApplicationContext());
	        }
	 }
	 
	 /**
	  * The three real tabs are added in a fixed order, so index 0 is always the wall.
	  */
	 private void createTabs(boolean isRefresh) {
					
		  // A loading tab is added and made current, then every tab is cleared, so the host is
		  // empty before the real tabs go in.
		  TabView loadingTabView = new TabView(FanWall.this);
		  loadingTabView.init(getString(R.string.loading),0);
		  mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading)).setIndicator(loadingTabView).setContent( new LoadingTabContent()));
		  mTabHost.setCurrentTab(0);
		  mTabHost.clearAllTabs();
		
			
		  
		  Intent wall = new Intent(getApplicationContext(), FanWallTabs.class);
		
		  // The isRefresh flag rides on the wall intent, so the wall tab can tell a post-comment
		  // rebuild from the first load.
		  wall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  wall.putExtra("com.zalralor.application.isRefresh", isRefresh);
	      TabView tabView = new TabView(getApplicationContext());
	      tabView.init(getString(R.string.wall),0);
	      mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.wall))
	                   .setIndicator(tabView)
	                   .setContent(wall));
	      
	      Intent map = new Intent(getApplicationContext(), FanWallMaps.class);
	      TabView tabView1 = new TabView(getApplicationContext());
	      tabView1.init(getString(R.string.map),1);
	      mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.map))
	                   .setIndicator(tabView1)
	                   .setContent(map));
	      
	      Intent photos = new Intent(getApplicationContext(), FanWallPhotos.class);
	      TabView tabView2 = new TabView(getApplicationContext());
	      tabView2.init(getString(R.string.photos),1);
	      mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.photos))
	                   .setIndicator(tabView2)
	                   .setContent(photos));
	      
	      // After every build or rebuild, the wall tab is the one shown.
	      mTabHost.setCurrentTab(0);
	      
	  	  // The media player is looked up on each build; onResume relies on this field.
	  	  mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
	      // The bars below stay as built the first time; a refresh rebuilds only the tabs.
	      if (isRefresh) return;
	      // navigation bar
		  new NavigationBar(this,"Fan Wall", (LinearLayout)findViewById(R.id.navigation_container));

		  // comments
		  commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
		  bottomTabs = new UserActionsTabs(this);
		  bottomTabs.setCommentButton(true);
		  bottomTabs.setUploadOption(true);
		  // The comment type "fanwall", the band id and "0" match the values FanWallList uses to
		  // build its comments URL, so posts land on the wall it shows.
		  bottomTabs.configure(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId()), "0");
		  bottomTabs.setCommentPostingListener(this);		 
		  commentsBottomTabsContainer.addView(bottomTabs);	
		  
		}
	 	 
	 
	/**
	 * mediaPlayer is null only if the layout has no media_player view, and then there is nothing
	 * to reattach.
	 */
	protected void onResume() {
		super.onResume();
		if(this.mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialogs come from the bottom bar, which is built in onCreate and is never null here.
		return bottomTabs.createDialog(id);
	}

	/**
	 * The handler was created with the activity, so posting runs the rebuild on the main thread
	 * whatever thread reports the post.
	 */
	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		// rebuild the tabs so the wall is refreshed
		handler.post(commentPosted);		
	}
	
	  private Runnable commentPosted = new Runnable() {
		public void run() {
			createTabs(true);
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// Only request code 1001 with a result that carries a URI is handled; the resolved
			// path, which may be null, goes to the bottom bar.
			case 1001:
				if(data.getData() != null) {
					bottomTabs.setUploadPictureUri(getRealPathFromURI(data.getData()));
				}
			break;
			default:
				break;

			}
		}
	}	

	
	private String getRealPathFromURI(Uri contentUri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    // The media DATA column holds a file path; the first row is read, assuming the URI matches
	    // a single image. A provider without that column or row gives no picture to upload.
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || cursor.getCount() == 0) return null;
	    // This cannot throw, because the check above already found the column.
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    // A new cursor sits before its first row, so it must be moved before reading.
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	
}
