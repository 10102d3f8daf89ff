/*
 * Builds a sliding media player bar that drives the shared static MediaStreamer3 and mirrors its
 * state. reattach binds this view as the streamer's error, progress and state listener and then
 * runs manageState, which sets the controls and the open or closed layout. Opening and closing are
 * chains of animations: each animation's end, seen in onAnimationEnd, starts the next step and
 * sets visibility. The chain also records the open or closed flag in the is_player_open
 * preference. State callbacks swap the play button between play, pause and loading looks, and an
 * equalizer drawable on the handle runs only while playback is on.
 */
package com.zalralor.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalralor.app_854.MusicPreview;
import com.zalralor.app_854.R;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.streaming.MediaStreamer3;
import com.zalralor.streaming.MediaStreamerOnErrorListener;
import com.zalralor.streaming.MediaStreamerOnProgressChangedListener;
import com.zalralor.streaming.MediaStreamerOnStateChangedListener;

import java.util.ArrayList;

/**
 * The view is its own listener for the slide animations and for streamer callbacks; only the state
 * and progress callbacks that carry values do any work.
 */
public class MediaPlayerLayout extends LinearLayout implements Animation.AnimationListener,
		MediaStreamerOnErrorListener, MediaStreamerOnProgressChangedListener, MediaStreamerOnStateChangedListener {
	
	
	public static final String TAG = MediaPlayerLayout.class.getName();
	
	/**
	 * static reference to media streamer object
	 */
	public static MediaStreamer3 mediaStreamer = null;
	
	/**
	 * reference to context object
	 */
	private Context context;
	
	private ConfigurationManager confMan;
	
	private PreferenceManager prefMan;
	
	/**
	 * Music URL built from the device id in initControls; reattach passes it to
	 * MediaStreamer3.getInstance.
	 */
	private String source;
	
	/**
	 * Animation durations in milliseconds.
	 */
	public static final int PLAYER_ANIMATION_SPEED = 700;
	
	public static final int CLOSE_BUTTON_ANIMATION_SPEED = 500;
	
	public static final int HANDLE_ANIMATION_SPEED = 200;
	
	/**
	 * Values accepted by setPlayerUiState; any other value is ignored there.
	 */
	public static final int PLAYER_UI_STATE_CLOSED = 1;
	
	public static final int PLAYER_UI_STATE_OPEN = 2;
	
	public static final int PLAYER_UI_STATE_GONE = 3;
	
	/**
	 * animation to open media player
	 */
	private Animation openAnimation;

	/**
	 * animation to close media player
	 */
	private Animation closeAnimation;
	
	private Animation openHandleAnimation;
	
	private Animation closeHandleAnimation;
	
	private Animation closeButtonAppearAnimation;
	
	private Animation closeButtonDisappearAnimation;
	
	private View mediaPlayerView;
	
	private LinearLayout playerHandleWrapper;
	
	private ImageView playerHandle;
	
	private ImageButton playButton;
	
	private ImageButton nextButton;

	private TextView songTitle;

	private TextView elapsedTime;
	
	private ImageView closeButton;
	
	private ProgressBar progress;
	
	private LinearLayout feedbackContainer;

	private LinearLayout controlsContainer;
	
	private ProgressBar progressBar;
	
	/**
	 * Starts true, so the first CLOSED request runs the close animation; it only changes when the
	 * close or open animation ends.
	 */
	public boolean isPlayerOpen = true;
	
	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	private boolean wasPlaying;
	
	private AnimationDrawable eqAnimation;
	
	private String deviceId;
	
	/**
	 * Last streamer state applied to the controls; it starts as loading. A state equal to
	 * this value is ignored by handleStateChanged.
	 */
	private int currState = MediaStreamer3.STATE_LOADING;
	
	
	/**
	 * Constructor used when inflating class from XML in layout
	 * @param context		application context
	 * @param attrs			XML attributes
	 */
	public MediaPlayerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initControls(context);
	}
	
	/**
	 * Constructor used when creating instance of class in code instead
	 * of inflating from XML
	 * @param context		application context
	 */
	public MediaPlayerLayout(Context context) {
		super(context);
		initControls(context);
	}
	/**
	 * These streaming calls go straight to the static mediaStreamer, which reattach assigns while
	 * in the music section.
	 */
	public void startStreaming(){
		mediaStreamer.startStreaming();
	}
	
	public void startStreaming(DataRow item){
		mediaStreamer.startStreaming(item);
	}
	
	public void stopStreaming(){
		mediaStreamer.destroy(true);
	}
	
	/**
	 * Same path as close(): the close animation's start and end handlers hide the player and bring
	 * back the handle.
	 */
	public void playerSliderClose(Context context){
		 mediaPlayerView.startAnimation(closeAnimation);
	}
	public void handleSliderClose(Context context){
		 playerHandleWrapper.startAnimation(closeHandleAnimation);
	}
	/**
	 * Starts both animations at once, so both end handlers run: the handle end shows the player
	 * and the player end hides it again.
	 */
	public void allSlidersClosed(){
		playerHandleWrapper.startAnimation(closeHandleAnimation); 
		mediaPlayerView.startAnimation(closeAnimation);
	}
	public void closeButtonAppear(){
		closeButton.startAnimation(closeButtonAppearAnimation);
	}
	
	/**
	 * Visibility setters act at once, with no animation and no change to isPlayerOpen.
	 */
	public void setHandleVisibility(int visibility){
		playerHandleWrapper.setVisibility(visibility);
	}
	public void setFeedbackVisibility(int visibility){
		feedbackContainer.setVisibility(visibility);
	}
	
	public void setMediaPlayerContainerVisibility(int visibility){
		 mediaPlayerView.setVisibility(visibility);
	}
	
	/**
	 * CLOSED and OPEN only animate when isPlayerOpen disagrees, so repeated requests do nothing;
	 * GONE always hides player, handle and close button.
	 */
	public void setPlayerUiState(int playerState){
		switch(playerState){
		case PLAYER_UI_STATE_CLOSED:
			if(isPlayerOpen)
				close();
			break;
		case PLAYER_UI_STATE_OPEN:
			if(!isPlayerOpen)
				open();
			break;
		case PLAYER_UI_STATE_GONE:
			allGone();
			break;
		}
	}
	
	/**
	 * Only the music section gets a streamer and listeners; the saved preference picks open or
	 * closed, for example true leads to OPEN, which animates only if isPlayerOpen is false.
	 */
	public void reattach(){
		if(confMan.isMusicSection()){
			mediaStreamer = MediaStreamer3.getInstance(source, context);
			mediaStreamer.setOnErrorListener(this);
			mediaStreamer.setOnProgressChangedListener(this);
			mediaStreamer.setOnStateChangedListener(this);
			if(prefMan.getBooleanPreference("is_player_open")){
				setPlayerUiState(PLAYER_UI_STATE_OPEN);
			} else {
				setPlayerUiState(PLAYER_UI_STATE_CLOSED);
			}
		} 
		// Runs in every section; outside music it hides the whole player.
		manageState();
	}
	
	/**
	 * Hands the whole list to the streamer, which starts streaming it.
	 */
	public void setItems(ArrayList<DataRow> items){
		mediaStreamer.startStreaming(items);
	}
	
	public void setWasPlaying(boolean b){
		wasPlaying = b;
	}
	
	public boolean wasPlaying(){
		return wasPlaying;
	}
	
	/**
	 * Method for opening media streamer player
	 */
	private void open() {
		// Opening starts by sliding the handle 54 px left; when that ends, onAnimationEnd slides
		// the player in.
		playerHandleWrapper.startAnimation(closeHandleAnimation);
	}
	
	/**
	 * Method for closing media streamer player
	 */
	private void close() {
		 // When this ends, onAnimationEnd hides the player and slides the handle back.
		 mediaPlayerView.startAnimation(closeAnimation);
	}
	
	/**
	 * Visibility only; no animation or preference is touched.
	 */
	private void allGone(){
		makePlayerGone();
		makeHandleGone();
		makeCloseButtonGone();
	}
	
	/**
	 * Method for initializing media streamer player
	 * @param context	application context
	 */
	private void initControls(Context context) {
		this.context = context;
		confMan = ConfigurationManager.getConfig(context);
		prefMan = new PreferenceManager(context);
		// The device id feeds getMusicUrl, so the source URL is fixed when the view is built.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		source = confMan.getMusicUrl(deviceId);
		// Inflates into this layout, so the findViewById calls below search the inflated player.
		LayoutInflater.from(context).inflate(R.layout.media_player2, this);

		mediaPlayerView = findViewById(R.id.media_player_container);
		
		controlsContainer = (LinearLayout) findViewById(R.id.contorls_container);
		controlsContainer.setBackgroundColor(confMan.getPlayerControlsContainerColor());
		
		
		playButton = (ImageButton) findViewById(R.id.button_play);
		playButton.setBackgroundDrawable(ThemeManager.getMediaPlayerButtonBackground(confMan));
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Paused resumes, idle starts streaming and playing pauses; in any other state,
				// such as loading, a tap does nothing.
				if (!mediaStreamer.isPlaying() && mediaStreamer.getPlayerState() == MediaStreamer3.STATE_PAUSED) {
					mediaStreamer.resume();
				} else if (!mediaStreamer.isPlaying() && mediaStreamer.getPlayerState() == MediaStreamer3.STATE_IDLE) {
					mediaStreamer.startStreaming();
				} else if (mediaStreamer.isPlaying()) {
					mediaStreamer.pause();
				}
			}
		});

		// The next button starts the next item playing right away (to the eye)
		nextButton = (ImageButton) findViewById(R.id.button_next);
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		nextButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Loading controls show at once; the streamer's next state callback replaces them.
				makeControlsForLoadingState();
				mediaStreamer.playNextItem();
			}
		});
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		songTitle = (TextView) findViewById(R.id.song_title);
		songTitle.setTextColor(ThemeManager.getListTextColorBody(confMan));
		songTitle.setDrawingCacheEnabled(false);

		elapsedTime = (TextView) findViewById(R.id.elapsed_time);
		elapsedTime.setTextColor(ThemeManager.getListTextColorBody(confMan));

		playerHandleWrapper = (LinearLayout) findViewById(R.id.media_player_handle_wrapper);
		playerHandleWrapper.setBackgroundDrawable(ThemeManager.getMediaPlayerHandleBackground(confMan));
		playerHandle = (ImageView) findViewById(R.id.media_player_handle);
		// The equalizer drawable is set up now but only started through startEqAnimation.
		playerHandle.setBackgroundResource(R.anim.equalizer);
		playerHandle.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				open();
			}
			
		});
		
		progress = (ProgressBar) findViewById(R.id.loading);
		
		feedbackContainer = (LinearLayout) findViewById(R.id.feedbacks_container);
		feedbackContainer.setBackgroundColor(confMan.getPlayerFeedbackContainerColor());
		feedbackContainer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Nothing happens when no item is playing.
				DataRow currItem = mediaStreamer.getCurrentPlayingItem();
				if(currItem != null) {
					// The context must be an Activity here; if that Activity is already
					// MusicPreview, no new screen is opened.
					Activity a = (Activity) context;
					if(!(a instanceof MusicPreview)) {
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
						// Two extras are written: one under the misspelled key with amazon_url,
						// and the 7digital_url that MusicPreview's buy button opens.
						intent.putExtra("com.zalralor.appplication.amazonUrl", currItem.getValue("amazon_url"));
						intent.putExtra("com.zalralor.application.sevenDigitalUrl", currItem.getValue("7digital_url"));
						// A negative request code means onActivityResult is never called for this
						// launch.
						a.startActivityForResult(intent, -1);
					}
				}

			}
		});
		
		Rect r = new Rect();
		// The width of the visible frame sets how far the player slides in and out.
		this.getWindowVisibleDisplayFrame(r);
		// Slides in from one frame width to the left of its place; fillAfter keeps it at the end
		// position.
		openAnimation = new TranslateAnimation(-r.right,0,0,0);
		openAnimation.setDuration(PLAYER_ANIMATION_SPEED);
		openAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
		openAnimation.setFillAfter(true);
		openAnimation.setAnimationListener(this);

		// Slides out 100 px beyond the frame width, so the player ends fully off screen.
		closeAnimation = new TranslateAnimation(0, -(r.right +100), 0, 0);
		closeAnimation.setDuration(PLAYER_ANIMATION_SPEED);
		closeAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
		closeAnimation.setFillAfter(true);
		closeAnimation.setAnimationListener(this);
		
		//Process of opening player in 2 animations
		//First animation to get handle from a side to position near close button of player
		closeHandleAnimation = new TranslateAnimation(0, -54, 0, 0);
		closeHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
		closeHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
		closeHandleAnimation.setFillAfter(true);
		// Both handle animations report to this view, which chains the next step when each ends.
		closeHandleAnimation.setAnimationListener(this);
		
		// Transition back to first state
		openHandleAnimation = new TranslateAnimation(-54, 0, 0, 0);
		openHandleAnimation.setDuration(HANDLE_ANIMATION_SPEED);
		openHandleAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
		openHandleAnimation.setFillAfter(true);
		openHandleAnimation.setAnimationListener(this);
		
		// The fades have no listener, so they never move the open and close chain forward.
		closeButtonAppearAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		closeButtonAppearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
		closeButtonAppearAnimation.setFillAfter(true);
		closeButtonDisappearAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
		closeButtonDisappearAnimation.setDuration(CLOSE_BUTTON_ANIMATION_SPEED);
		closeButtonDisappearAnimation.setFillAfter(true);
		
		closeButton = (ImageView)findViewById(R.id.close_button);
		closeButton.setOnClickListener(new OnClickListener(){ 
			public void onClick(View v) {
				close();
			}
		});
		// Starts with everything hidden until reattach and manageState decide what to show.
		allGone();
	}
	
	/**
	 * The closed preference is saved as the close slide starts; the open preference waits for the
	 * open slide to end.
	 */
	public void onAnimationStart(Animation animation) {
		if(animation == closeAnimation){
			prefMan.setBooleanPreference("is_player_open", false);
			closeButton.startAnimation(closeButtonDisappearAnimation);
		}
		else if(animation == openAnimation){
			closeButton.startAnimation(closeButtonAppearAnimation);
		}
		
	}

	/**
	 * Closing runs closeAnimation and then openHandleAnimation; opening runs closeHandleAnimation
	 * and then openAnimation.
	 */
	public void onAnimationEnd(Animation animation) {
		// First animation for opening player
		if(animation == closeHandleAnimation) {
			mediaPlayerView.startAnimation(openAnimation);
			makePlayerVisibile();
			makeCloseButtonVisible();
			// The handle hides as soon as the player starts to slide in.
			makeHandleGone();
		} else if(animation == closeAnimation){
			playerHandleWrapper.startAnimation(openHandleAnimation);
			makePlayerGone();
			makeCloseButtonGone();
			makeHandleVisible();
			// isPlayerOpen becomes false only once the slide-out has finished.
			isPlayerOpen = false;
		} else if(animation == openHandleAnimation){
			makeHandleVisible();
			// Starts the equalizer on the handle again, but only while playback is on.
			startEqAnimation();
		} else if(animation == openAnimation) {
			prefMan.setBooleanPreference("is_player_open", true);
			isPlayerOpen = true;
		} 
	}

	public void onAnimationRepeat(Animation animation) {

	}
	
	public DataRow getCurrentPlayingItem(){
		return mediaStreamer.getCurrentPlayingItem();
	}
	
	public ArrayList<DataRow> getPlaylist(){
		return mediaStreamer.getCurrentPlaylist();
	}

	/**
	 * After this a loading state is ignored, and any other state from the streamer is applied.
	 */
	public void resetCurrState(){
		currState = MediaStreamer3.STATE_LOADING;
	}
	
	/**
	 * The container, feedback area and controls are shown and hidden together.
	 */
	private void makePlayerVisibile(){
		mediaPlayerView.setVisibility(View.VISIBLE);
		feedbackContainer.setVisibility(View.VISIBLE);
		controlsContainer.setVisibility(View.VISIBLE);
		
	}
	
	private void makePlayerGone(){
		mediaPlayerView.setVisibility(View.GONE);
		feedbackContainer.setVisibility(View.GONE);
		controlsContainer.setVisibility(View.GONE);
	}
	
	private void makeHandleVisible(){
		playerHandleWrapper.setVisibility(View.VISIBLE);
	}
	
	private void makeHandleGone(){
		playerHandleWrapper.setVisibility(View.GONE);
	}
	private void makeCloseButtonGone(){
		closeButton.setVisibility(View.GONE);
	}
	
	private void makeCloseButtonVisible(){
		closeButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Used for the paused, completed and idle states; the equalizer stops and the play arrow is
	 * shown.
	 */
	private void makeControlsForPausedState() {
		// The play button shows a play arrow
		playButton.setImageResource(R.drawable.mp_playicon);
		playButton.setBackgroundDrawable(ThemeManager.getMediaPlayerButtonBackground(confMan));

		stopEqAnimation();
		
		// The backing progress circle is hidden
		progress.setVisibility(View.GONE);
	}

	private void makeControlsForPlayingState() {
		// The play button shows a pause 'arrow'
		playButton.setImageResource(R.drawable.mp_pauseicon);
		playButton.setBackgroundDrawable(ThemeManager.getMediaPlayerButtonBackground(confMan));

		// The backing 'progress' circle is hidden
		progress.setVisibility(View.GONE);
		
		startEqAnimation();

	}

	/**
	 * The equalizer is left as it is; only the button and spinner change.
	 */
	private void makeControlsForLoadingState() {
		// The progress backing circle is shown
		progress.setVisibility(View.VISIBLE);
		
		// The play button shows nothing
		playButton.setImageBitmap(null);
		playButton.setBackgroundDrawable(ThemeManager.getMediaPlayerButtonBackground(confMan));
	}
	
	
	/**
	 * Method for updating song title
	 * @param showAsBuffering	true to clear the title
	 */
	private void updateSongTitle(boolean showAsBuffering) {
		// Any exception, for example when no item is playing, leaves the title as it was.
		try {
			if (showAsBuffering) {
				songTitle.setText("");
			} else{
				songTitle.setText(mediaStreamer.getCurrentPlayingItem().getValue("title"));
			}	
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Sets the controls to the current streamer state and the layout to the saved preference.
	 */
	private void manageState() {
		updateSongTitle(false);
		if (confMan.isMusicSection()) {
			// Starts closed; the preference check at the end reopens the player when it was left
			// open.
			setPlayerUiState(PLAYER_UI_STATE_CLOSED);
			if (confMan.isMusicAtStartUp()){
				// Loading controls show before the playback check below replaces them or streaming
				// starts.
				makeControlsForLoadingState();
				// Starts playback only when the streamer is neither playing nor paused;
				// otherwise it only refreshes the controls to match the playback that is already
				// running.
				if (!mediaStreamer.isPlaying() && mediaStreamer.getPlayerState() != MediaStreamer3.STATE_PAUSED)
					startStreaming();
				else {
					if (mediaStreamer.isPlaying()) {
						updateSongTitle(false);
						progressBar.setProgress(mediaStreamer.getProgress());
						elapsedTime.setText(mediaStreamer.getElapsedTime());
						makeControlsForPlayingState();
					}
					else if (mediaStreamer.getPlayerState() == MediaStreamer3.STATE_PAUSED) {
						updateSongTitle(false);
						progressBar.setProgress(mediaStreamer.getProgress());
						elapsedTime.setText(mediaStreamer.getElapsedTime());
						makeControlsForPausedState();
					}
				}
				
			} 
			else {
				// Without autoplay, the controls show pause while playing and play in every other
				// state.
				if(mediaStreamer.isPlaying()){
					makeControlsForPlayingState();
				} else{
					makeControlsForPausedState();
				}
			}
			// open() runs even if the CLOSED request above is still animating.
			if(prefMan.getBooleanPreference("is_player_open")){
				open();
			}
		} else{
			// Outside the music section the player, handle and close button are all hidden.
			setPlayerUiState(PLAYER_UI_STATE_GONE);
		}
	}
	
	@Override
	public void handleError() {
		//Override since we don't need this at this point	
	}

	@Override
	public void handleError(String msg) {
		//Override since we don't need this at this point	
	}

	@Override
	public void handleProgressChanged() {
		//Override since we don't need this at this point
	}

	@Override
	public void handleProgressChanged(int progress) {
		//Override since we don't need this at this point
	}

	@Override
	public void handleStateChanged() {
		//Override since we don't need this at this point
	}

	@Override
	public void handleStateChanged(int state) {
		// The title is refreshed on each call, and the controls only when the state changes; for
		// example PLAYING then PAUSED shows the play arrow, and a second PAUSED does nothing.
		updateSongTitle(false);
		if(currState != state){
			currState = state;
			switch(state){
			case MediaStreamer3.STATE_PLAYING:
				makeControlsForPlayingState();
				break;
			case MediaStreamer3.STATE_PAUSED:
				makeControlsForPausedState();
				break;
			// Completed and idle look the same as paused.
			case MediaStreamer3.STATE_COMPLETED:
				makeControlsForPausedState();
				break;
			case MediaStreamer3.STATE_LOADING:
				makeControlsForLoadingState();
				break;
			case MediaStreamer3.STATE_IDLE:
				makeControlsForPausedState();
				break;
			// Destroyed and unknown states show the loading spinner.
			case MediaStreamer3.STATE_DESTROYED:
				makeControlsForLoadingState();
				break;
			default: 
				makeControlsForLoadingState();
				
			}
		}
	}
	
	/**
	 * Method for updating progress
	 * @param prog			playback progress
	 * @param elapsedT		elapsed time text
	 */
	@Override
	public void handleProgressChanged(int prog, String elapsedT){
		// Called with the progress value and the elapsed-time text, which are shown unchanged.
		progressBar.setProgress(prog);
		elapsedTime.setText(elapsedT);
	}
	
	/**
	 * Does nothing unless playing; a running equalizer is stopped and restarted, and otherwise the
	 * drawable is rebuilt before it starts.
	 */
	private void startEqAnimation(){
		if(mediaStreamer.isPlaying()){
			if(eqAnimation != null && eqAnimation.isRunning()) 
				eqAnimation.stop();
			else 
				recreateEqAnimation();
			eqAnimation.start();
		}
	}
	
	private void stopEqAnimation(){
		if(eqAnimation != null && eqAnimation.isRunning()) 
			eqAnimation.stop();
	}
	
	private void recreateEqAnimation(){
		// Clears view animations and sets the equalizer background again, so eqAnimation holds the
		// handle's current drawable.
		playerHandle.clearAnimation();
		playerHandle.setBackgroundResource(R.anim.equalizer);
		eqAnimation = (AnimationDrawable)playerHandle.getBackground();
	}

}
