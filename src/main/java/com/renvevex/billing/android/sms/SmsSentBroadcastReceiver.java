/*
 * Turns the "SMS sent" broadcast into a Handler message, so the result is handled on the handler's
 * thread instead of in onReceive.
 */
package com.renvevex.billing.android.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Receives the "SMS sent" broadcast and passes its result code to the handler as arg1.
 */
public class SmsSentBroadcastReceiver extends BroadcastReceiver {

	private Handler mHandler;

	public SmsSentBroadcastReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Message msg = mHandler.obtainMessage();
		// getResultCode is Activity.RESULT_OK on success, or an SmsManager error code set when the
		// PendingIntent fired.
		msg.arg1 = getResultCode();
		mHandler.sendMessage(msg);
	}
}
