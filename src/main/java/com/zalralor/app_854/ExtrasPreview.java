/*
 * Shows one Extras entry whose fields arrive as intent extras under the
 * "com.zalralor.application." prefix, as ExtrasProxy puts them. The title becomes the window
 * title, the body is rendered as HTML, and an optional header image is loaded from its URL. The
 * data callbacks do nothing because this screen fetches no feed.
 */
package com.zalralor.app_854;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.ThreadedImageView;

/**
 * A simple text view for the Extras entries
 * 
 */

public class ExtrasPreview extends MoroActivity {
	private ConfigurationManager confMan;
	public static final String TAG = ExtrasPreview.class.getName();
	private WebView webView;
	private ThreadedImageView header;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extras_preview);
		confMan = ConfigurationManager.getConfig(this.getApplicationContext());
		
		LinearLayout windowContainer = (LinearLayout) findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
	
		Bundle extras = getIntent().getExtras();
		String bandlePrevix = "com.zalralor.application.";
		
		String bandleKey = bandlePrevix + "title";
		setTitle(extras.getString(bandleKey));

		bandleKey = bandlePrevix + "body";
		String body = extras.getString(bandleKey);
		webView = (WebView) findViewById(R.id.webview);
		// The configured base URL is the origin that relative links and image paths in the body
		// resolve against.
		webView.loadDataWithBaseURL(confMan.getBaseUrl(), body, "text/html", "UTF-8", null);
		
		header = (ThreadedImageView) findViewById(R.id.header_image);
		header.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		bandleKey = bandlePrevix + "header_img";
		String headerImageUrl = extras.getString(bandleKey);
		// A missing, empty or whitespace-only URL hides the header, so no blank image area takes
		// space.
		if(headerImageUrl != null && headerImageUrl.trim().length() > 0) {
			header.setImageUrl(headerImageUrl);
		} else {
			header.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataReady(Object data) {

	}
}
