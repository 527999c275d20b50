package com.renvevex.billing.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Class responsible for obtaining information about the current mobile operator.
 */
public class OperatorInfo {

    /**
     * These are static and shared by all instances. They stay "0" until a successful read, and a
     * failed read leaves the previous values untouched.
     */
    public static String mcc = "0";
    public static String mnc = "0";

    /**
     * Reads MCC-MNC from the SIM card.
     *
     * @param context
     * @return true if the MCC-MNC was read
     */
	public boolean readMccMnc(Context context) {
		boolean success = false;
		
		// just to make sure
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = null;
		if(tm != null)
			networkOperator = tm.getSimOperator();
		
		// Only 5 or 6 characters are accepted: a 3-digit MCC followed by a 2- or 3-digit MNC. For
		// example, "12345" gives mcc "123" and mnc "45".
		if (!TextUtils.isEmpty(networkOperator) && networkOperator.length() > 4
				&& networkOperator.length() < 7) {
			mcc = networkOperator.substring(0, 3);
			mnc = networkOperator.substring(3, networkOperator.length());
			success = true;			
		}
		
		return success;
	}

	/**
	 * Get the IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getImsi(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns null when no telephony service is available.
		return tm == null ? null : tm.getSubscriberId();
	}
	
	/**
	 * Get the telephone number
	 * 
	 * @param context
	 * @return
	 */
	public static String getTelephoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null? null : tm.getLine1Number();
	}
}
