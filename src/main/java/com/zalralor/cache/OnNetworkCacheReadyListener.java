package com.zalralor.cache;

public interface OnNetworkCacheReadyListener {
	public void onCacheReady(Object data, Integer widgetId, String url);
	public void onCacheError(Exception e, Integer widgetId, String url, String debugMsg);
	
}
