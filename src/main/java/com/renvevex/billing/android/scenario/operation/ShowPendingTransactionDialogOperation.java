/*
 * Asks the user through a yes/no dialog whether to check a pending purchase and maps the answer
 * onto three event-handler signals: Yes gives onComplete(), No gives onCancel(), and dismissing
 * with back gives onFail(). The dialogShown flag records that the question is still unanswered,
 * which lets the dialog survive a pause/resume cycle. pause() dismisses and releases the dialog,
 * and resume() rebuilds it only while the flag is set. Each answer clears the flag before
 * signalling, so resume() will not show an answered question again.
 */
package com.renvevex.billing.android.scenario.operation;

import android.content.DialogInterface;
import android.view.View;

import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

/**
 * Shows the dialog that asks the user about a pending purchase.
 * 
 */
public class ShowPendingTransactionDialogOperation extends Operation {
	private WeakReference<RenvevexAlertDialog> dialog;
	/**
	 * True from run() until the user answers; resume() uses it to decide whether to rebuild the
	 * dialog.
	 */
	private boolean dialogShown;

	public ShowPendingTransactionDialogOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository scenarioDataModel) {
		super(eventHandler, scenarioDataModel);

		this.dialog = null;
		this.dialogShown = false;
	}

	public void run() {
		dialog = new WeakReference<RenvevexAlertDialog>(constructPendingTransactionDialog());
		dialog.get().show();
		dialogShown = true;
	}

	public void stop() {
		Utils.LogDebug("Stop.", this);
	}

	public void pause() {
		Utils.LogDebug("Pausing.", this);
		
		// The reference is dropped whether or not the dialog is still showing, so resume() always
		// works with a freshly built dialog.
		if (dialog != null && dialog.get() != null) {
			if (dialog.get().isShowing()) {
				dialog.get().dismiss();
			}
			dialog.clear();
			dialog = null;
		}
	}

	public void resume() {
		Utils.LogDebug("Resuming.", this);

		if (dialogShown) {
			dialog = new WeakReference<RenvevexAlertDialog>(constructPendingTransactionDialog());
			dialog.get().show();
		}
	}

	/**
	 * Constructs dialog for checking the previous transaction's status.
	 * 
	 * @return Dialog instance for checking previous transaction status
	 */
	private RenvevexAlertDialog constructPendingTransactionDialog() {
		// Final so the button and cancel listeners below can dismiss this same instance.
		final RenvevexAlertDialog cad = new RenvevexAlertDialog(getScenarioDataModel().getContext());

		cad.setTitle(ResourceLoader.loadString(getScenarioDataModel().getContext(),
				"check_last_purchase"));

		cad.setMessage(ResourceLoader.loadString(getScenarioDataModel().getContext(),
				"pending_purchase_message"));

		cad.setPositiveButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "yes"),
				new View.OnClickListener() {
					public void onClick(View v) {
						Utils.LogDebug("User clicked 'Yes'",
								ShowPendingTransactionDialogOperation.this);
						// Clearing the flag first means a later resume() will not show the
						// answered question again.
						dialogShown = false;
						cad.dismiss();
						Utils
								.LogDebug("Notifying handler with 'onComplete()' signal.",
										ShowPendingTransactionDialogOperation.this);
						getOperationEventHandler().onComplete();
					}
				});

		cad.setNegativeButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "no"),
				new View.OnClickListener() {
					public void onClick(View v) {
						Utils.LogDebug("User clicked 'No'",
								ShowPendingTransactionDialogOperation.this);

						dialogShown = false;
						cad.dismiss();

						Utils.LogDebug("Notifying handler with 'onCanceled()' signal.",
								ShowPendingTransactionDialogOperation.this);

						getOperationEventHandler().onCancel();
					}
				});

		// Back counts as neither answer, so it is reported as a failure rather than as a cancel.
		cad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.LogDebug("User dismissed dialog by clicking 'Back' button",
						ShowPendingTransactionDialogOperation.this);

				dialogShown = false;
				cad.dismiss();

				Utils
						.LogDebug("Notifying handler with 'onFailed()' signal.",
								ShowPendingTransactionDialogOperation.this);

				getOperationEventHandler().onFail();
			}
		});

		return cad;
	}
}
