/*
 * Loads a grouped list of streams through Cache2 and shows it in an expandable list with every
 * group open. getVideos starts the fetch with this activity as the callback. onDataReady takes a
 * UstreamDataModel, keeps its groups and grouped rows in fields, and posts videosReady, which
 * passes both to UstreamListAdapter and expands each group. The layout's progress bar serves as
 * the list's empty view until data arrives or onDataError posts error. Tapping a row hands its
 * stream to the player app through a custom URI; if that fails, the one dialog offers to install
 * the app.
 */
package com.zalralor.app_854;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.models.DataRow;
import com.zalralor.models.UstreamDataModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The UstreamList class retrieves Ustream videos from the server. When the user
 * clicks an item, jump to the Ustream app to view the video. UstreamList
 * extends MoroExpandableListActivity and implements OnChildClickListener.
 * 
 * @see UstreamListAdapter
 * 
 */
public class UstreamList extends MoroExpandableListActivity implements
		ExpandableListView.OnChildClickListener {

	public static final String TAG = UstreamList.class.getName();
	
	private Handler handler = new Handler();

	private UstreamListAdapter ustreamListAdapter;

	private ConfigurationManager confMan;

	private Hashtable<String, ArrayList<DataRow>> items;

	private ArrayList<String> groups;

	private ProgressBar progress;

	/**
	 * Called when the activity is first created. Called in Activity#onCreate()
	 * 
	 * @see Activity#onCreate(Bundle)
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, as in Ustream.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.expandable_list);

		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());

		progress = (ProgressBar) findViewById(R.id.progress);

		// The background image is shown only when the configuration supplies a drawable.
		if (confMan.getCustomNewsListBackgroundResource() != null) {
			ImageView backgroundImage = (ImageView) findViewById(R.id.background_image);
			backgroundImage.setImageDrawable(confMan
					.getCustomNewsListBackgroundResource());
			backgroundImage.setVisibility(View.VISIBLE);
		}

		ustreamListAdapter = new UstreamListAdapter(this);
		setListAdapter(ustreamListAdapter);
		// The adapter reports zero groups until setItems, so the progress bar stays visible in the
		// list's place.
		getExpandableListView().setEmptyView(progress);
		getExpandableListView().setOnChildClickListener(this);

		getExpandableListView().setDivider(
				ThemeManager.getListDivider(confMan.getListSeparatorColor()));

		getExpandableListView().setDividerHeight(1);

		getExpandableListView()
				.setSelector(ThemeManager.getTransparentDrawable());

		getExpandableListView().setDrawingCacheEnabled(true);

		getVideos();
	}

	/**
	 * Called in Activity#onCreateDialog()
	 *
	 * @see Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		// The id is ignored, so every id builds the same missing-app prompt; onChildClick asks for
		// id 0.
		Dialog dialog;
		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);
		dialog = builder
				.setIcon(R.drawable.icon)
				.setTitle(R.string.ustream)
				.setMessage(getString(R.string.missing_ustream_app))
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// Opens the store's details page for the Ustream player package.
								Intent intent = new Intent(
										Intent.ACTION_VIEW);
								Uri uri = Uri
										.parse("market://details?id=tv.ustream.player");
								intent.setData(uri);
								startActivity(intent);
							}
						})

				.setNegativeButton(R.string.no_thanks,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								/* User clicked Cancel */
							}
						}).create();
		return dialog;
	}

	/**
	 * Does nothing; bubble touches are handled by the adapter.
	 * 
	 * @param position
	 */
	public void handleBubbleClick(int position) {

	}

	/**
	 * Cache2 reports back through this activity's onDataReady or onDataError.
	 */
	private void getVideos() {

		String url = confMan.getUstreamUrl();

		Cache2.getInstance().getFeed(url,
				getApplicationContext(), false, "Ustream", this);
	}

	/**
	 * Called when the child is clicked. Jump to the Ustream app to view the
	 * video.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// Any exception while building the URI or starting the activity shows the install prompt.
		// This covers no app handling the scheme, or a click before groups and items are set.
		try {

			Intent intent = new Intent(Intent.ACTION_VIEW);

			// The path segment is chosen by group name. For example, group "Archive" with
			// ustream_id "123" ends in "recorded/123", and any other group gives "live/123".
			Uri uri = Uri.parse("ustream://tv.ustream.player/"
					+ (groups.get(groupPosition).equals("Archive") ? "recorded"
							: "live") + "/"
					+ items.get(groups.get(groupPosition)).get(childPosition)
							.getValue("ustream_id"));

			intent.setData(uri);
			startActivity(intent);

			// The shared streamer is paused only after startActivity succeeds, so a failed
			// hand-off leaves playback running.
			if (MediaPlayerLayout.mediaStreamer != null)
				MediaPlayerLayout.mediaStreamer.pause();

		} catch (Exception e) {

			showDialog(0);
		}

		// Returning true marks the click as handled, whether or not the hand-off worked.
		return true;
	}

	private Runnable videosReady = new Runnable() {

		public void run() {

			ustreamListAdapter.setItems(groups, items);

			progress.setVisibility(View.GONE);

			// Every group is expanded, so all rows are visible at once.
			for (int i = 0; i < groups.size(); i++) {
				getExpandableListView().expandGroup(i);
			}

			setProgressBarIndeterminateVisibility(false);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {

		public void run() {

			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDataError(Exception e) {
		
		// The error path only hides the bar, so the list stays empty.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		
		// The cast assumes this feed yields a UstreamDataModel; any other type throws
		// ClassCastException here.
		UstreamDataModel dataModel = (UstreamDataModel) data;
		
		groups = dataModel.getGroups();
		// The rows are keyed by the same group names, which the adapter relies on for its lookups.
		items = dataModel.getGroupedItems(groups);
		
		handler.post(videosReady);
	}
}
