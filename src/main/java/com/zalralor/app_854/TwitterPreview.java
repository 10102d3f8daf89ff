/*
 * Shows a single item whose fields arrive as intent extras, as sent by
 * TwitterListAdapter.showPreview: title, body, relative time, thumbnail and reply count, with
 * colors from ConfigurationManager and ThemeManager. The comments button opens Comments for the
 * item's type and guid, and a successful comment post does the same. Tapping the thumbnail opens
 * TwitterProfile with the title as the user name. onCreate builds a UserActionsTabs bar for
 * sharing, commenting and favoriting and places it in the bottom container. onCreateDialog hands
 * dialog ids to that bar, so the bar has to exist before any dialog is requested.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

public class TwitterPreview extends MoroActivity implements
		OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite {
	
	public static final String TAG = TwitterPreview.class.getName();

	/**
	 * Filled from the extras in onCreate; any extra the caller left out stays null.
	 */
	private String numComments, guid, type, title, body, timeago, thumbnail;
	private ConfigurationManager confMan;
	
	/** Bottom tabs */
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
	private MediaPlayerLayout mediaPlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_preview);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		// The activity expects to be started with extras; with none, getExtras returns null and
		// the reads below throw.
		Bundle extras = getIntent().getExtras();
		guid = extras.getString("com.zalralor.application.guid");
		type = extras.getString("com.zalralor.application.type");
		title = extras.getString("com.zalralor.application.title");
		body = extras.getString("com.zalralor.application.body");
		timeago = extras.getString("com.zalralor.application.timeago");
		thumbnail = extras.getString("com.zalralor.application.thumbnail");
		numComments = extras.getString("com.zalralor.application.replyCount");

		RelativeLayout windowContainer = (RelativeLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getWindowBackground());
		
		LinearLayout commentsButton = (LinearLayout)findViewById(R.id.comments_button);
		commentsButton.setBackgroundDrawable(ThemeManager.getMainTabBackground(1, confMan, false, true));
		commentsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showComments();
			}
		});
		
		TextView bubble = (TextView)findViewById(R.id.comment_reply_bubble);
		bubble.setBackgroundDrawable(ThemeManager.getBubble(ThemeManager.BUBBLE_TYPE_NUMBER_OF_COMMENTS, confMan, false));
		bubble.setTextColor(ThemeManager.getListTextColorBody(confMan));
		// Shows the reply count exactly as passed, which is the raw "total_comments" text of the
		// list row.
		bubble.setText(numComments);
		
		TextView commentsText = (TextView)findViewById(R.id.comments_text);
		commentsText.setTextColor(confMan.getListColorTextBody());
		
		TextView titleTxt = (TextView)findViewById(R.id.title);
		titleTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
		titleTxt.setText(title);
		
		TextView bodyTxt = (TextView)findViewById(R.id.body);
		bodyTxt.setText(body);
		bodyTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
		
		TextView timeAgoTxt = (TextView)findViewById(R.id.timeago);
		timeAgoTxt.setText(timeago);
		timeAgoTxt.setTextColor(ThemeManager.getListTextColorInfo(confMan));
		// The italic font is loaded from the app's assets each time the screen is created.
		timeAgoTxt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));
		
		ThreadedImageView2 thumb = (ThreadedImageView2)findViewById(R.id.thumbnail);
		thumb.init(null, null, 48, 48);
		thumb.setImageUrl(thumbnail);
		
		thumb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(TwitterPreview.this, TwitterProfile.class);
				// The title doubles as the user name; with no userId extra, TwitterProfile looks
				// up the account by this name.
				i.putExtra("com.zalralor.application.userName", title);
				startActivity(i);
			}
		});
		
		commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
		bottomTabs.setFavoriteButton(true);
		bottomTabs.setFavoritesListener(this);
		// The bar's controller is the section map's entry under "News".
		bottomTabs.setController(
				confMan.getAndroidToIPhoneSectionMap().get("News"));
		// Ties the bar's actions to this item's type and guid.
		bottomTabs.configure(type, guid, "0");
		// Shares the body as HTML text along with the title.
		bottomTabs.setSharingParams(body, title, "text/html", "comments");
		bottomTabs.setCommentPostingListener(this);
		bottomTabs.setSharingListener(this);
		commentsBottomTabsContainer.addView(bottomTabs);
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids are resolved by the bottom bar, which also creates the dialog.
		return bottomTabs.createDialog(id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The media player view is reattached on every resume, but only when the layout includes
		// one.
		if (mediaPlayer != null) mediaPlayer.reattach();
	}
	
	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	private void showComments() {
		Intent commentsIntent = new Intent(getApplicationContext(), Comments.class);
		// With CLEAR_TOP, an existing Comments activity in the task is brought forward and the
		// activities above it are closed, instead of a new one being stacked.
		commentsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		commentsIntent.putExtra("com.zalralor.application.commentType", type);
		commentsIntent.putExtra("com.zalralor.application.guid", guid);
		startActivity(commentsIntent);
	}

	public void onCommentPostedSuccessfully(String deviceId,
			String guid, String parentId, String commentType) {
		// After a post succeeds, the comments list opens so the new comment can be seen.
		showComments();
	}

	public void onFavoriteSuccess(String deviceId, String guid,
			String controller, String serverResponse) {
	}

	public void onItemShared(String deviceId, String guid, String parentId, String commentType,
			String serverResponse) {
	}
}
