/*
 * Runnable that dismisses the progress dialog kept in the scenario data repository of the service
 * that owns the given SMS-sent handler.
 */
package com.renvevex.billing.android.service;

class DismissProgressRunnable implements Runnable {

    final SmsSentEventHandler smsSentEventHandler;

    DismissProgressRunnable (SmsSentEventHandler smsSentEventHandler) {
        this.smsSentEventHandler = smsSentEventHandler;
    }

    // dismisses the progress dialog of the current scenario
    @Override
    public void run()
    {
        smsSentEventHandler.service.scenarioDataRepository.dismissProgressDialog();
    }
}
