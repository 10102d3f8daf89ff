/*
 * Callback for player state changes, given one of the streamer's STATE constants.
 */
package com.zalralor.streaming;

public interface MediaStreamerOnStateChangedListener {
	public void handleStateChanged();
	public void handleStateChanged(int state);
}
