/*
 * Callbacks an operation uses to report that it completed, failed or was canceled.
 */
package com.renvevex.billing.android.scenario.operation;

public interface OperationEventHandler {
	void onComplete();
	void onFail();
	void onCancel();
}
