/*
 * Called on the main thread, both after connectivity changes and after reachability results
 * change.
 */
package com.dorrinex.lib.network;

/**
 * Prévenu par NetworkManager dès que l'état du réseau change.
 */
public interface NetworkManagerListener {
	public void networkStatusUpdated();
}
