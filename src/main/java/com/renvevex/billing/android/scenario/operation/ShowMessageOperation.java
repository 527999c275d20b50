/*
 * Shows a single message dialog with a title and a close button, and reports completion to the
 * operation's event handler when the user closes it with that button or with back. Title and
 * message are read only when a dialog is built, so the setters must be called before run() to take
 * effect. pause() dismisses a visible dialog and drops the reference, and resume() builds and
 * shows a new one from the same fields.
 */
package com.renvevex.billing.android.scenario.operation;

import android.content.DialogInterface;
import android.view.View;

import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

public class ShowMessageOperation extends Operation {
	private String title;
	private String message;
	/**
	 * Weak reference to the dialog currently shown; null before run() and after pause() has
	 * dismissed a showing dialog.
	 */
	private WeakReference<RenvevexAlertDialog> dialog;

	public ShowMessageOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository scenarioDataModel) {
		super(eventHandler, scenarioDataModel);

		this.title = null;
		this.message = null;
	}

	public void run() {
		dialog = new WeakReference<RenvevexAlertDialog>(constructDialog());
		dialog.get().show();
	}

	public void stop() {}

	public void pause() {
		Utils.LogDebug("Pausing.", this);
		
		if (dialog != null && dialog.get() != null && dialog.get().isShowing()) {
			dialog.get().dismiss();
			dialog.clear();
			dialog = null;
		}
	}
	
	public void resume() {
		Utils.LogDebug("Resuming.", this);
		
		// A new dialog is built here because pause() dismissed and released the earlier one.
		dialog = new WeakReference<RenvevexAlertDialog>(constructDialog());
		dialog.get().show();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Constructs message dialog (that says: "#{message}" with "Close" button)
	 * 
	 * @return Dialog instance
	 */
	private RenvevexAlertDialog constructDialog() {
		RenvevexAlertDialog dlg = new RenvevexAlertDialog(getScenarioDataModel().getContext());

		dlg.setMessage(message);
		dlg.setTitle(title);

		// Pressing the back button completes the operation, same as the "Close" button
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.LogDebug("User canceled dialog by clicking 'back' button.",
						ShowMessageOperation.this);
				getOperationEventHandler().onComplete();
			}
		});

		// Closing by this button and closing by back both end in onComplete(), so the caller sees
		// one outcome however the message was closed.
		dlg.setNeutralButton(ResourceLoader.loadString(getScenarioDataModel().getContext(),
				"close"), new View.OnClickListener() {
			public void onClick(View v) {

				Utils.LogDebug("User clicked 'Close' button", ShowMessageOperation.this);

				getOperationEventHandler().onComplete();
			}
		});

		return dlg;
	}
}
