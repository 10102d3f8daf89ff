/*
 * Stand-in for the Brightcove player SDK (com.brightcove.*), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.brightcove.mobile.mediaapi;

import com.brightcove.mobile.mediaapi.model.Video;
import com.brightcove.mobile.mediaapi.model.enums.MediaDeliveryTypeEnum;

import java.util.Set;
import java.util.logging.Logger;

/**
 * Looks videos up with an API token. The stand-in reaches no service: every id is found, as a
 * Video naming that id.
 */
public class ReadAPI {

	private Logger logger;
	private MediaDeliveryTypeEnum mediaDeliveryType;

	public ReadAPI(String token) {
	}

	/**
	 * The logger lookups are reported to; none by default.
	 */
	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setMediaDeliveryType(MediaDeliveryTypeEnum mediaDeliveryType) {
		this.mediaDeliveryType = mediaDeliveryType;
	}

	/**
	 * Finds the video with id. The field sets name the fields wanted (null for the usual ones);
	 * the stand-in's Video has only its id.
	 */
	public Video findVideoById(long id, Set<String> videoFields, Set<String> customFields) {
		if (logger != null) {
			logger.fine("findVideoById " + id + " delivery " + mediaDeliveryType);
		}
		return new Video(id);
	}
}
