/*
 * Callback for streamer errors, with or without a message.
 */
package com.zalralor.streaming;

public interface MediaStreamerOnErrorListener {
	public void handleError(String message);
	public void handleError();
}
