/*
 * Single-method callback that is handed an integer service status code.
 */
package com.renvevex.billing.android;

public interface RenvevexServiceAvailabilityListener {
	public void onServiceStatusObtained(int statusCode);
}
