/*
 * On a low-storage broadcast, clears the livestream cache and swallows any exception so the
 * receiver never throws.
 */
package com.zalralor.app_854;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalralor.cache.Cache;

public class LowStorageSpaceBroadcastReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
		try {
			Cache.clearLivestreamCache(context);
		} catch (Exception e){}
	}
}
