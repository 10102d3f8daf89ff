/*
 * Shows the detail screen for one tour date. It rebuilds a DataRow from parallel key and value
 * lists passed in the launching intent, then fills a header with location, venue and date, a flyer
 * image and an optional buy button. It hosts four child activities as tabs: info, going or went,
 * comments, and photos. A UserActionsTabs bar at the bottom offers sharing, commenting and
 * favorites, and reports back through the listener methods here. A successful comment post
 * rebuilds every tab so the comments tab reloads. makeTabs reads fields that onCreate fills, so it
 * must run after they are extracted.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourDataModel;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class TourPreview extends MoroTabActivity implements OnUserActionCommentPost, OnUserActionSharing,
												OnUserActionFavorite {
	public static final String TAG = TourPreview.class.getName();
	
	private TabHost mTabHost;
	private ConfigurationManager confMan;
	
	private DataRow item;
	/**
	 * Tag of the launching screen, or null. Null lets the state be appended to the location, and
	 * Sessions.TAG hides the flyer image.
	 */
	private String initiator;
	
	/**
	 * Tour kind, compared with TourDataModel.TOUR_TYPE_PAST and TOUR_TYPE_UPCOMING. It picks the
	 * second tab's label and whether the calendar option is offered.
	 */
	private int type;
	
	/**
	 * Parallel key and value lists from the intent, kept so they can be forwarded unchanged to
	 * TourGoing.
	 */
	private ArrayList<String> keys;
	private ArrayList<String> vals;
	
	private String id;
	private String venue;
	private String date;
	private String city;
	private String state;
	private String image;
	private String link;
	private String lon;
	private String lat;
	private String going_count;
	private String body;
	
	private LinearLayout commentsBottomTabsContainer;
	private TextView buyBtn;
	private UserActionsTabs bottomTabs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.tour_preview);
	    
	    confMan = ConfigurationManager.getConfig(getApplicationContext());
    	setTitle(Utils.getTitle("TourBusViewController", getApplicationContext()));

	    mTabHost = getTabHost();
	    mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
    	
	    LinearLayout header = (LinearLayout) findViewById(R.id.header_container);

	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();  
	    
	    // Only ROTATION_90 hides the header; every other rotation keeps it visible with the
	    // configured header color.
	    if (display.getOrientation() == Surface.ROTATION_90) {
	    	header.setVisibility(View.GONE);
	    } else {
	    	header.setBackgroundColor(confMan.getHeaderColor());
	    }
	    	
    	RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
    	windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
	    
	    Bundle extras = getIntent().getExtras();
	    
	    // The launching intent must carry extras, because every value below is read from this
	    // bundle.
	    initiator = extras.getString("com.zalralor.application.initiator");
	    
	    type = extras.getInt("com.zalralor.application.type");
	    
	    keys = extras.getStringArrayList("com.zalralor.application.keys");
	    vals = extras.getStringArrayList("com.zalralor.application.vals");
	    
		// Each field below is looked up by key in the row built from the two parallel lists.
		item = new DataRow(keys,vals);
		id = item.getValue("id");
		venue = item.getValue("venue");
		date = item.getValue("longdate");
		city = item.getValue("city");
		state = item.getValue("state");
		image = item.getValue("flyer_image");
		link = item.getValue("link");
		lon = item.getValue("lon");
		lat = item.getValue("lat");
		going_count = item.getValue("going");
		body = item.getValue("body");
    	
	    /**
	     * cities & state
	     */
	    TextView locationTxt = (TextView)findViewById(R.id.location);
	    String displayLocationText = "";
		// The city comes first, and ", state" is added only when no initiator was passed. For
		// example, city "Austin" and state "TX" give "Austin, TX" with a null initiator, and just
		// "Austin" otherwise.
		if(city != null && city.length() > 0){
			displayLocationText += city;
		}
		if(initiator == null && state != null && state.length() > 0){
			displayLocationText += ", "+state;
		}
		locationTxt.setText(displayLocationText);
	    
	    /**
	     * venue & date
	     */
	    TextView venueTxt = (TextView)findViewById(R.id.venue);
	    String displayVenueText = "";
	    // The date is shown only alongside a non-empty venue. For example, venue "Club" and date
	    // "Fri" give "Club - Fri", and an empty venue leaves the text blank.
	    if(venue != null && venue.length() > 0){
	    	displayVenueText += venue;
	    	displayVenueText += " - " + date;
		}
	    venueTxt.setText(displayVenueText);
	    
	    /**
	     * buy btn
	     */
	    buyBtn = (TextView)findViewById(R.id.buy_button);
	    // The buy button appears only when the row has a non-empty link. Its pressed look and the
	    // link opening are handled by OnBuyButtonTouchListener.
	    if(link != null && link.length() > 0){
	    	buyBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
	    	buyBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
	    	buyBtn.setOnTouchListener(new OnBuyButtonTouchListener());
	    }else {
	    	buyBtn.setVisibility(View.GONE);
	    }
	    
	    /**
	     * image
	     */
	    ThreadedImageView2 imageView = (ThreadedImageView2)findViewById(R.id.image);
		// The image is hidden when launched from Sessions. Otherwise a tap opens ImagePreview with
		// the row's "fullsize" value and a blank id and title.
		if(initiator != null && initiator.equals(Sessions.TAG)){
			imageView.setVisibility(View.GONE);
		} else {
			imageView.init(15,Color.LTGRAY, 120, 120);
		    imageView.setImageUrl(image);
		    imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
					intent.putExtra("com.zalralor.application.thumbnail", item.getValue("fullsize"));
					intent.putExtra("com.zalralor.application.id", "");
					intent.putExtra("com.zalralor.application.title", "");
					startActivity(intent);
				}
			});
		}
	    
	    // First build, so the comments intent gets no CLEAR_TOP flag.
	    makeTabs(false);
	    
	    mTabHost.setCurrentTab(0);
	    
	    
	    //bottom tab here
	    commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
		bottomTabs.setFavoriteButton(true);
		bottomTabs.configure(confMan.getCommentType("show"), id, "0");
		// The share title and text are both "venue - date".
		bottomTabs.setSharingParams(venue + " - " + date, venue + " - " + date, "text/html", "Tour");
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		bottomTabs.setFavoritesListener(this);
		bottomTabs.setController("TourBusDetailViewController");
		
		// Only upcoming tours get the calendar option, which receives the whole row.
		if (type == TourDataModel.TOUR_TYPE_UPCOMING) {
			bottomTabs.setCalendarOption(true);
			bottomTabs.setCalendarItem(item);
		}
		
	    commentsBottomTabsContainer.addView(bottomTabs);
	    //end bottom tab
	}
	
	/**
	 * Dialog ids requested by the bottom bar are built by the bar itself. bottomTabs is assigned
	 * in onCreate, before any dialog can be shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) { 
		return bottomTabs.createDialog(id);
	}
	
	/**
	 * Adds tabs in a fixed order: index 0 info, 1 going or went, 2 comments, 3 photos.
	 * onCommentPostedSuccessfully depends on comments being index 2. When isReloadComments is
	 * true, the comments intent gets FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private void makeTabs(boolean isReloadComments){
	    
	    Intent info = new Intent(getApplicationContext(), TourInfo.class);
	    info.putExtra("com.zalralor.application.body", body);
	    info.putExtra("com.zalralor.application.link", link);
	    info.putExtra("com.zalralor.application.lon", lon);
	    info.putExtra("com.zalralor.application.lat", lat);
	    TabView infoTabView = new TabView(this);
	    infoTabView.init(getString(R.string.info), 0);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.info))
                .setIndicator(infoTabView)
                .setContent(info));
	    
	    Intent going = new Intent(getApplicationContext(), TourGoing.class);
	    going.putExtra("com.zalralor.application.id", id);
	    going.putExtra("com.zalralor.application.going", going_count);
	    going.putExtra("com.zalralor.application.type", type);
	    going.putExtra("com.zalralor.application.keys", keys);
	    going.putExtra("com.zalralor.application.vals", vals);
	    String tabName;
	    // Past tours get the "went" label; upcoming tours and any other type get "going".
	    switch(type){
	    case TourDataModel.TOUR_TYPE_PAST:
	    	tabName = getString(R.string.went);
	    	break;
	    case TourDataModel.TOUR_TYPE_UPCOMING:
	    	tabName = getString(R.string.going);
	    	break;
	    default:
	    	tabName = getString(R.string.going);
	    	break;
	    }
	    TabView goingTabView = new TabView(this);
	    goingTabView.init(tabName, 1);
	    mTabHost.addTab(mTabHost.newTabSpec(tabName)
                .setIndicator(goingTabView)
                .setContent(going));
	    
	    Intent comments = new Intent(getApplicationContext(), Comments.class);
	    if(isReloadComments){
	    	comments.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    }
	    comments.putExtra("com.zalralor.application.commentType", confMan.getCommentType("show"));
	    comments.putExtra("com.zalralor.application.guid", id);
	    // The tour id travels as "guid", while "id" carries the band id from configuration.
	    comments.putExtra("com.zalralor.application.id", confMan.getBandId());
	    TabView commentsTabView = new TabView(this);
	    commentsTabView.init(getString(R.string.comments), 1);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.comments))
                .setIndicator(commentsTabView)
                .setContent(comments));
	    
	    Intent photos = new Intent(getApplicationContext(), TourPhotos.class);
	    photos.putExtra("com.zalralor.application.id", id);
	    TabView photosTabView = new TabView(this);
	    photosTabView.init(getString(R.string.photos), 1);
	    mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.photos))
                .setIndicator(photosTabView)
                .setContent(photos));
	}
	
	/**
	 * Empty data callbacks; this screen loads nothing through them.
	 */
	public void onDataError(Exception e) {};
	public void onDataReady(final Object data) {};
	
	/**
	 * Tracks a tap by hand. The pressed background is shown on DOWN and restored on UP or CANCEL,
	 * and the link opens only if no MOVE arrived since DOWN, so any drag cancels the tap.
	 * Returning true consumes every event, so no click listener on the button fires.
	 */
	private class OnBuyButtonTouchListener implements View.OnTouchListener{
		private boolean isMoving;
		public boolean onTouch(View v, MotionEvent event) {

			if(event.getAction() == MotionEvent.ACTION_DOWN){
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				isMoving = true;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				if(!isMoving){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					// NEW_TASK starts the viewer for the link as its own task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// Only open the link when some activity can handle it
					PackageManager manager = getPackageManager();
					ActivityInfo info = intent.resolveActivityInfo(manager, 0);
			        if (info != null) {
			        	startActivity(intent);
			        }
				}
				
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			
			return true;
		}
	}

	@Override
	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		// Rebuilds the tabs with CLEAR_TOP on the comments intent, then selects index 2, the
		// comments tab, so the new comment is loaded and shown.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		makeTabs(true);
	    mTabHost.setCurrentTab(2);
	}

	/**
	 * Sharing needs no follow-up on this screen.
	 */
	@Override
	public void onItemShared(String deviceId, String guid, String parentId,
			String commentType, String serverResponse) {
	}

	/**
	 * Favoriting needs no follow-up on this screen.
	 */
	@Override
	public void onFavoriteSuccess(String deviceId, String guid, String controller,
			String serverResponse) {
		
	}
}
