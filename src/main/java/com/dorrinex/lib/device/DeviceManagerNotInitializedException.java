/*
 * A checked exception, so every getDeviceManager caller must handle it; TrackerConnector logs it
 * and sends no hit.
 */
package com.dorrinex.lib.device;

/**
 * Levée par DeviceManager.getDeviceManager tant que DeviceManager.init n'a pas été appelé.
 */
public class DeviceManagerNotInitializedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DeviceManagerNotInitializedException(String message) {
		super(message);
	}
}
