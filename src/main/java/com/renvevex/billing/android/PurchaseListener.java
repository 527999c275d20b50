/*
 * Callback for the outcomes of a purchase flow, one method per result: success, failure,
 * cancellation, or a transaction that is still pending. Each method is given the PurchaseResponse
 * built so far.
 */
package com.renvevex.billing.android;

/**
 * Receives the outcome of a purchase flow. Each call carries the response built from what the
 * flow knew at that point; a failed payment condition passes null.
 */
public interface PurchaseListener {
	public void onPurchaseSuccess(PurchaseResponse purchaseResponse);

	public void onPurchaseFailed(PurchaseResponse purchaseResponse);

	public void onPurchaseCanceled(PurchaseResponse purchaseResponse);

	/**
	 * The transaction is still pending; its id stays stored for a later check.
	 */
	public void onPurchasePending(PurchaseResponse purchaseResponse);
}
