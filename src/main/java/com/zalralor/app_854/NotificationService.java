/*
 * Fetches one push message per service start and shows it as a notification. onCreate reads the
 * device id and starts a background thread. That thread builds the push URL, loads a
 * PushServiceDataModel, and saves the returned timestamp as the new last-check value. The thread
 * then posts a runnable to the main thread, which shows a notification if the message is not
 * blank. Success and failure both end in stopSelf.
 */
package com.zalralor.app_854;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.PushServiceDataModel;

public class NotificationService extends Service {
	public static final String TAG = NotificationService.class.getName();

	private String deviceId, timestamp, message;
	private NotificationManager noteMan;
	private PreferenceManager prefMan;
	private ConfigurationManager confMan;
	
	/**
	 * Created with the service, so posted runnables run on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * A null or whitespace-only message shows nothing, but the service still stops.
	 */
	private Runnable messageReady = new Runnable() {
		public void run() {
			if (message != null && message.trim().length() > 0) {
				showNotification();
			}
			stopSelf();
		}
	};
	
	private Runnable error = new Runnable() {
		public void run() {
			stopSelf();
		}
	};

	@Override
	public void onCreate() {
		noteMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		prefMan = new PreferenceManager(this);
		
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Needs the phone-state permission, and the id is used to build the push URL.
		deviceId = tm.getDeviceId();
		
		getPushNotification();
	}

	@Override
	public void onDestroy() {
	}

	private final IBinder mBinder = new Binder() {

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {

			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;
	}
	
	private void getPushNotification() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// The first run has no saved value and uses the bare URL; after that, a saved
				// "1234" makes the URL end in "/1234".
				String lastTimeChecked = prefMan.getStringPreference("push_service_last_check");
				String url = confMan.getPushServiceUrl(deviceId);
				if (lastTimeChecked != null) {
					url += "/" + lastTimeChecked;
				}
				try {
					
					PushServiceDataModel dataModel = new PushServiceDataModel(url, NotificationService.this);
							
					// Any exception from the model posts the error runnable, so the saved
					// timestamp is left unchanged.
					timestamp = dataModel.getTimestamp();
					message = dataModel.getMessage();
					
					// Stored before the message is shown, so the next start asks only for newer
					// messages.
					prefMan.setStringPreference("push_service_last_check", timestamp);
					handler.post(messageReady);
				} catch (Exception e) {
					handler.post(error);
				}
			}
		};
		t.start();
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(){
		CharSequence from = getString(R.string.push_notification_from) + " " + confMan.getAppName();
        CharSequence message = this.message;
        
        Notification notification = new Notification(R.drawable.icon, from, System.currentTimeMillis());

        // Tapping the notification opens the popup with the message
        Intent notificationIntent = new Intent(this, NotificationServicePopup.class);
        notificationIntent.putExtra("com.zalralor.application.message", this.message);
        // The message of an earlier notification still pending is replaced by this one.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // The message becomes the notification title and the "from" line becomes its text.
        notification.setLatestEventInfo(this, message, from, contentIntent);
        // A fixed id of TAG.hashCode() makes each new notification replace the previous one; the
        // popup cancels it by the same id.
        noteMan.notify(TAG.hashCode(), notification);
	}
}
