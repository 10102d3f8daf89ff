/*
 * Callbacks that report a network-cache result or failure, with its key and URL.
 */
package com.zalralor.cache;

public interface OnNetworkCacheReadyListener {
	public void onCacheReady(Object data, Integer key, String url);
	public void onCacheError(Exception e, Integer key, String url, String type);
	
}
