package com.renvevex.billing.android.service;

class DismissProgressRunnable implements Runnable {

    /**
     * Reaches the service through the handler, so the scenario used is whichever is current when
     * run() executes.
     */
    final SmsSentEventHandler outer;

    DismissProgressRunnable (SmsSentEventHandler _old) {
        outer = _old;
    }

    // dismisses the progress dialog of the current scenario
    @Override
    public void run()
    {
        outer.service.scenarioDataRepository.dismissProgressdialog();
    }
}
