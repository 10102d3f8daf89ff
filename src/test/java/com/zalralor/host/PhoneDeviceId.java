package com.zalralor.host;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host part: the phone's one device id, given by every context's TelephonyManager (Robolectric
 * makes one per context, each with its own id otherwise).
 */
@Implements(TelephonyManager.class)
public class PhoneDeviceId extends ShadowTelephonyManager {

	/**
	 * Static, so every TelephonyManager's shadow gives this one value; it is null until a test
	 * sets it.
	 */
	public static String deviceId;

	@Implementation
	@Override
	protected String getDeviceId() {
		return deviceId;
	}
}
