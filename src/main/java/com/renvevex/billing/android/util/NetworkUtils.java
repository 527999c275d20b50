package com.renvevex.billing.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class NetworkUtils
{
	public static boolean isNetworkOK(Context ctx)
	{
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // devices without a mobile or wifi radio return no info for that type
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A link that is still connecting already counts as OK. Network types other than mobile
        // and wifi are not consulted.
        return (mobileInfo != null && mobileInfo.isConnectedOrConnecting())
        		|| (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
	}
	
	public static boolean isNetworkOkMessage(Context ctx)
	{
		// Returns the same result as isNetworkOK; nothing is displayed here.
		return isNetworkOK(ctx);
	}

    /**
     * Gets the state of Airplane Mode.
     * @param context
     * @return true if enabled.
     */
    public static boolean isAirplaneModeOn(Context context) {
        // If the setting is missing it reads as 0, so the mode is reported as off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Check if SIM is present
     * @param context
     * @return true if present
     */
    public static boolean isSimPresent(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Every state other than absent counts as present, including unknown or PIN-locked SIMs.
        return manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }
}
