/*
 * Shows one video's detail screen: a header with a clickable thumbnail and an optional buy button,
 * the title, a comments tab, and a bottom bar with comment, share and favorite actions. onCreate
 * rebuilds the item from key and value lists passed as intent extras. It also stores the guid,
 * comment type and buy URL, which the later steps read. Tapping the thumbnail runs playVideo,
 * which chooses a player from the fields present on the item, pauses app music and reports the
 * play on a background thread. After a comment is posted, the comments tab is removed and added
 * again so its activity is started anew.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.brightcove.BcPlayer;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.TabView;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class VideosPreview extends MoroTabActivity implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite {
	
	public static final String TAG = VideosPreview.class.getName();
	
	/**
	 * Filled once in onCreate; its getValue lookups supply the header, the title, playback and the
	 * sharing text.
	 */
	private DataRow item;
	private ConfigurationManager confMan;
	private TextView buyBtn;
	/**
	 * parentId stays "0" and is only handed to the bottom tabs.
	 */
	private String buyUrl, deviceId, commentType, guid, applicationId, parentId = "0";
	private TabHost mTabHost;
	private UserActionsTabs bottomTabs;
	private LinearLayout commentsBottomTabsContainer;
	/**
	 * When true, onCreate opens comment posting as its last step.
	 */
	private boolean autoStartCommentPosting;
	private LinearLayout headerContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videos_preview);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("VideosViewController", getApplicationContext()));
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Kept for logVideoPlay, which passes it with the item id to the configuration to build
		// the requested URL.
		deviceId = tm.getDeviceId();
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		
		mTabHost = getTabHost();
		OnTabChangedListener otcl = new OnTabChangedListener(mTabHost, confMan);
		mTabHost.setOnTabChangedListener(otcl);
		
		
		// The extras are read without a null check, so this screen must be started with an intent
		// that carries them. A missing string extra comes back as null and a missing boolean as
		// false.
		Bundle extras = getIntent().getExtras();
		commentType = extras.getString("com.zalralor.application.commentType");
		guid = extras.getString("com.zalralor.application.guid");
		applicationId = extras.getString("com.zalralor.application.id");
		autoStartCommentPosting = extras.getBoolean("com.zalralor.application.autostartCommentPosting");
		buyUrl = extras.getString("com.zalralor.application.buyUrl");
		
		// The item is rebuilt from two separate string lists, keys and values, which makeDataRow
		// combines.
		ArrayList<String> values = extras.getStringArrayList("com.zalralor.application.itemValues");
		ArrayList<String> keys = extras.getStringArrayList("com.zalralor.application.itemKeys");
		item = new DataRow();
		item.makeDataRow(keys, values);
		
		headerContainer = (LinearLayout) findViewById(R.id.header_container);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Only ROTATION_90 hides the header; ROTATION_270 and the other values take the else
		// branch. When it is hidden, buyBtn is never assigned and the thumbnail gets no click
		// handler, so playback cannot start from this screen.
		if(display.getOrientation() == Surface.ROTATION_90) {
			// The display is rotated: no header
			headerContainer.setVisibility(View.GONE);
		} else {
			ThreadedImageView2 thumbnail = (ThreadedImageView2) findViewById(R.id.thumbnail);
			thumbnail.init(null, null, 114, 84);
			LinearLayout headerContainer = (LinearLayout) findViewById(R.id.header_container);
			headerContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
			
			thumbnail.setImageUrl(item.getValue("thumbnail"));
			thumbnail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playVideo();
				}
			});
			
			buyBtn = (TextView) findViewById(R.id.video_buy_button);
			// A null or empty URL hides the button. Otherwise the button is themed and gets a
			// touch listener that opens the URL.
			if(buyUrl != null && !buyUrl.equals("")) {
				buyBtn.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				buyBtn.setTextColor(ThemeManager.getButtonTextColor(confMan));
				buyBtn.setOnTouchListener(new OnBuyButtonTouchListener());
			} else {
				buyBtn.setVisibility(View.GONE);
			}
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(item.getValue("title"));
		title.setTextColor(ThemeManager.getListTextColorBody(confMan));
		// Built before the bottom tabs; the same method runs again after a comment is posted.
		createTab();
		
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setCommentButton(true);
		bottomTabs.setSharingButton(true);
		bottomTabs.setFavoriteButton(true);
		
		// The comment type here comes from the configuration entry for "video", not from the
		// commentType extra that the comments tab uses.
		bottomTabs.configure(confMan.getCommentType("video"), guid, parentId);
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		bottomTabs.setFavoritesListener(this);
		bottomTabs.setController("VideoDetailViewController");
		bottomTabs.setSharingParams(item.getValue("title"), item.getValue("title"), "text/html", "Videos");
		
		commentsBottomTabsContainer.addView(bottomTabs);
		
		// Runs last, so the tabs are already configured, wired to their listeners and attached
		// when posting starts.
		if(autoStartCommentPosting) {
			bottomTabs.autoStartPostComment();
		}
	}
	
	/**
	 * Every dialog id is passed to the bottom tabs, so any dialog this activity shows is built by
	 * them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	   return bottomTabs.createDialog(id);
	}
	
	/**
	 * Adds a single tab whose content is the Comments activity, started with this screen's comment
	 * type, guid and application id.
	 */
	private void createTab() {
		Intent i = new Intent(getApplicationContext(), Comments.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("com.zalralor.application.commentType", commentType);
		i.putExtra("com.zalralor.application.guid", guid);
		i.putExtra("com.zalralor.application.id", applicationId);
		
		TabView commentsTabView = new TabView(this);
		commentsTabView.init(getString(R.string.comments), 0);
		mTabHost.addTab(mTabHost.newTabSpec(
				getString(R.string.comments)).setIndicator(commentsTabView).setContent(i));
	}
	
	/**
	 * Picks a player in this order: the Brightcove player when both bc_token and bc_video_id are
	 * set; else a system viewer if one handles ACTION_VIEW for the url; else an error toast. Music
	 * is paused and the play logged only after startActivity returns without throwing. Any
	 * exception ends in the same toast as the no-viewer case.
	 */
	private void playVideo() {
		try {
			if (item.getValue("bc_token") != null && item.getValue("bc_video_id") != null) {
				Intent intent = new Intent(getApplicationContext(), BcPlayer.class);
				// The id must be numeric: "12345" becomes 12345L, while "abc" makes Long.parseLong
				// throw NumberFormatException, which the catch turns into the error toast.
				intent.putExtra("com.zalralor.application.videoId", Long.parseLong(item.getValue("bc_video_id")));
				intent.putExtra("com.zalralor.application.APIToken", item.getValue("bc_token"));
				startActivity(intent);
				pauseMusic();
				logVideoPlay();
			} else if (Utils.isIntentAvailable(getApplicationContext(), Intent.ACTION_VIEW, Uri.parse(item.getValue("url")))) {
					if (item.getValue("url") != null && item.getValue("url").contains("youtube")) {
						Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getValue("url")));
						startActivity(videoPlayerIntent);
					} else {
						Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
						videoPlayerIntent.setDataAndType(Uri.parse(item.getValue("url")), "video/*");
						startActivity(videoPlayerIntent);
					}
					pauseMusic();
					logVideoPlay();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
				}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), getString(R.string.error_cannot_play_video), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Shows the pressed background on down and restores the normal one on up or cancel. The buy
	 * URL opens only on an up that had no move after its down. Returning true consumes every
	 * event, so the view's own click handling never runs.
	 */
	private class OnBuyButtonTouchListener implements View.OnTouchListener {
		// Set by a move since the last press, so that a release after a drag opens nothing.
		private boolean isMoving;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isMoving = false;
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, true));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isMoving = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
				if (!isMoving) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buyUrl));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(ThemeManager.getButtonBackground(confMan, false));
			}
			return true;
		}
	}

	/**
	 * Both data callbacks are empty, so data results have no effect on this screen.
	 */
	@Override
	public void onDataError(Exception e) {}
	@Override
	public void onDataReady(Object dataObject) {}

	/**
	 * Clears every tab and builds the comments tab again, so the Comments content is started anew.
	 * The callback's parameters are not used.
	 */
	@Override
	public void onCommentPostedSuccessfully(String deviceCode, String guid, String parentId, String commentType) {
		mTabHost.clearAllTabs();
		createTab();
	}

	@Override
	public void onItemShared(String deviceId, String guid,
			String parentId, String commentType, String serverResponse) {}

	@Override
	public void onFavoriteSuccess(String deviceId, String guid,
			String controller, String serverResponse) {}
	
	/**
	 * The report runs on a new thread so the HTTP request stays off the UI thread. The response
	 * string is dropped and nothing is retried.
	 */
	public void logVideoPlay() {
		Thread t = new Thread() {
			@Override
			public void run() {
				String url = confMan.getVideoClickUrl(deviceId, item.getValue("id"));
				HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
				httpClient.makeHttpGetRequestGetString(url);
			};
		};
		t.start();
	}
	
	public void pauseMusic() {
		// Pauses only when music is configured to play at startup and the shared streamer exists;
		// otherwise it does nothing.
		if(confMan.isMusicAtStartUp() && MediaPlayerLayout.mediaStreamer != null) MediaPlayerLayout.mediaStreamer.pause();
	}
	
}
