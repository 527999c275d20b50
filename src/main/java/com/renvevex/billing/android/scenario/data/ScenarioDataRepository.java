package com.renvevex.billing.android.scenario.data;

import android.content.Context;

import com.renvevex.billing.android.PurchaseRequest;
import com.renvevex.billing.android.data.model.AndroidInstructionDTO;
import com.renvevex.billing.android.data.model.AndroidServiceInfoDTO;
import com.renvevex.billing.android.data.model.AndroidTransactionInfoDTO;
import com.renvevex.billing.android.dialog.RenvevexProgressDialog;
import com.renvevex.billing.android.util.OperatorInfo;
import com.renvevex.billing.android.util.ResourceLoader;

import java.lang.ref.WeakReference;

/**
 * Holds the data shared between the purchase scenario's operations.
 */
public class ScenarioDataRepository {
	
	/**
	 * Held weakly so the repository does not keep the context alive; getContext() may return null.
	 */
	private WeakReference<Context> context;
	
	/** 
	 * Selected package's index from {@link #getServiceInfo()}'s internal package list.
	 */
	private int selectedPackageIndex = -1;
	
	private WeakReference<RenvevexProgressDialog> progressDialog = null;
	
	private boolean progressDialogShown = false;
	
	private String progressDialogMessage = null;
	
	private AndroidServiceInfoDTO serviceInfo;
	
	private AndroidInstructionDTO instruction;
	
	private AndroidTransactionInfoDTO transactionInfo;
	
	private PurchaseRequest purchaseRequest;
	
	public ScenarioDataRepository(PurchaseRequest purchaseRequest, Context context) {
		this.context = new WeakReference<Context>(context);
		this.purchaseRequest = purchaseRequest;
		
		// The default message is loaded only when a context is present; otherwise it stays null
		// until setProgressDialogMessage().
		if (this.context.get() != null) {
			progressDialogMessage = ResourceLoader.loadString(this.context.get(), "processing_please_wait"); 
		}
	}
	
	/**
	 * Gets current context.
	 * @return <i>Context</i> instance that is registered with this repository.
	 */
	public Context getContext() {
		return context.get();
	}
	
	/**
	 * Sets current context.<br/>
	 * When the context changes, the current progress dialog is dropped so that
	 * a new one is created for the new context.
	 * @param context
	 */
	public void setContext(Context context) {
		// The dialog is bound to the context it was built with. It is dropped only when a
		// different context instance is set; setting the same one keeps it. The reference is
		// cleared, not dismissed.
		if (this.context != null &&
				context != this.context.get() && 
				progressDialog != null) {
			// Destroy current progress dialog
			progressDialog.clear();
			progressDialog = null;
		}
		
		this.context = new WeakReference<Context>(context);
	}
	
	public PurchaseRequest getPurchaseRequest() {
		return purchaseRequest;
	}

	public void setPurchaseRequest(PurchaseRequest purchaseRequest) {
		this.purchaseRequest = purchaseRequest;
	}

	/**
	 * Gets the service info.
	 */
	public AndroidServiceInfoDTO getServiceInfo() {
		return serviceInfo;
	}
	
	/**
	 * Sets the service info.
	 * @param data
	 */
	public void setAndroidServiceInfo(AndroidServiceInfoDTO data) {
		serviceInfo = data;
	}
	
	/**
	 * Gets the package index of selected package from {@link #getServiceInfo()}'s internal package list.
	 */
	public int getSelectedPackageIndex() {
		return selectedPackageIndex;
	}
	
	/**
	 * Sets the selected package index from {@link #getServiceInfo()}'s internal package list.
	 * @param index
	 */
	public void setSelectedPackageIndex(int index) {
		selectedPackageIndex = index;
	}
	
	/**
	 * Gets the operator info. Always returns <i>null</i>.
	 */
	public OperatorInfo getOperatorInfo() {
		return null;
	}
	
	/**
	 * Gets the progress dialog instance. Should be used to provide UI consistency
	 * with rest of the code..
	 * 
	 * @return Progress dialog instance. 
	 */
	public RenvevexProgressDialog getProgressDialog() {
		// A dialog is built on first use, or after the previous one was collected, with the
		// current context and the last stored message.
		if (progressDialog == null || progressDialog.get() == null) {
			progressDialog = new WeakReference<RenvevexProgressDialog>(new RenvevexProgressDialog(context.get()));
			progressDialog.get().setMessage(progressDialogMessage);
		}
		return progressDialog.get();
	}
	
	/**
	 * Checks whether progress dialog is shown.
	 */
	public boolean isProgressDialogShown() {
		return progressDialogShown;
	}
	
	/**
	 * Only records the flag; nothing here shows or hides the dialog based on it.
	 */
	public void setProgressDialogShown(boolean progressDialogShown) {
		this.progressDialogShown = progressDialogShown;
	}

	public AndroidInstructionDTO getInstruction() {
		return instruction;
	}

	public void setInstruction(AndroidInstructionDTO instruction) {
		this.instruction = instruction;
	}
	
	public AndroidTransactionInfoDTO getTransactionInfo() {
		return transactionInfo;
	}

	public void setTransactionInfo(AndroidTransactionInfoDTO transactionInfo) {
		this.transactionInfo = transactionInfo;
	}

	public void dismissProgressDialog() {
		if (progressDialog != null) {
			RenvevexProgressDialog dialog =  progressDialog.get();
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
	
	/**
	 * The message is stored even with no live dialog, so the next dialog built by
	 * getProgressDialog() uses it.
	 */
	public void setProgressDialogMessage(String message) {
		if (progressDialog != null && progressDialog.get() != null) {
			progressDialog.get().setMessage(message);
		}
		
		progressDialogMessage = message;
	}
}
