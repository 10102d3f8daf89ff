/*
 * Splash screen that runs a startup chain and then hands over to the home screen. When a music
 * section is configured, onCreate asks Cache2 for the play list feed with this activity as
 * listener, and the feed callbacks record whether start-up music exists and post
 * musicOptionsReady; without a music section that runnable is posted at once. musicOptionsReady
 * starts the band feed and a tab check thread. The end of the tab check posts tabsChecked, which
 * starts the theme check thread, whose end posts themeChecked. Results are kept in preferences and
 * private files rather than passed from step to step.
 */
package com.zalralor.app_854;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.ImageView;

import com.zalralor.cache.Cache;
import com.zalralor.cache.Cache2;
import com.zalralor.cache.OnDataReadyListener;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.BandDataModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MusicDataModel;
import com.zalralor.models.TabsConfigurationDataModel;
import com.zalralor.models.ThemeConfigurationDataModel;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;

public class Main extends MoroActivity {
	
	public static final String TAG = Main.class.getName();
	
	/**
	 * The PendingIntent that starts NotificationService; it is set only when startService
	 * schedules the alarm.
	 */
	private PendingIntent mAlarmSender;
	private ImageView image;

	private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	
	/**
	 * Created on the UI thread during construction, so runnables posted from the check threads and
	 * the feed callbacks run on the UI thread.
	 */
	private Handler handler = new Handler();
	private String deviceId;
	
	/**
	 * Last step of startup. It reloads the configuration, starts the band fetch and the tab and
	 * theme checks, schedules notifications, then opens home and finishes this activity. The checks
	 * go on in their own threads; the tab check rewrites the saved tabs file, so it starts after
	 * the last read of that file here.
	 */
	private Runnable musicOptionsReady = new Runnable() {
		public void run() {
			Logger.loge(TAG, "Music options ready");
			ConfigurationManager.destroy();
			confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
			getBandInfo();
			checkForDynamicTabConfig();
			startService();
			displayHome();
		}
    };
    
    /**
     * Posted from the tab thread's finally block, so it runs after both success and failure. It
     * reloads the configuration and only then starts the theme check, so the two checks never run
     * at the same time.
     */
    private Runnable tabsChecked = new Runnable() {
		public void run() {
			Logger.loge(TAG, "Tabs info is now available");
			confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
			checkForDynamicThemeConfig();
		}
    };
    
    /**
     * Last step of the chain. It reads the configuration without the true argument; on success,
     * the theme thread has just called ConfigurationManager.destroy. It then saves the configured
     * band name.
     */
    private Runnable themeChecked = new Runnable() {
		public void run() {
			Logger.loge(TAG, "Theme info is now available");
			confMan = ConfigurationManager.getConfig(getApplicationContext());
			prefMan.setStringPreference("bandName", confMan.getBandName());
		}
    };
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is portrait only, and the title-bar spinner stays on for the whole splash.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);
        setProgressBarIndeterminateVisibility(true);
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
        image = (ImageView)findViewById(R.id.image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
        image.setImageResource(R.drawable.splash);
        
        confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
        prefMan = new PreferenceManager(getApplicationContext());
        getMusicOptions();
    }
    
    /**
     * A saved push_service_check_interval of "0" turns notifications off, while any other value,
     * or none, keeps them on. The value is cast to String and parsed as a whole number. The alarm
     * fires at once, then repeats every getPushServiceSchedule milliseconds and wakes the device.
     */
    private void startService() {
    	if (confMan.isNotificaitonEnabled()) {
    		Map<String, ?> prefs = prefMan.getGeneralPreferences();
    		if (prefs.get("push_service_check_interval") != null){
    			if (Integer.parseInt((String)prefs.get("push_service_check_interval")) == 0) {
    				return;
    			}
    		}
			// Request code 0 and no flags match the same PendingIntent on later calls, so
			// setRepeating replaces the earlier alarm instead of adding another.
			mAlarmSender = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0);
			AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
			long firstTime = SystemClock.elapsedRealtime();
			// Schedule the alarm!
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
				firstTime, confMan.getPushServiceSchedule(), mAlarmSender);
		}
    }
    
    /**
     * Cancels the alarm held in mAlarmSender, which is set only after startService has scheduled
     * it in this instance.
     */
    private void stopService() {
    	AlarmManager am = (AlarmManager)getSystemService(Activity.ALARM_SERVICE);
		am.cancel(mAlarmSender);
    }
    
    private void startHomeActivity() {
    	Intent homeIntent;
    	// Tier 2 opens HomePro; any other tier opens Home.
    	if (confMan.getTier() == 2) {
    		homeIntent = new Intent(this, HomePro.class);
    	} else {
    		homeIntent = new Intent(this, Home.class);
    	}
    	startActivity(homeIntent);
    }
    
//----------------- Device Communication--------------------------//
    
    /**
     * Retrieve the band info
     */
    private void getBandInfo() {
    	confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
    	String url = confMan.getBandUrl(deviceId);
    	// The band result goes to OnBandDataReadyListener, not to this activity's onDataReady,
    	// which handles only the play list.
    	Cache2.getInstance().getFeed(url, getApplicationContext(), false, 
    			"Band", new OnBandDataReadyListener());
    }
    
    /**
     * Retrieve the music options
     */
	private void getMusicOptions() {
		Logger.loge(TAG, "Getting music options");
		// With a music section, the chain continues from onDataReady or onDataError(e, type);
		// without one, start-up music and the player are both turned off and the next step is
		// posted directly.
		if (confMan.isMusicSection()) {
			prefMan.setBooleanPreference("is_player_include", true);
			String url = confMan.getMusicUrl(deviceId);
			Cache2.getInstance().getFeed(url, getApplicationContext(), false, "Play List", this);
		} else {
			prefMan.setBooleanPreference("is_music_at_startup", false);
			prefMan.setBooleanPreference("is_player_include", false);
			handler.post(musicOptionsReady);
		}
	}
	
	/**
     * Retrieve tabs info
     */
	private void checkForDynamicTabConfig() {
		// Downloads the tab XML and parses it into a TabsConfigurationDataModel, and for tier 2
		// preloads each tab's button and icon images, skipping a tab whose images fail. The file
		// dynamic_tab_config is written only after the parse, so a failure before that leaves the
		// previous file in place.
		Thread t = new Thread() {
            public void run() {
            	try {
            		Logger.loge(TAG, "Checking tabs config");
            		HttpClient client = HttpClient.getInstance(getApplicationContext());
            		String xml = client.makeHttpGetRequestGetString(
            				confMan.getDynamicTabsUrl());
            		TabsConfigurationDataModel config = new TabsConfigurationDataModel(
            				getApplicationContext(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
            		if (config.getTier() == 2) {
            			ArrayList<DataRow> tabs = config.getTabData();
            			for (DataRow tab : tabs) {
            				try {
            					Cache.getLauncherDrawable(tab.getValue("button_image_url"), getApplicationContext());
            					Cache.getImage(tab.getValue("icon_image_url"), getApplicationContext(), false);
            				} catch (Exception e) {
            					continue;
            				}
            			}
            		}
            		FileOutputStream out = openFileOutput("dynamic_tab_config", MODE_PRIVATE);
            		OutputStreamWriter osw = new OutputStreamWriter(out);
            		try {
            			osw.write(xml);
            			osw.flush();
            		} finally {
            			osw.close();
            		}
            	} catch (Exception e) {
            		// The return inside catch still runs the finally block, so tabsChecked is
            		// posted on every outcome and the theme check always follows.
            		return;
            	} finally {
            		handler.post(tabsChecked);
            	}
            }
		};
		t.start();
	}
	
	private void checkForDynamicThemeConfig() {
		// Same pattern for the theme XML: parse it, write dynamic_theme_config, then call
		// ConfigurationManager.destroy, which is skipped on any failure; themeChecked is posted
		// either way.
		Thread t = new Thread() {
            public void run() {
            	try {
            		Logger.loge(TAG, "Checking theme config");
            		confMan = ConfigurationManager.getConfig(getApplicationContext(), true);
            		HttpClient client = HttpClient.getInstance(getApplicationContext());
            		String xml = client.makeHttpGetRequestGetString(confMan.getDynamicThemeUrl());
            		new ThemeConfigurationDataModel(
            				getApplicationContext(), new ByteArrayInputStream(xml.getBytes("UTF-8")));
            		FileOutputStream out = openFileOutput("dynamic_theme_config", MODE_PRIVATE);
            		OutputStreamWriter osw = new OutputStreamWriter(out);
            		try {
            			osw.write(xml);
            			osw.flush();
            		} finally {
            			osw.close();
            		}
            		ConfigurationManager.destroy();
            	} catch (Exception e) {
            		return;
            	} finally {
            		handler.post(themeChecked);
            	}
            }
		};
		t.start();
	}
    
    
	/**
	 * Finishing here does not stop the check threads already started, and their handler posts
	 * still run.
	 */
	private void displayHome() {
    	startHomeActivity();
    	finish();
	}
	
	/**
	 * Play list feed callback: start-up music is turned on only when the start-up list has at
	 * least one row.
	 */
	public void onDataReady(Object data) {
		MusicDataModel musicDataModel = (MusicDataModel) data;
		ArrayList<DataRow> startUpPlayList = musicDataModel.getStartUpMusic();   	
		if (startUpPlayList.size() > 0) {
		  prefMan.setBooleanPreference("is_music_at_startup", true);
		} else {
		  prefMan.setBooleanPreference("is_music_at_startup", false);
		}
		handler.post(musicOptionsReady);
	}

	/**
	 * Does nothing, so a play list failure continues the chain only through the two-argument form.
	 */
	public void onDataError(Exception e) {
		
	}
	
	/**
	 * On a feed failure, start-up music is turned off and startup continues anyway, so the splash
	 * does not wait on the feed.
	 */
	public void onDataError(Exception e, String type) {
		prefMan.setBooleanPreference("is_music_at_startup", false);
		handler.post(musicOptionsReady);
	}
	
	/**
	 * Caches the four band images and stores three of their URLs as preferences; musicheader_img
	 * is only cached. Errors are ignored, so earlier preferences stay as they were.
	 */
	public class OnBandDataReadyListener implements OnDataReadyListener {

		public void onDataError(Exception e) {}
		
		public void onDataError(Exception e, String context) {}

		public void onDataReady(Object data) {
			
			BandDataModel dataModel = (BandDataModel) data;
			
			DataRow item = dataModel.getBandInfo();
			
			Cache.getImage(item.getValue("more_img"), getApplicationContext(), false);
			Cache.getImage(item.getValue("bio_img"), getApplicationContext(), false);
	    	Cache.getImage(item.getValue("musicheader_img"), getApplicationContext(), false);
	    	Cache.getImage(item.getValue("wall_img"), getApplicationContext(), false);
		
			prefMan.setStringPreference("more_url", item.getValue("more_img"));
			prefMan.setStringPreference("wall_url", item.getValue("wall_img"));
			prefMan.setStringPreference("thumbnail_url", item.getValue("bio_img"));
			
		}
	}
}
