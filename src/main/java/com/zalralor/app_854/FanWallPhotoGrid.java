/*
 * Shows fan wall posts as a photo grid. onCreate builds the grid, an empty-state view and a
 * progress bar, then getPhotos asks the cache for the feed. The cache answers through onDataReady
 * or onDataError, which post to the UI thread. photosReady fills the adapter, while errors and
 * empty results swap the grid's empty view from the progress bar to the empty-state view. A tap
 * opens the replies screen for a post and a long press opens its preview, both reading the shared
 * photos list by position.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.CommentsDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.EmptyView;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;

public class FanWallPhotoGrid extends MoroActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final String TAG = FanWallPhotoGrid.class.getName();
	/**
	 * These values arrive as the sortingType extra and are read into currPage in onCreate.
	 */
	public static final int SORTING_BY_DATE = -3;
	public static final int SORTING_BY_LOCATION = -2;

	private PhotosGridAdapter gridAdapter;
	private GridView gridView;
	private String url;
	private ConfigurationManager confMan;
	private String deviceId;
	private Handler handler = new Handler();
	private ArrayList<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Starts at 1, but onCreate overwrites it with the sortingType extra. getPhotos passes it in
	 * the same argument slot that FanWallMap uses for its sorting type.
	 */
	private int currPage = 1;
	private EmptyView emptyView;
	private ProgressBar progress;
	private MediaPlayerLayout mediaPlayer;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.photos);
		setProgressBarIndeterminateVisibility(true);
		
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("PhotosViewController", getApplicationContext()));
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = telephonyManager.getDeviceId();
		
		RelativeLayout backgroundContainer = (RelativeLayout)findViewById(R.id.window_container);
		backgroundContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
		// If the starting intent has no extras, this line throws NullPointerException.
		currPage = this.getIntent().getExtras().getInt("com.zalralor.application.sortingType");	
		
		gridView = (GridView)findViewById(R.id.photos_grid);
		gridAdapter = new PhotosGridAdapter(this, callback);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		gridView.setAdapter(gridAdapter);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// A quarter turn (rotation 90) gets 6 columns and any other rotation gets 4.
		if(display.getOrientation() == Surface.ROTATION_90) {
			gridView.setNumColumns(6);
		}else {
			gridView.setNumColumns(4);
		}
		
		emptyView = new EmptyView(getApplicationContext());
		emptyView.setTitle(getString(R.string.empty_photos_title));
		emptyView.setBody(getString(R.string.empty_photos_body));
		emptyView.setIcon(R.drawable.comments);
		emptyView.init();
		// Added hidden on top of the layout. It becomes visible either as the grid's empty view
		// after an error or empty result, or through callback.
		emptyView.setVisibility(View.INVISIBLE);
		addContentView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		progress = (ProgressBar)findViewById(R.id.progress);
		// While the adapter has no items, the grid shows this progress bar in its place. The error
		// runnable later replaces it with emptyView.
		gridView.setEmptyView(progress);
		
		getPhotos();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mediaPlayer != null){
			mediaPlayer.reattach();
		}
	}
	
	private void getPhotos(){
		url = confMan.getCommentsUrl(confMan.getCommentType("fanwall"), String.valueOf(confMan.getBandId()), "0", currPage, deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Fan Wall", this);
	}
	
	/**
	 * Sends the same extras as the list adapter's showComments, but starts the replies screen
	 * without asking for a result.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent commentsIntent = new Intent(getApplicationContext(), CommentsReplies.class);
		commentsIntent.putExtra("com.zalralor.application.commentType", StringHelper.removeSpaces("Fan Wall"));
		commentsIntent.putExtra("com.zalralor.application.body", photos.get(position).getValue("body"));
		commentsIntent.putExtra("com.zalralor.application.nickname", photos.get(position).getValue("nickname"));
		commentsIntent.putExtra("com.zalralor.application.profileImage", photos.get(position).getValue("profile_image"));
		commentsIntent.putExtra("com.zalralor.application.thisId", photos.get(position).getValue("id"));
		commentsIntent.putExtra("com.zalralor.application.created", photos.get(position).getValue("timeago"));
		commentsIntent.putExtra("com.zalralor.application.itemId", photos.get(position).getValue("item_id"));
		commentsIntent.putExtra("com.zalralor.application.userId", photos.get(position).getValue("user_id"));
		startActivity(commentsIntent);
	}

	private Runnable error = new Runnable() {
		public void run() {
			gridView.setEmptyView(emptyView);
		}
	};
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	/**
	 * Uses getComments, where the map screen uses getCommentsUnique. Zero rows are handled like an
	 * error, so the empty-state view replaces the spinner.
	 */
	public void onDataReady(Object o) {
		CommentsDataModel dataModel = (CommentsDataModel) o;
		photos = dataModel.getComments();
		if(photos.size() > 0){
			handler.post(photosReady);
		}else {
			handler.post(error);
		}
	}
	
	private Runnable photosReady = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			gridAdapter.setItems(photos);
		}
	};
	
	/**
	 * Handed to PhotosGridAdapter in onCreate. When run, it stops the title-bar spinner and shows
	 * the empty-state view if photos is still empty.
	 */
	private Runnable callback = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
			if(photos.size() <= 0) {	
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	
		Intent intent = new Intent(getApplicationContext(), ImagePreview.class);
		intent.putExtra("com.zalralor.application.thumbnail", photos.get(position).getValue("fullsize"));
		intent.putExtra("com.zalralor.application.id", photos.get(position).getValue("id"));
		intent.putExtra("com.zalralor.application.title", photos.get(position).getValue("body"));
		intent.putExtra("com.zalralor.application.postedBy", photos.get(position).getValue("nickname"));
		startActivity(intent);
	
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}	
}
