/*
 * Reads and writes app settings in two separate SharedPreferences stores. One is a private file
 * named by PREFERENCE_LOGIN, which all the typed setters and getters use. The other is the default
 * preferences, which this class only reads, as a whole map. Values written through the setters
 * therefore do not appear in getGeneralPreferences. The key constants name the entries kept in the
 * first file.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferenceManager {
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private SharedPreferences generalPreferences;
	
	public static final String IS_CONNECTED = "is_connected";
	public static final String IS_ALREDY_RUN = "is_already_run";
	public static final String IS_KEEP_LOGGEDIN = "isKeepLoggedIn";
	public static final String IS_LOGGEDIN_TWITTER = "isLoggedInTwitter";
	
	public static final String PREFERENCE_LOGIN = "login_preference";
	public static final String PREFERENCE_BAND_NAME = "bandName";
	public static final String PREFERENCE_TWITTER_USERNAME =  "twitter_username";
	public static final String PREFERENCE_TWITTER_PASS = "twitter_pass";
	public static final String PREFERENCE_PUSH_SERVICE_CHECK_INTERVAL = "push_service_check_interval";
	public static final String PREFERENCE_PUSH_SERVICE_LAST_CHECKED = "push_service_last_check";
	public static final String PREFERENCE_IS_MUSIC_AT_STARTUP = "is_music_at_startup";
	public static final String PREFERENCE_IS_PLAYER_INCLUDE = "is_player_include";
	public static final String PREFERENCE_IS_DYNAMIC_CONFIGURATION = "is_dynamic_configuration";
	public static final String PREFERENCE_IS_PLAYER_OPEN = "is_player_open";
	
	//band info
	public static final String BAND_THUMBNAIL_URL = "thumbnail_url";
	public static final String BAND_FULL_URL = "full_url";
	public static final String BAND_WALL_URL = "wall_url";
	public static final String BAND_MORE_URL = "more_url";
	
	public PreferenceManager(Context context) {
		// Mode 0 is Context.MODE_PRIVATE. One editor is created here and reused by both setters.
		settings = context.getSharedPreferences(PREFERENCE_LOGIN, 0);
		editor = settings.edit();
		
		generalPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(context);	
	}
	
	public void setBooleanPreference(String name, boolean preference) {
		editor.putBoolean(name, preference);
		// commit writes synchronously before it returns, so each setter call costs one disk write.
		editor.commit();
	}

	public void setStringPreference(String key, String preference) {
		editor.putString(key, preference);
		editor.commit();
	}
	
	public boolean getBooleanPreference(String key) {
		// Missing keys read as false, null and 0 in these three getters. This class has no int
		// setter.
		return settings.getBoolean(key, false);
	}
	
	public String getStringPreference(String key) {
		return settings.getString(key, null);
	}

	public int getIntPreference(String key) {
		return settings.getInt(key, 0);
	}

	/**
	 * Get all values of the default shared preferences
	 */
	public Map<String, ?> getGeneralPreferences(){
		return generalPreferences.getAll();
	}
}
