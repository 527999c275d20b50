/*
 * Shows a dialog describing a payment condition that failed, with a close button and, when the
 * condition offers a fix intent, a button that starts it. Closing, backing out and fixing all
 * report onComplete(), so this step never reports failure or cancellation. The dialog is held
 * weakly so pause() can drop it and resume() can rebuild it for the current context.
 */
package com.renvevex.billing.android.scenario.operation;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.renvevex.billing.android.condition.PaymentCondition;
import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

public class ShowFailedPaymentConditionOperation extends Operation {	
	private PaymentCondition failedPaymentCondition = null;
	private WeakReference<Dialog> dialog = null;

	public ShowFailedPaymentConditionOperation(PaymentCondition failedPaymentCondition, OperationEventHandler eventHandler, ScenarioDataRepository dataModel) {
		super(eventHandler, dataModel);
		
		this.failedPaymentCondition = failedPaymentCondition;
	}

	@Override
	public void run() {
		// run() only shows the dialog; the outcome comes later from one of its buttons or from
		// back.
		dialog = new WeakReference<Dialog>(constructDialog());
		dialog.get().show();
	}

	@Override
	public void stop() {
	}
	
	@Override
	public void pause() {
		Utils.LogDebug("Pausing.", this);
		// Only a showing dialog is dismissed and forgotten; resume() builds a new one regardless,
		// so it shows the dialog even if run() never did.
		if (dialog != null && dialog.get() != null && dialog.get().isShowing()) {
			dialog.get().dismiss();
			dialog.clear();
			dialog = null;
		}
	}
	
	@Override
	public void resume() {
		Utils.LogDebug("Resuming.", this);
		dialog = new WeakReference<Dialog>(constructDialog());
		dialog.get().show();
	}
	
	/**
	 * PRIVATE METHODS
	 */
	private Dialog constructDialog(){
		final RenvevexAlertDialog dialog = new RenvevexAlertDialog(getScenarioDataModel().getContext());
		
		// The condition is dereferenced here, so it must be non-null whenever run() or resume() is
		// called.
		dialog.setTitle(failedPaymentCondition.getConditionName());
		dialog.setMessage(failedPaymentCondition.getConditionDescription());
		
		dialog.setNegativeButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "close"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.LogDebug("User tapped 'Cancel' button.", ShowFailedPaymentConditionOperation.this);
				dialog.dismiss();
				getOperationEventHandler().onComplete();
			}
		});
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.LogDebug("User canceled dialog by clicking 'back' button", ShowFailedPaymentConditionOperation.this);
				getOperationEventHandler().onComplete();
			}
		});
		
		if(failedPaymentCondition.getFixIntent() != null){
			dialog.setNeutralButton(failedPaymentCondition.getFixName(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.LogDebug("User clicked button to fix the problem.", ShowFailedPaymentConditionOperation.this);
					// The fix intent is started with the data model's context before the dialog
					// closes and the step completes.
					getScenarioDataModel().getContext().startActivity(failedPaymentCondition.getFixIntent());
					dialog.dismiss();
					getOperationEventHandler().onComplete();
				}
			});
		}
		
		return dialog;
	}
}
