/*
 * Loads service and product information for the app's API key and the device operator, showing a
 * progress dialog meanwhile. run() starts a thread that sends a GET request and retries a few
 * times on empty, unparsable or failed responses; any parsed result is stored in the data model
 * and its status decides between completion and failure. The outcome is posted to
 * operationCompleteHandler, which dismisses the progress dialog before calling the event handler.
 * Backing out of the progress dialog calls stop(), which interrupts the thread and leads to
 * cancellation.
 */
package com.renvevex.billing.android.scenario.operation;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.renvevex.billing.android.data.JSONDeserializer;
import com.renvevex.billing.android.data.model.AndroidServiceInfoDTO;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.InfobipRestClient;
import com.renvevex.billing.android.util.OperatorInfo;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;

import org.json.JSONException;

/**
 * This operation should check up with the billing service and set up products
 * information.
 * 
 */
public class GetProductsOperation extends Operation {

	/**
	 * The API key is appended to this path in run(), forming the last path segment of the request.
	 */
	private static final String URL = "https://api.examplepay.example/1/api/android/service/";
	
	private static final String PARAM_MCC = "mcc";
	private static final String PARAM_MNC = "mnc";
	
	/**
	 * Five tries, each followed by a 2000 ms sleep, give at most 10 s of waiting before
	 * OPERATION_FAILED.
	 */
	private static final int MAX_RETRY_COUNT = 5;
	private static final int RETRY_WAIT_MILLIS = 2000;
	
	
	/**
	 * super() stores dataModel before field initializers run, so the progressDialog initializer
	 * can use the context to build and display its dialog during construction.
	 */
	public GetProductsOperation(OperationEventHandler eventHandler, ScenarioDataRepository dataModel) {
		super(eventHandler, dataModel);
	}
	
	
	/*
	 * progress dialog 
	 * should contains weak reference for it to be garbage collected when it's time comes
	 */ 
	private WeakReference<Dialog> progressDialog = new WeakReference<Dialog>(constructProgressDialog());
	
	
	/**
	 * Replaced on each run(); stop() interrupts whichever thread was started last.
	 */
	Thread networkThread = null;
	
	@Override
	public void run() {
		networkThread = new Thread(new Runnable() {			
			@Override
			public void run() {
			    // Only mcc and mnc are sent as parameters; the API key travels in the URL.
			    InfobipRestClient restClient = new InfobipRestClient(getScenarioDataModel().getContext(), URL + getScenarioDataModel().getPurchaseRequest().getApiKey());
			    String mcc = OperatorInfo.mcc;
			    String mnc = OperatorInfo.mnc;
			    Utils.LogDebug("Sending parameters MCC=" + mcc + ", MNC=" + mnc, GetProductsOperation.this);
			    restClient.AddParam(PARAM_MCC, mcc);
			    restClient.AddParam(PARAM_MNC, mnc);
			    
			    int i = 0;
				while(i < MAX_RETRY_COUNT){
					try {
						restClient.Execute(InfobipRestClient.GET);
						String responseJSON = restClient.getResponse();
						
						if(!TextUtils.isEmpty(responseJSON)){
							Utils.LogVerbose(responseJSON);
							AndroidServiceInfoDTO data = JSONDeserializer.deserializeServiceInfo(responseJSON);
							// Any parsed response ends the loop: OK completes and every other
							// status fails at once, without retrying.
							if(data != null){
								// Stored before the status check, so a failed status still leaves
								// its data in the model.
								dataModel.setAndroidServiceInfo(data);						
								
								if("OK".equals(data.getStatus())){
									Utils.LogDebug("Sending 'OPERATION_COMPLETED' message.", GetProductsOperation.this);
									operationCompleteHandler.sendEmptyMessage(OPERATION_COMPLETED);
									return;
								}
								else{
									Utils.LogDebug("Status is '" + data.getStatus() + "'.", GetProductsOperation.this);
									Utils.LogDebug("Sending 'OPERATION_FAILED' message.", GetProductsOperation.this);
									operationCompleteHandler.sendEmptyMessage(OPERATION_FAILED);
									return;
								}		
							}
						}
						//deserialization failed... keep trying
					} catch (JSONException e) {
						Utils.LogDebug("Error during response parsing.", GetProductsOperation.this);
						e.printStackTrace();
					} catch (Exception e) {
						Utils.LogDebug("Unexpected exception.", GetProductsOperation.this);
						e.printStackTrace();
					}
					
					Utils.LogDebug("Try #" + (i + 1) + " failed. Retrying after " + RETRY_WAIT_MILLIS + "ms...", GetProductsOperation.this);
					
					try {
						// An interrupt from stop(), for example after the user backs out of the
						// progress dialog, surfaces here as OPERATION_CANCELED.
						Thread.sleep(RETRY_WAIT_MILLIS);
					} catch (InterruptedException e) {
						Utils.LogDebug("Wait interrupted.", GetProductsOperation.this);
						Utils.LogDebug("Sending 'OPERATION_CANCELED' message", GetProductsOperation.this);
						operationCompleteHandler.sendEmptyMessage(OPERATION_CANCELED);
						return;
					}
					
					i++;
				}
				
				//even though we have exhausted allotted number of tries, we may hope
				//that one of those tries was a success and that we have successfully deserialized data
				//since we are here - it wasn't or an error occured... either way, FAIL
				Utils.LogDebug("Reached MAX_RETRY_COUNT (" + MAX_RETRY_COUNT + ")", GetProductsOperation.this);
				Utils.LogDebug("Sending 'OPERATION_FAILED' message.", GetProductsOperation.this);
				operationCompleteHandler.sendEmptyMessage(OPERATION_FAILED);
				return;
			}//end run
		});
		
		// The field initializer already built and displayed this dialog when the operation was
		// constructed, since ProgressDialog.show displays it; this shows that same dialog.
		progressDialog.get().show();
		networkThread.start();
	}
	
	@Override
	public void stop() {
		Utils.LogDebug("Stopping.", GetProductsOperation.this);
		if(networkThread != null && networkThread.isAlive()){
			networkThread.interrupt();
		}
	}
	
	@Override
	public void pause() {
		Utils.LogDebug("Pausing.", GetProductsOperation.this);
		// The dialog is dismissed and dropped only while showing; resume() always builds and shows
		// a new one, whatever pause() found.
		if (progressDialog != null && progressDialog.get() != null && progressDialog.get().isShowing()) {
			progressDialog.get().dismiss();
			progressDialog.clear();
			progressDialog = null;
		}
	}
	
	@Override
	public void resume() {
		Utils.LogDebug("Resuming.", GetProductsOperation.this);
		progressDialog = new WeakReference<Dialog>(constructProgressDialog());
		progressDialog.get().show();
	}
	
	
	
	/*
	 * handler 
	 * waiting for operation failure/completion
	 */
	private static final int OPERATION_COMPLETED = 0x01;
	private static final int OPERATION_FAILED = 0x02;
	private static final int OPERATION_CANCELED = 0x04;
	
	
	/*
	 * handler 
	 * for handling network result
	 */
	private Handler operationCompleteHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every outcome, including cancellation, closes the progress dialog before the
			// callback; after pause() the reference is null and nothing is dismissed.
			if (progressDialog != null && progressDialog.get() != null && progressDialog.get().isShowing()) {
				progressDialog.get().dismiss();
			}
			
			switch (msg.what) {
			case OPERATION_COMPLETED:
				Utils.LogDebug("Received message 'OPERATION_COMPLETED'.", GetProductsOperation.this);
				getOperationEventHandler().onComplete();
				break;

			case OPERATION_FAILED:
				Utils.LogDebug("Received message 'OPERATION_FAILED'.", GetProductsOperation.this);
				getOperationEventHandler().onFail();
				break;
				
			case OPERATION_CANCELED:
				Utils.LogDebug("Received messge 'OPERATION_CANCELED'.", GetProductsOperation.this);
				getOperationEventHandler().onCancel();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * PRIVATE METHODS
	 */
	private Dialog constructProgressDialog(){
		// ProgressDialog.show creates and displays the dialog in one call. The arguments make it
		// indeterminate and cancelable with back.
		Dialog dialog = ProgressDialog.show(dataModel.getContext(), "", ResourceLoader.loadString(getScenarioDataModel().getContext(), "processing_please_wait"), true, true);
		// Touches outside do not cancel, but back does, and the cancel listener turns that into
		// stop().
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				Utils.LogDebug("User canceled progress dialog by pressing 'back' button", GetProductsOperation.this);
				stop();
			}
		});
		return dialog;
	}
}
