package com.renvevex.billing.android.spi;

/**
 * Interface for UI to communicate with its parent elements
 */
public interface DialogParent {

    /**
     * Called when a child dialog no longer needs to be displayed.
     */
	void onDialogFinished(int dialogId, Object result);
}
