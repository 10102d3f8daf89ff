/*
 * Shows one comment with its replies and lets the user page through, open, flag and post replies.
 * onCreate copies the parent comment from the intent extras into the header views, wires up the
 * list and the bottom tabs, then calls getReplies. getReplies downloads a page on a worker thread
 * and hands the result to the UI thread through handler, using the repliesReady or error runnable.
 * onScroll asks for the next page when the end of the list is reached, and currPage, isFetching
 * and pageFailed coordinate that paging between the scroll callbacks and the two runnables.
 * Tapping a reply opens another instance of this activity for that reply.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.ThreadedImageView2;

import java.util.ArrayList;

public class CommentsReplies extends MoroListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnUserActionCommentPost{

	public static final String TAG = CommentsReplies.class.getName();
	private static final int MENU_FLAG = 0;
	private static final int MENU_VIEW = 1;
	private Handler handler = new Handler();
	private CommentsDataModel repliesModel;
	private ArrayList<DataRow> replies = new ArrayList<DataRow>();
	private CommentsRepliesAdapter repliesAdapter;
	private ProgressBar progress;
	private ConfigurationManager confMan;
	/**
	 * Total number of replies the server reports for this comment, set after each successful load;
	 * onScroll stops paging once the list holds this many rows.
	 */
	private int rowsCount = 0;
	private int pageCount = 0;
	/**
	 * One-based index of the page being loaded or last loaded; onScroll raises it before a fetch
	 * and error lowers it again when that fetch fails.
	 */
	private int currPage   = 1;
	/**
	 * isFetching is set only by onScroll, so it marks a later page in flight; pageFailed records
	 * that such a page failed, and both wait for the next scroll state change to be cleared.
	 */
	private boolean isFetching  = false, pageFailed = false;
	private String errMsg; 
	private MediaPlayerLayout mediaPlayer;
	private String itemId;
	private String thisId;
	private String commentType;
	private LinearLayout commentsBottomTabsContainer;
	private String deviceId;
	private UserActionsTabs bottomTabs;
	private ThreadedImageView2 avatarImageView;
	private String createdAt;
	private String nickname;
	private String body;
	private String profileImage;
	private String userId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.comment_replies);
		setProgressBarIndeterminateVisibility(true);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		// Sent with every comments request URL built in getReplies.
		deviceId = tm.getDeviceId();
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getWindowBackground());
					
		Bundle extras = getIntent().getExtras();
		itemId = extras.getString("com.zalralor.application.itemId");
		thisId = extras.getString("com.zalralor.application.thisId");
		commentType = extras.getString("com.zalralor.application.commentType");
		userId = extras.getString("com.zalralor.application.userId");
		body = extras.getString("com.zalralor.application.body");
		nickname = extras.getString("com.zalralor.application.nickname");
		createdAt = extras.getString("com.zalralor.application.created");
		profileImage = extras.getString("com.zalralor.application.profileImage");
		
		TextView commentBodyTxt = (TextView) findViewById(R.id.comment_body);
		commentBodyTxt.setText(body);
		
		TextView nicknameTxt = (TextView) findViewById(R.id.comment_posted_nickname);
		nicknameTxt.setText(nickname);
		nicknameTxt.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
		
		TextView createdAtTxt = (TextView) findViewById(R.id.comment_created_at);
		createdAtTxt.setText(createdAt);
		createdAtTxt.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
		
		TextView postedBy = (TextView) findViewById(R.id.comment_posted_by);
		postedBy.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/DroidSerif-Italic.ttf"));
		
		avatarImageView = (ThreadedImageView2) findViewById(R.id.thumbnail);
		avatarImageView.init(15, Color.LTGRAY, 50, 50);
		avatarImageView.setImageUrl(profileImage);
		avatarImageView.setOnClickListener(new OnAvatarClickListener(this, userId));
		progress      = (ProgressBar)   findViewById(R.id.progress);
		
		// Set background 
		if (confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
		}
	
		repliesAdapter = new CommentsRepliesAdapter(CommentsReplies.this, commentType);
		setListAdapter(repliesAdapter);
		// While the adapter has no rows, the list shows the progress bar in their place.
		getListView().setEmptyView(progress);
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);
		getListView().setDivider(
				ThemeManager.getListDivider(confMan.getListSeparatorColor()));
		getListView().setDividerHeight(1);
		getListView().setSelector(ThemeManager.getTransparentDrawable());
		getListView().setDrawingCacheEnabled(true);
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);	
		// The load runs on its own thread and touches views only from the runnables it posts, so
		// it can start before the bottom tabs are built.
		getReplies();
	
		/* *
		 * Adds the comment tabs to the bottom of the screen.
		 */
		commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
		bottomTabs = new UserActionsTabs(CommentsReplies.this);
		bottomTabs.setCommentButton(true);
		bottomTabs.configure(commentType, itemId, thisId);
		bottomTabs.setCommentPostingListener(this);
		commentsBottomTabsContainer.addView( bottomTabs );
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {	
		// Dialogs belong to the bottom tabs, which onCreate builds before any dialog can be
		// requested.
		return bottomTabs.createDialog(id);
	}
	
	
	private void getReplies() {
		progress.setVisibility(View.VISIBLE);
		Thread repliesThread = new Thread() {
			public void run() {
				// Page 1 replaces the list; a later page is added after the rows already shown.
				String url = confMan.getCommentsUrl(commentType.toLowerCase(), itemId, thisId, currPage, deviceId);
				try {
					// Any exception while building the model or reading its rows goes to the catch
					// below and reports the fixed empty-list message instead.
					repliesModel = new CommentsDataModel(url, CommentsReplies.this);
					ArrayList<DataRow> page = repliesModel.getComments();
					if (currPage > 1) page.addAll(0, replies);
					// The field is swapped for the merged list here on the worker thread; the
					// adapter only receives it when repliesReady runs on the UI thread.
					replies      = page;
					handler.post(repliesReady);
				} catch (Exception e) {		
					errMsg = getString(R.string.error_msg_replies_list_empty);
					handler.post(error);
				}
			}						
		};
		repliesThread.start();
	}
	
	
	private Runnable repliesReady = new Runnable() {
		public void run() {
			// Clearing the flag here lets onScroll request another page.
			isFetching = false;
			repliesAdapter.setItems(replies);
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
			// Total and page count are read after every successful load, so onScroll always works
			// with the figures from the latest response.
			rowsCount  = repliesModel.getTotal();
			// The division is integer division, then 0.5 is added and the result rounded: with 45
			// rows and a page size of 20, 45/20 is 2, and 2.5 rounds to 3 pages.
			pageCount  = (int)Math.round( (rowsCount/ConfigurationManager.NUM_ROWS_PER_PAGE) + 0.5 );		
			
		}
	};
	
	
	private Runnable error = new Runnable() {
		public void run() {
			// A failed page is asked for again once the user scrolls the list (not on the layout
			// that this runnable causes).
			if (isFetching) {
				currPage--;
				pageFailed = true;
			}
			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}

	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {		
		// Loads only when the last visible row reaches the end of the adapter, fewer rows are
		// loaded than the server total, pages remain, and no later page is already loading.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount
				&& totalItemCount < rowsCount && currPage < pageCount 
				&& !isFetching && currPage != -1) {      
			isFetching = true;
			currPage++;
			getReplies();
		}
	}
	
	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Clearing both flags lets the next onScroll request the page that error rolled back.
		if (pageFailed) isFetching = pageFailed = false;
	}


	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		showComments(position);
	}	
	
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
		
		menu.add(0, MENU_FLAG, 0, getString(R.string.flag_button_text));
		menu.add(0, MENU_VIEW, 1, getString(R.string.view));
	}
	
	
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_FLAG:
			flagComment(adapterMenuInfo.position);
			break;
		case MENU_VIEW:
			showComments(adapterMenuInfo.position);
			break;
		}
		// Returning false lets normal context menu processing continue after the chosen action has
		// started.
		return false;	
	}
	
	
	/**
	 * Builds the same extras that onCreate reads, taken from the reply row at position, so the new
	 * screen shows that reply as its header and loads its own replies.
	 */
	private void showComments(int position) {
		try {
			Intent intent = new Intent(getApplicationContext(), CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body",         replies.get(position).getValue("body"));
			intent.putExtra("com.zalralor.application.nickname",     replies.get(position).getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", replies.get(position).getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId",       replies.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.created",      replies.get(position).getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId",       replies.get(position).getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId",       replies.get(position).getValue("user_id"));
			// A negative request code means no result is delivered back to this activity.
			startActivityForResult(intent, -1);
		} catch(IndexOutOfBoundsException e) {} // Swallow.
	}
	
	
	private void flagComment(final int position) {
		Thread t = new Thread() {
			public void run() {
				try {
					// The row id is read on the worker thread from whatever list replies holds at
					// that moment.
					String url = confMan.getFlagCommentUrl( replies.get(position).getValue("id") );
					HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
					httpClient.makeHttpGetRequestGetString(url);
				}catch (Exception e) {}
				// Posted after the request whether it succeeded or threw, so the confirmation
				// toast appears in both cases.
				handler.post(commentFlagged);
			}
		};
		t.start();
	}
	
	
	final private Runnable commentFlagged = new Runnable() {
		public void run() {		
			Toast.makeText(getApplicationContext(), getString(R.string.comment_flagged), Toast.LENGTH_SHORT).show();
		}
	};


	public void onDataError(Exception e) {}


	public void onDataReady(Object object) {}


	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		// After a new reply is posted, the list reloads from page 1, which replaces the rows
		// instead of appending to them.
		currPage = 1;
		getReplies();
	}	
}
