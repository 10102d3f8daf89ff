/*
 * Loads one user's profile and activity counts from a feed and fills a themed screen with them.
 * onCreate styles the views with colors from ConfigurationManager, reads the device id passed in
 * the launching Intent, then calls getTopUsers, which asks Cache2 for the feed with this activity
 * as listener. The answer comes back through onDataReady or onDataError; each only stores what it
 * needs in a field and posts a Runnable to the handler, so every view update runs on the thread
 * that created the activity. The item field is written before dataReady is posted and is read only
 * inside it.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUserPreviewDataModel;
import com.zalralor.views.ThreadedImageView2;

/**
 * Shows the profile and stats of a single top user.
 */
public class TopUserPreview extends MoroActivity {

	/** This class name */
	public static final String TAG = TopUserPreview.class.getName();

	/** ConfigurationManager, this holds all the theme/category/module config options */
	private ConfigurationManager confMan;

	/** Handler for access to UI thread */
	private Handler handler = new Handler();

	/** Item holds the data */
	private DataRow item;

	/** progress bar */
	private ProgressBar progress;

	/** Thumb */
	private ThreadedImageView2 thumb;

	/** user nickname */
	private TextView nickname;
	
	/** total points */
	private TextView total;
	
	/** total comments */
	private TextView comments;
	
	/** total likes */
	private TextView likes;
	
	/** total share */
	private TextView shares;

	/** total fan wall */
	private TextView fanwall;
	
	/** active since */
	private TextView activeText;

	/** device id */
	private String deviceId;
	
	/** header Wrapper */
	private LinearLayout headerWrapper;
	
	/** content Wrapper */
	private LinearLayout contentWrapper;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, so this call has
		// to stay above the next line; it enables the title-bar spinner that both Runnables later
		// switch off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.topuser_preview);
		confMan = ConfigurationManager.getConfig(getApplicationContext());

		final Bundle extras = getIntent().getExtras();

		// The launching Intent must carry extras, since they are dereferenced without a check;
		// TopUserPreviewTab supplies this key, and the value becomes part of the lookup URL.
		deviceId = extras.getString("com.zalralor.application.device_id");
		
		thumb = (ThreadedImageView2) findViewById(R.id.thumb);
		thumb.init(null, null, 80, 80);
		thumb.setRoundedCorner(5.0f);

		nickname = (TextView) findViewById(R.id.nickname);
		nickname.setTextColor(confMan.getListColorTextBody());
		
		activeText = (TextView) findViewById(R.id.active_text);
		activeText.setTextColor(confMan.getListColorTextInfo());
		activeText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf"));		
		
		// The five stat boxes (total, comments, likes, fanwall, shares) each get a background from
		// the same helper call with identical arguments, so they share one look; change all five
		// together to keep them matching.
		total = (TextView) findViewById(R.id.total);
		total.setTextColor(confMan.getListColorTextBody());
		total.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,
				confMan.getWindowBackground(),
				confMan.getNavigationTabColor(),
				3.0f,
				(float)-0.1));		
		
		comments = (TextView) findViewById(R.id.comments);
		comments.setTextColor(confMan.getListColorTextBody());
		comments.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,
				confMan.getWindowBackground(),
				confMan.getNavigationTabColor(),
				3.0f,
				(float)-0.1));				
		
		likes = (TextView) findViewById(R.id.likes);
		likes.setTextColor(confMan.getListColorTextBody());
		likes.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,
				confMan.getWindowBackground(),
				confMan.getNavigationTabColor(),
				3.0f,
				(float)-0.1));
		
		fanwall = (TextView) findViewById(R.id.fanwall);
		fanwall.setTextColor(confMan.getListColorTextBody());
		fanwall.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,
				confMan.getWindowBackground(),
				confMan.getNavigationTabColor(),
				3.0f,
				(float)-0.1));
		
		shares = (TextView) findViewById(R.id.shares);
		shares.setTextColor(confMan.getListColorTextBody());		
		shares.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(confMan,
				confMan.getWindowBackground(),
				confMan.getNavigationTabColor(),
				3.0f,
				(float)-0.1));
		
		// Header and stats areas take the list's even and odd colors, so they read as alternating
		// rows.
		headerWrapper = (LinearLayout) findViewById(R.id.header_wrapper);
		headerWrapper.setBackgroundColor(confMan.getListColorEven());
		
		contentWrapper = (LinearLayout) findViewById(R.id.stats_wrapper);
		contentWrapper.setBackgroundColor(confMan.getListColorOdd());
		
		progress = (ProgressBar) findViewById(R.id.progress);

		// The fetch starts only after every view field is assigned, because the callback Runnables
		// touch those fields.
		getTopUsers();
	}

	/**
	 * Get the user profile.
	 */
	private void getTopUsers() {
		// The lookup URL is built from the device id alone; the response is handed back to
		// onDataReady or onDataError below.
		String url = confMan.getTopUsersLookupUrl(deviceId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "TopUserPreview", this);
	}
	
	/**
	 * @see com.zalralor.models.IDataListener#onDataError(Exception)
	 */
	@Override
	public void onDataError(Exception e) {
		// Posting moves the UI work onto the handler's thread, since the listener may be called
		// from another thread.
		handler.post(onError);
	}

	/**
	 * Run on error: stops the spinners and says so.
	 */
	private Runnable onError = new Runnable() {
		@Override
		public void run() {
			// Both spinners are stopped, but contentWrapper is left as it is, because only
			// dataReady makes it visible.
			progress.setVisibility(View.GONE);
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(getApplicationContext(), R.string.error_msg_no_app_data, Toast.LENGTH_SHORT).show();
		}
	};


	/**
	 * @see com.zalralor.models.IDataListener#onDataReady(Object)
	 */
	@Override
	public void onDataReady(Object data) {
		// The cast assumes Cache2 delivers a TopUserPreviewDataModel for the TopUserPreview feed
		// name; any other type throws ClassCastException.
		final TopUserPreviewDataModel dataModel = (TopUserPreviewDataModel) data;
		item = dataModel.getItem();

		handler.post(dataReady);
	}

	/** Called when data is ready */
	private Runnable dataReady = new Runnable() {

		@Override
		public void run() {
			nickname.setText(item.getValue("nickname"));
			thumb.setImageUrl(item.getValue("profile_image"));
			
			
			activeText.setText("Active since " + item.getValue("created"));
			// Rank and points share one line separated by a run of spaces, e.g. rank 3 and total
			// 120 give "#3", the spaces, then "120 points".
			total.setText("#" + item.getValue("rank") + "            " + item.getValue("total") + " points");
			// The two newlines place the label two lines under the number; only the comments label
			// is lowercased, and the fan wall and shares labels are fixed English text rather than
			// resources.
			comments.setText(item.getValue("total_comments") + "\n\n" + getString(R.string.comments).toLowerCase());
			likes.setText(item.getValue("total_likes") + "\n\n" + getString(R.string.likes));
			fanwall.setText(item.getValue("total_fanwall") + "\n\n fan wall posts");
			shares.setText(item.getValue("total_shared") + "\n\n items shared");
			
			progress.setVisibility(View.GONE);
			Display display = ((WindowManager) getSystemService (Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Only ROTATION_90 hides the header; ROTATION_0, ROTATION_180 and ROTATION_270 keep it
			// visible.
			if (display.getOrientation() == Surface.ROTATION_90) {
				headerWrapper.setVisibility(View.GONE);
			} else {
				headerWrapper.setVisibility(View.VISIBLE);
			}
			contentWrapper.setVisibility(View.VISIBLE);
			setProgressBarIndeterminateVisibility(false);
		}
	};
}
