/*
 * On its own thread, reads one cached feed object from the file named by the key in the app's
 * files directory. It reports onCacheReady with the object, or onCacheError when the file is
 * absent, the read gives null, or the read throws.
 */
package com.zalralor.cache;

import android.content.Context;

import java.io.File;

public class CacheThreadDisk extends Thread {
	
	public static final String TAG = CacheThreadDisk.class.getName();

	private Context context;
	private String url, type;
	private OnDiskCacheReadyListener listener;
	private Integer key;
	
	
	public CacheThreadDisk(String url, Context context, String type, OnDiskCacheReadyListener listener, Integer key) {
		this.context = context;
		this.key = key;
		this.listener = listener;
		
		this.url = url;
		this.type = type;
	}
	
	@Override
	public void run() {
		String filename = String.valueOf(key);
		String path = context.getFilesDir().toString();
		File feed = new File(path + "/" + filename);
		if (feed.exists()) {
			try {
				Object obj = FileSystemAccessor.getInstance().getReadFileToObject(context, filename);
				// The accessor returns null for the read failures it catches, and that null is
				// reported here as an error.
				if ((listener != null) && (obj != null)) {
					listener.onCacheReady(obj, url, type, key);
				} else {
					listener.onCacheError(new Exception("Could not read cached feed"), url, type, key);
				}
			} catch (Exception e) {
				if (listener != null) {
					listener.onCacheError(e, url, type, key);
				}
			}
		} else {
			if (listener != null) {
				listener.onCacheError(new Exception("Feed does not exist on disk"), url, type, key);
			}
		}
	}
}
