/*
 * Simulates a payment in test mode. run shows a wait message, and a background thread sleeps for
 * ten seconds and then posts a message. The handler turns that message into onComplete, or into
 * onCancel if stop interrupted the sleep.
 */
package com.renvevex.billing.android.scenario.operation;

import android.os.Handler;
import android.os.Message;

import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;

public class TestPaymentOperation extends Operation {

	private static final int OPERATION_COMPLETED = 0;
	private static final int OPERATION_CANCELED = 1;
	
	private Thread waitThread = null;
	
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates this operation, and the event callbacks run there rather than on the sleeping
	 * thread.
	 */
	private Handler dummyWaitHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == OPERATION_COMPLETED)
				getOperationEventHandler().onComplete();
			else if(msg.what == OPERATION_CANCELED)
				getOperationEventHandler().onCancel();
		}
	};
	
	public TestPaymentOperation(OperationEventHandler handler, ScenarioDataRepository data) {
		super(handler, data);
	}

	@Override
	public void run() {

		waitThread = new Thread(new Runnable(){

			@Override
			public void run() {
				
				int result = OPERATION_COMPLETED;
				
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// The interrupt comes from stop, so it is reported as a cancel instead of a
					// completion.
					result = OPERATION_CANCELED;
				}
				
				dummyWaitHandler.sendEmptyMessage(result);
			}});
		
    	getScenarioDataModel().setProgressDialogMessage(
    			"Please wait...\nCurrently in test mode.");
    	
		waitThread.start();
	}
	
	@Override
	public void stop()
	{
		if(waitThread != null && waitThread.isAlive())
			waitThread.interrupt();
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}
	
}
