/*
 * A static telephony helper that queries TelephonyManager on every call and keeps no state.
 */
package com.dorrinex.lib.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Telephony facts about the device.
 */
public class PhoneState {

	/**
	 * The device id (IMEI, MEID or ESN) of the phone, null when the device has none.
	 */
	public static String getDeviceId(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the READ_PHONE_STATE permission; without it Android throws a SecurityException.
		return telephonyManager.getDeviceId();
	}
}
