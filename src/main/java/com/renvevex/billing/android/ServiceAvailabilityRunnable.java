package com.renvevex.billing.android;

import android.content.Context;
import android.os.Handler;

/**
 * Runnable which runs PurchaseManager.checkServiceAvailability and sends the
 * resulting status code as an empty message via the attached Handler.
 * 
 */
class ServiceAvailabilityRunnable implements Runnable {

    private final String apiKey;
    private final Context context;
    private final Handler serviceAvailabilityHandler;

    /**
     * @param apiKey
     *            API key of the service to check.
     * @param context
     *            Context used for the check.
     * @param serviceAvailabilityHandler
     *            Handler which receives the status code.
     */
    ServiceAvailabilityRunnable(String apiKey, Context context, Handler serviceAvailabilityHandler) {

        this.apiKey = apiKey;
        this.context = context;
        this.serviceAvailabilityHandler = serviceAvailabilityHandler;
    }

    @Override
    public void run() {

        // Runs the blocking check on whatever thread runs this Runnable, so post it to a
        // background thread.
        int availabilityCode = PurchaseManager.checkServiceAvailability(apiKey, context);
        // The status code arrives as Message.what on the handler's own thread.
        serviceAvailabilityHandler.sendEmptyMessage(availabilityCode);

    }
}
