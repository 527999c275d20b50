/*
 * Fetches the payment instruction for the selected package by polling the server from a background
 * thread until it answers with a final status. run() builds one POST request from the data model
 * and operator info, then repeats it up to MAX_RETRY_COUNT times with a sleep between tries,
 * storing each parsed instruction in the data model. Results go to instructionsObtainedHandler as
 * messages, so the event handler callbacks and the wait dialog run on the thread that created the
 * operation. pause() and resume() drop and rebuild the wait dialog, with waitDialogShown
 * remembering it was up. stop() or the dialog's Cancel button interrupt the polling thread.
 */
package com.renvevex.billing.android.scenario.operation;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.renvevex.billing.android.data.JSONDeserializer;
import com.renvevex.billing.android.data.model.AndroidInstructionDTO;
import com.renvevex.billing.android.data.model.AndroidPackageInfoDTO;
import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.InfobipRestClient;
import com.renvevex.billing.android.util.OperatorInfo;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;

/**
 * This operation requests instruction for android.
 * 
 * The request is sent from a background thread and repeated while the instruction is pending.
 * 
 * After receiving response from server, it is parsed and converted to a data model object and stored in the scenario data model.
 */
public class GetInstructionOperation extends Operation {

	private static final String URL = "https://api.examplepay.example/1/api/android/transaction";
	
	private static final String DEFAULT_LANGUAGE = "EN";
	
	private static final String PARAMETER_API_KEY = "apikey";
	private static final String PARAMETER_MCC = "mcc";
	private static final String PARAMETER_MNC = "mnc";
	private static final String PARAMETER_PACKAGE = "package";
	private static final String PARAMETER_LANGUAGE = "language";
	private static final String PARAMETER_UUID = "uuid";
	private static final String PARAMETER_CLIENT_ID = "clientid";
	
	/**
	 * With RETRY_WAIT_MILLIS this bounds polling to 50 tries and 50 × 2000 ms = 100 s of sleeping,
	 * plus request time, before the operation fails.
	 */
	private static final int MAX_RETRY_COUNT = 50;
	private static final int RETRY_WAIT_MILLIS = 2000;
	/**
	 * Once this much time has passed since waitTimeWindow, the loop asks for the wait dialog; the
	 * dialog's Wait button restarts the window.
	 */
	private static final long NORMAL_WAIT_TIME_MILLIS = 10 * 1000;
	
	/**
	 * Start of the current waiting period in epoch milliseconds, written by the polling thread
	 * when it starts and by the Wait button.
	 */
	private long waitTimeWindow;	
	private Thread networkThread = null;
	
	/**
	 * Null whenever no wait dialog is held; the loop checks it so it does not request a second
	 * dialog.
	 */
	private WeakReference<RenvevexAlertDialog> waitDialog = null;
	
	public GetInstructionOperation(OperationEventHandler eventHandler, ScenarioDataRepository dataModel) {
		super(eventHandler, dataModel);
	}

	/**
	 * Set when the handler shows the wait dialog and cleared only by its Wait or Cancel button, so
	 * it stays true across pause() and tells resume() to rebuild the dialog.
	 */
	private boolean waitDialogShown = false;
	@Override
	public void run() {
		
		networkThread = new Thread(new Runnable() {			
			@Override
			public void run() {
				// The wait period starts before any request; the selected package is then looked
				// up by the stored index, so service info and that index must already be in the
				// data model.
				waitTimeWindow = System.currentTimeMillis();
				
				//retrieve selected package and its id
				AndroidPackageInfoDTO selectedPackage = getScenarioDataModel().getServiceInfo().getPackages().get(getScenarioDataModel().getSelectedPackageIndex());
				
				//language
				Locale locale = getScenarioDataModel().getContext().getResources().getConfiguration().locale;
				// An empty locale language falls back to EN; otherwise the code is uppercased,
				// e.g. "de" is sent as "DE".
				if(TextUtils.isEmpty(locale.getLanguage())){
					Utils.LogDebug("Language string is empty. Falling back to default: '" + DEFAULT_LANGUAGE + "'", GetInstructionOperation.this);
				}
				String paramApiKey = getScenarioDataModel().getPurchaseRequest().getApiKey();
				String paramMcc = OperatorInfo.mcc;
				String paramMnc = OperatorInfo.mnc;
				String paramPackage = selectedPackage.getId().toString();
				String paramLanguage = !TextUtils.isEmpty(locale.getLanguage()) ? locale.getLanguage().toUpperCase() : DEFAULT_LANGUAGE;
				String paramUuid = getScenarioDataModel().getServiceInfo().getUuid();
				String paramClientId = getScenarioDataModel().getPurchaseRequest().getClientId();
				
			    // All seven parameters are added once here and the same client is executed on
			    // every try, so each retry sends an identical request.
			    InfobipRestClient restClient = new InfobipRestClient(getScenarioDataModel().getContext(), URL);
			    restClient.AddParam(PARAMETER_API_KEY, paramApiKey);
			    restClient.AddParam(PARAMETER_MCC, paramMcc);
			    restClient.AddParam(PARAMETER_MNC, paramMnc);
			    restClient.AddParam(PARAMETER_PACKAGE, paramPackage);
			    restClient.AddParam(PARAMETER_LANGUAGE, paramLanguage);
			    restClient.AddParam(PARAMETER_UUID, paramUuid);
			    restClient.AddParam(PARAMETER_CLIENT_ID, paramClientId);
			    String logMessage = String.format("Sending parameters '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s', '%s=%s'.",
			    		PARAMETER_API_KEY, paramApiKey, PARAMETER_MCC, paramMcc, PARAMETER_MNC, paramMnc, PARAMETER_PACKAGE, paramPackage,
			    		PARAMETER_LANGUAGE, paramLanguage, PARAMETER_UUID, paramUuid, PARAMETER_CLIENT_ID, paramClientId);
			    Utils.LogDebug(logMessage, GetInstructionOperation.this);
			    
			    int i = 0;
				// An empty response, a null deserialization result or a caught exception falls
				// through to the sleep and uses up a try.
				while(i < MAX_RETRY_COUNT){
					try {						
						restClient.Execute(InfobipRestClient.POST);
						String responseJSON = restClient.getResponse();
						
						if(!TextUtils.isEmpty(responseJSON)){
							Utils.LogVerbose(responseJSON);
							AndroidInstructionDTO instruction = JSONDeserializer.deserializeInstruction(responseJSON);
							if(instruction != null){
								
								Utils.LogDebug("Received instruction with status '" + instruction.getStatus() + "'", GetInstructionOperation.this);
								// Stored before the status is checked, so the data model holds the
								// latest instruction even when it is PENDING or ERROR.
								getScenarioDataModel().setInstruction(instruction);
								
								// Only OK and ERROR end the loop; PENDING, INVALID_UUID and any
								// other status keep polling until the retry limit.
								if(instruction.getStatus().equals("OK")){
									//success!
									Utils.LogDebug("Sending 'OPERATION_COMPLETED' message.", GetInstructionOperation.this);
									// Posted to the handler instead of calling onComplete() here,
									// so the callback runs on the handler's thread and not on this
									// background thread.
									instructionsObtainedHandler.sendEmptyMessage(OPERATION_COMPLETED);
									return;
								}
								else if(instruction.getStatus().equals("PENDING")){
									//keep trying
								}
								else if(instruction.getStatus().equals("ERROR")){
									//failed
									Utils.LogDebug("Sending 'OPERATION_FAILED' message.", GetInstructionOperation.this);
									instructionsObtainedHandler.sendEmptyMessage(OPERATION_FAILED);
									return;
								}
								else if(instruction.getStatus().equals("INVALID_UUID")){
								}
							}
						}
						
					} catch (JSONException e) {
						Utils.LogDebug("Exception ocurred when parsing response.", GetInstructionOperation.this);
						e.printStackTrace();
					} catch (Exception e) {
						Utils.LogDebug("Exception occured when communicating with Examplepay server.", GetInstructionOperation.this);
						e.printStackTrace();
					}
					
					Utils.LogDebug("Try #" + (i + 1) + " failed. Retrying after " + RETRY_WAIT_MILLIS + "ms...", GetInstructionOperation.this);
					try {
						// An interrupt that reaches this sleep, from stop() or the dialog's Cancel
						// button, ends polling with OPERATION_CANCELED instead of
						// OPERATION_FAILED.
						Thread.sleep(RETRY_WAIT_MILLIS);
					} catch (InterruptedException e) {
						Utils.LogDebug("Wait interrupted.", GetInstructionOperation.this);
						Utils.LogDebug("Sending 'OPERATION_CANCELED' message.", GetInstructionOperation.this);
						instructionsObtainedHandler.sendEmptyMessage(OPERATION_CANCELED);
						return;
					}
					
					//only show the wait dialog if it was not created already, nor dropped by pause()
					if(System.currentTimeMillis() - waitTimeWindow >= NORMAL_WAIT_TIME_MILLIS && waitDialog == null && !waitDialogShown){
						Utils.LogDebug("Wait time (" + NORMAL_WAIT_TIME_MILLIS + "ms) exceeded.", GetInstructionOperation.this);
						Utils.LogDebug("Sending 'OPERATION_SHOW_WAIT_DIALOG' message", GetInstructionOperation.this);
						instructionsObtainedHandler.sendEmptyMessage(OPERATION_SHOW_WAIT_DIALOG);
					}
					
					i++;
				}//end while
				
				//even though we have exhausted allotted number of tries, we may hope
				//that one of those tries was a success and that we have successfully deserialized data
				//since we are here - it wasn't or an error occured... either way, FAIL
				Utils.LogDebug("Reached MAX_RETRY_COUNT (" + MAX_RETRY_COUNT + ")", GetInstructionOperation.this);
				Utils.LogDebug("Sending 'OPERATION_FAILED' message.", GetInstructionOperation.this);
				instructionsObtainedHandler.sendEmptyMessage(OPERATION_FAILED);
			}
		});
		
		// run() returns at once; the outcome arrives later through instructionsObtainedHandler.
		networkThread.start();
	}
	
	@Override
	public void stop() {
		Utils.LogDebug("Stopping.", GetInstructionOperation.this);
		// An interrupt caught at the retry sleep makes the loop report OPERATION_CANCELED; a
		// thread that has already finished is left alone.
		if(networkThread != null && networkThread.isAlive()){
			networkThread.interrupt();
		}
	}
	
	@Override
	public void pause() {
		Utils.LogDebug("Pausing.", this);
		// The dialog belongs to the paused context; waitDialogShown stays set, so the loop does not
		// request it again and resume() rebuilds it.
		if (waitDialog != null && waitDialog.get() != null) {
			Utils.LogDebug("Wait dialog is shown. Dismissing it...");
			if(waitDialog.get().isShowing()){
				waitDialog.get().dismiss();
			}
			waitDialog.clear();
			waitDialog = null;
		}
	}
	
	@Override
	public void resume() {
		Utils.LogDebug("Resuming.", this);
		// A fresh dialog is built with the current context, because pause() discarded the old one
		// while leaving waitDialogShown set.
		if (waitDialogShown) {
			Utils.LogDebug("Wait dialog was shown. Recreating...", this);
			waitDialog = new WeakReference<RenvevexAlertDialog>(constructWaitDialog());
			waitDialog.get().show();
		}
	}
	
	
	
	/*
	 * handler 
	 * waiting for operation failure/completion
	 */
	private static final int OPERATION_COMPLETED = 0x01;
	/**
	 * Codes the polling thread sends to instructionsObtainedHandler; each selects one branch of
	 * its switch.
	 */
	private static final int OPERATION_FAILED = 0x02;
	private static final int OPERATION_CANCELED = 0x04;
	
	private static final int OPERATION_SHOW_WAIT_DIALOG = 0x05;
	
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread constructing the
	 * operation; that thread must have one and is where callbacks and dialogs run.
	 */
	private Handler instructionsObtainedHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATION_COMPLETED:
				Utils.LogDebug("Received message 'OPERATION_COMPLETE'.", GetInstructionOperation.this);
				getOperationEventHandler().onComplete();
				break;
			case OPERATION_FAILED:
				Utils.LogDebug("Received message 'OPERATION_FAILED'.", GetInstructionOperation.this);
				getOperationEventHandler().onFail();
				break;
			case OPERATION_CANCELED:
				Utils.LogDebug("Received message 'OPERATION_CANCELED'.", GetInstructionOperation.this);
				getOperationEventHandler().onCancel();
				break;
			case OPERATION_SHOW_WAIT_DIALOG:
				Utils.LogDebug("Received message 'OPERATION_SHOW_WAIT_DIALOG'.", GetInstructionOperation.this);
				// Setting waitDialogShown here stops the loop from requesting the dialog again
				// until Wait or Cancel clears it.
				waitDialog = new WeakReference<RenvevexAlertDialog>(constructWaitDialog());
				waitDialog.get().show();
				waitDialogShown = true;
				break;
			default:
				break;
			}
		}
	};	
	
	/**
	 * Builds the wait dialog without showing it; callers keep it in waitDialog and call show()
	 * themselves.
	 */
	private RenvevexAlertDialog constructWaitDialog() {
		Utils.LogDebug("Construction wait dialog.", this);
		final RenvevexAlertDialog dialog = new RenvevexAlertDialog(getScenarioDataModel().getContext());
				
		dialog.setPositiveButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "wait"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.LogDebug("User clicked 'Wait' button.", GetInstructionOperation.this);
				dialog.dismiss();
				if (waitDialog != null && waitDialog.get() != null) {
					waitDialog.clear();
					waitDialog = null;
				}
				// Restarting the window means the dialog can reappear only after another
				// NORMAL_WAIT_TIME_MILLIS of polling.
				waitTimeWindow = System.currentTimeMillis();
				waitDialogShown = false;
			}
		});
		dialog.setNegativeButton(ResourceLoader.loadString(getScenarioDataModel().getContext(), "cancel"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.LogDebug("User clicked 'Cancel' button.", GetInstructionOperation.this);
				dialog.dismiss();
				if (waitDialog != null && waitDialog.get() != null) {
					waitDialog.clear();
					waitDialog = null;
				}
				// Cancel ends polling by interrupting the thread, which the loop reports as
				// OPERATION_CANCELED when caught at its sleep.
				if(networkThread != null && networkThread.isAlive()){
					networkThread.interrupt();
				}
				waitDialogShown = false;
			}
		});
		
		dialog.setTitle(ResourceLoader.loadString(getScenarioDataModel().getContext(), "continue_waiting"));
		dialog.setMessage(ResourceLoader.loadString(getScenarioDataModel().getContext(), "purchase_wait"));
		return dialog;
	}
}
