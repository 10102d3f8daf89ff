/*
 * Stand-in for the Brightcove player SDK (com.brightcove.*), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.brightcove.mobile.mediaapi.model.enums;

/**
 * How a video's media is to be delivered.
 */
public enum MediaDeliveryTypeEnum {
	HTTP
}
