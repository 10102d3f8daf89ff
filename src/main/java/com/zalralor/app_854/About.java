package com.zalralor.app_854;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.Cache2;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.BandDataModel;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.NavigationBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The about page: the htmltemplates/about.html asset filled with the app name and the band's
 * copyright.
 */
public class About extends MoroActivity {

	public static final String TAG = About.class.getName();
	private ConfigurationManager confMan;
	private MediaPlayerLayout mediaPlayer;
	private String copyright;
	/**
	 * Created along with the activity on the main thread, so its posts run on the UI thread; the
	 * feed callbacks use it to reach the views.
	 */
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		setTitle(Utils.getTitle("AboutViewController", getApplicationContext()));

		RelativeLayout windowContainer = (RelativeLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
		new NavigationBar(this, "About", (LinearLayout) findViewById(R.id.navigation_container));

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
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("htmltemplates/about.html")));
				String str;
				while ((str = br.readLine()) != null) {
					sb.append(str);
				}
			} catch (Exception e) {}
			TextView aboutText = (TextView) findViewById(R.id.about_text);
			aboutText.setText(Html.fromHtml(StringHelper.constructAboutPage(sb.toString(), copyright, getApplicationContext())));
			aboutText.setTextColor(ThemeManager.getListTextColorBody(confMan));
			setProgressBarIndeterminateVisibility(false);
		}
	};

	@Override
	public void onDataReady(Object data) {
		copyright = ((BandDataModel) data).getBandInfo().getValue("copyright") + " " + getString(R.string.all_rights_reserved);
		handler.post(bandReady);
	}

	@Override
	public void onDataError(Exception e) {
		copyright = getString(R.string.all_rights_reserved);
		handler.post(bandReady);
	}
}
