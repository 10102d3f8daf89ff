/*
 * Callbacks that report a memory-cache result or failure, tagged with the request id.
 */
package com.zalralor.cache;

public interface OnMemoryCacheReadyListener {
	public void onDataReady(Object data, Integer id);
	public void onDataError(Exception e, Integer id);
	
}
