/*
 * Polls the transaction endpoint for the instruction's transaction id on a background thread and
 * turns the result into listener callbacks. The polling thread only sends message codes to
 * pollingHandler, which runs on the constructing thread and calls onComplete, onFail, onCancel or,
 * once, onPending. When 25 s pass without a final status, the handler shows a dialog whose Wait
 * button restarts the window and whose Cancel button interrupts polling. pause and resume drop and
 * rebuild that dialog, and waitDialogShown remembers it across the gap; stop and Cancel both end
 * in OPERATION_CANCELED.
 */
package com.renvevex.billing.android.scenario.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.renvevex.billing.android.data.JSONDeserializer;
import com.renvevex.billing.android.data.model.AndroidTransactionInfoDTO;
import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.InfobipRestClient;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * Polls the server for the status of the current transaction.
 */
public class CheckPurchaseStatusOperation extends Operation {

	/**
	 * The transaction id is appended directly, so each request goes to this prefix followed by the
	 * id.
	 */
	private static final String URL = "https://api.renvevex.com/1/api/android/transaction/";
	
	// Messages sent from the polling thread to the handler.
	private static final int OPERATION_COMPLETED = 1;
	private static final int OPERATION_FAILED = 2;
	private static final int OPERATION_PENDING = 3;
	private static final int OPERATION_CANCELED = 4;
	private static final int OPERATION_SHOW_WAIT_DIALOG = 5;
	
	private PendingOperationEventHandler eventHandler = null;
	
	private Thread pollingThread = null;
	
	/**
	 * This is the pause between tries; with 100 tries it caps polling at about 200 s plus request
	 * time before OPERATION_FAILED is sent.
	 */
	private static final int POLLING_WAIT_SECONDS = 2;
	
	private static final int MAX_POLLING_COUNT = 100;
	
	// 25000 == 25s.
	private static final long NORMAL_WAIT_TIME_MILLIS = 25000;
	
	/**
	 * onPending is reported at most this many times per operation; further PENDING results are
	 * only logged.
	 */
	private static final int MAX_PENDING_NOTIFICATIONS = 1;
	
	/**
	 * Holds the start, in epoch milliseconds, of the current wait window; the polling thread sets
	 * it when it starts and the Wait button resets it on the handler's thread.
	 */
	private long waitTimeWindow;
	
	private WeakReference<RenvevexAlertDialog> waitDialog = null;
	
	/**
	 * True from showing the wait dialog until a button click or cleanup; pause keeps it set so
	 * resume can show the dialog again, and while it is set the polling thread requests no new
	 * dialog.
	 */
	private boolean waitDialogShown = false;
	
	public CheckPurchaseStatusOperation(
			PendingOperationEventHandler eventHandler,
			ScenarioDataRepository dataModel) {
		super(eventHandler, dataModel);
		
		this.eventHandler = eventHandler; 
	}
	
	@Override
	public void run() {
		// Network polling runs on its own thread. Results reach pollingHandler, which runs on the
		// looper of the thread that constructed this operation, so listener callbacks and dialogs
		// run there.
		pollingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				waitTimeWindow = System.currentTimeMillis();
				
				// Requires the repository to hold an instruction with a transaction id before run
				// is called.
				String transactionId = getScenarioDataModel().getInstruction().getTransactionid().toString();
				
				String url = URL + transactionId;
				
				InfobipRestClient restClient = new InfobipRestClient(getScenarioDataModel().getContext(), url);
				
				for (int i = 0; i < MAX_POLLING_COUNT; i++) {
					// Catches an interrupt that arrived during a request rather than during sleep;
					// interrupted() also clears the flag.
					if (Thread.interrupted()) {
						Utils.LogDebug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", CheckPurchaseStatusOperation.this);
						pollingHandler.sendEmptyMessage(OPERATION_CANCELED);
						return;
					}
					try {
						restClient.Execute(InfobipRestClient.GET);
						
						String json = restClient.getResponse();
						
						// An empty response, or one that deserializes to null, is treated like a
						// non-final status: nothing is sent and the loop retries.
						if (!TextUtils.isEmpty(json)) {
							Utils.LogVerbose(json);
							AndroidTransactionInfoDTO transactionInfo = JSONDeserializer.deserializeTransactionInfo(json);
						
							if (transactionInfo != null) {
								getScenarioDataModel().setTransactionInfo(transactionInfo);
								Utils.LogDebug("Transaction status is '" + transactionInfo.getStatus() + "'.", CheckPurchaseStatusOperation.this);
								
								// Any status other than these three just retries; a null status
								// throws inside the try and is handled by the generic catch, which
								// still counts as a try.
								if (transactionInfo.getStatus().equals("FINISHED")) {
									Utils.LogDebug("Sending 'OPERATION_COMPLETE' message.", CheckPurchaseStatusOperation.this);
									pollingHandler.sendEmptyMessage(OPERATION_COMPLETED);
									return;
								} else if (transactionInfo.getStatus().equals("FAILED")) {
									Utils.LogDebug("Sending 'OPERATION_FAILED' message.", CheckPurchaseStatusOperation.this);
									pollingHandler.sendEmptyMessage(OPERATION_FAILED);
									return;
								} else if (transactionInfo.getStatus().equals("PENDING")) {
									Utils.LogDebug("Sending 'OPERATION_PENDING' message.", CheckPurchaseStatusOperation.this);
									pollingHandler.sendEmptyMessage(OPERATION_PENDING);
								}
							}
						}
					} catch (JSONException e) {
						Utils.LogDebug("Error parsing server response.", CheckPurchaseStatusOperation.this);
						e.printStackTrace();
					} catch (Exception e) {
						Utils.LogDebug("Unexpected exception.", CheckPurchaseStatusOperation.this);
						e.printStackTrace();
					} 
					
					Utils.LogDebug(String.format("Try #%d completed. Waiting %d seconds for next try...", i + 1, POLLING_WAIT_SECONDS), CheckPurchaseStatusOperation.this);
					try {
						Thread.sleep(POLLING_WAIT_SECONDS * 1000);
					} catch (InterruptedException e) {
						Utils.LogDebug("Thread interrupted. Sending 'OPERATION_CANCELED' message.", CheckPurchaseStatusOperation.this);
						pollingHandler.sendEmptyMessage(OPERATION_CANCELED);
						return;
					}
					
					// Checked after each sleep, so with instant requests the dialog is first
					// requested at about 26 s. It is requested only while no dialog reference is
					// held and pause() has not dropped one.
					if (System.currentTimeMillis() - waitTimeWindow >= NORMAL_WAIT_TIME_MILLIS && waitDialog == null && !waitDialogShown) {
						Utils.LogDebug("Wait time (" + NORMAL_WAIT_TIME_MILLIS + "ms) exceeded.", CheckPurchaseStatusOperation.this);
						
						Utils.LogDebug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", CheckPurchaseStatusOperation.this);
						pollingHandler.sendEmptyMessage(OPERATION_SHOW_WAIT_DIALOG);
					}
				}
				
				Utils.LogDebug("MAX_POLLING_COUNT exceeded (" + MAX_POLLING_COUNT +")", CheckPurchaseStatusOperation.this);
				Utils.LogDebug("Sending 'OPERATION_FAILED' message.", CheckPurchaseStatusOperation.this);
				// Reached only after every try returned neither FINISHED nor FAILED and no
				// interrupt arrived.
				pollingHandler.sendEmptyMessage(OPERATION_FAILED);
			}
		});
		
		pollingThread.start();
	}

	@Override
	public void stop() {
		Utils.LogDebug("Stopping.", this);
		
		// The interrupt makes the thread send OPERATION_CANCELED at its next check or sleep, which
		// ends in cleanup and onCancel.
		if (pollingThread != null && pollingThread.isAlive()) {
			pollingThread.interrupt();
		}
	}

	@Override
	public PendingOperationEventHandler getOperationEventHandler() {
		return eventHandler;
	}
	
	@Override
	public void pause() {
		Utils.LogDebug("Pausing.", this);
		
		// Drops the dialog without clearing waitDialogShown, so the polling thread requests no
		// other dialog while paused and resume rebuilds this one.
		if (waitDialog != null && waitDialog.get() != null) {
			Utils.LogDebug("Wait dialog is shown. Dismissing it...");
			if (waitDialog.get().isShowing()) {
				waitDialog.get().dismiss();
			}
			
			waitDialog.clear();
			waitDialog = null;
		}
	}

	@Override
	public void resume() {
		Utils.LogDebug("Resuming.", this);
		if (waitDialogShown) {
			Utils.LogDebug("Wait dialog was shown. Recreating...", this);
			// The new dialog is built from the repository's current context, so that context
			// should already be updated when resume runs.
			waitDialog = new WeakReference<RenvevexAlertDialog>(constructWaitDialog());
			waitDialog.get().show();
		}
	}
	
	private RenvevexAlertDialog constructWaitDialog() {
		Utils.LogDebug("Construction wait dialog.", this);
		RenvevexAlertDialog dialog = new RenvevexAlertDialog(getScenarioDataModel().getContext());
		dialog.setPositiveButton(
				ResourceLoader.loadString(getScenarioDataModel().getContext(), "wait"),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.LogDebug("User clicked 'Wait' button.", CheckPurchaseStatusOperation.this);
						
						dialog.dismiss();
						if (waitDialog != null && waitDialog.get() != null) {
							waitDialog.clear();
							waitDialog = null;
						}
						
						// Restarts the wait window: clicking Wait 40 s into polling means the next
						// dialog is requested at or after 65 s.
						waitTimeWindow = System.currentTimeMillis();
						waitDialogShown = false;
					}
				}
				);
		
		dialog.setNegativeButton(
				ResourceLoader.loadString(getScenarioDataModel().getContext(), "cancel"), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.LogDebug("User clicked 'Cancel' button.", CheckPurchaseStatusOperation.this);
						
						dialog.dismiss();
						if (waitDialog != null && waitDialog.get() != null) {
							waitDialog.clear();
							waitDialog = null;
						}
						
						// The interrupt leads the polling thread to send OPERATION_CANCELED, so
						// the listener gets onCancel through the handler.
						if (pollingThread != null && pollingThread.isAlive()) {
							pollingThread.interrupt();
						}
						
						waitDialogShown = false;
					}
				}
				);
		
		dialog.setTitle(ResourceLoader.loadString(getScenarioDataModel().getContext(), "continue_waiting"));
		dialog.setMessage(ResourceLoader.loadString(getScenarioDataModel().getContext(), "purchase_wait"));
		return dialog;
	}
	
	private Handler pollingHandler = new Handler() {
		private int pendingNotificationsSentCount = 0;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case OPERATION_COMPLETED:
					Utils.LogDebug("Received message 'OPERATION_COMPLETED'", CheckPurchaseStatusOperation.this);
					// Cleanup runs before the callback so any wait dialog is dismissed before the
					// listener moves on.
					cleanup();
					getOperationEventHandler().onComplete();
					
					break;
				case OPERATION_FAILED:
					Utils.LogDebug("Received message 'OPERATION_FAILED'", CheckPurchaseStatusOperation.this);
					cleanup();
					getOperationEventHandler().onFail();
					
					break;
				case OPERATION_PENDING:
					Utils.LogDebug("Received message 'OPERATION_PENDING'", CheckPurchaseStatusOperation.this);
					if (pendingNotificationsSentCount < MAX_PENDING_NOTIFICATIONS) {
						getOperationEventHandler().onPending();
						pendingNotificationsSentCount++;
					}
					
					break;
				case OPERATION_CANCELED:
					Utils.LogDebug("Received message 'OPERATION_CANCELED'", CheckPurchaseStatusOperation.this);
					cleanup();
					getOperationEventHandler().onCancel();
					
					break;
				case OPERATION_SHOW_WAIT_DIALOG:
					Utils.LogDebug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", CheckPurchaseStatusOperation.this);
					
					waitDialog = new WeakReference<RenvevexAlertDialog>(constructWaitDialog());
					waitDialog.get().show();
					// Set only after showing; it also blocks further show requests from the
					// polling thread until a button or cleanup clears it.
					waitDialogShown = true;
					
					break;
			}
		}
	};

	private void cleanup() {
		Utils.LogDebug("Cleanup.", this);
		
		// waitDialogShown is reset only when a dialog reference is still held, so after pause has
		// dropped the reference the flag stays set.
		if (waitDialog != null && waitDialog.get() != null) {
			if (waitDialog.get().isShowing()) {
				waitDialog.get().dismiss();
			}
			
			waitDialog.clear();
			waitDialog = null;
			waitDialogShown = false;
		}
	}

}
