/*
 * Opens TwitterProfile for a user. An id that parses as an int, such as "12345", goes in the
 * userId extra; anything else, such as "abc" or a number too large for an int, goes in userName.
 * NEW_TASK allows starting from a non-Activity context.
 */
package com.zalralor.app_854;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public class OnAvatarClickListener implements View.OnClickListener {
	
	private Context context;
	private String userId;
	
	public OnAvatarClickListener(Context context, String userId) {
		this.context = context;
		this.userId = userId;
	}

	public void onClick(View view) {
		Intent i = new Intent(context, TwitterProfile.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			Integer.parseInt(userId);
			i.putExtra("com.zalralor.application.userId", userId);
		} catch (NumberFormatException e) {
			i.putExtra("com.zalralor.application.userName", userId);
		}
		context.startActivity(i);
	}
}
