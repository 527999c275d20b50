/*
 * Three callbacks, each given the location of the interstitial concerned, so one listener can
 * follow several locations.
 */
package com.dorrinex.lib.chartboost;

/**
 * Hears the interstitials shown through DorrinexChartBoost, each event with its location.
 */
public interface IChartBoostInterstitialsListener {

	public void onInterstitialAppear(String location);

	public void onInterstitialDisappear(String location);

	public void onInterstitialLoadingFailure(String location);
}
