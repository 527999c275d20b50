/*
 * Drives a carrier-billing purchase as a chain of operations, each started with an event handler
 * whose callbacks choose and run the next step. startPurchase checks device conditions and may
 * offer a stored pending transaction. It then fetches and shows products, obtains a payment
 * instruction (or simulates payment in test mode), sends an SMS for the PREMIUM flow and checks
 * the purchase status. Outcomes reach the attached PurchaseListener, often after a message dialog.
 * All steps share the per-attempt scenarioDataRepository and the currentOperation field that back
 * presses and lifecycle calls act on, while transaction ids awaiting a result persist as a
 * semicolon-separated list in private shared preferences.
 */
package com.renvevex.billing.android.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renvevex.billing.android.PurchaseListener;
import com.renvevex.billing.android.PurchaseManager;
import com.renvevex.billing.android.PurchaseRequest;
import com.renvevex.billing.android.PurchaseResponse;
import com.renvevex.billing.android.condition.AirplaneModeOffCondition;
import com.renvevex.billing.android.condition.InternetAvailableCondition;
import com.renvevex.billing.android.condition.MccMncAvailableCondition;
import com.renvevex.billing.android.condition.PaymentCondition;
import com.renvevex.billing.android.condition.SimCardPresentCondition;
import com.renvevex.billing.android.data.model.AndroidInstructionDTO;
import com.renvevex.billing.android.data.model.AndroidPackageInfoDTO;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.scenario.operation.CheckPurchaseStatusOperation;
import com.renvevex.billing.android.scenario.operation.GetInstructionOperation;
import com.renvevex.billing.android.scenario.operation.GetProductsOperation;
import com.renvevex.billing.android.scenario.operation.Operation;
import com.renvevex.billing.android.scenario.operation.OperationEventHandler;
import com.renvevex.billing.android.scenario.operation.PendingOperationEventHandler;
import com.renvevex.billing.android.scenario.operation.ShowFailedPaymentConditionOperation;
import com.renvevex.billing.android.scenario.operation.ShowMessageOperation;
import com.renvevex.billing.android.scenario.operation.ShowPendingTransactionDialogOperation;
import com.renvevex.billing.android.scenario.operation.ShowProductsOperation;
import com.renvevex.billing.android.scenario.operation.SmsSendOperation;
import com.renvevex.billing.android.scenario.operation.TestPaymentOperation;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Implementation of {@link PaymentService}.
 *
 */
public class RenvevexPaymentService implements PaymentService
{
    /**
     * Shared preferences file holding the pending transaction list, private to the app.
     */
    private static final String                                      PREFERENCE_NAME       = "com.renvevex.billing.android";

    //we store pending(waitable) transaction IDs in shared preferences, under this name.
    private static final String                                      TRANSACTION_IDS       = "renvevex.transaction.ids";

    /**
     * Held weakly so the service does not keep a finished Activity alive, and get() returns null
     * once it is collected. It is replaced by setActivityContext and
     * notifyAfterConfigurationChange.
     */
    private WeakReference<Activity>                                  context;

    /**
     * Stays null until attachPurchaseListener is called. Only showFailedConditionEventHandler
     * checks the reference itself for null; the other handlers call get() on it directly, so a
     * listener must be attached before a purchase reaches them.
     */
    private WeakReference<PurchaseListener>                          purchaseListener      = null;

    /*
     * -- PAYMENT CONDITIONS FOR MAKING THE PAYMENTS
     * Set of conditions checked before giving authorization to StartPurchase()
     * method. In case of unmet condition PurchaseFailed() method will be
     * called.
     */
    private List<PaymentCondition>                                   paymentConditions     = new ArrayList<PaymentCondition>();

    /**
     * Loacal in memory stored data
     * API.
     * 
     */
    ScenarioDataRepository                                           scenarioDataRepository = null;

    /**
     * The operation most recently started. Each step sets it before calling run, so that
     * progressDialogCancelListener, the lifecycle methods and SmsSentEventHandler.onFail stop,
     * pause or resume the step that is actually in progress.
     */
    private Operation                                                currentOperation      = null;

    /**
     * Receives the result of the failed-condition dialog and reports onPurchaseFailed with a null
     * response, because no product, package or transaction data exists at that point. Its fail and
     * cancel callbacks only log and report nothing to the listener.
     */
    private OperationEventHandler                                    showFailedConditionEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             // Both the reference and its target are checked
                                                                             // because startPurchase can run before any listener
                                                                             // was attached, or after the listener was collected.
                                                                             if (purchaseListener != null && purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchaseFailed(null);
                                                                             }
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }
                                                                     };

    /*
     * Handles the result of fetching the product list: on success the
     * products are shown to the user, otherwise a message is shown.
     */
    private OperationEventHandler                                    productListObtainEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             // ShowProductsOperation works on the same
                                                                             // scenarioDataRepository the fetch used, and
                                                                             // productChosenEventHandler receives the user's
                                                                             // choice or cancellation. Setting it as current
                                                                             // before run lets a back press or pause reach it.
                                                                             ShowProductsOperation productChosenOperation = new ShowProductsOperation(
                                                                                     productChosenEventHandler, scenarioDataRepository);
                                                                             setCurrentOperation(productChosenOperation);
                                                                             productChosenOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             Utils.LogDebug("Get products operation FAILED.");
                                                                             // The title is fixed and the body starts as the
                                                                             // generic fetch failure; the status checks below can
                                                                             // replace only the body.
                                                                             String failMessageHeader = ResourceLoader.loadString(context.get(),
                                                                                     "purchase_unsuccessfull");
                                                                             String failMessage = ResourceLoader.loadString(context.get(),
                                                                                     "fetching_fail_generic");
                                                                             // With no service info the generic text is kept.
                                                                             // Otherwise the status picks the body: for example
                                                                             // status "DISABLED" loads
                                                                             // fetching_fail_disabled_service, while any status
                                                                             // not listed here keeps fetching_fail_generic.
                                                                             if (scenarioDataRepository.getServiceInfo() != null)
                                                                             {
                                                                                 if (scenarioDataRepository.getServiceInfo().getStatus()
                                                                                         .equals("UNSUPORTED_MNO"))
                                                                                     failMessage = ResourceLoader.loadString(context.get(),
                                                                                             "fetching_fail_unsupported_mno");
                                                                                 else
                                                                                     if (scenarioDataRepository.getServiceInfo().getStatus()
                                                                                             .equals("UNSUPORTED_COUNTRY"))
                                                                                         failMessage = ResourceLoader.loadString(context.get(),
                                                                                                 "fetching_fail_unsupported_country");
                                                                                     else
                                                                                         if (scenarioDataRepository.getServiceInfo().getStatus()
                                                                                                 .equals("UNEXISTING"))
                                                                                             failMessage = ResourceLoader.loadString(
                                                                                                     context.get(),
                                                                                                     "fetching_fail_unexisting_service");
                                                                                         else
                                                                                             if (scenarioDataRepository.getServiceInfo()
                                                                                                     .getStatus().equals("DISABLED"))
                                                                                                 failMessage = ResourceLoader.loadString(
                                                                                                         context.get(),
                                                                                                         "fetching_fail_disabled_service");
                                                                             }

                                                                             // failMessageShownEventHandler turns completion of
                                                                             // this message into onPurchaseFailed with a response
                                                                             // built from the repository.
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     failMessageShownEventHandler, scenarioDataRepository);
                                                                             showMessageOperation.setTitle(failMessageHeader);
                                                                             showMessageOperation.setMessage(failMessage);
                                                                             setCurrentOperation(showMessageOperation);
                                                                             showMessageOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             // The cancel texts here are fixed English strings,
                                                                             // not resource lookups;
                                                                             // cancelMessageShownEventHandler turns completion of
                                                                             // this message into onPurchaseCanceled.
                                                                             Utils.LogDebug("Get products operation CANCELED.");
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     cancelMessageShownEventHandler,
                                                                                     scenarioDataRepository);
                                                                             showMessageOperation.setTitle("Purchase canceled");
                                                                             showMessageOperation
                                                                                     .setMessage("Purchase has been canceled."
                                                                                             + "\n"
                                                                                             + "NOTE: Nothing was charged to your"
                                                                                             + " phone bill.");
                                                                             setCurrentOperation(showMessageOperation);

                                                                             showMessageOperation.run();
                                                                         }
                                                                     };

    private OperationEventHandler                                    productChosenEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             // Logged through Log.d only in debug mode, not
                                                                             // through Utils.LogDebug like the other steps.
                                                                             if (PurchaseManager.isDebugModeEnabled())
                                                                             {
                                                                                 Log.d("Renvevex library", "Product chosen and payment confirmed.");
                                                                             }

                                                                             // display progress dialog; cancelling it stops the current operation
                                                                             String message = ResourceLoader.loadString(context.get(),
                                                                                     "processing_please_wait")
                                                                                     + "\n"
                                                                                     + ResourceLoader.loadString(context.get(), "processing1");
                                                                             // From now on a back press on the progress dialog
                                                                             // stops whichever operation is current at that
                                                                             // moment, not only the one started here.
                                                                             scenarioDataRepository.getProgressDialog().setOnCancelListener(
                                                                                     progressDialogCancelListener);

                                                                             // The message and the shown flag go into the
                                                                             // repository before show();
                                                                             // notifyAfterConfigurationChange reads the flag to
                                                                             // show the dialog again after the Activity is
                                                                             // recreated.
                                                                             scenarioDataRepository.setProgressDialogMessage(message);
                                                                             scenarioDataRepository.setProgressDialogShown(true);
                                                                             scenarioDataRepository.getProgressDialog().show();

                                                                             Operation nextOperation = null;

                                                                             // In test mode no instruction is requested, so no
                                                                             // transaction id is saved and
                                                                             // purchaseCompleteEventHandler skips removing one.
                                                                             if (PurchaseManager.isTestModeEnabled()) // financial transaction is simulated
                                                                             {
                                                                                 nextOperation = new TestPaymentOperation(
                                                                                         purchaseCompleteEventHandler, scenarioDataRepository);
                                                                                 setCurrentOperation(nextOperation);
                                                                                 nextOperation.run();
                                                                             } else // no test mode
                                                                             {
                                                                                 // The normal path requests a payment instruction;
                                                                                 // getInstructionEventHandler decides from its flow
                                                                                 // which step follows.
                                                                                 nextOperation = new GetInstructionOperation(
                                                                                         getInstructionEventHandler, scenarioDataRepository);
                                                                                 setCurrentOperation(nextOperation);
                                                                                 nextOperation.run();
                                                                             }
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             //ShowProductsOperation cannot fail
                                                                             Utils.LogDebug("Impossible state.");
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             Utils.LogDebug("Product choosing operation CANCELED.");
                                                                             // Cancelling the product list reports
                                                                             // onPurchaseCanceled straight away, without the
                                                                             // cancel message that the later steps show first.
                                                                             PurchaseResponse response = constructResponse();
                                                                             if (purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchaseCanceled(response);
                                                                             }
                                                                         }
                                                                     };

    private OperationEventHandler                                    getInstructionEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             // The id is saved before any SMS is sent or status
                                                                             // checked, so a purchase interrupted after this
                                                                             // point is still found by hasPendingTransactions on
                                                                             // a later startPurchase. It is removed only when
                                                                             // purchaseCompleteEventHandler completes.
                                                                             String transactionId = scenarioDataRepository.getInstruction().getTransactionid()
                                                                                     .toString();
                                                                             saveTransactionId(transactionId);

                                                                             Operation nextOperation = null;

                                                                             // Only the PREMIUM flow sends an SMS. Its status
                                                                             // check is started by smsSentEventHandler once the
                                                                             // SMS is sent; other flows go to it at once.
                                                                             if (scenarioDataRepository.getInstruction().getFlow().equals("PREMIUM"))
                                                                             {
                                                                                 // The progress text moves to the second stage while
                                                                                 // the SMS goes out; the dialog shown by
                                                                                 // productChosenEventHandler stays in use.
                                                                                 String message = ResourceLoader.loadString(context.get(),
                                                                                         "processing_please_wait")
                                                                                         + "\n"
                                                                                         + ResourceLoader.loadString(context.get(),
                                                                                                 "processing2");
                                                                                 scenarioDataRepository.setProgressDialogMessage(message);

                                                                                 nextOperation = new SmsSendOperation(smsSentEventHandler,
                                                                                         scenarioDataRepository);
                                                                                 setCurrentOperation(nextOperation);

                                                                                 nextOperation.run();
                                                                                 // Without this return the status check below would
                                                                                 // also start before the SMS had been sent.
                                                                                 return;
                                                                             }

                                                                             //last phase in every path: we have to check the purhase status.
                                                                             String message = ResourceLoader.loadString(context.get(),
                                                                                     "processing_please_wait")
                                                                                     + "\n"
                                                                                     + ResourceLoader.loadString(context.get(), "processing3");
                                                                             // The third-stage text is the same one
                                                                             // SmsSentEventHandler and checkPendingTransaction
                                                                             // set before their status checks.
                                                                             scenarioDataRepository.setProgressDialogMessage(message);

                                                                             // Flows other than PREMIUM reach the status check
                                                                             // directly, and purchaseCompleteEventHandler reports
                                                                             // its outcome.
                                                                             nextOperation = new CheckPurchaseStatusOperation(
                                                                                     purchaseCompleteEventHandler, scenarioDataRepository);
                                                                             setCurrentOperation(nextOperation);

                                                                             nextOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             Utils.LogDebug("Get instructions operation FAILED.");
                                                                             // The body defaults to purchase_init_fail and
                                                                             // becomes purchase_init_error_status only when an
                                                                             // instruction was received and its status is
                                                                             // "ERROR".
                                                                             String failMessageHeader = ResourceLoader.loadString(context.get(),
                                                                                     "purchase_unsuccessfull");
                                                                             String failMessage = ResourceLoader.loadString(context.get(),
                                                                                     "purchase_init_fail");
                                                                             if (scenarioDataRepository.getInstruction() != null
                                                                                     && scenarioDataRepository.getInstruction().getStatus()
                                                                                             .equals("ERROR"))
                                                                             {
                                                                                 failMessage = ResourceLoader.loadString(context.get(),
                                                                                         "purchase_init_error_status");
                                                                             }

                                                                             // nothing_charged_note is appended on a new line in
                                                                             // both cases, since this failure comes before any
                                                                             // SMS is sent or status checked.
                                                                             failMessage += "\n"
                                                                                     + ResourceLoader.loadString(context.get(),
                                                                                             "nothing_charged_note");
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     failMessageShownEventHandler, scenarioDataRepository);
                                                                             showMessageOperation.setTitle(failMessageHeader);
                                                                             showMessageOperation.setMessage(failMessage);
                                                                             setCurrentOperation(showMessageOperation);

                                                                             showMessageOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             Utils.LogDebug("Get instructions operation CANCELED.");
                                                                             // A cancelled instruction request ends in a
                                                                             // fixed-text message, and
                                                                             // cancelMessageShownEventHandler reports
                                                                             // onPurchaseCanceled when it completes.
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     cancelMessageShownEventHandler,
                                                                                     scenarioDataRepository);
                                                                             showMessageOperation.setTitle("Purchase canceled");
                                                                             showMessageOperation
                                                                                     .setMessage("Purchase has been canceled.\nNOTE: Nothing was "
                                                                                             + "charged to your phone bill.");
                                                                             setCurrentOperation(showMessageOperation);
                                                                             showMessageOperation.run();
                                                                         }
                                                                     };

    /**
     * A separate package-private class that reaches back into this service for
     * scenarioDataRepository, purchaseCompleteEventHandler, failMessageShownEventHandler and the
     * current operation.
     */
    private OperationEventHandler                                    smsSentEventHandler       = new SmsSentEventHandler(this);

    /**
     * Handles the final status check, both for a new purchase and for a stored pending transaction
     * from checkPendingTransaction. Package-private so SmsSentEventHandler can start the check.
     */
    PendingOperationEventHandler                                     purchaseCompleteEventHandler = new PendingOperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             //we remove the ID of this transaction.
                                                                             if (!PurchaseManager.isTestModeEnabled() )
                                                                             {
                                                                                 // The id comes from the transaction info the status
                                                                                 // check produced, not from the instruction. Test
                                                                                 // mode saved no id, so nothing is removed there.
                                                                                 // Success is the only outcome that clears the id;
                                                                                 // fail, cancel and pending leave it stored.
                                                                                 removeTransactionId(scenarioDataRepository.getTransactionInfo()
                                                                                         .getTransactionid().toString());
                                                                             }

                                                                             //reporting success.
                                                                             PurchaseResponse response = constructResponse();
                                                                             // The response now carries the transaction id from
                                                                             // the instruction and, when a package was chosen,
                                                                             // its price and amount.
                                                                             if (purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchaseSuccess(response);
                                                                             }
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             // Unlike the earlier failures, this message warns
                                                                             // that the bill may have been charged, and the
                                                                             // stored id is left in place so a later
                                                                             // startPurchase can offer to check it again.
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     failMessageShownEventHandler, scenarioDataRepository);
                                                                             showMessageOperation.setTitle("Purchase unsuccessfull");
                                                                             showMessageOperation
                                                                                     .setMessage("Please try again.\n"
                                                                                             + "NOTE: Your phone bill MAY have been charged.");
                                                                             setCurrentOperation(showMessageOperation);

                                                                             showMessageOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             // The progress dialog is closed before the cancel
                                                                             // message is shown.
                                                                             scenarioDataRepository.getProgressDialog().dismiss();
                                                                             ShowMessageOperation showMessageOperation = new ShowMessageOperation(
                                                                                     cancelMessageShownEventHandler, scenarioDataRepository);
                                                                             // Like onFail, this warns of a possible charge and
                                                                             // leaves the stored id for a later
                                                                             // pending-transaction check.
                                                                             showMessageOperation.setTitle("Purchase canceled");
                                                                             showMessageOperation
                                                                                     .setMessage("Purchase has been canceled.\n"
                                                                                             + "NOTE: Your phone bill MAY have been charged.");
                                                                             setCurrentOperation(showMessageOperation);

                                                                             showMessageOperation.run();
                                                                         }


                                                                         @Override
                                                                         public void onPending()
                                                                         {
                                                                             // A pending result goes to the listener without any
                                                                             // message, and the id stays stored, so
                                                                             // hasPendingTransactions keeps returning true until
                                                                             // a later check completes successfully.
                                                                             PurchaseResponse response = constructResponse();
                                                                             if (purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchasePending(response);
                                                                             }
                                                                         }
                                                                     };

    /**
     * Package-private so SmsSentEventHandler can reuse it. Messages shown after a failure end
     * here, and completion becomes onPurchaseFailed with a response built from whatever the
     * repository holds at that moment.
     */
    OperationEventHandler                                            failMessageShownEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             PurchaseResponse response = constructResponse();
                                                                             if (purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchaseFailed(response);
                                                                             }
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }
                                                                     };

    /**
     * Counterpart for cancel messages: completion becomes onPurchaseCanceled with a response from
     * the current repository contents.
     */
    private OperationEventHandler                                    cancelMessageShownEventHandler = new OperationEventHandler() {
                                                                         @Override
                                                                         public void onComplete()
                                                                         {
                                                                             PurchaseResponse response = constructResponse();
                                                                             if (purchaseListener.get() != null)
                                                                             {
                                                                                 purchaseListener.get().onPurchaseCanceled(response);
                                                                             }
                                                                         }


                                                                         @Override
                                                                         public void onFail()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }


                                                                         @Override
                                                                         public void onCancel()
                                                                         {
                                                                             Utils.LogDebug("Reached impossible state.");
                                                                         }
                                                                     };

    /**
     * Attached each time the progress dialog is shown. A back press stops whatever
     * currentOperation holds at that time; if none is set, the cancel is only logged.
     */
    private DialogInterface.OnCancelListener                         progressDialogCancelListener = new DialogInterface.OnCancelListener() {
                                                                         @Override
                                                                         public void onCancel(DialogInterface dialog)
                                                                         {
                                                                             Utils.LogDebug("User canceled payment by pressing 'back' on the progress dialog.");
                                                                             if (getCurrentOperation() != null)
                                                                             {
                                                                                 getCurrentOperation().stop();
                                                                             }
                                                                         }
                                                                     };


    // ////////// Constructors and payment conditions setup END ///////////////////


    /*
     * Setting up payment for Activity.
     */
    public RenvevexPaymentService(Activity context)
    {
        // Each condition is built with this Activity, and the conditions are not rebuilt when
        // setActivityContext or notifyAfterConfigurationChange later replaces the context.
        this.context = new WeakReference<Activity>(context);
        // Insertion order is checking order, so with no SIM card and airplane mode on, only the
        // SIM condition is reported.
        paymentConditions.add(new SimCardPresentCondition(context));
        paymentConditions.add(new AirplaneModeOffCondition(context));
        paymentConditions.add(new InternetAvailableCondition(context));
        paymentConditions.add(new MccMncAvailableCondition(context));
    }


    // ////////// StartPurchase(), first step in purchase process ///////////////////

    private PaymentCondition paymentConditionsAreMet()
    {
        // Returns the first unmet condition, or null when all pass; once one fails, the remaining
        // conditions are not checked.
        for (PaymentCondition condition : paymentConditions)
        {
            if (!condition.isConditionMet())
            {
                Utils.LogDebug("Payment condition not met: " + condition.getConditionName());
                return condition;
            }
        }
        return null;
    }


    /*
     * Starts purchase
     * action by popping up the product list.
     */
    @Override
    public long startPurchase(PurchaseRequest purchaseRequest)
    {
        // Returns 1 when a payment condition fails and 0 otherwise. A return of 0 only means a
        // flow was started, and the outcome arrives later through the listener.
        PaymentCondition failedPaymentCondition = paymentConditionsAreMet();

        // A fresh repository per call drops all data of an earlier attempt. It is created before
        // the failed condition is acted on, because even the failed-condition dialog needs it.
        scenarioDataRepository = new ScenarioDataRepository(purchaseRequest, context.get());

        if (failedPaymentCondition != null)
        {
            ShowFailedPaymentConditionOperation conditionOperation = new ShowFailedPaymentConditionOperation(
                    failedPaymentCondition, showFailedConditionEventHandler, scenarioDataRepository);
            setCurrentOperation(conditionOperation);
            conditionOperation.run();
            return 1;
        }

        // Pending handling must be enabled and the stored id list non-empty. The user then chooses
        // between checking the old transaction and continuing, as handled by
        // pendingTransactionDialogShown.
        if (PurchaseManager.isPendingTransactionHandlingEnabled()  && hasPendingTransactions(context.get()) ) {
            Utils.LogDebug("There are PENDING transactions!");
            ShowPendingTransactionDialogOperation pendingTransactionOperation = new ShowPendingTransactionDialogOperation(pendingTransactionDialogShown,scenarioDataRepository);
            setCurrentOperation(pendingTransactionOperation);
            pendingTransactionOperation.run();
        }
        else
            startPurchase();

        // Also 0 when the pending-transaction dialog was shown instead of the product flow.
        return 0;
    }

    /**
     * Eventhadler: use confirmed that a previous transaction is incomplete,and
     * needs completion.
     */
    private OperationEventHandler pendingTransactionDialogShown = new OperationEventHandler() {

        // USER want to check pending transaction.
        @Override
        public void onComplete()
        {
            // Runs the status check for the first stored id instead of a new purchase.
            checkPendingTransaction();
        }

        // USER can decide: cancel, or proceed with a new transaction.
        @Override
        public void onCancel()
        {
            Utils.LogDebug("Continuing with normal purchase flow.");
            // Declining the pending check continues with the normal product flow, using the
            // repository startPurchase already built.
            startPurchase();
        }

        @Override
        public void onFail()
        {
            // The local copy shadows the field with the Activity itself, which is null once it has
            // been collected. Completion of this message reaches the listener as onPurchaseFailed.
            final Activity context = RenvevexPaymentService.this.context.get();

            ShowMessageOperation showMessageOperation = new ShowMessageOperation(failMessageShownEventHandler, scenarioDataRepository);
            showMessageOperation.setTitle(ResourceLoader.loadString(context, "purchase_canceled"));
            showMessageOperation.setMessage(ResourceLoader.loadString(context, "nothing_charged_note"));
            setCurrentOperation(showMessageOperation);
            showMessageOperation.run();
        }
    };

    // checks the status of the first stored transaction
    public void checkPendingTransaction()
    {
        Utils.LogDebug("Continuing with 'CheckPurchaseStatusOperation' to check state of previous transaction.");

        // Replaces the repository with one that has no purchase request, so constructResponse
        // later fills in no api key, client id or request item name.
        scenarioDataRepository = new ScenarioDataRepository(null, context.get());

        AndroidInstructionDTO androidInstructionDTO = new AndroidInstructionDTO();
        // Only the transaction id is set on the instruction. With ids "11;22" stored, "11" is
        // checked and "22" stays for a later call; if nothing is stored, the id is null.
        androidInstructionDTO.setTransactionid(getFirstStoredTransactionId());

        scenarioDataRepository.setInstruction(androidInstructionDTO);

        // The cancel listener lets a back press stop the check, and the shown flag lets
        // notifyAfterConfigurationChange restore the dialog.
        scenarioDataRepository.getProgressDialog().setOnCancelListener(progressDialogCancelListener);
        scenarioDataRepository.getProgressDialog().show();
        scenarioDataRepository.setProgressDialogShown(true);

        String message = ResourceLoader.loadString(context.get(), "processing_please_wait") + "\n"
                + ResourceLoader.loadString(context.get(), "processing3");

        scenarioDataRepository.setProgressDialogMessage(message);

        // purchaseCompleteEventHandler handles this check the same way as for a new purchase, so
        // success removes the stored id it reports.
        Operation nextOperation = new CheckPurchaseStatusOperation(purchaseCompleteEventHandler, scenarioDataRepository);

        setCurrentOperation(nextOperation);
        nextOperation.run();

    }

    /**
     * Starts the product fetch with the repository the public startPurchase created; it builds
     * none itself, so it must not run before that.
     */
    private void startPurchase()
    {
        GetProductsOperation getProductsOperation = new GetProductsOperation(productListObtainEventHandler, scenarioDataRepository);
        setCurrentOperation(getProductsOperation);
        getProductsOperation.run();
    }


    // ////////// StartPurchase(), first step in purchase process END ///////////////////


    // ////////// PurchaseListener related methods. ///////////////////

    public PurchaseListener getPurchaseListener()
    {
        // Throws a NullPointerException if called before attachPurchaseListener, because the field
        // is null until then, and returns null once the listener has been collected.
        return purchaseListener.get();
    }


    @Override
    public void attachPurchaseListener(PurchaseListener purchaseListener)
    {
        // Held weakly, so the caller must keep its own strong reference, or callbacks stop once
        // the listener is collected.
        this.purchaseListener = new WeakReference<PurchaseListener>(purchaseListener);
    }

    // ////////// PurchaseListener related methods END ///////////////////


    @Override
    public void setActivityContext(Activity context)
    {
        // Only this field changes; the repository keeps its old context until
        // notifyAfterConfigurationChange or a new purchase sets one.
        this.context = new WeakReference<Activity>(context);
    }


    private PurchaseResponse constructResponse()
    {
        // Builds the listener's response from whatever the repository holds, skipping each part
        // that is absent.
        PurchaseResponse response = new PurchaseResponse();

        // Null for the repository built by checkPendingTransaction.
        if (scenarioDataRepository.getPurchaseRequest() != null)
        {
            response.setApiKey(scenarioDataRepository.getPurchaseRequest().getApiKey());
            response.setClientId(scenarioDataRepository.getPurchaseRequest().getClientId());
            response.setItemName(scenarioDataRepository.getPurchaseRequest().getItemName());
        }

        // Set after the request fields, so the service's item name replaces the one from the
        // request when both exist.
        if (scenarioDataRepository.getServiceInfo() != null)
        {
            response.setCurrency(scenarioDataRepository.getServiceInfo().getCurrency());
            response.setItemName(scenarioDataRepository.getServiceInfo().getItem());
        }

        // A negative index means no package was chosen; otherwise price and amount come from that
        // entry of the service info package list.
        if (scenarioDataRepository.getSelectedPackageIndex() >= 0)
        {
            AndroidPackageInfoDTO packageInfo = scenarioDataRepository.getServiceInfo().getPackages()
                    .get(scenarioDataRepository.getSelectedPackageIndex());

            response.setPrice(packageInfo.getPrice());
            response.setItemAmount(packageInfo.getAmount());
        }

        // The instruction holds the transaction id both for a new purchase and for a stored one
        // set by checkPendingTransaction.
        if (scenarioDataRepository.getInstruction() != null)
        {
            response.setTransactionId(scenarioDataRepository.getInstruction().getTransactionid());
        }

        // An error message is added only when the transaction status is "FAILED".
        if (scenarioDataRepository.getTransactionInfo() != null
                && scenarioDataRepository.getTransactionInfo().getStatus().equals("FAILED"))
        {
            response.setErrorMessage(scenarioDataRepository.getTransactionInfo().getMessage());
        }

        return response;
    }


    /**
     * Package-private accessors used by SmsSentEventHandler and by the progress dialog's cancel
     * listener.
     */
    final Operation getCurrentOperation()
    {
        return currentOperation;
    }


    /**
     * Every step calls this before run, so if run calls back into a handler before returning, the
     * newer operation set there is not overwritten.
     */
    final void setCurrentOperation(Operation operation)
    {
        this.currentOperation = operation;
    }


    // ///////// Lifecycle methods

    public void notifyOnPause(Activity context)
    {
        // Nothing happens when no operation was started. The dialog is dismissed before the
        // operation pauses; notifyAfterConfigurationChange later reads the repository's shown flag
        // to bring it back.
        if (currentOperation != null)
        {
            Utils.LogDebug("Pausing current operation: " + currentOperation.getClass().getSimpleName());
            scenarioDataRepository.dismissProgressDialog();
            currentOperation.pause();
        }

    }


    public void notifyOnResume(Activity context)
    {
        // Only logs; resuming happens in notifyAfterConfigurationChange, not here.
        if (currentOperation != null)
        {
            Utils.LogDebug(RenvevexPaymentService.class.getSimpleName() + ".notifyOnResume() called.");
        }
    }


    public void notifyAfterConfigurationChange(Activity context)
    {

        // Requires a repository from an earlier startPurchase or checkPendingTransaction. The
        // service and the repository both point at the new Activity before the dialog is shown
        // again.
        Utils.LogDebug("Renvevex payment service notified of configuration CHANGE.");
        this.context = new WeakReference<Activity>(context);
        scenarioDataRepository.setContext(context);
        
        if (scenarioDataRepository.isProgressDialogShown()) {
            // The cancel listener is attached again before show, so a back press still stops the
            // current operation after the change.
            scenarioDataRepository.getProgressDialog().setOnCancelListener(progressDialogCancelListener);
            scenarioDataRepository.getProgressDialog().show();
        }

        if (currentOperation != null)
        {
            Utils.LogDebug("Resuming current operation: " + currentOperation.getClass().getSimpleName());
            // The operation is resumed last, after context and dialog are restored.
            currentOperation.resume();
        }
    }


    public void cleanup()
    {
        Utils.LogDebug("Cleanup", this);
        // The null check lets cleanup run even when no purchase was ever started.
        if (scenarioDataRepository != null)
            scenarioDataRepository.dismissProgressDialog();
    }


    // ///////// Lifecycle methods END


    // ///////// Pending transaction handling methods /////

    public boolean hasPendingTransactions(Context context)
    {
        boolean result = false;

        // Uses the caller's Context, so this works before any repository exists, unlike the other
        // id helpers, which read the repository's context.
        SharedPreferences settings = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String storedString = settings.getString(TRANSACTION_IDS, null);

        // A missing list and an empty one both count as no pending transactions.
        if (!TextUtils.isEmpty(storedString)) {
            Utils.LogDebug("Transactions: " + storedString);
            result = true;
        }

        return result;
    }


    private void saveTransactionId(String id)
    {
        Utils.LogDebug("Storing transaction id: " + id);

        SharedPreferences settings = scenarioDataRepository.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String storedString = settings.getString(TRANSACTION_IDS, null);

        // Ids are appended with ';' as separator: stored "11" plus saving "22" gives "11;22".
        // Duplicates are not checked, so saving "11" again gives "11;22;11".
        if (!TextUtils.isEmpty(storedString))
        {
            storedString += ";" + id;
        } else {
            storedString = id;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TRANSACTION_IDS, storedString);
        // commit writes synchronously, so the id is on disk before the next step starts.
        editor.commit();
    }


    private void removeTransactionId(String id)
    {
        Utils.LogDebug("Removing transaction id: " + id);

        SharedPreferences settings = scenarioDataRepository.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String storedString = settings.getString(TRANSACTION_IDS, null);

        if (!TextUtils.isEmpty(storedString))
        {
            // Every entry equal to id is dropped, duplicates included: from "11;22;11", removing
            // "11" builds "22;", and the trailing separator is then cut to give "22".
            String[] ids = storedString.split(";");
            String newString = "";

            for (String idFromList : ids)
            {
                if (!idFromList.equals(id))
                {
                    newString += idFromList + ";";
                }
            }

            // Skipping the cut on an empty result avoids substring(0, -1).
            if (newString.length() > 0)
            {
                newString = newString.substring(0, newString.length() - 1);
            }

            SharedPreferences.Editor editor = settings.edit();
            // storedString is non-empty in this branch, so newString is what gets stored; when
            // every entry matched, that is the empty string, which hasPendingTransactions treats
            // as none pending.
            editor.putString(TRANSACTION_IDS, TextUtils.isEmpty(storedString) ? null : newString);
            editor.commit();
        } else
        {
            // Reached only when the whole list is missing or empty; an id absent from a non-empty
            // list just rewrites the list unchanged.
            Utils.LogDebug("Transaction id not found!");
        }
    }


    private String getFirstStoredTransactionId()
    {
        Utils.LogDebug("Reading transaction id...");

        String id = null;
        SharedPreferences settings = scenarioDataRepository.getContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String storedString = settings.getString(TRANSACTION_IDS, null);

        if (!TextUtils.isEmpty(storedString))
        {
            // Returns the oldest saved id, since saveTransactionId appends: from "11;22" it gives
            // "11". Returns null when the list is missing or empty.
            String[] ids = storedString.split(";");
            Utils.LogDebug("Found id: " + ids[0]);
            id = ids[0]; // return first found
        } else
        {
            Utils.LogDebug("Found no ids!");
        }

        return id;
    }

    // ///////// Pending transaction handling methods END /////

}
