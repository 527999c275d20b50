/*
 * Bridges native analytics calls to the EasyTracker singleton: the constructor binds the tracker
 * to the activity, and each handler reads its fields from the JSON parameters and sends one hit. A
 * JSONException from a missing or mistyped key is only printed, so the native caller never learns
 * that the hit was dropped.
 */
package com.dorrinex.mobileframework;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the native side's screen views and events to the analytics tracker. The tracker is given
 * the activity at construction, so hits can be sent before the activity's onStart.
 */
public class NDKGoogleAnalyticsReceiver extends NDKReceiver {

	public NDKGoogleAnalyticsReceiver( Activity activity ) {
		EasyTracker.getInstance().setContext( activity );
	}

	public void sendView( JSONObject parameters ) {
		// "screen" is required; without it nothing is sent.
		try {
			EasyTracker.getTracker().sendView( parameters.getString( "screen" ) );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void sendEvent( JSONObject parameters ) {
		// "category" and "action" are required; "label" and "value" may be left out.
		try {
			String category = parameters.getString( "category" );
			String action = parameters.getString( "action" );
			String label = parameters.optString( "label", null );
			// has() is checked first, so an absent "value" becomes null rather than an exception;
			// a present but non-numeric value still throws and drops the whole event.
			Long value = parameters.has( "value" ) ? Long.valueOf( parameters.getLong( "value" ) ) : null;
			EasyTracker.getTracker().sendEvent( category, action, label, value );
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
