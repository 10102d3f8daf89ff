/*
 * Combines a music-stream control strip and a rotating ticker of recent updates in one layout,
 * with a ViewFlipper switching between the two pages. The constructors inflate the layout, read
 * the configuration, wire the click handlers and start a background fetch of updates; when the
 * fetch finishes, a runnable is posted back through the handler and starts the ticker. attach()
 * binds the static MediaStreamer3 and registers this view for its callbacks, and the streamer's
 * state changes then decide which controls show. Tapping the ticker turns the update on display
 * into a feed URL, fetches it through Cache2 and opens the matching detail activity.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalralor.app_854.Comments;
import com.zalralor.app_854.FanWall;
import com.zalralor.app_854.MusicPreview;
import com.zalralor.app_854.NewsPreview;
import com.zalralor.app_854.PhotosGallery;
import com.zalralor.app_854.R;
import com.zalralor.app_854.TourPreview;
import com.zalralor.app_854.TwitterPreview;
import com.zalralor.app_854.Updates;
import com.zalralor.app_854.VideosPreview;
import com.zalralor.cache.Cache2;
import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.NewsDataModel;
import com.zalralor.models.PhotosDataModel;
import com.zalralor.models.TourDataModel;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.models.VideosDataModel;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnErrorListener;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Also acts as the listener for its own animations and for the streamer's error, progress and
 * state events, so all of these callbacks run through this one object.
 */
public class MediaPlayerLayoutPro extends RelativeLayout implements Animation.AnimationListener, MediaStreamerOnErrorListener,
						MediaStreamerOnProgressChangedListener, MediaStreamerOnStateChangedListener
{
	public static final String TAG = MediaPlayerLayoutPro.class.getName();
	/**
	 * Milliseconds handed to setFlipInterval, so the updates ticker moves to the next item every
	 * six seconds once flipping starts.
	 */
	public static final int UPDATES_FLIPPER_SPEED = 6000;
	/**
	 * Static, so every instance shares one reference; it is assigned only in attach() and only
	 * when the music section is enabled.
	 */
	public static MediaStreamer3 mediaStreamer = null;
	private boolean wasPlaying;
	/**
	 * Holds the player page and the recent-activity page; with a zero interval and no
	 * startFlipping call, it moves only when showRecent or showPlayer calls showNext.
	 */
	private ViewFlipper playerFlipper;
	/**
	 * Cycles the update texts on its own timer after updatesReady starts it.
	 */
	private ViewFlipper recentFlipper;
	private Animation aLeftIn;
	private Animation aLeftOut;
	private Animation aRightIn;
	private Animation aRightOut;
	/**
	 * The push-up pair animates the ticker, and the start of aPushUpOut is the hook that loads the
	 * next update body into it.
	 */
	private Animation aPushUpIn;
	private Animation aPushUpOut;
	/**
	 * Read from TelephonyManager and embedded in the music URL and in every feed URL built from
	 * the configuration.
	 */
	private String deviceId;
	/**
	 * Music URL handed to MediaStreamer3.getInstance in attach().
	 */
	private String source;
	private ConfigurationManager confMan;
	private ImageButton playButton;
	private ImageButton nextButton;
	private LinearLayout loadingContainer;
	private TextView songTitle;
	private ImageView equalizer;
	private AnimationDrawable eqAnimation;
	/**
	 * Total reported by the updates model and written on the fetch thread; it stays 0 when the
	 * fetch fails, which keeps the ticker from starting.
	 */
	private int updatesCount;
	/**
	 * Replaced as a whole by the fetch thread, and read by getNextUpdateItem and
	 * goToDetailActivity.
	 */
	private ArrayList<DataRow> updates = new ArrayList<DataRow>();
	/**
	 * Next ticker index to show; getNextUpdateItem wraps it back to 0.
	 */
	private int counter;
	/**
	 * Created with no looper argument, so it posts to the thread that built this view;
	 * updatesReady and onItemDataReady run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Index of the update body last placed in the ticker, which is the item a tap on the recent
	 * container opens.
	 */
	private int currentItemIndex;
	/**
	 * dataType, selectedId and commentType are written by goToDetailActivity and read later by
	 * onItemDataReady once the fetch returns.
	 */
	private String dataType;
	private String selectedId;
	private String commentType;
	private String dataSource;
	/**
	 * Model object from the last single-item fetch, cast in onItemDataReady to the type that
	 * matches dataType.
	 */
	private Object data;
	private Context context;
	/**
	 * Label passed to Cache2.getFeed with the feed URL.
	 */
	private String configType;

	/**
	 * Each of the three constructors stores the context before init(), because init and the click
	 * handlers need it to inflate views and start activities.
	 */
	public MediaPlayerLayoutPro(Context context)
	{
		super(context);
		this.context = context;
		init();
	}


	public MediaPlayerLayoutPro(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}


	public MediaPlayerLayoutPro(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	
	public void setWasPlaying(boolean wasPlaying)
	{
		this.wasPlaying = wasPlaying;
	}
	
	
	public boolean wasPlaying()
	{
		return wasPlaying;
	}


	/**
	 * Runs once for each instance and must finish before attach(), because confMan, source and the
	 * control views are all set here. checkUpdates is called last, after recentFlipper exists,
	 * because the updatesReady runnable it posts calls startFlipping on that flipper.
	 */
	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.media_player_pro, this);	
		TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);			
		deviceId = tm.getDeviceId();				
		confMan = ConfigurationManager.getConfig(context);		
		source = confMan.getMusicUrl(deviceId);
		playerFlipper = (ViewFlipper) findViewById(R.id.flipper);
		// A zero interval keeps the player flipper from ever advancing on its own.
		playerFlipper.setFlipInterval(0);
		
		// for the updates
		recentFlipper = (ViewFlipper) findViewById(R.id.flipper_recent);
		recentFlipper.setFlipInterval(UPDATES_FLIPPER_SPEED);
		// The pages pull back slightly and then overshoot before they settle; the tension is 1.0
		// and the extra tension 1.5, which multiply to an effective overshoot tension of 1.5.
		AnticipateOvershootInterpolator interpol = new AnticipateOvershootInterpolator(1.0F, 1.5F);
		
		aLeftIn = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		aLeftIn.setInterpolator(interpol);
		
		aLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		aLeftOut.setInterpolator(interpol);
		
		aRightIn = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		aRightIn.setInterpolator(interpol);
				
		aRightOut = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
		aRightOut.setInterpolator(interpol);
		
		aLeftIn.setAnimationListener(this);
		aLeftOut.setAnimationListener(this);
		
		aRightIn.setAnimationListener(this);
		aRightOut.setAnimationListener(this);
		
		// The push-up animations keep their default interpolator; only the page-switch slides use
		// the overshoot one.
		aPushUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
		aPushUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		aPushUpIn.setAnimationListener(this);
		aPushUpOut.setAnimationListener(this);
		
		recentFlipper.setInAnimation(aPushUpIn);
		recentFlipper.setOutAnimation(aPushUpOut);
				
		ImageButton recentPlayer = (ImageButton) findViewById(R.id.recent_player);
		// The same plain themed background used by the equalizer button.
		recentPlayer.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackgroundPlain(confMan));
		recentPlayer.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				showRecent();				
			}
		});
		
		equalizer = (ImageView) findViewById(R.id.equalizer);
		// The equalizer's AnimationDrawable comes from its background resource, so the reference
		// is only valid while that resource stays the background.
		equalizer.setBackgroundResource(R.anim.equalizer2);
		eqAnimation = (AnimationDrawable) equalizer.getBackground();
		
		LinearLayout eqWrapper = (LinearLayout) findViewById(R.id.eq_wrapper);
		// With music off, the equalizer wrapper is hidden, so there is no control that leads back
		// to the player page.
		if (!confMan.isMusicSection()) {
			eqWrapper.setVisibility(View.GONE);
		} else {
			eqWrapper.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View v) {
					showPlayer();				
				}
			});
			eqWrapper.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackgroundPlain(confMan));
		}
		
		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
		playButton.setOnClickListener( new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The button's action depends on the streamer's state. When paused it resumes, when
				// idle it restarts streaming, and while playing it pauses. In any other
				// non-playing state a tap does nothing. mediaStreamer is assigned only in
				// attach(), so these handlers expect attach() to have run.
				if ( !mediaStreamer.isPlaying() && (mediaStreamer.getPlayerState()==MediaStreamer3.STATE_PAUSED) ) { 
					mediaStreamer.resume();
				} else if ( !mediaStreamer.isPlaying() && (mediaStreamer.getPlayerState()==MediaStreamer3.STATE_IDLE)) {
					mediaStreamer.startStreaming();
				} else if (mediaStreamer.isPlaying()) {
					mediaStreamer.pause();
				} 
			}			
		});
		
		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Shows the loading indicator right away, without waiting for a state callback;
				// the streamer's later STATE_PLAYING or STATE_PAUSED callback brings back the play
				// button.
				makeControlsForLoadingState();
				mediaStreamer.playNextItem();			
			}
		});
		
		loadingContainer = (LinearLayout) findViewById(R.id.loading_container);
		loadingContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
		LinearLayout controlsContainer = (LinearLayout) findViewById(R.id.contorls_container);
		// footer_rgba is parsed as a decimal int color and passed with -0.025F to getHsvChange, so
		// the strip is a shifted variant of the footer color; Integer.parseInt throws
		// NumberFormatException if the stored value is not a decimal integer, and init would then
		// fail.
		controlsContainer.setBackgroundColor(ThemeManager.getHsvChange(Integer.parseInt(confMan.getLauncherData().getValue("footer_rgba")),-0.025F));
				
		RelativeLayout playerContainer = (RelativeLayout) findViewById(R.id.mediaplayer_container);
		if (!confMan.isMusicSection()) {
			playerContainer.setVisibility(View.GONE);
			showRecent(); // so the updates will be visible only if the music section isn't enabled
		} else {
			playerContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
			playerContainer.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// getCurrentPlayingItem can return null when nothing is loaded, and then the
					// tap does nothing; otherwise the same extras as the music branch of
					// onItemDataReady are packed, so both routes open MusicPreview with matching
					// keys.
					DataRow currItem = mediaStreamer.getCurrentPlayingItem();
					
					if (currItem != null){
						Intent intent = new Intent(context, MusicPreview.class);

						intent.putStringArrayListExtra("com.zalralor.application.itemValues", currItem.getArrayListValues());
						intent.putStringArrayListExtra("com.zalralor.application.itemKeys", currItem.getArrayListKeys());
						
						intent.putExtra("com.zalralor.application.commentType", "Music");
						intent.putExtra("com.zalralor.application.title", currItem.getValue("title"));
						intent.putExtra("com.zalralor.application.album", currItem.getValue("album"));
						intent.putExtra("com.zalralor.application.thumbnail", currItem.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.notes", currItem.getValue("description"));
						intent.putExtra("com.zalralor.application.lyrics", currItem.getValue("lyrics"));
						intent.putExtra("com.zalralor.application.artist", currItem.getValue("artist"));
						intent.putExtra("com.zalralor.application.guid", currItem.getValue("guid"));
						intent.putExtra("com.zalralor.application.likes", currItem.getValue("likes"));
						intent.putExtra("com.zalralor.appplication.amazonUrl", currItem.getValue("amazon_url"));
						intent.putExtra("com.zalralor.application.sevenDigitalUrl", currItem.getValue("7digital_url"));
						
						context.startActivity(intent);	
					}
				}
			});
		}
		// A tap on the recent container opens the update the ticker is showing.
		RelativeLayout recentContainer = (RelativeLayout) findViewById(R.id.recent_activity_container);
		recentContainer.setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
		recentContainer.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				goToDetailActivity();
			}
		});
		
		ImageView recentActivityIcon = (ImageView) findViewById(R.id.recent_activity_icon);
		recentActivityIcon.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The icon opens the full Updates list rather than a single item.
				Intent intent = new Intent(context, Updates.class);
				context.startActivity(intent);				
			}
		});
		
		songTitle = (TextView) findViewById(R.id.song_title);
		checkUpdates();
	}
	
	
	/**
	 * showRecent and showPlayer both call showNext, so each one simply advances to the following
	 * child; they differ only in the slide direction and the background they set on this layout.
	 */
	private void showRecent()
	{
	   	playerFlipper.setInAnimation(aLeftIn);
    	playerFlipper.setOutAnimation(aLeftOut);
    	playerFlipper.showNext();
    	this.setBackgroundDrawable(ThemeManager.getProMediaPlayerTexturedBackground(context));
	}
	
	
	private void showPlayer()
	{
    	playerFlipper.setInAnimation(aRightIn);
    	playerFlipper.setOutAnimation(aRightOut);
    	playerFlipper.showNext();
		this.setBackgroundDrawable(ThemeManager.getProMediaPlayerButtonBackground(confMan));
	}
	
	
	/**
	 * Posted once when the fetch thread ends, whether or not the fetch worked. Flipping starts
	 * only when the total is positive, so if the fetch throws, updatesCount stays 0 and the ticker
	 * stays still.
	 */
	private Runnable updatesReady = new Runnable()
	{
		@Override
		public void run()
		{
			if ( updatesCount>0 ) {				
				recentFlipper.startFlipping();
			}
		}
	};


	@Override
	public void onAnimationEnd(Animation animation) {
		// nothing to do here
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing to do here
	}


	@Override
	public void onAnimationStart(Animation animation)
	{
		// Set when the push-up transition starts, using the view the flipper then reports as
		// current, so each automatic flip shows the next body from getNextUpdateItem.
		if ( animation == aPushUpOut ) { // refreshes text in the view flipper
			TextView textView = (TextView) recentFlipper.getCurrentView();
			textView.setText(getNextUpdateItem());
		}
	}	
	
	
	public void stopStreaming()
	{
		// Uses the shared streamer, so it depends on attach() having assigned it.
		mediaStreamer.destroy(true);
	}
	
	
	public void attach()
	{
		// When music is off, the streamer is never assigned and the player controls stay as init
		// left them.
		if (confMan.isMusicSection()) {
			mediaStreamer = MediaStreamer3.getInstance(source, context);
			mediaStreamer.setOnErrorListener(this);
			mediaStreamer.setOnProgressChangedListener(this);
			mediaStreamer.setOnStateChangedListener(this);
			// Makes the controls match the state the streamer reports at this moment, rather than
			// waiting for the next state callback.
			manageState();
		}
	}
	
	public void startStreaming()
	{
		mediaStreamer.startStreaming();
	}

	
	/**
	 * When clear is true, the title is emptied. Otherwise it reads the current item's title, and
	 * if there is no current item the resulting exception is caught and swallowed, leaving the
	 * previous text on screen.
	 */
	private void updateSongTitle(boolean clear)
	{
		try {
			if (!clear) {
				songTitle.setText(mediaStreamer.getCurrentPlayingItem().getValue("title"));
			} else {
				songTitle.setText("");
			}
		} catch (Exception e) {}
	}
	
	
	/**
	 * Loading hides the play button and shows the loading container in its place.
	 */
	private void makeControlsForLoadingState()
	{
		playButton.setVisibility(View.INVISIBLE);
		loadingContainer.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Paused shows the play icon and replaces the animated equalizer with a static frame.
	 */
	private void makeControlsForPausedState()
	{
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_playicon2);
		equalizer.setBackgroundResource(R.drawable.mp_eq1_2);
	}
	
	
	private void makeControlsForPlayingState()
	{
		loadingContainer.setVisibility(View.INVISIBLE);
		playButton.setVisibility(View.VISIBLE);
		playButton.setImageResource(R.drawable.mp_pauseicon2);
		equalizer.setBackgroundResource(R.anim.equalizer2);
		// The paused state swaps the background for a static drawable, so the AnimationDrawable
		// must be fetched again here before start(), or the old reference would no longer be the
		// one on screen.
		eqAnimation = (AnimationDrawable) equalizer.getBackground();
		eqAnimation.start();
	}
	
	
	/**
	 * Checks states in priority order: playing, then paused, then the start-at-launch setting, and
	 * otherwise paused controls. For example, an idle streamer with isMusicAtStartUp true gets
	 * loading controls and startStreaming(), and the state callbacks change the controls from
	 * there. With the setting false, the same streamer shows the play icon.
	 */
	private void manageState()
	{
		if ( mediaStreamer.isPlaying() ) {
			updateSongTitle(false);
			makeControlsForPlayingState();
			
		} else if (mediaStreamer.getPlayerState()==MediaStreamer3.STATE_PAUSED) {
			updateSongTitle(false);
			makeControlsForPausedState();
			
		} else if (confMan.isMusicAtStartUp()) {
			
			makeControlsForLoadingState();
			// This check can only be true here, since the paused state was handled by the branch above.
			if (mediaStreamer.getPlayerState()!=MediaStreamer3.STATE_PAUSED) {
				startStreaming();
			} else {
				updateSongTitle(false);
				makeControlsForPausedState();
			}
		} else makeControlsForPausedState();
	}
		
	
	/**
	 * Fetches the updates off the calling thread and writes updates and updatesCount there. Every
	 * exception is caught, and updatesReady is posted in all cases so the ticker decision is
	 * always made back on the handler's thread.
	 */
	private void checkUpdates() {
		Thread t = new Thread() {
			
			@Override
			public void run() {
				try
				{
					String url = confMan.getUpdatesUrl(deviceId);
					UpdatesDataModel dataModel = new UpdatesDataModel(url, context);
					updates = dataModel.getUpdates(null);
					updatesCount = dataModel.getTotal();
					
				} catch (PlistReaderException e) {
				} catch (IOException e) {
				} catch (SAXException e) {
				} catch (Exception e) {
				}
				handler.post(updatesReady);				
			}
		};
		t.start();		
	}
	
	
	/**
	 * Gets data for ViewFlipper
	 * 
	 * @return body of the next update
	 */	
	private String getNextUpdateItem()
	{		
		// Wraps the index at the reported total. With updatesCount 3, successive calls return
		// bodies 0, 1 and 2; on the fourth call counter is 3, resets to 0 and returns body 0
		// again.
		if ( counter >= updatesCount ) counter = 0;
		String body = updates.get(counter).getValue("body");
		// Records the index before advancing, so a tap opens the item actually on display and not
		// the next one.
		currentItemIndex = counter;
		counter++;

		return body;
	}

		
	/**
	 * Call Comments, FanWall or specific Detail Activity
	 * 
	 */
	private void goToDetailActivity()
	{
		// no update has been loaded yet
		if ( updates == null || currentItemIndex >= updates.size() ) return;
		
		// Captures the type, guid and comment type of the displayed update. getData's callback
		// reads them later to choose the activity and item.
		dataType = updates.get(currentItemIndex).getValue("type");
		selectedId = updates.get(currentItemIndex).getValue("guid");		
		commentType = updates.get(currentItemIndex).getValue("comment_type");
		
		// Each supported type maps to a feed URL and a config label, and the code then falls
		// through to getData. Comments use a URL built from comment_type, guid and parent_id,
		// while photos use the photos list URL rather than one item.
		if ( dataType.equals("comments") ) {
			
			configType = "comments";
			dataSource = confMan.getCommentsUrl(
					updates.get(currentItemIndex).getValue("comment_type"),
					updates.get(currentItemIndex).getValue("guid"), 
					updates.get(currentItemIndex).getValue("parent_id"), 
					0, deviceId);
			
		} else if ( dataType.equals("music") ) {
				
			dataSource = confMan.getMusicDetailUrl(deviceId, selectedId);
			configType = "Play List";
		
		} else if ( dataType.equals("news") ) {
			
			dataSource = confMan.getNewsDetailUrl(deviceId, selectedId);
			configType = "News";
		
		} else if ( dataType.equals("photos") ) {
			
			dataSource = confMan.getPhotosUrl(deviceId, "0");
			configType = "Photos";
		
		} else if ( dataType.equals("shows") ) {
			
			dataSource = confMan.getToursDetailUrl(deviceId, selectedId);
			configType = "Tour";
		
		} else if ( dataType.equals("videos") ) {
			
			dataSource = confMan.getVideosDetailUrl(deviceId, selectedId);
			configType = "Videos";
		
		} else {
			// A fan-wall update opens the wall; the others (show photos) have no feed to fetch.
			if ( dataType.equals("fanwall") ) context.startActivity(new Intent(context, FanWall.class));
			return;
		}			
		
		getData();
	}
	
	
	/**
	 * Call Cache2.getInstance.getFeed() for single item
	 * 
	 */
	private void getData()
	{
		// The fetch is asynchronous. OnSingleItemDataReady stores the result and posts
		// onItemDataReady, which reads dataType, selectedId and commentType at that later moment.
		// Another tap in between changes which item is opened.
		Cache2.getInstance().getFeed(dataSource, context, true, configType, new OnSingleItemDataReady());
	}
	
	
	/**
	 * Postback class for single item
	 * 
	 *
	 */
	private class OnSingleItemDataReady implements OnDataReadyListener
	{
		/**
		 * Both error callbacks do nothing, so a failed fetch opens no activity.
		 */
		@Override
		public void onDataError(Exception e) {
		}

		@Override
		public void onDataError(Exception e, String type) {
		}
		
		@Override
		public void onDataReady(Object data)
		{
			// Stores the model on the callback's thread and hands off to the handler, so the
			// activity is started on the thread that owns this view.
			MediaPlayerLayoutPro.this.data = data;
			handler.post(onItemDataReady);
		}
	}
	
	
	/**
	 * Looks up the item by selectedId in the fetched model and copies its fields into extras for
	 * the activity that matches dataType. Any exception while building the intent is swallowed and
	 * can leave the intent null; startActivity then fails inside its own catch, so a lookup
	 * problem ends with nothing opened.
	 */
	private Runnable onItemDataReady = new Runnable()
	{
		@Override
		public void run()
		{
			Intent intent = null;
			
			try
			{
				if ( dataType.equals("music") ) {
					
					MusicDataModel model = (MusicDataModel) data;
					DataRow musicItem = model.getData(selectedId);
					intent = new Intent(context, MusicPreview.class);

					intent.putStringArrayListExtra("com.zalralor.application.itemValues", musicItem.getArrayListValues());
					intent.putStringArrayListExtra("com.zalralor.application.itemKeys", musicItem.getArrayListKeys());
					
					intent.putExtra("com.zalralor.application.commentType", "Music");
					intent.putExtra("com.zalralor.application.title", musicItem.getValue("title"));
					intent.putExtra("com.zalralor.application.album", musicItem.getValue("album"));
					intent.putExtra("com.zalralor.application.thumbnail", musicItem.getValue("thumbnail"));
					intent.putExtra("com.zalralor.application.notes", musicItem.getValue("description"));
					intent.putExtra("com.zalralor.application.lyrics", musicItem.getValue("lyrics"));
					intent.putExtra("com.zalralor.application.artist", musicItem.getValue("artist"));
					intent.putExtra("com.zalralor.application.guid", musicItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.likes", musicItem.getValue("likes"));
					intent.putExtra("com.zalralor.appplication.amazonUrl", musicItem.getValue("amazon_url"));
					intent.putExtra("com.zalralor.application.sevenDigitalUrl", musicItem.getValue("7digital_url"));
				
				} else if ( dataType.equals("news") ) {
					
					NewsDataModel model = (NewsDataModel) data;
					DataRow newsItem = model.getData(selectedId);
					
					// Twitter news items go to TwitterPreview with an extra thumbnail, type and
					// body, and all other news goes to NewsPreview; both receive the shared extras
					// that follow.
					if ( newsItem.getValue("type").equals("twitter") ) {
						
						intent = new Intent(context, TwitterPreview.class);
						intent.putExtra("com.zalralor.application.thumbnail", newsItem.getValue("thumbnail"));
						intent.putExtra("com.zalralor.application.type", newsItem.getValue("type"));
						intent.putExtra("com.zalralor.application.body", newsItem.getValue("fullpost"));
						
					} else intent = new Intent(context, NewsPreview.class);
					
					intent.putExtra("com.zalralor.application.newsType", newsItem.getValue("type"));
					intent.putExtra("com.zalralor.application.id", newsItem.getValue("id"));
					intent.putExtra("com.zalralor.application.replyCount", newsItem.getValue("total_comments"));
					intent.putExtra("com.zalralor.application.title", newsItem.getValue("title"));
					intent.putExtra("com.zalralor.application.fullpost", newsItem.getValue("fullpost"));
					intent.putExtra("com.zalralor.application.guid", newsItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.timeAgo", newsItem.getValue("timeago"));
				
				} else if ( dataType.equals("videos") ) {
										
					VideosDataModel model = (VideosDataModel) data;
					DataRow videoItem = model.getVideo(selectedId);
					intent = new Intent(context, VideosPreview.class);					
					intent.putExtra("com.zalralor.application.commentType", confMan.getCommentType("video"));;
					intent.putExtra("com.zalralor.application.guid", videoItem.getValue("guid"));
	                intent.putExtra("com.zalralor.application.id", videoItem.getValue("id"));
	                intent.putExtra("com.zalralor.application.buyUrl", videoItem.getValue("buy_url"));
	                intent.putExtra("com.zalralor.application.autostartCommentPosting", false);
	                intent.putStringArrayListExtra("com.zalralor.application.itemKeys", videoItem.getArrayListKeys());
					intent.putStringArrayListExtra("com.zalralor.application.itemValues", videoItem.getArrayListValues());
				
				} else if ( dataType.equals("shows") ) {
										
					TourDataModel model = (TourDataModel) data;
					DataRow tourItem = model.getTour(selectedId);
					intent = new Intent(context, TourPreview.class);
					intent.putExtra("com.zalralor.application.keys", tourItem.getArrayListKeys());
					intent.putExtra("com.zalralor.application.vals", tourItem.getArrayListValues());
					intent.putExtra("com.zalralor.application.id", tourItem.getValue("id"));
					intent.putExtra("com.zalralor.application.venue", tourItem.getValue("venue"));
					intent.putExtra("com.zalralor.application.date", tourItem.getValue("longdate"));
					intent.putExtra("com.zalralor.application.city", tourItem.getValue("city"));
					intent.putExtra("com.zalralor.application.state", tourItem.getValue("state"));
					intent.putExtra("com.zalralor.application.image", tourItem.getValue("flyer_image"));
					intent.putExtra("com.zalralor.application.guid", tourItem.getValue("guid"));
					intent.putExtra("com.zalralor.application.link", tourItem.getValue("link"));
					intent.putExtra("com.zalralor.application.lon", tourItem.getValue("lon"));
					intent.putExtra("com.zalralor.application.lat", tourItem.getValue("lat"));
					intent.putExtra("com.zalralor.application.going", tourItem.getValue("going"));
					intent.putExtra("com.zalralor.application.body", tourItem.getValue("body"));
					
					// A past value of "0" sends type 1, and any other value sends type 0.
					if ( tourItem.getValue("past").equals("0") ) intent.putExtra("com.zalralor.application.type", 1);
					else	intent.putExtra("com.zalralor.application.type", 0);
					
				} else if ( dataType.equals("photos") ) {
					
					PhotosDataModel model = (PhotosDataModel) data;
					int selectedIndex = model.getPosition(selectedId); // selectedId holds the guid of the update
					
					intent = new Intent(context, PhotosGallery.class);
					// The gallery opens at the position that getPosition finds for the update's
					// guid within the photos list.
					intent.putExtra("com.zalralor.application.selectedIndex", selectedIndex);
				
				} else if ( dataType.equals("comments") ) {
					
					// A comment on the fan wall opens the wall itself; other comment types open
					// Comments scoped by type and guid.
					if (commentType.equals("fanwall")) {						
						intent = new Intent(context, FanWall.class);
						
					} else {
						intent = new Intent(context, Comments.class);
						intent.putExtra("com.zalralor.application.commentType", commentType);
						intent.putExtra("com.zalralor.application.guid", selectedId);
					}
				}
			} catch (Exception e) { }
			
			try {
				context.startActivity(intent);
			} catch (Exception e) { }
		}		
	};
	
	
	@Override
	public void handleError() {
		// nothing to do here
	}


	@Override
	public void handleError(String error) {
		// nothing to do here
	}


	@Override
	public void handleProgressChanged() {
		// nothing to do here
	}


	@Override
	public void handleProgressChanged(int percentCompleted) {
		// nothing to do here
	}


	@Override
	public void handleStateChanged() {
		// nothing to do here
	}


	@Override
	public void handleStateChanged(int state)
	{
		// Each streamer state maps to a control layout. Playing and paused show the title with the
		// playing or paused controls. Completed and destroyed only clear the title. Loading clears the
		// title and shows loading. Idle shows the paused controls and leaves the title as it
		// was.
		switch (state)
		{
			case MediaStreamer3.STATE_PLAYING:
				
				updateSongTitle(false);
				makeControlsForPlayingState();
				break;
				
			case MediaStreamer3.STATE_PAUSED:
				
				updateSongTitle(false);
				makeControlsForPausedState();
				break;
				
			case MediaStreamer3.STATE_COMPLETED:
				
				updateSongTitle(true);	
				break;
			
			case MediaStreamer3.STATE_LOADING:
				
				updateSongTitle(true);
				makeControlsForLoadingState();
				break;
				
			case MediaStreamer3.STATE_IDLE:
				
				makeControlsForPausedState();
				break;
				
			// Like completed, a destroyed stream clears the title but leaves the controls as they
			// were.
			case MediaStreamer3.STATE_DESTROYED:
				
				updateSongTitle(true);	
				break;					
				
			default:
				break;
		}
	}


	@Override
	public void handleProgressChanged(int percentLoaded, String totalDuration) {
		// nothing to do here
	}
}
