/*
 * Sends the instruction's SMS to its short code and turns the send result into an event-handler
 * signal. run() passes a sent-result receiver, built around smsSentHandler, to SmsMessageSender.
 * The handler reads the result code from msg.arg1, reports onComplete() for Activity.RESULT_OK and
 * onFail() for the listed SmsManager errors, and then unregisters the receiver from the
 * application context.
 */
package com.renvevex.billing.android.scenario.operation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;

import com.renvevex.billing.android.data.model.AndroidInstructionDTO;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.sms.SmsMessageSender;
import com.renvevex.billing.android.sms.SmsSentBroadcastReceiver;
import com.renvevex.billing.android.util.Utils;

public class SmsSendOperation extends Operation {
	SmsSentBroadcastReceiver smsSentBroadcastReceiver;
	Handler smsSentHandler;

	public SmsSendOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository scenarioDataModel) {
		super(eventHandler, scenarioDataModel);

		smsSentBroadcastReceiver = null;

		// Codes outside the listed cases signal nothing to the event handler but still reach the
		// unregister call below.
		smsSentHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
					case Activity.RESULT_OK:
						Utils.LogDebug("SMS sent successfully.", SmsSendOperation.this);
						getOperationEventHandler().onComplete();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						reportFailure("SmsManager.RESULT_ERROR_GENERIC_FAILURE");
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						reportFailure("SmsManager.RESULT_ERROR_RADIO_OFF");
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						reportFailure("SmsManager.RESULT_ERROR_NULL_PDU");
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						reportFailure("SmsManager.RESULT_ERROR_NO_SERVICE");
						break;
				}

				// The receiver is unregistered after handling any result code; it is created once
				// in the constructor, so run() hands the same instance to each SmsMessageSender.
				dataModel.getContext().getApplicationContext().unregisterReceiver(
						smsSentBroadcastReceiver);
			}
		};

		smsSentBroadcastReceiver = new SmsSentBroadcastReceiver(smsSentHandler);
	}

	public void run() {
		SmsMessageSender smsMessageSender = new SmsMessageSender(dataModel.getContext(),
				smsSentBroadcastReceiver);
		// Short code and message text both come from the data model's current instruction.
		AndroidInstructionDTO instruction = getScenarioDataModel().getInstruction();
		smsMessageSender.sendSMS(instruction.getShortcode(), instruction.getMessage());
	}

	public void stop() {}

	private void reportFailure(String errorCode) {
		Utils.LogDebug(SmsSendOperation.class.getSimpleName()
				+ ": SmsManager returned error when sending SMS message:" + errorCode);
		getOperationEventHandler().onFail();
	}
	
	public void pause() {}
	public void resume() {}
}
