/*
 * Shows the comments for one item, named by the guid and commentType extras, in a paged list. From
 * here the user can like the item, flag or open a comment, and post a new comment through the
 * bottom tabs. Every network call runs on a new thread that stores its result in a field and posts
 * a Runnable to handler, which then updates the views on the UI thread. getComments loads page
 * currPage. When the list end comes into view, onScroll raises currPage and calls getComments
 * again. The commentsReady and error runnables then reset the flags that keep page loads from
 * overlapping.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;

import java.util.ArrayList;

public class Comments extends MoroListActivity 
implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnUserActionCommentPost, OnUserActionSharing {
	
	public static final String TAG = Comments.class.getName();
	
	/**
	 * Ids of the two context menu items, matched again in onContextItemSelected.
	 */
	private final static int MENU_FLAG = 0, MENU_VIEW = 1;
	
	private ProgressBar progressBar;
	private LinearLayout postCommentButtonContainer, likesContainer;
	private TextView likeBtn, likesTxt, postCommentButton;
	private ConfigurationManager confMan;
	private UserActionsTabs bottomTabs;
	private CommentsListAdapter commentsListAdapter;
	private CommentsDataModel commentsModel;

	private Handler handler = new Handler();
	
	/**
	 * likesServerResponse, url and errMsg are written by worker threads and read by the runnables
	 * those threads post afterwards.
	 */
	private String guid, initiator, likesServerResponse, 
		deviceId, commentType, url, errMsg;
	
	private ArrayList<DataRow> comments = new ArrayList<DataRow>();
	private int likesCount;
	
	/**
	 * rowsCount is the server's total, pageCount the number of pages onScroll may reach, and
	 * currPage the last page requested, starting at 1.
	 */
	private int rowsCount = 0, pageCount = 0, currPage = 1;
	
	/**
	 * isFetching is set by onScroll when it asks for the next page, and cleared by commentsReady
	 * or by onScrollStateChanged after a failure. pageFailed marks that failure.
	 */
	private boolean isFetching = false, pageFailed = false;
	
	private Runnable likePosted = new Runnable() {
		@Override
		public void run() {			
			// Only the exact response "1" counts as a new like. Any other value, including null,
			// is reported as an earlier vote.
			if ("1".equals(likesServerResponse)) {
				Toast.makeText(getApplicationContext(),
					getString(R.string.vote_submitted_successfully),
					Toast.LENGTH_SHORT).show();
				++likesCount;
				String msg;
				// Example: a count of 0 becomes 1 and takes the singular string, while a count of
				// 1 becomes 2 and takes the plural.
				if (likesCount == 1) {
					msg = getString(R.string.likes_count);
				} else {
					msg = getString(R.string.likes_count_plural);
				}
				likesTxt.setText(likesCount+" "+msg);
			} else {
				Toast.makeText(getApplicationContext(),
					getString(R.string.vote_already_submitted),
					Toast.LENGTH_SHORT).show();
			}
			// The button is disabled on both outcomes, so the user cannot vote again from this
			// screen.
			likeBtn.setEnabled(false);
			setProgressBarIndeterminateVisibility(false);
		}
	};
	
	private Runnable commentsReady = new Runnable() {
		@Override
		public void run() {
			// Hides the prompt to post a first comment once any comment exists.
			if (comments.size() > 0) {
				postCommentButtonContainer.setVisibility(View.GONE);
			}
			
			// Releases the guard set in onScroll so the next page can be requested.
			isFetching = false;
			commentsListAdapter.setItems(comments,"Comments",commentType,false);
			// getTotal reads the model that the worker thread just built. rowsCount and pageCount
			// limit how far onScroll will page.
			rowsCount = commentsModel.getTotal();
			pageCount = (int) Math.round((rowsCount / ConfigurationManager.NUM_ROWS_PER_PAGE) + 0.5);
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	/**
	 * Error path on the UI thread. Whatever was loaded before is kept and shown again, so a failed
	 * refresh leaves the old list on screen. A page that failed is asked for again once the user
	 * scrolls the list (not on the layout that this runnable causes).
	 */
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			if (comments.size() <= 0) {
				postCommentButtonContainer.setVisibility(View.VISIBLE);
			}
			// isFetching is only true for pages requested from onScroll. A failed first load
			// therefore leaves currPage at 1. A failed page 3 steps back to 2 and keeps isFetching
			// true until onScrollStateChanged clears it.
			if (isFetching) {
				--currPage;
				pageFailed = true;
			}

			Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
			commentsListAdapter.setItems(comments,"Comments",commentType,false);
			setProgressBarIndeterminateVisibility(false);
			progressBar.setVisibility(View.GONE);
		}
	};
	private Runnable commentFlagged = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(getApplicationContext(), 
					getString(R.string.comment_flagged),Toast.LENGTH_SHORT).show();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must run before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.comments);
        setTitle("comments");
        
        setProgressBarIndeterminateVisibility(true);
        
        TelephonyManager tm = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is sent with the like and comments requests.
        deviceId = tm.getDeviceId();
        
        confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundColor(confMan.getWindowBackground());
	
		if (confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
		}
		
        Bundle extras = getIntent().getExtras();
        // A missing or non-numeric likes extra leaves the count at 0.
        try {
            likesCount = Integer.parseInt(extras.getString("com.zalralor.application.likes"));
        } catch (Exception e) {
            likesCount = 0;
        }
        initiator = extras.getString("com.zalralor.application.initiator");
        commentType = extras.getString("com.zalralor.application.commentType");
        guid = extras.getString("com.zalralor.application.guid");

        progressBar = (ProgressBar) findViewById(R.id.progress);

        bottomTabs = new UserActionsTabs(this);
        bottomTabs.setSharingButton(true);
        bottomTabs.setCommentButton(true);
        bottomTabs.configure(commentType, guid, "0");
        bottomTabs.setCommentPostingListener(this);
	    bottomTabs.setSharingListener(this);
	    
	    postCommentButton = (TextView) findViewById(R.id.post_comment);
	    postCommentButton.setBackgroundDrawable(
	    	ThemeManager.getButtonBackground(confMan, false));
	    postCommentButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				bottomTabs.startPostingComment(event);
			     // Returning false leaves the touch unconsumed, so the button's own press handling
			     // still runs.
			     return false;
			}
		});
	    postCommentButton.setTextColor(ThemeManager.getButtonTextColor(confMan));
	    postCommentButtonContainer = (LinearLayout)findViewById(R.id.post_comment_button_container);
		
		likesContainer = (LinearLayout) findViewById(R.id.likes_container);
		likesContainer.setBackgroundDrawable(ThemeManager.getListBackground(0, confMan, false));
		likesTxt = (TextView) findViewById(R.id.likes_count);
		likesTxt.setTextColor(ThemeManager.getListTextColorBody(confMan));
        likeBtn = (TextView) findViewById(R.id.likes_button);
        likeBtn.setTextColor(Color.parseColor("#FFFFFFFF"));
    	likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(false));
        likeBtn.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	    		setProgressBarIndeterminateVisibility(true);
	    		likeBtn.setBackgroundDrawable(ThemeManager.getLikeButton(true));
	            likeBtn.setEnabled(false);
	            // The like request runs off the UI thread. Its answer is stored in
	            // likesServerResponse before likePosted is posted, so the runnable sees it.
	            Thread t = new Thread() {
	                @Override
					public void run() {
	                    String url = confMan.getMusicLikeUrl(deviceId, guid);
	                    HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
	            		likesServerResponse = httpClient.makeHttpGetRequestGetString(url);
	                    handler.post(likePosted);
	                }
	            };
	            t.start();
	        }
	    });
        
        // The likes bar is shown only when an initiator extra is present. Its count text is set
        // only when a likes extra was also passed.
        if (initiator != null) {
        	if (extras.getString("com.zalralor.application.likes") != null) {
	            String msg;
	            if (likesCount == 1) {
	                msg = getString(R.string.likes_count);
	            } else {
	            	msg = getString(R.string.likes_count_plural);
				}
	            likesTxt.setText(likesCount+" "+msg);
        	}
        } else {
        	likesContainer.setVisibility(View.GONE);
        }

        
        commentsListAdapter = new CommentsListAdapter(this);
        setListAdapter(commentsListAdapter);
        
        // The progress bar also serves as the empty view, so it shows while no rows are loaded.
        getListView().setEmptyView(progressBar);
        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);
        getListView().setDivider(
        		ThemeManager.getListDivider(confMan.getListSeparatorColor()));
        getListView().setDividerHeight(1);
        getListView().setSelector(ThemeManager.getTransparentDrawable());
        getListView().setDrawingCacheEnabled(true);

        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        
        getComments();
    }
    
    /**
     * Reloads from the first page whenever a new intent reaches an existing instance.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currPage = 1;
        getComments();
    }
    
    /**
     * Loads on a background thread and reports back through handler, because views may only be
     * touched on the UI thread. The request asks for page currPage: page 1 replaces the list, a
     * later page is added below the rows already shown.
     */
    private void getComments() {
    	progressBar.setVisibility(View.VISIBLE);
        Thread commentsThread = new Thread() {
            @Override
            public void run() {
        		// The URL is built on the worker thread from currPage as it stands when the thread
        		// runs, so the page that onScroll just raised is the one fetched.
        		url = confMan.getCommentsUrl(
    				commentType.toLowerCase(),
    				guid,
    				"0",
    				currPage,
    				deviceId);
                try {
                	commentsModel = new CommentsDataModel(url, Comments.this);
                	ArrayList<DataRow> rows = commentsModel.getComments();
                	// Example: with 10 rows shown and page 2 returning 10, the old 10 are put
                	// first, giving 20 rows in order. comments is then replaced by this new list
                	// rather than changed in place.
                	if (currPage > 1) rows.addAll(0, comments);
                    comments = rows;
                    // comments is assigned before the post, so commentsReady hands the full list
                    // to the adapter.
                    handler.post(commentsReady);
                } catch (Exception e) {
                    // Any failure, whether in the request or in building the model, ends in the
                    // error runnable with the same message.
                    errMsg = getString(R.string.error_msg_comments_list_empty);
                    handler.post(error);
                }
            }
        };
        commentsThread.start();		        
    }
    
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog creation is delegated to bottomTabs for every id.
		return bottomTabs.createDialog(id);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs when the last row is visible. Example: with 10 rows, first visible 3 and 7 visible,
		// 3+7 >= 10. If currPage < pageCount and no load is pending, page currPage+1 is requested.
		if (firstVisibleItem+visibleItemCount >= totalItemCount) {					
			// Paging stops once the adapter holds more rows than the server total.
			if (totalItemCount <= rowsCount) {
				if (currPage < pageCount && !isFetching && currPage != -1) {
					isFetching = true;
					++currPage;
					getComments();
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both flags are cleared together, so the next onScroll at the list end retries the page
		// that the error runnable stepped back from.
		if (pageFailed) isFetching = pageFailed = false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.actions));
		menu.add(0, MENU_FLAG, 0, getString(R.string.flag_button_text));
		menu.add(0, MENU_VIEW, 1, getString(R.string.view));	
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case MENU_FLAG:
			flagComment(info.position);
			break;
		case MENU_VIEW:
			showComments(info.position);
			break;
		default:
			break;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		showComments(position);
	}
	
	/**
	 * Passes the chosen comment's fields to CommentsReplies. A position outside comments is
	 * ignored by the catch.
	 */
	private void showComments(int position) {
        try {
			Intent intent = new Intent(this.getApplicationContext(), CommentsReplies.class);
			intent.putExtra("com.zalralor.application.commentType", commentType);
			intent.putExtra("com.zalralor.application.body", comments.get(position).getValue("body"));
			intent.putExtra("com.zalralor.application.nickname", comments.get(position).getValue("nickname"));
			intent.putExtra("com.zalralor.application.profileImage", comments.get(position).getValue("profile_image"));
			intent.putExtra("com.zalralor.application.thisId", comments.get(position).getValue("id"));
			intent.putExtra("com.zalralor.application.created", comments.get(position).getValue("timeago"));
			intent.putExtra("com.zalralor.application.itemId", comments.get(position).getValue("item_id"));
			intent.putExtra("com.zalralor.application.userId", comments.get(position).getValue("user_id"));
			startActivityForResult(intent,-1);
        } catch (IndexOutOfBoundsException ioobe) {
        }
	}
	
	/**
	 * p is a final copy so the thread can read it. Any failure of the flag request is swallowed,
	 * and the confirmation toast is posted either way.
	 */
	private void flagComment(int position) {
		final int p = position;
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					String url = confMan.getFlagCommentUrl(comments.get(p).getValue("id"));
					HttpClient httpClient = HttpClient.getInstance(getApplicationContext());
					httpClient.makeHttpGetRequestGetString(url);
				} catch (Exception e) {
				}
				handler.post(commentFlagged);
			}
		};
		t.start();
	}
	
	/**
	 * No-op. Comment data arrives through getComments' own thread and runnables, not through these
	 * callbacks.
	 */
	@Override
	public void onDataError(Exception e) {}

	@Override
	public void onDataReady(Object mainModel) {}

	/**
	 * Refreshes the list from the first page after a comment is posted.
	 */
	@Override
	public void onCommentPostedSuccessfully(String deviceID, final String guid,
			String where, final String commentType) {
		currPage = 1;
		getComments();
	}

	@Override
	public void onItemShared(String deviceId, String guid, String parentId,
			String commentType, String serverResponse) {
	}
}
