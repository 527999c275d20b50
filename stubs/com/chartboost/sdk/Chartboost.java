/*
 * Stand-in for the Chartboost ad SDK (not rebuilt): one shared instance that caches interstitials by
 * location while the device has a connection, shows one as a plain dialog on the started activity
 * and reports every step to its delegate.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

	private static final String DEFAULT_LOCATION = "Default";

	private static Chartboost shared;

	private Activity activity;
	private boolean started;
	private ChartboostDelegate delegate;
	private final Set<String> cached = new HashSet<String>();
	private Dialog showing;

	public static synchronized Chartboost sharedChartboost() {
		if (shared == null) {
			shared = new Chartboost();
		}
		return shared;
	}

	/**
	 * appId and appSignature are ignored here; the real SDK uses them to identify the app to its
	 * servers.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
		this.activity = activity;
		this.delegate = delegate;
		started = false;
		cached.clear();
		showing = null;
	}

	public void onStart(Activity activity) {
		this.activity = activity;
		started = true;
	}

	public void onStop(Activity activity) {
		started = false;
	}

	/** Drops a showing ad without reporting it, and forgets the activity and the cache. */
	public void onDestroy(Activity activity) {
		if (showing != null) {
			Dialog d = showing;
			showing = null;
			d.setOnDismissListener(null);
			d.dismiss();
		}
		this.activity = null;
		started = false;
		cached.clear();
	}

	/** Closes a showing ad (reported as dismissed); true when there was one. */
	public boolean onBackPressed() {
		if (showing == null) {
			return false;
		}
		showing.dismiss();
		return true;
	}

	public void setDelegate(ChartboostDelegate delegate) {
		this.delegate = delegate;
	}

	public void cacheInterstitial() {
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location) {
		if (load(location) && delegate != null) {
			delegate.didCacheInterstitial(location);
		}
	}

	public void showInterstitial() {
		showInterstitial(DEFAULT_LOCATION);
	}

	/** Shows the cached ad of the location, loading it first when none is cached. */
	public void showInterstitial(final String location) {
		if (!started || showing != null) {
			return;
		}
		if (!cached.contains(location) && !load(location)) {
			return;
		}
		if (delegate != null && !delegate.shouldDisplayInterstitial(location)) {
			return;
		}
		cached.remove(location);

		final Dialog dialog = new Dialog(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView ad = new TextView(activity);
		ad.setText("Interstitial - " + location);
		ad.setOnClickListener(v -> {
			if (delegate != null) delegate.didClickInterstitial(location);
			dialog.dismiss();
		});
		Button close = new Button(activity);
		close.setText("Close");
		close.setOnClickListener(v -> {
			if (delegate != null) delegate.didCloseInterstitial(location);
			dialog.dismiss();
		});
		layout.addView(ad);
		layout.addView(close);
		dialog.setContentView(layout);
		dialog.setOnDismissListener(d -> {
			showing = null;
			if (delegate != null) delegate.didDismissInterstitial(location);
		});
		showing = dialog;
		dialog.show();
		if (delegate != null) delegate.didShowInterstitial(location);
	}

	/** Loads an ad for the location into the cache; reports a failure when it can't. */
	private boolean load(String location) {
		// This stub never asks shouldRequestInterstitialsInFirstSession, which the real SDK
		// consults before requesting during the app's first session.
		if (delegate != null && !delegate.shouldRequestInterstitial(location)) {
			return false;
		}
		if (!isConnected()) {
			if (delegate != null) delegate.didFailToLoadInterstitial(location);
			return false;
		}
		cached.add(location);
		return true;
	}

	private boolean isConnected() {
		if (activity == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
