/*
 * Reads the notification switch and the stored check-interval preference, then registers a
 * repeating wakeup alarm whose PendingIntent starts NotificationService.
 */
package com.zalralor.app_854;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;

import java.util.Map;

/* *
 * This receiver is fired at device booting and it schedules the NotificationService
 * to run repeatedly.
 * This is used for push notifications.
 */
public class DeviceBootedBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConfigurationManager cm = ConfigurationManager.getConfig(context);
		PreferenceManager    pm = new PreferenceManager(context);
		
		try {
			if( cm.isNotificaitonEnabled() ) {	
				Map<String, ?> prefs = pm.getGeneralPreferences();
				// A missing interval preference counts as enabled; a stored 0 skips the alarm, and
				// a non-numeric value throws into the empty catch, so nothing is scheduled.
				if (prefs.get( "push_service_check_interval" ) == null || 
						Integer.parseInt( (String) prefs.get( "push_service_check_interval" ) ) != 0) {
					
					PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, NotificationService.class), 0);
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				    
					long firstTime = SystemClock.elapsedRealtime();
				    // The first run is due at once, measured in elapsed time since boot, and later
				    // runs follow at the configured schedule interval, waking the device if
				    // needed.
				    am.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, cm.getPushServiceSchedule(), pi );
				  
				}
			}	
		} catch(Exception e) {}
	}
}
