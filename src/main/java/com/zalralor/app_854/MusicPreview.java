/*
 * Shows one music item passed in through intent extras: a header with cover art, artist and title
 * and an optional buy button, a tab host with a comments tab plus notes and lyrics tabs when that
 * text is present, and a bar of share, comment and favorite actions. onCreate must read every
 * extra first, because createTabs and the action bar read those fields. onResume then hands the
 * item, built as a DataRow from parallel key and value lists, to the shared media player. A
 * successful comment post clears and rebuilds the tabs so the comments list reloads.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageViewReflection;

import java.util.ArrayList;

public class MusicPreview extends MoroTabActivity implements TabHost.TabContentFactory,
														OnUserActionCommentPost,
														OnUserActionSharing,
														OnUserActionFavorite{
	
	public static final String TAG = MusicPreview.class.getName();
	
	private ConfigurationManager confMan;
	private TabHost	mTabHost;
	
	// intent extras
    private Bundle extras;
    /**
     * Sent to the action bar's configure call as the parent id; nothing here changes it.
     */
    private String parentId = "0";
    private String guid;
    private String notes;
    private String lyrics;
    private String artist;
    private String title;
    private String album;
    private String sevenDigitalUrl;
    private String headerText;
    private String fullsizeUrl;
    private String thumbUrl;
    
    private DataRow item = new DataRow();
    private MediaPlayerLayout mediaPlayer;
    private UserActionsTabs bottomTabs;
    
    private LinearLayout headerContainer;
    private ThreadedImageViewReflection thumbnailImg;
    private TextView headerTxt;
    private TextView buyBtn;
    private LinearLayout commentsBottomTabsContainer;
    
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_preview);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
        
        mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));
		
    	// Kept as a field because createTabs reads the guid and likes from it again, including on
    	// each rebuild after a comment is posted.
    	extras = getIntent().getExtras();   
    	guid = extras.getString("com.zalralor.application.guid");
    	notes = extras.getString("com.zalralor.application.notes");
    	lyrics = extras.getString("com.zalralor.application.lyrics");
    	artist = extras.getString("com.zalralor.application.artist");
    	title = extras.getString("com.zalralor.application.title");
    	album = extras.getString("com.zalralor.application.album");
    	sevenDigitalUrl = extras.getString("com.zalralor.application.sevenDigitalUrl");
    	thumbUrl = extras.getString("com.zalralor.application.thumbnail");
    	fullsizeUrl = extras.getString("com.zalralor.application.fullsize");
    	
    	ArrayList<String> values = extras.getStringArrayList("com.zalralor.application.itemValues");
		ArrayList<String> keys = extras.getStringArrayList("com.zalralor.application.itemKeys");
		
		// Keys and values are paired into the row; its "title" value is what onResume compares
		// against the player's current item.
		item = new DataRow();
		item.makeDataRow(keys, values);
    	
    	headerContainer = (LinearLayout)findViewById(R.id.header_container);
    	Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    	    	
    	// In ROTATION_90 the whole header is hidden and its views are never looked up, so
    	// thumbnailImg, buyBtn and headerTxt stay null in that orientation.
    	if(display.getOrientation() == Surface.ROTATION_90){
    		headerContainer.setVisibility(View.GONE);
    	}else{
    		thumbnailImg = (ThreadedImageViewReflection)findViewById(R.id.thumbnail);
        	thumbnailImg.setGap(2);
        	thumbnailImg.setReflectionLenght(3);
        	thumbnailImg.setColors(0x55FFFFFF, 0x00FFFFFF);
        	thumbnailImg.setImageUrl(thumbUrl);
        	thumbnailImg.setOnTouchListener(new OnImageTouchListener());
        	
        	buyBtn = (TextView)findViewById(R.id.buy_button);
        	
        	// The buy button is only shown, and only gets its touch listener, when a store URL was
        	// passed, so the listener never parses a null URL.
        	if(sevenDigitalUrl == null){
				buyBtn.setVisibility(View.GONE);
			}else{
				buyBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				buyBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
				buyBtn.setOnTouchListener(new OnBuyButtonTouchListener());
			}
        	
        	headerTxt = (TextView)findViewById(R.id.header_text);
        	// Built from whichever parts exist: artist "A" and title "T" give "A - T", no artist
        	// gives " - T", and an empty title gives just "A" and leaves the activity title
        	// unchanged.
        	headerText = "";
        	if(artist != null){
        		headerText += artist;
        	}
        	if(title != null && title.length()>0){
        		headerText += " - " + title;
        		setTitle(title);
        	}
        	headerTxt.setText(headerText);
        	headerTxt.setTextColor(0xFFEEEEEE);
    	}
    	
    	
    	// Must run after the extras are read, since the tabs use guid, notes and lyrics.
    	createTabs(false);
    	
		commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
		
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
		bottomTabs.setFavoriteButton(true);
		
		bottomTabs.setController(confMan.getAndroidToIPhoneSectionMap().get("Music"));
		// The same "Music" key selects the controller, the configuration and the sharing type.
		bottomTabs.configure("Music", guid, parentId);
		bottomTabs.setSharingParams(album, title, "text/html", "Music");
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		bottomTabs.setFavoritesListener(this);
		commentsBottomTabsContainer.addView(bottomTabs);
		
	}
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Looked up and reattached on every resume, before its current item is checked.
    	mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
    	mediaPlayer.reattach();
    	
    	// Streaming restarts only when the player's current title differs from this item's, so
    	// coming back to the screen does not restart the same track; if the comparison throws, the
    	// item is streamed anyway.
    	try{
			if(!mediaPlayer.getCurrentPlayingItem().getValue("title").equals(item.getValue("title"))){
				mediaPlayer.startStreaming(item);
			}
		}catch (Exception e){
			if(item!=null){
				mediaPlayer.startStreaming(item);
			}
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// The dialog ids are those the action bar shows, so it also builds the dialogs.
    	return bottomTabs.createDialog(id);
    }


    /**
     * isReloadComments is true only on the rebuild after a comment is posted.
     */
    private void createTabs(boolean isReloadComments){
		
    	Intent commentsIntent = new Intent(this, Comments.class);
    	// CLEAR_TOP asks the tab host to start the embedded comments activity afresh rather than
    	// reuse the old one, so the new comment appears.
    	if(isReloadComments){
    		commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
    	commentsIntent.putExtra("com.zalralor.application.commentType", "Music");
		commentsIntent.putExtra("com.zalralor.application.guid", extras.getString("com.zalralor.application.guid"));
		commentsIntent.putExtra("com.zalralor.application.initiator", "Music");
		commentsIntent.putExtra("com.zalralor.application.likes", extras.getString("com.zalralor.application.likes"));
		
		
		// The comments tab is always added first, so it is tab 0, which both setCurrentTab(0)
		// calls select.
		TabView commentsTabView = new TabView(this);
		commentsTabView.init("comments",0);
		
		mTabHost.addTab(mTabHost.newTabSpec("comments")
	    		.setIndicator(commentsTabView)
	            .setContent(commentsIntent));
		
		// A null notes or lyrics string throws on length(); the exception is caught and that tab
		// is skipped, just as for empty text. Both tabs get their views from createTabContent
		// through setContent(this).
		try{
			if(notes.length()>0){
				TabView notesTabView = new TabView(this);
				notesTabView.init("notes",1);
			
				mTabHost.addTab(mTabHost.newTabSpec("notes")
					.setIndicator(notesTabView)
					.setContent(this));
			}
		}catch (NullPointerException e){}
		
		try{
	    	if(lyrics.length()>0){
	    		TabView lyricsTabView = new TabView(this);
	    		lyricsTabView.init("lyrics",1);
	        	mTabHost.addTab(mTabHost.newTabSpec("lyrics")
	        		.setIndicator(lyricsTabView)
	                .setContent(this));
	    	}
		}catch (NullPointerException e){}
		
    	mTabHost.setCurrentTab(0);
    	
	}
	
	/**
	 * Called by the tab host for the notes and lyrics tabs; the tag picks the text, and any other
	 * tag yields an empty text view inside the scroll view.
	 */
	public View createTabContent(String tag) {
		
		ScrollView sv = new ScrollView(this);
		sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		sv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
		
		TextView tv = new TextView(this);
		tv.setTextColor(ThemeManager.getListTextColorBody(confMan));
		tv.setTextAppearance(this, R.style.list_text);
		tv.setPadding(20, 20, 20, 20);
		tv.setLineSpacing(4, 1);
		tv.setBackgroundDrawable(ThemeManager.getTabBackground(confMan, true, false));
		
		if(tag.equals("lyrics")){
			tv.setText(lyrics);
		}else if(tag.equals("notes")){
			tv.setText(notes);
		}
		
		sv.addView(tv);
		
		return sv;
		
	}
	
	private class OnImageTouchListener implements View.OnTouchListener {

		/**
		 * Any touch event opens the full-size image with a blank id and title; returning false
		 * leaves the event unconsumed.
		 */
		public boolean onTouch(View v, MotionEvent event) {
			Intent i = new Intent(getApplicationContext(), ImagePreview.class);
    		i.putExtra("com.zalralor.application.thumbnail", fullsizeUrl);
    		i.putExtra("com.zalralor.application.id", "");
			i.putExtra("com.zalralor.application.title", "");
			MusicPreview.this.startActivity(i);
			return false;
		}
	}
	
	private class OnBuyButtonTouchListener implements View.OnTouchListener {
		/**
		 * Reset on every DOWN, so only the gesture that moved is kept from opening the store.
		 */
		private boolean isMoving;
		public boolean onTouch(View v, MotionEvent event) {
			
			// DOWN shows the pressed background and MOVE is swallowed. UP restores the background
			// and, unless the finger moved since DOWN, opens the store URL in a new task, and
			// CANCEL only restores it.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			}else if(event.getAction() == MotionEvent.ACTION_MOVE){
				isMoving = true;
				return true;
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				if(!isMoving){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
			}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
		
	}


	/**
	 * Left empty; this screen takes no feed data.
	 */
	public void onDataReady(Object obj) {
		
	}


	public void onCommentPostedSuccessfully(String deviceId, String guid,
			String parentId, String commentType) {
		// Tab 0 is selected before the tabs are cleared; the rebuild then adds them again with the
		// reload flag.
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		createTabs(true);
	}


	/**
	 * Left empty: nothing on screen changes after sharing.
	 */
	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse) {
	}


	/**
	 * Left empty: there is no feed request here to fail.
	 */
	public void onDataError(Exception e) {
	}


	/**
	 * Left empty: nothing on screen changes after a favorite is saved.
	 */
	public void onFavoriteSuccess(String deviceId, String guid, String controller,
			String serverResponse) {
	}

}
