/*
 * Shows the purchase result for a fixed time and then reports completion. run() puts a processing
 * text, followed by a success or failure line depending on the transaction status, into the data
 * model's progress dialog message. It then starts a thread that sleeps for
 * PurchaseManager.getResultDisplayLength() milliseconds and posts a message to a handler, which
 * calls onComplete(). A length of zero or less skips the wait and completes at once.
 */
package com.renvevex.billing.android.scenario.operation;

import android.os.Handler;
import android.os.Message;

import com.renvevex.billing.android.PurchaseManager;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

public class ShowResultOperation extends Operation {
	private Thread waitThread;
	private Handler waitCompleteHandler;

	public ShowResultOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository scenarioDataModel) {
		super(eventHandler, scenarioDataModel);

		this.waitThread = null;

		// A Handler created without a Looper binds to the constructing thread's looper, so
		// onComplete() runs on that thread rather than on the sleeping worker.
		waitCompleteHandler = new Handler() {
			public void handleMessage(Message msg) {
				Utils.LogDebug(ShowResultOperation.class.getSimpleName() + ": Message received.");
				if (getOperationEventHandler() != null) {
					getOperationEventHandler().onComplete();
				}
			}
		};
	}

	public void run() {
		if (PurchaseManager.getResultDisplayLength() <= 0) {
			Utils.LogDebug(ShowResultOperation.class.getSimpleName()
					+ ": Skipping operation because 'PurchaseManager.getResultDisplayLength()' is 0ms");
			getOperationEventHandler().onComplete();
		} else {
			String message = ResourceLoader.loadString(getScenarioDataModel().getContext(),
					"processing_please_wait")
					+ "\n";

			// Only FINISHED and FAILED add a line; any other status leaves just the processing
			// text and its trailing newline.
			if (getScenarioDataModel().getTransactionInfo().getStatus().equals("FINISHED")) {
				message += ResourceLoader.loadString(getScenarioDataModel().getContext(),
						"payment_success");
			} else if (getScenarioDataModel().getTransactionInfo().getStatus().equals("FAILED")) {

				message += ResourceLoader.loadString(getScenarioDataModel().getContext(),
						"payment_failed");
			}

			getScenarioDataModel().setProgressDialogMessage(message);

			// Allow user to see the dialog only for PurchaseManager.getResultDisplayLength()
			// milliseconds
			waitThread = new Thread(new Runnable() {
				public void run() {
					try {
						// An interrupt from stop() ends the sleep early but still falls through to
						// sending the message, so onComplete() is reported either way.
						Thread.sleep(PurchaseManager.getResultDisplayLength());
					} catch (InterruptedException e) {
						Utils.LogDebug("Result showing is interrupted.");
					}

					Utils.LogDebug(ShowResultOperation.class.getSimpleName()
							+ ": Sending message to the handler that wait is complete.");
					waitCompleteHandler.sendEmptyMessage(0);
				}
			});

			waitThread.start();
		}
	}

	public void stop() {
		Utils.LogDebug(ShowResultOperation.class.getSimpleName() + ": Stopping.");

		if (waitThread != null && waitThread.isAlive()) {
			waitThread.interrupt();
		}
	}
	
	public void pause() {}
	public void resume() {}
}
