/*
 * Home screen with a photo gallery whose selection sets the title text, an updates icon that shows
 * a count, a search button shown only above tier zero, and an options menu that opens Preferences.
 * The photos feed is requested once from Cache2 in onCreate and reaches the gallery through
 * photosReady. The updates count is fetched again on a new thread at each onResume. Both results
 * reach the views only through handler posts, so every view change happens on the UI thread.
 * photos is shared by photosReady and the selection callbacks, which index it by gallery position.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.models.HomePhotosDataModel;
import com.zalralor.models.UpdatesDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.RecentActivityIcon;

import java.util.ArrayList;

/**
 * Root screen for tiers 0 and 1: the home photos, the recent activity icon, search and the bottom
 * bar of sections. The bar's Home tab finishes the section screens back to this one.
 */
public class Home extends MoroActivity implements AdapterView.OnItemSelectedListener {

	public static final String TAG = Home.class.getName();
	private static final int MENU_PREFERENCES = 0;

	private ConfigurationManager confMan;
	private String deviceId;
	private MediaPlayerLayout mediaPlayer;
	private PhotosGalleryAdapter galleryAdapter;
	private ArrayList<DataRow> photos = new ArrayList<DataRow>();
	private TextView title;
	private RecentActivityIcon updatesIcon;
	/**
	 * Written by the updates thread and read by updatesReady once the handler runs it.
	 */
	private int updatesCount;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("BandViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		title = (TextView) findViewById(R.id.title);
		galleryAdapter = new PhotosGalleryAdapter(this);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(this);

		// Search is offered only when the tier is above zero, as in More.
		View searchButton = findViewById(R.id.search);
		if (confMan.getTier() > 0) {
			searchButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onSearchRequested();
				}
			});
		} else {
			searchButton.setVisibility(View.GONE);
		}

		updatesIcon = (RecentActivityIcon) findViewById(R.id.updates_icon);
		updatesIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), Updates.class));
			}
		});

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Home", (LinearLayout) findViewById(R.id.navigation_container));

		setProgressBarIndeterminateVisibility(true);
		Cache2.getInstance().getFeed(confMan.getHomePicturesUrl(deviceId), getApplicationContext(), false, "Home", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
		// Runs on every resume, the first included, so coming back from Updates refreshes the
		// count.
		checkUpdates();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, order 0; onOptionsItemSelected matches the item by its ID.
		menu.add(0, MENU_PREFERENCES, 0, R.string.preferences).setIcon(R.drawable.preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_PREFERENCES) {
			startActivity(new Intent(this, Preferences.class));
			return true;
		}
		// Any other item goes to the superclass.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The updates feed is parsed off the UI thread; only its total is shown.
	 */
	private void checkUpdates() {
		// Starts a new thread on each call; each thread posts its own result, and whichever
		// finishes last sets the icon.
		new Thread() {
			public void run() {
				try {
					updatesCount = new UpdatesDataModel(confMan.getUpdatesUrl(deviceId), getApplicationContext()).getTotal();
				} catch (Exception e) {
					// Any failure, whether building the model or reading its total, shows as a
					// count of 0.
					updatesCount = 0;
				}
				handler.post(updatesReady);
			}
		}.start();
	}

	private Runnable updatesReady = new Runnable() {
		public void run() {
			updatesIcon.setUpdateCount(updatesCount);
		}
	};

	private Runnable photosReady = new Runnable() {
		public void run() {
			ArrayList<String> links = new ArrayList<String>();
			for (DataRow photo : photos) {
				// Only the image URLs go to the adapter, in feed order, so gallery position i
				// matches photos.get(i) when the title is looked up.
				links.add(photo.getValue("img"));
			}
			galleryAdapter.setItems(links, null);
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
		}
	};

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Relies on gallery positions matching photos, since photosReady builds the gallery's
		// links from that same list.
		title.setText(photos.get(position).getValue("title"));
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// Clears the title when the gallery has no selection.
		title.setText("");
	}

	@Override
	public void onDataReady(Object data) {
		photos = ((HomePhotosDataModel) data).getPhotos();
		handler.post(photosReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
}
