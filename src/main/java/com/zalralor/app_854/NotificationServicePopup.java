/*
 * Opened from the push notification: it clears that notification, then shows the carried message
 * in an alert titled with the app name. Pressing OK closes the activity.
 */
package com.zalralor.app_854;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

public class NotificationServicePopup extends MoroActivity {
	public static final String TAG = NotificationServicePopup.class.getName();

	private NotificationManager noteMan;
	private ConfigurationManager confMan;
	private String message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notification_service_popup);
		confMan = ConfigurationManager.getConfig(getApplicationContext());
		LinearLayout windowContainer = (LinearLayout)findViewById(R.id.window_container);
		windowContainer.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));

		noteMan = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Must use the same id that NotificationService passes to notify, or the notification
		// would stay.
		noteMan.cancel(NotificationService.TAG.hashCode());

		// Read before showDialog so the dialog is built with the message.
		message = getIntent().getExtras().getString("com.zalralor.application.message");

		// The id is ignored by onCreateDialog, and the activity builds this dialog once and reuses
		// it.
		showDialog(0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		return new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(confMan.getAppName()).setMessage(message)
                .setPositiveButton(R.string.ok, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	finish();
                    }
                })
                .create();
	}

	public void onDataReady(Object data) {}
	public void onDataError(Exception e) {}
}
