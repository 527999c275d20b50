/*
 * Runs one billing operation in an activity that keeps the screen on: the intent's PURCHASE_FLOW
 * extra picks either a new purchase from a parcelled PurchaseRequest or a check of a pending
 * transaction. The RenvevexPaymentService is handed across configuration changes as the
 * non-configuration instance, so a rotation reattaches the new activity to the same service
 * instead of starting the operation again. Lifecycle events are relayed to the service. Canceled,
 * success and failed outcomes first clean up the service and finish the activity, then go to
 * PurchaseManager's listener, while pending is only forwarded.
 */
package com.renvevex.billing.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.renvevex.billing.android.service.RenvevexPaymentService;
import com.renvevex.billing.android.util.Utils;

/**
 * Hosts one purchase flow: owns a RenvevexPaymentService, passes its outcomes on to the
 * PurchaseManager listener and closes itself on terminal outcomes.
 */
public class BillingActivity extends Activity implements PurchaseListener {
	/**
	 * Intent extra key whose int value selects the flow; a missing extra reads as -1, which
	 * matches neither flow constant.
	 */
	public static final String PURCHASE_FLOW = "com.renvevex.billing.android.PURCHASE_FLOW";
    public static final String PURCHASE_REQUEST = "com.renvevex.billing.android.PURCHASE_REQUEST";
    
	public static final int PURCHASE_FLOW_NORMAL = 1;
	public static final int PURCHASE_FLOW_CHECK_PENDING_TRANSACTION = 2;
	
	/**
	 * Created or recovered in onCreate and returned from onRetainNonConfigurationInstance so it
	 * outlives a configuration change.
	 */
	private RenvevexPaymentService renvevexPaymentService = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utils.LogDebug("BillingActivity.onCreate()");
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (getLastNonConfigurationInstance() != null) {
			// The activity is being recreated after a configuration change.
			// Notify the paymentService about this.
			renvevexPaymentService = (RenvevexPaymentService)getLastNonConfigurationInstance();
			// Reattaching makes this new instance, not the destroyed one, the receiver of the
			// service's outcomes.
			renvevexPaymentService.attachPurchaseListener(this);
			renvevexPaymentService.notifyAfterConfigurationChange(this);
		} else {
			renvevexPaymentService = new RenvevexPaymentService(this);
			renvevexPaymentService.attachPurchaseListener(this);
			
			// The Activity was started for the first time.
			int flow = getIntent().getIntExtra(BillingActivity.PURCHASE_FLOW, -1);
			// Any other flow value, including the -1 default, leaves the new service without a
			// started operation.
			if (flow == BillingActivity.PURCHASE_FLOW_NORMAL) {
				if (getIntent().hasExtra(BillingActivity.PURCHASE_REQUEST)) {
					PurchaseRequest purchaseRequest = getIntent().getExtras().getParcelable(BillingActivity.PURCHASE_REQUEST);
					renvevexPaymentService.startPurchase(purchaseRequest);
				} else {
					Log.e("Renvevex library", "Cannot initialize purchase when PurchaseRequest is null.");
				}
			} else if (flow == BillingActivity.PURCHASE_FLOW_CHECK_PENDING_TRANSACTION) {
				renvevexPaymentService.checkPendingTransaction();
			}
		}
	}
	

	@Override
	protected void onPause() {
		Utils.LogDebug("BillingActivity.onPause()");
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Utils.LogDebug("BillingActivity.onDestroy()");
		
		if (renvevexPaymentService != null) {
			// The payment service dismisses its dialog and pauses the current operation.
			renvevexPaymentService.notifyOnPause(this);	
		}

		super.onDestroy();
	}
	
	
	@Override
	protected void onResume() {
		Utils.LogDebug("BillingActivity.onResume()");
		
		if (renvevexPaymentService != null) {
			// Notify the payment service that the activity is now resumed.
			renvevexPaymentService.notifyOnResume(this);
		}
		
		super.onResume();
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		Utils.LogDebug("BillingActivity.onRetainNonConfigurationInstance()");
		return renvevexPaymentService;
	}
	
	
	
	@Override
	public void onPurchaseCanceled(PurchaseResponse purchaseResponse) {
		// Terminal outcome: the service is cleaned up and the activity finished before the app's
		// listener hears of it; finish() only schedules teardown, so the forwarding below still
		// runs, and with no listener registered the outcome is dropped.
		renvevexPaymentService.cleanup();
		
		finish();
		
		if (PurchaseManager.getPurchaseListener() != null) {
			PurchaseManager.getPurchaseListener().onPurchaseCanceled(purchaseResponse);
		}
	}
	
	
	@Override
	public void onPurchaseSuccess(PurchaseResponse purchaseResponse) {
		renvevexPaymentService.cleanup();
		
		finish();
		
		if (PurchaseManager.getPurchaseListener() != null) {
			PurchaseManager.getPurchaseListener().onPurchaseSuccess(purchaseResponse);
		}
	}
	
	
	@Override
	public void onPurchaseFailed(PurchaseResponse purchaseResponse) {
		renvevexPaymentService.cleanup();
		
		finish();
		
		if (PurchaseManager.getPurchaseListener() != null) {
			PurchaseManager.getPurchaseListener().onPurchaseFailed(purchaseResponse);
		}
	}
	
	
	@Override
	public void onPurchasePending(PurchaseResponse purchaseResponse) {
		// Pending is not terminal, so there is no cleanup and no finish and the activity and its
		// service stay alive.
		if (PurchaseManager.getPurchaseListener() != null) {
			PurchaseManager.getPurchaseListener().onPurchasePending(purchaseResponse);
		}
	}
}
