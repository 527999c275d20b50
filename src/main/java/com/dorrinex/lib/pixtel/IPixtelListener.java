/*
 * Callbacks the library uses to report a demo unlock or a completed purchase.
 */
package com.dorrinex.lib.pixtel;

public interface IPixtelListener {
	
	public abstract void onDemoUnlocked();
	public abstract void onPurchaseComplete(String inappStatus);
}
