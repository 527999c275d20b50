/*
 * Static helpers that convert dp to pixels using the context's display metrics and write logs
 * under one tag. Debug logging is switched by the PurchaseManager debug flag, and verbose logging
 * by the VERBOSE constant.
 */
package com.renvevex.billing.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.renvevex.billing.android.PurchaseManager;

public final class Utils {

	public static int getPxFromDpi(Context context, float dp) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// At density 1.5, 10 dp gives 15.0, which the cast truncates to 15.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}
	
	public static void LogDebug(String message) {
		if(PurchaseManager.isDebugModeEnabled())
			Log.d("Renvevex library", message);
	}
	
	public static void LogVerbose(String message) {
		if(Consts.VERBOSE)
			Log.v("Renvevex library", message);
	}
	
	/**
	 * The message is prefixed with the caller's simple class name, so from must be non-null when
	 * debug mode is on.
	 */
	public static void LogDebug(String message, Object from) {
		if(PurchaseManager.isDebugModeEnabled())
			LogDebug(from.getClass().getSimpleName() + ": " + message);
	}
	
	public static void LogDebug(Exception e) {
		if(PurchaseManager.isDebugModeEnabled())
			e.printStackTrace();
	}
}
