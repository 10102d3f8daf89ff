package com.zalralor.cache;

/**
 * Callbacks for feed requests made through Cache2.
 */
public interface OnDataReadyListener {
	// called when data is ready
	void onDataReady(Object dataObject);
	// called when there is an error during
	// data loading
	void onDataError(Exception e);
	void onDataError(Exception e, String type);
}
