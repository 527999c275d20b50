/*
 * Replacement for the OpenUDID library (not rebuilt): makes the device's id once (64 random bits
 * in hex), keeps it in the app's SharedPreferences, and hands it to the listener on the main
 * thread after sync returns. isInitialized/getOpenUDID answer from what it holds.
 */
package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorrinex.lib.util.OpenUDIDConsts;

import java.security.SecureRandom;

public class OpenUDID_manager {

	private static final String TAG = "OpenUDID";

	public static final String PREFS_NAME = "openudid_prefs";
	public static final String PREF_KEY = "openudid";

	private static String openUDID = null;

	private static boolean initialized = false;

	public static synchronized void sync(Context context, final IOpenUDIDListener listener, OpenUDIDConsts.OUDIDArchitecture arch) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(PREF_KEY, null);
		if (id == null) {
			id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(PREF_KEY, id).commit();
		}
		if (arch != OpenUDIDConsts.OUDIDArchitecture.PROD) {
			Log.d(TAG, "OpenUDID: " + id);
		}
		final String result = id;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenUDID_manager.class) {
					openUDID = result;
					initialized = true;
				}
				if (listener != null) {
					listener.onOpenUDIDRetrieved(result);
				}
			}
		});
	}

	public static synchronized boolean isInitialized() {
		return initialized;
	}

	public static synchronized String getOpenUDID() {
		return openUDID;
	}

	/** Forgets what it holds, as a new process would (the preferences stay). For tests. */
	public static synchronized void reset() {
		openUDID = null;
		initialized = false;
	}
}
