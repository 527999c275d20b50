/*
 * Sends one SMS through the default SmsManager and routes the radio's send result to the caller's
 * receiver, using a broadcast limited to this app's package.
 */
package com.renvevex.billing.android.sms;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends a text message. The radio's result comes back to the given receiver through the "sent"
 * PendingIntent; the receiver is registered on the application context, where its user
 * unregisters it.
 */
public class SmsMessageSender {

	private static final String SMS_SENT_ACTION = "com.renvevex.billing.android.SMS_SENT";

	private Context mContext;
	private BroadcastReceiver mSentReceiver;

	public SmsMessageSender(Context context, BroadcastReceiver sentReceiver) {
		// The application context keeps the registration independent of any activity's lifetime.
		mContext = context.getApplicationContext();
		mSentReceiver = sentReceiver;
	}

	public void sendSMS(String to, String text) {
		mContext.registerReceiver(mSentReceiver, new IntentFilter(SMS_SENT_ACTION),
				Context.RECEIVER_NOT_EXPORTED);

		// setPackage makes the broadcast explicit to this app, which a receiver registered as not
		// exported needs in order to receive it.
		Intent sentIntent = new Intent(SMS_SENT_ACTION).setPackage(mContext.getPackageName());
		PendingIntent sentPendingIntent = PendingIntent.getBroadcast(mContext, 0, sentIntent,
				PendingIntent.FLAG_IMMUTABLE);

		// No delivery intent is passed, so only the sent result is ever reported.
		SmsManager.getDefault().sendTextMessage(to, null, text, sentPendingIntent, null);
	}
}
