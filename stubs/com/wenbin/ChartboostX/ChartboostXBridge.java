/*
 * Stand-in for the ChartboostX bridge that hands the activity to the native Chartboost wrapper
 * (not rebuilt): it keeps the activity it was initialised with and counts the initialisations.
 */
package com.wenbin.ChartboostX;

import android.app.Activity;

public class ChartboostXBridge {

	private static Activity activity;

	private static int initCount = 0;

	public static void initChartboostXBridge(Activity a) {
		activity = a;
		initCount++;
	}

	public static Activity getActivity() {
		return activity;
	}

	public static int getInitCount() {
		return initCount;
	}
}
