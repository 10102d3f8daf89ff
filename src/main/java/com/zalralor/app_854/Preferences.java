/*
 * Shows the preferences screen built from the preferences XML resource. When the screen is
 * destroyed, it reschedules the repeating alarm that starts NotificationService, using the
 * interval from ConfigurationManager. An interval of 0 leaves the alarm cancelled.
 */
package com.zalralor.app_854;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.zalralor.helpers.ConfigurationManager;

public class Preferences extends PreferenceActivity implements  Preference.OnPreferenceChangeListener {
	public static final String TAG = Preferences.class.getName();
	
	private ConfigurationManager confMan;
	private PendingIntent mAlarmSender;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		addPreferencesFromResource(R.xml.preferences);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Built with the same target service and request code 0 each time, so cancel matches an
		// alarm set earlier with an equal PendingIntent, even one from a previous visit to this
		// screen.
		mAlarmSender = PendingIntent.getService(this, 0, new Intent(this, NotificationService.class), 0);
		// Cancelling before rescheduling keeps only one repeating alarm, and a schedule of 0 stops
		// here with no alarm.
		stopService();
		if (confMan.getPushServiceSchedule() != 0) {
			startService();
		}
	}
	
	private void startService() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The first trigger is now on the elapsed-time clock, and the alarm then repeats every
		// getPushServiceSchedule() milliseconds, waking the device if needed.
		long firstTime = SystemClock.elapsedRealtime();
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					firstTime, confMan.getPushServiceSchedule(), mAlarmSender);
	}
	
	private void stopService() {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(mAlarmSender);
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false tells the framework not to store the new value for any preference this
		// listener is attached to.
		return false;
	}
}
