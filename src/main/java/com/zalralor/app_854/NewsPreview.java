/*
 * Shows one news item in a WebView and offers share, comment and favorite actions. onCreate reads
 * the extras written by the list adapter and fills the bundled detail.html template through
 * StringHelper.constructNewsDetail. It then loads the result with JavaScript on and exposes a
 * "demo" object whose clickOnAndroid opens the Comments screen. A UserActionsTabs bar is added
 * with this activity as its comment, sharing and favorite listener. After a successful comment
 * post, the same Comments screen is opened.
 */
package com.zalralor.app_854;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.userActions.OnUserActionCommentPost;
import com.zalralor.userActions.OnUserActionFavorite;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.MediaPlayerLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class NewsPreview extends MoroActivity implements OnUserActionCommentPost, OnUserActionSharing, OnUserActionFavorite {
	public final static String TAG = NewsPreview.class.getName();
	
	private UserActionsTabs bottomTabs;
	private LinearLayout commentsBottomTabsContainer;
	/**
	 * parentId stays "0" and is passed only to the tabs' configure call.
	 */
	private String newsType, parentId = "0", guid, id;
	private ConfigurationManager confMan;
	private Bundle extras;
	private WebView webview;
	private MediaPlayerLayout mediaPlayer;
	
	/**
	 * Created on the UI thread, so work posted from the JavaScript bridge, which WebView calls off
	 * the UI thread, runs on the UI thread.
	 */
	private Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_preview);
        
		confMan = ConfigurationManager.getConfig(getApplicationContext());
        
		// Assumes the activity was started with extras; the preview launcher always sets newsType,
		// guid and id.
		extras = getIntent().getExtras();
        newsType = extras.getString("com.zalralor.application.newsType");
		setTitle(StringHelper.capitalize(newsType));
		guid = extras.getString("com.zalralor.application.guid");
		id = extras.getString("com.zalralor.application.id");
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		AssetManager am = getApplicationContext().getResources().getAssets();
		StringBuilder sb = new StringBuilder();
		try {
			// Lines are joined with no separator, so the template must not rely on line breaks. If
			// reading fails, whatever was read so far, possibly nothing, becomes the template.
			BufferedReader br = new BufferedReader(new InputStreamReader(am.open("htmltemplates/detail.html")));
			String str;
			while((str = br.readLine()) != null) {
				sb.append(str);
			}
			br.close();
		} catch (Exception e) {}
		String template = sb.toString();
		
		String result = StringHelper.constructNewsDetail(template,
				extras.getString("com.zalralor.application.replyCount"),
				getString(R.string.comments),
				extras.getString("com.zalralor.application.title"),
				extras.getString("com.zalralor.application.fullpost"),
				extras.getString("com.zalralor.application.timeAgo"),
				getString(R.string.posted));
		
		// The asset base URL lets relative paths in the template resolve against the app's assets.
		webview.clearCache(true);
		webview.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "UTF-8", null);
		 
		commentsBottomTabsContainer = (LinearLayout)findViewById(R.id.comments_bottom_tabs_container);
        
        bottomTabs = new UserActionsTabs(this);
		bottomTabs.setSharingButton(true);
		bottomTabs.setCommentButton(true);
        bottomTabs.setFavoriteButton(true);
        bottomTabs.configure(newsType, guid, parentId);
        bottomTabs.setCommentPostingListener(this);
        bottomTabs.setSharingListener(this);
        bottomTabs.setFavoritesListener(this);
        // The controller comes from the configuration's section map under the key "News".
        bottomTabs.setController(confMan.getAndroidToIPhoneSectionMap().get("News"));
        // The title is passed for both of the first two sharing parameters.
        bottomTabs.setSharingParams(extras.getString("com.zalralor.application.title"), extras.getString("com.zalralor.application.title"), "text/html", "News");
        commentsBottomTabsContainer.addView(bottomTabs);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The player is only found in onCreate; on resume it is reattached if the layout has one.
		if (mediaPlayer != null) {
			mediaPlayer.reattach();
		}
	}
	
	/**
	 * Confirms every JavaScript alert at once, so no alert dialog is ever shown to the user.
	 */
	final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                result.confirm();
                return true;
        }
    }
	
	final class DemoJavaScriptInterface {
		/**
		 * Called from page script as demo.clickOnAndroid(); the Comments launch is posted to the
		 * handler.
		 */
		public void clickOnAndroid() {
			handler.post(new Runnable() {
				public void run() {
					Intent i = new Intent(getApplicationContext(), Comments.class);
					i.putExtra("com.zalralor.application.commentType", newsType);
					i.putExtra("com.zalralor.application.guid", guid);
					i.putExtra("com.zalralor.application.id", id);
					startActivity(i);
				}
			});
		}
	}

    public void onDataReady(Object data) {}

    public void onDataError(Exception e) {}
    
    /**
     * Dialog ids are owned by the bottom tabs, which build every dialog this activity shows.
     */
    @Override
    protected Dialog onCreateDialog(int id){
    	return bottomTabs.createDialog(id);
    }

	/**
	 * The guid parameter shadows the field, so the Comments screen gets the guid reported by the
	 * callback, while type and id come from this activity.
	 */
	public void onCommentPostedSuccessfully(String deviceId, String guid, String parentId, String commentType) {
		Toast.makeText(getApplicationContext(), getText(R.string.comment_has_been_posted), Toast.LENGTH_SHORT).show();
		Intent i = new Intent(getApplicationContext(), Comments.class);
		i.putExtra("com.zalralor.application.commentType", newsType);
		i.putExtra("com.zalralor.application.guid", guid);
		i.putExtra("com.zalralor.application.id", id);
		startActivity(i);
	}

	public void onItemShared(String deviceId, String guid, String parentId, String commentType, String serverResponse) {
		
	}

	public void onFavoriteSuccess(String deviceId, String guid, String controller, String serverResponse) {
		
	}
    
    
}
