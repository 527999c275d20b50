/*
 * Extends the operation callbacks with one for a pending state.
 */
package com.renvevex.billing.android.scenario.operation;

public interface PendingOperationEventHandler extends OperationEventHandler {
	void onPending();
}
