/*
 * Stand-in for the Brightcove player SDK (com.brightcove.*), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.brightcove.mobile.mediaapi.model;

/**
 * A video as found by ReadAPI: its id and the API token it was read with.
 */
public class Video {

	private final long id;
	private final String token;

	public Video(long id, String token) {
		this.id = id;
		this.token = token;
	}

	public long getId() {
		return id;
	}

	/**
	 * The API token of the ReadAPI that found this video.
	 */
	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "Video " + id;
	}
}
