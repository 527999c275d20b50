/*
 * Forwards caching, display and lifecycle calls to the Chartboost SDK and turns its interstitial
 * callbacks into calls on an IChartBoostInterstitialsListener. Construction stores the requested
 * architecture in the static ChartBoostConsts.ARCH and runs onCreate on the shared object.
 * addInterstitialsListener then installs an inner delegate that approves every request, reports
 * show, dismissal and load failure, and can recache a location after dismissal. Because ARCH is
 * static, the most recent constructor call decides it for every instance.
 */
package com.dorrinex.lib.chartboost;

import android.app.Activity;
import android.util.Log;

import com.dorrinex.lib.util.ChartBoostConsts;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

/**
 * Wraps the single shared Chartboost object, so every DorrinexChartBoost drives the same instance.
 * The owning activity must relay onStart, onStop, onDestroy and onBackPressed to it.
 */
public class DorrinexChartBoost {

	// DONNEES MEMBRE
 	private Activity	_activity;
	private Chartboost 	_cb;

	// CONSTRUCTEURS
	public DorrinexChartBoost(Activity activity, String appID, String secret, ChartBoostConsts.CBArchitecture archi) {
		initialize(activity,  appID, secret, archi);
	}

	public DorrinexChartBoost(Activity activity, String appID, String secret) {
		// Without an explicit architecture, PROD is used.
		initialize(activity,  appID, secret, ChartBoostConsts.CBArchitecture.PROD);
	}

	// API
	public void showInterstitial() {
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost showInterstitial - Default");
		_cb.showInterstitial();
	}
	
	public void showInterstitial(String location) {
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost showInterstitial - " + location);
		_cb.showInterstitial(location);
	}
	
	public void cacheInterstitial() {
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost cacheInterstitial - Default");
		_cb.cacheInterstitial();
	}
	
	public void cacheInterstitial(String location) {
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost cacheInterstitial - " + location);
		_cb.cacheInterstitial(location);
	}

	public void addInterstitialsListener(IChartBoostInterstitialsListener listener) {
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost addInterstitialListener");
		// Listeners are not accumulated: each call hands the SDK a new delegate that wraps only
		// this listener.
		_cb.setDelegate(new ChartBoostDelegateWrapper(_cb, listener));
	}
	
	public void onStart() {
		_cb.onStart(_activity);
	}
	
	public void onStop() {
		_cb.onStop(_activity);
	}
	
	public void onDestroy() {
		_cb.onDestroy(_activity);
	}
	
	/**
	 * Returns the SDK's answer as a boxed Boolean, so the activity can decide whether to run its
	 * own back handling.
	 */
	public Boolean onBackPressed() {
		return _cb.onBackPressed();
	}

	public Chartboost getChartBoost() {
		return _cb;
	}

	// INIT
	private void initialize(Activity activity, String appID, String secret, ChartBoostConsts.CBArchitecture archi)
	{
		// Archi
		ChartBoostConsts.ARCH = archi;
		if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost INITIALIZED - appID: " + appID);

		_activity = activity;
		_cb = Chartboost.sharedChartboost();
		// A null delegate is passed here, so interstitial events reach no listener until
		// addInterstitialsListener is called.
		_cb.onCreate(_activity, appID, secret, null);
	}
	
	
	// DELEGATE LISTENER
	private class ChartBoostDelegateWrapper implements ChartboostDelegate {

		private IChartBoostInterstitialsListener _listener;
		private Chartboost _cb;

		public ChartBoostDelegateWrapper(Chartboost cb, IChartBoostInterstitialsListener listener) {
			_cb = cb;
			_listener = listener;
		}
		
		/**
		 * The request and display queries below all return true, so this wrapper never vetoes
		 * caching or showing, even in the first session.
		 */
		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}
		
		@Override
		public boolean shouldRequestInterstitial(String location) {
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		public void didCacheInterstitial(String location) {
			if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost didCacheInterstitial - " + location);
		}

		public void didDismissInterstitial(String location) {
			if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost didDsmissInterstitial - " + location);

			// The listener is called without a null check, so addInterstitialsListener must be
			// given a non-null listener.
			_listener.onInterstitialDisappear(location);
			
			// Relance du cache pour cet emplacement
			if (ChartBoostConsts.AUTO_RECACHING_INTERSTITIALS) {
				if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost auto-recaching interstitial - " + location);
				// Recaching on dismissal lets the next showInterstitial for the same location use
				// a fresh ad without another cacheInterstitial call.
				_cb.cacheInterstitial(location);
			}
		}

		/**
		 * Close and click events are ignored; dismissal is what notifies the listener of the
		 * disappearance and triggers recaching.
		 */
		public void didCloseInterstitial(String location) {

		}

		public void didClickInterstitial(String location) {

		}

		public void didShowInterstitial(String location) {
			if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost didShowInterstitial - " + location);
			// Appearance is reported only on show and disappearance only on dismissal.
			_listener.onInterstitialAppear(location);
		}

		public void didFailToLoadInterstitial(String location) {
			if (ChartBoostConsts.debug()) Log.d(ChartBoostConsts.TAG, "DorrinexChartBoost didFailToLoadInterstitial - " + location);
			// Only load failures are reported; no retry is made here, unlike the recaching after a
			// dismissal.
			_listener.onInterstitialLoadingFailure(location);
		}
		
		// OTHER METHODS
		
		public boolean shouldRequestMoreApps() 			{return true;}
		/**
		 * More Apps queries are also always approved and their events are ignored.
		 */
		public boolean shouldDisplayMoreApps() 			{return true;}
		public boolean shouldDisplayLoadingViewForMoreApps() {return true;}
		public void didCacheMoreApps()					{}
		public void didShowMoreApps()					{}
		public void didDismissMoreApps()				{}
		public void didCloseMoreApps()					{}
		public void didClickMoreApps()					{}
		public void didFailToLoadMoreApps()				{}
	}
}
