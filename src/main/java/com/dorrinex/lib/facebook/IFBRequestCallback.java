/*
 * Called before FacebookConnector.request returns; failure details are only logged.
 */
package com.dorrinex.lib.facebook;

/**
 * Told by FacebookConnector.request how a Graph request ended; onSuccess gets the response text.
 */
public interface IFBRequestCallback {

	public void onSuccess( String response );

	public void onFailure();
}
