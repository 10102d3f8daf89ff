/*
 * Callback for playback progress; the streamer calls the percent-and-time form.
 */
package com.zalralor.streaming;

public interface MediaStreamerOnProgressChangedListener {
	public void handleProgressChanged();
	public void handleProgressChanged(int progress);
	public void handleProgressChanged(int progress, String time);
}
