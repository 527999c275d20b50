/*
 * A checked exception carrying only a message; getNetworkManager throws it whenever no instance
 * exists yet.
 */
package com.dorrinex.lib.network;

/**
 * Levée par NetworkManager.getNetworkManager tant que NetworkManager.init n'a pas été appelé.
 */
public class NetworkManagerNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkManagerNotInitializedException(String message) {
		super(message);
	}
}
