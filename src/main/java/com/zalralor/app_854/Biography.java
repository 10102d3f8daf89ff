/*
 * Shows the band's biography image and text from the band feed. onCreate requests that feed from
 * Cache2 with the same URL and tag that About uses. onDataReady keeps the feed's band info row and
 * posts bandReady, which fills the logo and the text on the UI thread. On error only the spinner
 * is turned off, and the views stay as the layout defines them.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;
import com.zalralor.views.ThreadedImageView;

/**
 * The band's biography: its logo and text from the band feed.
 */
public class Biography extends MoroActivity {

	public static final String TAG = Biography.class.getName();
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	/**
	 * Set in onDataReady before bandReady is posted, so bandReady runs only after it holds the
	 * band info row.
	 */
	private DataRow band;
	/**
	 * Created with the activity on the main thread, so runnables posted from the feed callbacks
	 * run where views may be touched.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.biography);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("BioViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "Biography", (LinearLayout) findViewById(R.id.navigation_container));

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Cache2.getInstance().getFeed(confMan.getBandUrl(tm.getDeviceId()), getApplicationContext(), false, "Band", this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null) mediaPlayer.reattach();
	}

	private Runnable bandReady = new Runnable() {
		public void run() {
			((ThreadedImageView) findViewById(R.id.bio_logo)).setImageUrl(band.getValue("bio_img"));
			// The biography text is shown as plain text, not parsed as HTML, unlike the about
			// page.
			TextView bioText = (TextView) findViewById(R.id.bio_text);
			bioText.setText(band.getValue("bio"));
			bioText.setTextColor(ThemeManager.getListTextColorBody(confMan));
			setProgressBarIndeterminateVisibility(false);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onDataReady(Object data) {
		band = ((BandDataModel) data).getBandInfo();
		handler.post(bandReady);
	}

	@Override
	public void onDataError(Exception e) {
		// The error runnable only stops the spinner, so a failed load leaves the logo and text
		// empty.
		handler.post(error);
	}
}
