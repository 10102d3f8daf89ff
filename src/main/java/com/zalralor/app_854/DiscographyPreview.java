/*
 * Shows one album: its cover, title, an optional buy link, two tabs, and a strip of comment, share
 * and favourite actions. onCreate reads the album fields from the intent extras, fills the header
 * views, builds the Info and comments tabs through createTabs, and attaches a UserActionsTabs set
 * up for this album's guid. After a comment is posted, onCommentPostedSuccessfully posts
 * reloadComments to the main thread, which clears both tabs and rebuilds them with the comments
 * tab shown. The buy button opens the store link in another app, but only on a tap that did not
 * drag.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

public class DiscographyPreview extends MoroTabActivity implements TabHost.TabContentFactory, OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite  {
	
	public static final String TAG = DiscographyPreview.class.getName();
	
	private Handler handler = new Handler();
	private ConfigurationManager confMan;
	
	private String guid;
	private String coverUrl;
	private String sevenDigitalUrl;
	private String title;
	private String description;
	private String fullsize;
	
	private int itemType;

	
	private TextView titleTxt;
	private TextView buyButton;
	private ThreadedImageView2 coverImageView;
	private LinearLayout commentsBottomTabsContainer;
	private TabHost mTabHost;
	
	private UserActionsTabs bottomTabs;
	
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.discography_preview);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		itemType = ConfigurationManager.ITEM_TYPE_DISCOGRAPHY;

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
		
		Bundle extras = getIntent().getExtras();
        // Bundle.getString returns null for a missing key, so these fields can still be null. The
        // catch assigns an empty string only when extras itself is null and the call throws.
        try { title = extras.getString( "com.zalralor.application.title" ); } catch ( Exception e ) { title = ""; }
        try { guid = extras.getString( "com.zalralor.application.guid" ); } catch ( Exception e ) { guid = ""; }
        try { sevenDigitalUrl = extras.getString( "com.zalralor.application.sevenDigitalUrl" ); } catch ( Exception e ) { sevenDigitalUrl = ""; }
        try { coverUrl = extras.getString( "com.zalralor.application.thumbnail" ); } catch ( Exception e ) { coverUrl = ""; }
        try { description = extras.getString( "com.zalralor.application.description" ); } catch ( Exception e ) { description = ""; }
        try { fullsize = extras.getString( "com.zalralor.application.fullsize" ); } catch ( Exception e ) { fullsize = ""; }
        
        // The window title is changed only for a non-null, non-empty album title.
        if ( title != null && title.length() > 0 ) setTitle(title);
		
		coverImageView = (ThreadedImageView2) findViewById(R.id.cover_image);
		coverImageView.init( 15, 0xFFCCCCCC, 103, 103 );
		coverImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping the small cover opens the full-size image, not the thumbnail that is
				// shown here.
				Intent i = new Intent( getApplicationContext(), ImagePreview.class );
				i.putExtra( "com.zalralor.application.thumbnail", fullsize );
				i.putExtra( "com.zalralor.application.id", "" );
				i.putExtra( "com.zalralor.application.title", "" );
				startActivity(i);
			}
		});
		
		coverImageView.setImageUrl( coverUrl );

		titleTxt = (TextView) findViewById(R.id.album_title);
		titleTxt.setText( title );
		
		buyButton = (TextView) findViewById(R.id.buy_button);
		// The buy button is styled and made active only for a non-empty link, so the touch
		// listener never parses a null or empty URL; otherwise the button is removed from the
		// layout.
		if ( sevenDigitalUrl != null && sevenDigitalUrl.length() > 0 ) {
			buyButton.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			buyButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
			buyButton.setOnTouchListener( new OnBuyButtonTouchListener() );
		} else {
			buyButton.setVisibility( View.GONE );
		}
		
		// false keeps the normal flags and selects the Info tab.
		this.createTabs( false );
		
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		// Dialogs requested by these action buttons come back through onCreateDialog, which hands
		// them to this same object.
		bottomTabs = new UserActionsTabs( this );
		bottomTabs.setCommentButton(true);
		bottomTabs.setSharingButton(true);
		bottomTabs.setFavoriteButton(true);
		bottomTabs.configure( "Discography", guid, "0" );
		bottomTabs.setSharingParams(String.valueOf(confMan.getBandId()), title, "text/html", "Discography");
		bottomTabs.setSharingListener(this);
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setFavoritesListener(this);
		bottomTabs.setController("DiscViewController");
		commentsBottomTabsContainer.addView(bottomTabs);
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		// Each dialog id is resolved by bottomTabs.
		return bottomTabs.createDialog( id );
	}
	
	/**
	 * Builds a scrollable, themed text view of the album description for any tag. The tabs added
	 * in createTabs use activity intents instead.
	 */
	public View createTabContent(String tag) {
		ScrollView sv = new ScrollView( this );
		sv.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );
		sv.setBackgroundDrawable( ThemeManager.getTabBackground( confMan, true, false));
		
		TextView tv = new TextView( this );
		tv.setTextColor( ThemeManager.getListTextColorBody(confMan) );
		tv.setTextAppearance( this, R.style.list_text );
		tv.setPadding( 20, 20, 20, 20 );
		tv.setLineSpacing( 4.0f, 1.0f );
		tv.setBackgroundDrawable( ThemeManager.getTabBackground( confMan, true, false));
		tv.setText( description );
		
		sv.addView( tv );
		
		return sv;
	}
	
	private void createTabs( boolean isReloadComments ) {
		// Tabs are added in a fixed order, so tab 0 is always Info and tab 1 is always comments;
		// the setCurrentTab calls below rely on this.
		Intent info = new Intent( getApplicationContext(), ItemsInfo.class );
		info.putExtra( "com.zalralor.application.itemId", guid );
		info.putExtra( "com.zalralor.application.description", description );
		info.putExtra( "com.zalralor.application.itemType", itemType );
		TabView infoTabView = new TabView( this );
		infoTabView.init( getString(R.string.info), 0 );
		mTabHost.addTab( mTabHost.newTabSpec( getString(R.string.info) ).setIndicator( infoTabView ).setContent( info ) );
		
		Intent commentsIntent = new Intent( this, Comments.class );
		if ( isReloadComments ) 
			commentsIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		commentsIntent.putExtra( "com.zalralor.application.commentType", "Discography" );
		commentsIntent.putExtra( "com.zalralor.application.guid", guid );
		TabView commentsTabView = new TabView( this );
		commentsTabView.init( "comments", 1 );
		mTabHost.addTab( mTabHost.newTabSpec( "comments" ).setIndicator( commentsTabView ).setContent( commentsIntent ) );
		
		if ( isReloadComments ) mTabHost.setCurrentTab(1);
		else mTabHost.setCurrentTab(0);
	}

	
	public void onDataError(Exception e) {
		
	}

	public void onDataReady(Object item) {
		
	}
	
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// Posting a comment reloads the tabs on the main thread.
		handler.post( reloadComments );
	}
	
	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse) {
	}
	
	public void onFavoriteSuccess( String deviceId, String guid, String controller, String serverResponse ) {
		
	}

	private Runnable reloadComments = new Runnable() {
		public void run() {
			// Switches to tab 0 before clearing, then rebuilds both tabs with the comments tab
			// selected.
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			createTabs( true );
		}
	};
	
	private class OnBuyButtonTouchListener implements View.OnTouchListener {
		// Set by an ACTION_MOVE since the last ACTION_DOWN, so that a drag does not open the store link.
		private boolean isMoving;
		/**
		 * Returns true, so it consumes every event. DOWN and MOVE show the pressed background, and
		 * UP opens sevenDigitalUrl with ACTION_VIEW in a new task unless the finger moved. UP and
		 * CANCEL both restore the normal background.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			}
        	else if ( event.getAction() == MotionEvent.ACTION_MOVE) {
        		isMoving = true;
        		v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
        	}
        	else if ( event.getAction() == MotionEvent.ACTION_UP) {
        		if ( !isMoving ) {
        			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( sevenDigitalUrl) );
        			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        			startActivity( intent );
        		}
            	v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
        	} else if ( event.getAction() == MotionEvent.ACTION_CANCEL) v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			
			return true;
		}
	};
}
