package com.renvevex.billing.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renvevex.billing.android.condition.AirplaneModeOffCondition;
import com.renvevex.billing.android.condition.InternetAvailableCondition;
import com.renvevex.billing.android.condition.MccMncAvailableCondition;
import com.renvevex.billing.android.condition.PaymentCondition;
import com.renvevex.billing.android.condition.SimCardPresentCondition;
import com.renvevex.billing.android.data.JSONDeserializer;
import com.renvevex.billing.android.data.model.AndroidServiceInfoDTO;
import com.renvevex.billing.android.service.RenvevexPaymentService;
import com.renvevex.billing.android.util.InfobipRestClient;
import com.renvevex.billing.android.util.OperatorInfo;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * PurchaseManager must be used to start media purchase:
 * 
 * PurchaseRequest request = new PurchaseRequest(apiKey, "Title", "Sample item name");
 * PurchaseManager.startPurchase(request, context);
 * 
 * Where the first parameter to the PurchaseRequest c'tor is the API key, the
 * second the optional title of the purchase dialog and the third the name of
 * the media you are selling.
 * 
 * An optional info string can be stored with:
 * 
 *  PurchaseManager.setInfo("");
 */
public class PurchaseManager {
	
	/**
	 * Static state is shared by every caller in the process and keeps the last value set, for
	 * example the listener below.
	 */
	private static PurchaseListener purchaseListener = null;
	private static boolean debugMode = false;
	private static boolean testMode = false;
	private static boolean pendingTransactionHandlingEnabled = true;
	public static final String DEBUG_TAG = "Renvevex library";
    private static String info = null;
    /**
     * How long, in milliseconds, ShowResultOperation keeps the result on screen; 0 skips it.
     */
    private static int resultDisplayLength = 0;

    /**
     * Service is available.
     */
    public static final int SERVICE_AVAILABLE = 0;

    /**
     * SIM card missing from the device.
     */
    public static final int SIM_CARD_NOT_PRESENT = 1;

    /**
     * Device is in airplane mode.
     */
    public static final int IS_IN_AIRPLANE_MODE = 2;

    /**
     * No internet connection available.
     */
    public static final int INTERNET_NOT_AVAILABLE = 3;

    /**
     * MCC and MNC are not available on the device.
     */
    public static final int MCC_AND_MNC_NOT_AVAILABLE = 4;

    /**
     * The server reported that this service does not exist.
     */
    public static final int SERVICE_DOES_NOT_EXIST = 5;

    /**
     * The server reported that this service is disabled.
     */
    public static final int SERVICE_DISABLED = 6;

    /**
     * The service is unavailable for the current mobile operator, or the
     * availability could not be determined.
     */
    public static final int SERVICE_UNAVAILABLE = 7;

    /**
     * The service is not supported in this country.
     */
    public static final int COUNTRY_NOT_SUPPORTED = 8;
    
    /**
     * Start media purchase flow.
     * 
     * @param request
     *            All required info for successful purchase.
     * @param context
     *            Context used to start the billing activity.
     */
    public static void startPurchase(PurchaseRequest request, Context context) {
        // The request travels as a Parcelable extra, so it reaches the activity as a copy. Later
        // changes to the caller's object do not reach it.
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra(BillingActivity.PURCHASE_REQUEST, request);
        intent.putExtra(BillingActivity.PURCHASE_FLOW, BillingActivity.PURCHASE_FLOW_NORMAL);
        context.startActivity(intent);
    }

    /**
     * Starts the pending transaction check in the billing activity. Has effect
     * only if {@link PurchaseManager#setPendingTransactionHandlingEnabled(boolean)}
     * has been previously set to false.
     * 
     * @param context
     *            Used to start new application Activity.
     */
    public static void checkPendingTransaction(Context context) {
    	// With automatic handling on, this only logs a warning and starts nothing.
    	if (pendingTransactionHandlingEnabled) {
    		Log.w(DEBUG_TAG, "PurchaseManager.checkPendingTransaction() has effect " +
    				"only if PurchaseManager.setPendingTransactionHandlingEnabled(false) was previously called.");
    	} else {
    		Intent intent = new Intent(context, BillingActivity.class);
	        intent.putExtra(BillingActivity.PURCHASE_FLOW, BillingActivity.PURCHASE_FLOW_CHECK_PENDING_TRANSACTION);
	        context.startActivity(intent);
    	}
    }
    
    /**
     * Number of attempts to query the service status.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Request parameter name for the mobile country code.
     */
    private static final String PARAM_MCC = "mcc";

    /**
     * Request parameter name for the mobile network code.
     */
    private static final String PARAM_MNC = "mnc";

    /**
     * Checks the local conditions (SIM card, airplane mode, internet, MCC/MNC)
     * and then queries the server for the service status. Synchronous.
     */
    public static int checkServiceAvailability(String apiKey, final Context context) {
        // Blocks for the condition checks and up to three server requests, so it must not run on
        // the UI thread.
        AvailabilityChecker checker = new AvailabilityChecker(apiKey, context);
        int availabilityCode = checker.checkServiceAvailability();
        String availabilityDebug = "UNKNOWN";
        // The switch only builds a log label. Codes outside the constants are still returned,
        // logged as "UNKNOWN".
        switch (availabilityCode) {
	        case SERVICE_AVAILABLE:
	        	availabilityDebug = "SERVICE_AVAILABLE";
	        	break;
	        case SIM_CARD_NOT_PRESENT:
	        	availabilityDebug = "SIM_CARD_NOT_PRESENT";
	        	break;
	        case IS_IN_AIRPLANE_MODE:
	        	availabilityDebug = "IS_IN_AIRPLANE_MODE";
	        	break;
	        case INTERNET_NOT_AVAILABLE:
	        	availabilityDebug = "INTERNET_NOT_AVAILABLE";
	        	break;
	        case MCC_AND_MNC_NOT_AVAILABLE:
	        	availabilityDebug = "MCC_AND_MNC_NOT_AVAILABLE";
	        	break;
	        case SERVICE_DOES_NOT_EXIST:
	        	availabilityDebug = "SERVICE_DOES_NOT_EXIST";
	        	break;
	        case SERVICE_DISABLED:
	        	availabilityDebug = "SERVICE_DISABLED";
	        	break;
	        case SERVICE_UNAVAILABLE:
	        	availabilityDebug = "SERVICE_UNAVAILABLE";
	        	break;
	        case COUNTRY_NOT_SUPPORTED:
	        	availabilityDebug = "COUNTRY_NOT_SUPPORTED";
	        	break;
        }
        Utils.LogDebug("Service availability status is: " + availabilityDebug);
        return availabilityCode;
    }

    /**
     * Each call starts a new thread. The listener is called on that worker thread, not the UI
     * thread, and a null listener throws there once the check has finished.
     */
    public static void checkServiceAvailabilityAsync(final String apiKey, final Context context, final RenvevexServiceAvailabilityListener listener) {
    	Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				int availabilityCode = checkServiceAvailability(apiKey, context);
				listener.onServiceStatusObtained(availabilityCode);
			}
    	});
    	t.start();
    }
    
	/**
	 * Private class for checking service availability for this device at this
	 * particular moment.
	 * 
	 */
    private static class AvailabilityChecker {
        private PaymentCondition simPresentCondition;
        private PaymentCondition airplaneModeOffCondition;
        private PaymentCondition internetAvailableCondition;
        private PaymentCondition mccMncAvailableCondition;
        private String apiKey;
        /**
         * Held weakly, so get() can return null here if the context has been collected before the
         * network call.
         */
        private WeakReference<Context> context;
        private static final String URL = "https://api.renvevex.com/1/api/android/service/";

        public AvailabilityChecker(String apiKey, Context context) {
            this.apiKey = apiKey;
            this.context = new WeakReference<Context>(context);
            simPresentCondition = new SimCardPresentCondition(context);
            airplaneModeOffCondition = new AirplaneModeOffCondition(context);
            internetAvailableCondition = new InternetAvailableCondition(context);
            mccMncAvailableCondition = new MccMncAvailableCondition(context);
        }

        /**
         * Synchronous - must not be called on the GUI thread!
         */
        public int checkServiceAvailability() {

            // The order matters because the first failed condition decides the code. With no SIM
            // and airplane mode on, the result is SIM_CARD_NOT_PRESENT.
            if (!simPresentCondition.isConditionMet())
                return SIM_CARD_NOT_PRESENT;
            if (!airplaneModeOffCondition.isConditionMet())
                return IS_IN_AIRPLANE_MODE;
            if (!internetAvailableCondition.isConditionMet())
                return INTERNET_NOT_AVAILABLE;
            if (!mccMncAvailableCondition.isConditionMet())
                return MCC_AND_MNC_NOT_AVAILABLE;

            // The API key forms the last path segment, as in ".../service/" followed by the key.
            String serviceURL = URL + apiKey;
            InfobipRestClient client = new InfobipRestClient(context.get(), serviceURL);
            // Read from shared static fields only after the MCC/MNC condition has passed.
            String mcc = OperatorInfo.mcc;
            String mnc = OperatorInfo.mnc;
            Utils.LogDebug("Sending parameters MCC=" + mcc + ", MNC=" + mnc, this);
            client.AddParam(PARAM_MCC, mcc);
            client.AddParam(PARAM_MNC, mnc);
            String jsonStr = null;
            // Up to MAX_RETRY_COUNT attempts with no delay between them. An empty response, a null
            // DTO or any exception moves on to the next attempt.
            for (int i = 0; i < MAX_RETRY_COUNT; i++) {
                try {
                    client.Execute(InfobipRestClient.GET);
                    jsonStr = client.getResponse();

                    if (!TextUtils.isEmpty(jsonStr)) {
                        Utils.LogVerbose(jsonStr);
                        AndroidServiceInfoDTO serviceInfo = JSONDeserializer.deserializeServiceInfo(jsonStr);
                        if (serviceInfo != null) {
                            String status = serviceInfo.getStatus();
                            Utils.LogDebug("Received info with status: " + status, this);
                            // Status strings must match the server exactly, including the
                            // "UNSUPORTED" spelling. "OK" gives 0, "UNEXISTING" 5, "DISABLED" 6,
                            // "UNSUPORTED_MNO" 7, "UNSUPORTED_COUNTRY" 8, and any other status
                            // gives 7.
                            return status.equals("OK") ? SERVICE_AVAILABLE : status.equals("UNEXISTING") ? SERVICE_DOES_NOT_EXIST : status
                                    .equals("DISABLED") ? SERVICE_DISABLED : status.equals("UNSUPORTED_MNO") ? SERVICE_UNAVAILABLE : status
                                    .equals("UNSUPORTED_COUNTRY") ? COUNTRY_NOT_SUPPORTED : SERVICE_UNAVAILABLE;
                        }
                    }
                } catch (JSONException jsone) {
                    Utils.LogDebug("Error during response parsing.", this);
                    Utils.LogDebug(jsone);
                } catch (Exception e) {
                    Utils.LogDebug("Unexpected exception.", this);
                    Utils.LogDebug(e);
                }
                Utils.LogDebug("Try #" + (i + 1) + " (of " + MAX_RETRY_COUNT + ") failed.", this);
            }
            // After every attempt fails, the code is the same as for an unsupported operator, so
            // callers cannot tell the two apart.
            return SERVICE_UNAVAILABLE;
        }
    }
    
    public static void attachPurchaseListener(PurchaseListener listener) {
    	// Only one listener is kept. A new one replaces the old, and null detaches it.
    	purchaseListener = listener;
    }
    
    public static PurchaseListener getPurchaseListener() {
    	return purchaseListener;
    }

    public static boolean isDebugModeEnabled() {
    	return debugMode;
    }
    
    public static void setDebugModeEnabled(boolean enabled) {
    	debugMode = enabled;
    }
        
    public static boolean isTestModeEnabled() {
    	return testMode;
    }
    
    public static void setTestModeEnabled(boolean testModeEnabled) {
    	testMode = testModeEnabled;
    }
    
    public static boolean hasPendingTransactions(Context context) {
    	// The context is cast to Activity, so any other Context type throws ClassCastException.
    	RenvevexPaymentService service = new RenvevexPaymentService((Activity)context);
    	return service.hasPendingTransactions(context);
    }
    
	/**
	 * Returns whether the library is set up to handle pending transactions.
	 */
	public static boolean isPendingTransactionHandlingEnabled() {
		return pendingTransactionHandlingEnabled;
	}
	
	/**
	 * Library can handle pending transactions automatically or manually.
	 * @param enable
	 */
	public static void setPendingTransactionHandlingEnabled(boolean enable) {
		// Setting false is what makes checkPendingTransaction start flow 2.
		pendingTransactionHandlingEnabled = enable;
	}
	
	/**
	 * Time in milliseconds the result is shown before the flow ends.
	 */
	public static int getResultDisplayLength() {
		return resultDisplayLength;
	}
	
	/**
	 * Get info String.
	 */
	public static String getInfo() {
		return info;
	}
	
	/**
	 * Set info String.
	 * @param infoString
	 */
	public static void setInfo(String infoString) {
		info = infoString;
	}
}
