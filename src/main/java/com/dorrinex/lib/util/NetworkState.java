/*
 * A thin static helper that returns the WebView default user agent for the given context and keeps
 * no state.
 */
package com.dorrinex.lib.util;

import android.app.Activity;
import android.webkit.WebSettings;

/**
 * Network facts about the device.
 */
public class NetworkState {

	/**
	 * The user agent the device's web view sends.
	 */
	public static String getUserAgent(Activity activity) {
		return WebSettings.getDefaultUserAgent(activity);
	}
}
