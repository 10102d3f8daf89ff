/*
 * Callbacks for a disk cache read, each carrying the request's URL, type and key.
 */
package com.zalralor.cache;

public interface OnDiskCacheReadyListener {
	void onCacheReady(Object data, String url, String type, Integer key);
	void onCacheError(Exception e, String url, String type, Integer key);
}
