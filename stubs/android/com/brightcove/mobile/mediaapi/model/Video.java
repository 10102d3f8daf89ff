/*
 * Stand-in for the Brightcove player SDK (com.brightcove.*), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.brightcove.mobile.mediaapi.model;

/**
 * A video as found by ReadAPI: its id.
 */
public class Video {

	private final long id;

	public Video(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
