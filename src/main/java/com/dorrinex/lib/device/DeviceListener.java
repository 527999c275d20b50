/*
 * Has a single callback; TrackerConnector registers one to wait until the OpenUDID is known.
 */
package com.dorrinex.lib.device;

/**
 * Prévenu par DeviceManager dès qu'une de ses données est mise à jour.
 */
public interface DeviceListener {
	public void DeviceUpdated();
}
