/*
 * Stand-in for the Brightcove player SDK (com.brightcove.*), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.brightcove.mobile.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.brightcove.mobile.mediaapi.model.Video;

/**
 * A video player view. The stand-in plays nothing: it records the video it was given.
 */
public class BCPlayerView extends View {

	private Video video;

	/**
	 * Used by XML inflation.
	 */
	public BCPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Makes video the one to play; it is not started yet.
	 */
	public void load(Video video) {
		this.video = video;
	}

	/**
	 * Plays the loaded video; the stand-in shows nothing.
	 */
	public void start() {
	}

	/**
	 * The video last loaded, or null: what the app asked the player to play.
	 */
	public Video getLoadedVideo() {
		return video;
	}
}
