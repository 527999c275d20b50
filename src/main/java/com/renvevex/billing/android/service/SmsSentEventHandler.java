/*
 * Handles the result of sending the PREMIUM-flow SMS for a RenvevexPaymentService, reaching into
 * its package-private repository, handlers and current operation. A sent SMS moves the progress
 * text to the third stage and starts the purchase status check, reported by the service's
 * purchaseCompleteEventHandler. A failed send stops the current operation and shows a failure
 * message whose completion becomes onPurchaseFailed.
 */
package com.renvevex.billing.android.service;

import com.renvevex.billing.android.scenario.operation.CheckPurchaseStatusOperation;
import com.renvevex.billing.android.scenario.operation.Operation;
import com.renvevex.billing.android.scenario.operation.OperationEventHandler;
import com.renvevex.billing.android.scenario.operation.ShowMessageOperation;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

class SmsSentEventHandler implements OperationEventHandler {

    final RenvevexPaymentService service;
    
    SmsSentEventHandler (RenvevexPaymentService service) {
        this.service = service;
    }
    @Override
    public void onComplete()
    {
        // The status check started here reports the purchase result.
        Utils.LogDebug("Message sent to the number '"
                + service.scenarioDataRepository.getInstruction().getShortcode()
                + "' with following contents: '"
                + service.scenarioDataRepository.getInstruction().getMessage() + "'.");
        service.scenarioDataRepository.setProgressDialogMessage(ResourceLoader.loadString(service.scenarioDataRepository.getContext(),
                "processing_please_wait") + "\n" + ResourceLoader.loadString(service.scenarioDataRepository.getContext(), "processing3"));
        Operation nextOperation = new CheckPurchaseStatusOperation(service.purchaseCompleteEventHandler, service.scenarioDataRepository);
        service.setCurrentOperation(nextOperation);
        nextOperation.run();
    }
    
    
    @Override
    public void onFail()
    {
        Utils.LogDebug("SMS sending failed.");
        // Stops the operation that is still current, normally the SMS send, before the message
        // replaces it.
        service.getCurrentOperation().stop();
        ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                service.failMessageShownEventHandler, service.scenarioDataRepository);
        showMessageOperation.setTitle("Purchase unsuccessfull");
        // This text says nothing was charged, since the failure came from the SMS send.
        showMessageOperation.setMessage("Unable to send SMS. "
                + "Please try again.\nNOTE: Nothing was charged to your phone bill.");
        service.setCurrentOperation(showMessageOperation);
        showMessageOperation.run();
    }

    //IMPOSSIBLE STATE: SMS is already gone, service cannot be stopped.
    @Override
    public void onCancel()
    {
        Utils.LogDebug("Impossible state. SMS sending cannot be canceled.");
    }
    
}
