/*
 * Tab screen for tours that waits on the tours feed. onCreate adds one loading tab whose content
 * is the progress view, then requests the feed from Cache2 for this device and category.
 * onDataReady keeps the model and posts toursReady, which replaces the loading tab with a TourList
 * tab for upcoming shows and one for past shows, each only when the model reports such shows. If
 * there are no shows, or the load fails, the loading tab stays, its progress view is hidden and a
 * toast reports that there are no shows.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.TourDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.TabView;

/**
 * Tour hub. It shows a loading tab until the tours feed arrives, then a tab of upcoming and a tab of
 * past shows, each only when it has shows.
 */
public class Tour extends MoroTabActivity {

	public static final String TAG = Tour.class.getName();

	private ConfigurationManager confMan;
	private TourDataModel tourDataModel;
	private MediaPlayerLayout mediaPlayer;
	private TabHost mTabHost;
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.tour);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("TourBusViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		mTabHost = getTabHost();
		mTabHost.setOnTabChangedListener(new OnTabChangedListener(mTabHost, confMan));

		// The placeholder is the only tab until the feed answers; toursReady clears it when at
		// least one real tab is added.
		TabView loadingTabView = new TabView(this);
		loadingTabView.init(getString(R.string.loading), 0);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.loading))
				.setIndicator(loadingTabView)
				.setContent(R.id.progress));

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Tour", (LinearLayout) findViewById(R.id.navigation_container));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The same URL as TourList's, so the lists read the feed from the cache.
		String url = confMan.getToursUrl(tm.getDeviceId(), categoryId);
		Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Tour", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	/**
	 * Each tab hosts a TourList activity that is told through extras which shows to list and which
	 * category to use; the caption string doubles as the tab's tag, and style is 0 for upcoming
	 * and 1 for past.
	 */
	private void addTourTab(int tourType, int caption, int style) {
		Intent intent = new Intent(getApplicationContext(), TourList.class);
		intent.putExtra("com.zalralor.application.tourType", tourType);
		intent.putExtra("com.zalralor.application.category_id", categoryId);

		TabView tabView = new TabView(getApplicationContext());
		tabView.init(getString(caption), style);
		mTabHost.addTab(mTabHost.newTabSpec(getString(caption))
				.setIndicator(tabView)
				.setContent(intent));
	}

	private Runnable toursReady = new Runnable() {
		public void run() {
			boolean future = tourDataModel.isFutureShows();
			boolean past = tourDataModel.isPastShows();
			if (future || past) {
				// Clearing happens only when at least one tab follows, so the host is never left
				// with no tabs.
				mTabHost.clearAllTabs();
				if (future) addTourTab(TourDataModel.TOUR_TYPE_UPCOMING, R.string.upcoming_shows, 0);
				if (past) addTourTab(TourDataModel.TOUR_TYPE_PAST, R.string.past_shows, 1);
			} else {
				showNoShows();
			}
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			showNoShows();
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private void showNoShows() {
		// INVISIBLE rather than GONE, so the empty loading tab keeps its layout space.
		findViewById(R.id.progress).setVisibility(View.INVISIBLE);
		Toast.makeText(getApplicationContext(), R.string.error_no_shows, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onDataReady(Object data) {
		// Stored before toursReady is posted, so the runnable reads this model.
		tourDataModel = (TourDataModel) data;
		handler.post(toursReady);
	}

	@Override
	public void onDataError(Exception e) {
		// A failed load is shown the same way as a feed with no shows.
		handler.post(error);
	}
}
