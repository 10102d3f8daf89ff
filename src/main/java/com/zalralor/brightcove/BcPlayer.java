/*
 * Plays one Brightcove video full screen in landscape. onCreate reads the numeric video id and the
 * API token from the intent and then calls playVideo. playVideo looks the video up through the
 * Media API read client with HTTP delivery, then loads and starts it in the player view. If the
 * video is not found, or any exception occurs, it only logs and the player stays empty.
 */
package com.zalralor.brightcove;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.brightcove.mobile.android.BCPlayerView;
import com.brightcove.mobile.mediaapi.ReadAPI;
import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;
import com.zalralor.app_854.R;

import java.util.logging.Logger;

public class BcPlayer extends Activity {
	
	public static final String TAG = BcPlayer.class.getName();
	
	private long videoId;
	private String APIToken;
	private BCPlayerView player;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// The title feature must be requested before setContentView, which comes later in this
		// method; requesting it afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    
        setContentView(R.layout.player);
        
        Bundle extras = getIntent().getExtras();
        // getLong yields 0 when the extra is missing.
        videoId = extras.getLong("com.zalralor.application.videoId");
        APIToken = extras.getString("com.zalralor.application.APIToken");
        
        player = (BCPlayerView) findViewById(R.id.player);
        playVideo();
   }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	private void playVideo() {
		// player is null if the layout has no view with that id, and then nothing is loaded.
		if( player !=null ) {
			Logger log = Logger.getLogger("BCAndroidAPILogger");
			ReadAPI readAPI = new ReadAPI(APIToken);
			readAPI.setLogger(log);
		    readAPI.setMediaDeliveryType(MediaDeliveryTypeEnum.HTTP);
			try {
				Video video = readAPI.findVideoById(videoId, null, null);
				if( video !=null ) {
					player.load(video);
				    player.start();
				} else {
					com.zalralor.helpers.Logger.logd(TAG, "Video is null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
}
