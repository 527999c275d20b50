/*
 * Stand-in for the base intent service of the Google Cloud Messaging client library (not rebuilt).
 * The push service stand-in (GCMRegistrar) hands it the registration results and the messages
 * sent to the device; it keeps or clears the registration id and calls the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/** Action of a registration or unregistration result. */
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** Action of a message sent to the device. */
	public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onRegistered(Context context, String regId);

	protected abstract void onUnregistered(Context context, String regId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		handle(getApplicationContext(), intent);
	}

	/** Runs the callback for one intent from the push service. */
	final void handle(Context context, Intent intent) {
		String action = intent.getAction();
		// Every message goes to onMessage, where the library passes a message whose message_type
		// is deleted_messages to onDeletedMessages instead.
		if (ACTION_MESSAGE.equals(action)) {
			onMessage(context, intent);
		} else if (ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra(EXTRA_ERROR);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			// Any error goes straight to onError, where the library first retries
			// SERVICE_NOT_AVAILABLE with backoff when onRecoverableError allows it.
			if (error != null) {
				onError(context, error);
			} else if (unregistered != null) {
				GCMRegistrar.storeRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else {
				String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
				GCMRegistrar.storeRegistrationId(context, regId);
				onRegistered(context, regId);
			}
		}
	}
}
