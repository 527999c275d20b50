package com.renvevex.billing.android.service;

import android.app.Activity;

import com.renvevex.billing.android.PurchaseListener;
import com.renvevex.billing.android.PurchaseRequest;

/**
 * Common payment service interface
 */
public interface PaymentService {

	public void setActivityContext(Activity activity);
    
    /**
     * Starts the specified purchase request.
     *
     * @param purchaseRequest the purchase request
     * @return a unique request ID
     */
	public long startPurchase(PurchaseRequest purchaseRequest);

    /**
     * Attaches the specified observer.
     *
     * @param observer an observer interface
     */
    void attachPurchaseListener(PurchaseListener observer);
}
