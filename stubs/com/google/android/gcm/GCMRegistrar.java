/*
 * Stand-in for the Google Cloud Messaging registrar and the push service behind it (not rebuilt).
 * The device is able to receive pushes only when the Google Services Framework package is
 * installed; the registration id is kept in the app's preferences; register issues an id for the
 * sender, unregister withdraws it, and sendMessage is the push service sending a message to a
 * registration id. Results and messages are delivered, on the main looper, to the intent service
 * the app declares in its manifest (a subclass of GCMBaseIntentService).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GCMRegistrar {

	private static final String TAG = "GCMRegistrar";
	/** Package whose presence means the device can receive pushes. */
	public static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Ids issued by the push service: registration id -> package of the app it was issued for. */
	private static final Map<String, String> sIssued = new HashMap<String, String>();
	private static Handler sHandler;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device cannot receive pushes. */
	public static void checkDevice(Context context) {
		// Only the presence of the package is checked, where the library also refuses devices
		// below API level 8.
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException when the manifest lacks what push needs: the app's own
	 * C2D_MESSAGE permission, the use of it and of the receive permission, and an intent service
	 * extending GCMBaseIntentService.
	 */
	public static void checkManifest(Context context) {
		// Here the check covers the permissions and an intent service, where the library checks
		// the broadcast receivers that hold the c2dm SEND permission and their intent filters.
		String packageName = context.getPackageName();
		String permission = packageName + ".permission.C2D_MESSAGE";
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPermissionInfo(permission, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + permission);
		}
		if (pm.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED
				|| pm.checkPermission("com.google.android.c2dm.permission.RECEIVE", packageName) != PackageManager.PERMISSION_GRANTED) {
			throw new IllegalStateException("Application does not use the permissions " + permission + " and com.google.android.c2dm.permission.RECEIVE");
		}
		if (findService(context) == null) {
			throw new IllegalStateException("No service extending GCMBaseIntentService declared for " + packageName);
		}
	}

	/** The kept registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		// The kept id is returned whatever the app version, where the library gives "" once the
		// app's version code has changed since registration.
		return prefs(context).getString(PROPERTY_REG_ID, "");
	}

	/** Asks the push service for an id; it arrives in the intent service's onRegistered (or onError). */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		Intent result = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		// Only the first sender id is used, where the library sends all of them joined by commas.
		String sender = senderIds[0];
		if (sender == null || sender.length() == 0) {
			result.putExtra(GCMBaseIntentService.EXTRA_ERROR, "INVALID_SENDER");
		} else {
			String regId = sender + ":" + UUID.randomUUID();
			synchronized (sIssued) {
				sIssued.put(regId, context.getPackageName());
			}
			result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
		}
		deliver(context, result);
	}

	/** Withdraws the kept id; the outcome arrives in the intent service's onUnregistered. */
	public static void unregister(Context context) {
		String regId = getRegistrationId(context);
		synchronized (sIssued) {
			sIssued.remove(regId);
		}
		Intent result = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		result.putExtra(GCMBaseIntentService.EXTRA_UNREGISTERED, regId);
		deliver(context, result);
	}

	/** Releases what the registrar holds for the application. */
	public static synchronized void onDestroy(Context context) {
		sHandler = null;
	}

	/**
	 * The push service's side: sends a message with the given data to a registration id. Returns
	 * false, delivering nothing, when the id was not issued for this app or is not the device's
	 * kept id.
	 */
	public static boolean sendMessage(Context context, String regId, Bundle data) {
		synchronized (sIssued) {
			if (!context.getPackageName().equals(sIssued.get(regId))) return false;
		}
		if (!regId.equals(getRegistrationId(context))) return false;
		Intent message = new Intent(GCMBaseIntentService.ACTION_MESSAGE);
		message.putExtras(data);
		deliver(context, message);
		return true;
	}

	static void storeRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static Class<?> findService(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services == null) return null;
			for (ServiceInfo service : info.services) {
				Class<?> cls;
				try {
					cls = Class.forName(service.name);
				} catch (ClassNotFoundException e) {
					continue;
				}
				if (GCMBaseIntentService.class.isAssignableFrom(cls)) return cls;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/** Starts the app's intent service with the intent, as the system does, on the main looper. */
	private static void deliver(Context context, final Intent intent) {
		final Context appContext = context.getApplicationContext();
		final Class<?> cls = findService(appContext);
		if (cls == null) {
			Log.w(TAG, "No GCM intent service for " + appContext.getPackageName() + ", dropped " + intent.getAction());
			return;
		}
		Handler handler;
		synchronized (GCMRegistrar.class) {
			if (sHandler == null) sHandler = new Handler(Looper.getMainLooper());
			handler = sHandler;
		}
		intent.setClassName(appContext, cls.getName());
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// The service object is made with its no-argument constructor and run on the
					// main thread, where an IntentService started by the system runs
					// onHandleIntent on a worker thread.
					GCMBaseIntentService service = (GCMBaseIntentService) cls.getDeclaredConstructor().newInstance();
					service.handle(appContext, intent);
				} catch (ReflectiveOperationException e) {
					Log.e(TAG, "Cannot start " + cls.getName(), e);
				}
			}
		});
	}
}
