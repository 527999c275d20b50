/*
 * Stand-in for the Vungle video ad SDK (not rebuilt): after init a video is available while the
 * device has a connection; playing it opens a plain video screen (a dialog), reports the start,
 * and when the screen is closed reports the whole seconds watched (time on screen, not counting pauses,
 * at most the video's length) and then the end. The video's length in seconds is the setting
 * "vungle.videoLength" (default 30); a length of 0 stands for an unknown length, reported as 0 with
 * the whole time on screen as watched.
 */
package com.vungle.sdk;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;

public class VunglePub {

	public interface EventListener {
		void onVungleAdStart();

		void onVungleAdEnd();

		void onVungleView(double watched, double length);
	}

	private static final String TAG = "VunglePub";

	private static Context context;
	private static EventListener listener;
	private static Dialog playing;
	private static double length;
	private static long watchedMillis;
	private static long resumedAt;
	private static boolean paused;

	/**
	 * The app id is ignored and nothing is downloaded here; the Vungle SDK uses the id to identify
	 * the app and starts fetching ads in the background.
	 */
	public static void init(Context c, String appId) {
		context = c;
	}

	public static void setEventListener(EventListener l) {
		listener = l;
	}

	public static boolean isVideoAvailable(boolean debug) {
		// Availability here rests only on having a context and an active connection, whereas the
		// Vungle SDK reports whether an ad has been downloaded and is ready to play.
		boolean available = context != null && isConnected();
		if (debug) Log.d(TAG, "isVideoAvailable: " + available);
		return available;
	}

	/** Plays a video; with showClose the screen has a close button, else only back closes it. */
	public static void displayIncentivizedAdvert(boolean showClose) {
		if (playing != null || !isVideoAvailable(false)) {
			return;
		}
		length = Double.parseDouble(System.getProperty("vungle.videoLength", "30"));
		watchedMillis = 0;
		paused = false;
		resumedAt = SystemClock.uptimeMillis();

		final Dialog dialog = new Dialog(context);
		if (showClose) {
			Button close = new Button(context);
			close.setText("Close");
			close.setOnClickListener(v -> dialog.dismiss());
			dialog.setContentView(close);
		}
		dialog.setOnDismissListener(d -> {
			playing = null;
			if (!paused) watchedMillis += SystemClock.uptimeMillis() - resumedAt;
			double watched = watchedMillis / 1000;
			if (length > 0 && watched > length) watched = length;
			if (listener != null) {
				listener.onVungleView(watched, length);
				listener.onVungleAdEnd();
			}
		});
		playing = dialog;
		dialog.show();
		if (listener != null) listener.onVungleAdStart();
	}

	/** The app went to the background: the playing video stops counting time. */
	public static void onPause() {
		if (playing != null && !paused) {
			watchedMillis += SystemClock.uptimeMillis() - resumedAt;
			paused = true;
		}
	}

	public static void onResume() {
		if (playing != null && paused) {
			resumedAt = SystemClock.uptimeMillis();
			paused = false;
		}
	}

	private static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
