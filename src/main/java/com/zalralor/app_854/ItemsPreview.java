/*
 * Shows one item's detail screen from intent extras: a thumbnail that opens a full image preview,
 * title, author, like count, a tab host with an info tab and a comments tab, and a bottom bar for
 * sharing, commenting and favoriting. Tapping the like button sends a GET request on a background
 * thread. That thread stores the reply in likesServerResponse and posts likePosted to the
 * main-thread handler, which updates the count and shows a toast. When a comment is posted, both
 * tabs are rebuilt with the comments activity restarted and selected.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class ItemsPreview extends MoroTabActivity implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite {
	public static final String TAG = ItemsPreview.class.getName();
	
	private String image;
	private String title;
	private String author;
	private String likes;
	private String itemId;
	private String description;
	private int itemType;
	
	private ThreadedImageView2 imageView;
	private TextView titleTxt;
	private TextView authorTxt;
	private TextView likesTxt;
	private TextView likeBtn;
	private ConfigurationManager confMan;
	private String deviceId;
	private String likesServerResponse;
	
	private TabHost mTabHost;
	
	private UserActionsTabs bottomTabs;	
	private LinearLayout commentsBottomTabsContainer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; this one enables the title-bar
        // spinner that the like request turns on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.items_preview);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// The device id becomes part of the like URL built in the worker thread.
    	deviceId = tm.getDeviceId();
        
    	RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		        
        // Missing string extras come back null and a missing itemType comes back as 0; a null or
        // non-numeric likes value hides the count in setLikesText.
        Bundle extras = getIntent().getExtras();
        image = extras.getString("com.zalralor.application.img");
        title = extras.getString("com.zalralor.application.title");  
        author = extras.getString("com.zalralor.application.author");
        likes = extras.getString("com.zalralor.application.likes");
        itemId = extras.getString("com.zalralor.application.id");
        description = extras.getString("com.zalralor.application.description");
        itemType = extras.getInt("com.zalralor.application.itemType");
                
        if(title != null)
        	setTitle(title);
        
        imageView = (ThreadedImageView2) findViewById(R.id.image);
        imageView.init(15, Color.parseColor("#FFCCCCCC"), 140, 140);        
        imageView.setImageUrl(image);
        imageView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent preview = new Intent(getApplicationContext(), ImagePreview.class);
				preview.putExtra("com.zalralor.application.thumbnail", image);
				// The image preview gets only the thumbnail URL; its id and title are sent empty.
				preview.putExtra("com.zalralor.application.id", "");
				preview.putExtra("com.zalralor.application.title", "");
				startActivity(preview);
			}        	
        });
        
        titleTxt = (TextView) findViewById(R.id.title);
        authorTxt = (TextView) findViewById(R.id.author);
        likesTxt = (TextView) findViewById(R.id.likes_count);
        likeBtn = (TextView) findViewById(R.id.likes_button);        
        
        likeBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
        likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(false));
        likeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Disabling the button before the request starts stops further taps from launching
				// another request; nothing in this class enables it again.
				setProgressBarIndeterminateVisibility(true);
				likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(true));
				likeBtn.setEnabled(false);
				
				Thread t = new Thread() {
					@Override
					public void run() {
						// The network call runs off the main thread, and its result reaches the UI
						// only through the likesServerResponse field, which likePosted reads after
						// handler.post.
						String url = confMan.getItemLikeUrl(deviceId, itemId);
		        		HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
		        		likesServerResponse = httpClient.makeHttpGetRequestGetString(url);   		        		
		        		handler.post(likePosted);
					}
				};
				
				t.start();
			}        	
        });
        
        titleTxt.setText(title);
        authorTxt.setText(author);
        // Increase 0 shows the count as received, e.g. likes "12" gives "12 " followed by the
        // likes string.
        setLikesText(0);    
           
        mTabHost = getTabHost();        
        mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
                
        makeTabs(false);
        
        mTabHost.setCurrentTab(0);
        
        commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
		bottomTabs.setFavoriteButton(true);
		// The comment type and item id here match the ones makeTabs passes to the comments tab.
		bottomTabs.configure(confMan.getCommentType("item"), itemId, "0");
		bottomTabs.setSharingParams(author, title, "text/html", "Items");
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		bottomTabs.setFavoritesListener(this);
		
		// For any itemType other than the three cases below, the controller stays empty.
		String controller = "";
		
		switch(itemType) {
  			case ConfigurationManager.ITEM_TYPE_BOOKS:
  				controller = "ItemsViewController";
  				break;  			
  			case ConfigurationManager.ITEM_TYPE_SPEAKERS:
  				controller = "SpeakersViewController";
  				break;
  			case ConfigurationManager.ITEM_TYPE_DIRECTORY:
  				controller = "DirectoryViewController";
  				break;  				
		}
  		
		bottomTabs.setController(controller);
		commentsBottomTabsContainer.addView(bottomTabs);
    }
	
	@Override
    protected Dialog onCreateDialog(int id) {
		// Dialog ids are handled entirely by the bottom action bar.
		return bottomTabs.createDialog(id);
    }
	
	/**
	 * Adds the info tab at index 0 and the comments tab at index 1; onCommentPostedSuccessfully
	 * depends on this order when it selects index 1.
	 */
	private void makeTabs(boolean isReloadComments){
		Intent info = new Intent(getApplicationContext(), ItemsInfo.class);
		info.putExtra("com.zalralor.application.itemId", itemId);
		info.putExtra("com.zalralor.application.description", description);
		info.putExtra("com.zalralor.application.itemType", itemType);
		TabView infoTabView = new TabView(this);
		infoTabView.init(getString(R.string.info), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.info))
			.setIndicator(infoTabView)
			.setContent(info));
		
		Intent comments = new Intent(getApplicationContext(), Comments.class);
        // On a reload, FLAG_ACTIVITY_CLEAR_TOP makes the tab host start the comments activity
        // fresh instead of reusing the one already running, so a newly posted comment shows up.
        if(isReloadComments)
        	comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("item"));
		comments.putExtra("com.zalralor.application.guid", itemId);
		comments.putExtra("com.zalralor.application.id", confMan.getBandId());
		TabView commentsTabView = new TabView(this);
		commentsTabView.init(getString(R.string.comments), 1);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
	        .setIndicator(commentsTabView)
	    	.setContent(comments));
	}
	
	/**
	 * The handler is created when the activity is constructed on the main thread, so runnables
	 * posted from the worker thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable likePosted =  new Runnable(){
		public void run() {
			// Only the exact reply "1" counts as success; null or any other reply is reported as a
			// vote already submitted. On success, likes "12" displays "13".
			if("1".equals(likesServerResponse)){
				setLikesText(1);
				Toast.makeText(getApplicationContext(), getString(R.string.vote_submitted_successfully), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.vote_already_submitted), Toast.LENGTH_SHORT).show();
			}
			// The spinner is hidden on both branches.
			setProgressBarIndeterminateVisibility(false);
        	
		}
	};
	
	/**
	 * These data callbacks do nothing on this screen.
	 */
	public void onDataReady(Object data) {}	
	
	public void onDataError(Exception exception) {}
	
	private void setLikesText(int increase) {
		try {
			// Integer.parseInt also throws NumberFormatException for null, so a missing likes
			// extra hides the view instead of crashing.
			int count = Integer.parseInt(likes) + increase;
			likesTxt.setText( count + " " + getString(R.string.likes));
		} catch(NumberFormatException e) {
			likesTxt.setVisibility(View.GONE);
		}
	}

	public void onCommentPostedSuccessfully(
		String deviceId, String guid, String parentId, String commentType) {
		// The host is moved to the first tab before its tabs are cleared. It is rebuilt with
		// reload set to true, and then the comments tab is shown.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		makeTabs(true);
		mTabHost.setCurrentTab(1);
	}

	/**
	 * Sharing and favoriting need no follow-up on this screen.
	 */
	public void onItemShared(String deviceId, String guid, String parentId,
			String commentType, String serverResponse) {
	}

	public void onFavoriteSuccess(String deviceId, String guid, String controller,
			String serverResponse) {
	}
}
