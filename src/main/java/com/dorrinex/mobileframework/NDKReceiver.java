package com.dorrinex.mobileframework;

/**
 * Base of the receivers that NDKReceiverManager dispatches native calls to: each public method
 * taking one JSONObject can be named by a native call's "method".
 */
public abstract class NDKReceiver {
}
