/*
 * Shows a Twitter account page in a WebView. The page is chosen by the userId extra when present,
 * otherwise by the userName extra, and with neither extra nothing loads. The title becomes the
 * user name when given. A spinner in the title bar shows until the first page finishes, and
 * followed links load in the same WebView.
 */
package com.zalralor.app_854;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.helpers.ConfigurationManager;

public class TwitterProfile extends MoroActivity {
	public static final String TAG = TwitterProfile.class.getName();

	private WebView browser;
	private ConfigurationManager confMan;
	
	private String userId;
	private String userName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.twitter_profile);
		setProgressBarIndeterminateVisibility(true);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		
		Bundle extras = getIntent().getExtras();
		userId = extras.getString("com.zalralor.application.userId");
		userName = extras.getString("com.zalralor.application.userName");
		
		if (userName != null) setTitle(userName);
		
		browser = (WebView)findViewById(R.id.browser);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setWebViewClient(new MyWebViewClient());
		
		if (userId != null) {
			browser.loadUrl(confMan.getTwitterAccountUrl(userId));
		} else if (userName != null) {
			browser.loadUrl(confMan.getTwitterAccountUrlByUsername(userName));
		}
	}
	
	@Override
	public void onDataError(Exception e) {
	}

	@Override
	public void onDataReady(Object data) {
	}

	private class MyWebViewClient extends WebViewClient {
		
		/**
		 * Loading the URL here and returning true keeps followed links inside this WebView.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			browser.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the spinner when any page finishes; nothing shows it again for later pages.
			setProgressBarIndeterminateVisibility(false);
		}
	}
}
