/*
 * Shared fixture for the Renvevex tests. Before each test it resets the device, starts a fresh
 * RenvevexApiServer with one service and two packages, publishes its URL in the renvevex.api.base
 * property, resets PurchaseManager's static switches and builds a plain host activity. Its helpers
 * start purchases, wait on background work while running the main looper, find and press dialogs,
 * and read or seed the stored transaction ids. The after hook clears the property and stops the
 * server.
 */
package com.renvevex.billing.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrinex.lib.renvevex.DorrinexRenvevex;
import com.dorrinex.lib.util.RenvevexConsts;
import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.server.RenvevexApiServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/** A device with SIM, operator 228-01 and a mobile connection; the billing API stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class RenvevexTestBase {
	static final String KEY = "pigeon-key";
	/**
	 * View ids that click looks up in a dialog with findViewById.
	 */
	static final int YES = 198001504, CLOSE = 198001505, NO = 198001506;

	Application app;
	Activity host;
	RenvevexApiServer server;
	ActivityController<BillingActivity> billingController;
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty recorder.
	 */
	final Recorder rec = new Recorder();

	/**
	 * Records each listener call in order as a short name and keeps the response of the latest
	 * call; last stays null until a call, and a call with null sets it back to null.
	 */
	static class Recorder implements PurchaseListener {
		final List<String> events = new ArrayList<String>();
		PurchaseResponse last;

		void add(String e, PurchaseResponse r) { events.add(e); last = r; }
		public void onPurchaseSuccess(PurchaseResponse r) { add("success", r); }
		public void onPurchaseFailed(PurchaseResponse r) { add("failed", r); }
		public void onPurchaseCanceled(PurchaseResponse r) { add("canceled", r); }
		public void onPurchasePending(PurchaseResponse r) { add("pending", r); }
	}

	@Before
	public void device() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator("22801");
		network(true);
		// Clears any SMS from an earlier test, which the null checks on the last sent SMS rely on.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A new server for each test, so its transaction ids and request log start empty.
		server = new RenvevexApiServer().start();
		System.setProperty("renvevex.api.base", server.getBaseUrl());
		server.addService(KEY, "Pigeon shop", "EUR", "coins", "88123");
		server.addPackage(KEY, 7, "coins", 100, 0.99);
		server.addPackage(KEY, 8, "coins", 500, 2.5);
		// These switches and RenvevexConsts.ARCH are static, so a test that changed them would
		// leak into the next one without this reset.
		PurchaseManager.setTestModeEnabled(false);
		PurchaseManager.setDebugModeEnabled(false);
		PurchaseManager.setPendingTransactionHandlingEnabled(true);
		PurchaseManager.attachPurchaseListener(null);
		RenvevexConsts.ARCH = RenvevexConsts.CArchitecture.PROD;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Done after every test so the next one never reaches a stopped server through an old URL.
		System.clearProperty("renvevex.api.base");
		server.stop();
	}

	/**
	 * Only mobile is ever connected: on makes mobile CONNECTED and WiFi DISCONNECTED, and off
	 * makes both DISCONNECTED.
	 */
	void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			boolean c = on && type == ConnectivityManager.TYPE_MOBILE;
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(c ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, c ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	void airplane(boolean on) {
		// Writes the AIRPLANE_MODE_ON setting as 1 or 0.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
	}

	/** DorrinexRenvevex.purchase from the host, then the billing activity it starts. */
	BillingActivity buy(String key, RenvevexConsts.CArchitecture arch) {
		// The client id is always client-7, which the purchase tests expect in the POST body and
		// in the response.
		new DorrinexRenvevex(host, rec, arch).purchase(key, "client-7");
		Intent intent = shadowOf(host).getNextStartedActivity();
		// The controller is kept so tests can recreate the billing activity and then reach the new
		// instance.
		billingController = Robolectric.buildActivity(BillingActivity.class, intent).setup();
		return billingController.get();
	}

	/**
	 * Polls on real time every 20 ms and idles the main looper before each test of the condition,
	 * so posted UI work runs; on timeout it fails the test. The condition is only tested inside
	 * the loop, so a zero timeout fails at once.
	 */
	static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for a shown Renvevex dialog holding the text. */
	static RenvevexAlertDialog dialogWith(String text) throws InterruptedException {
		// All three checks read the latest dialog only, so an older dialog that still shows the
		// text doesn't count.
		waitFor("dialog " + text, 15000, () -> ShadowDialog.getLatestDialog() instanceof RenvevexAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog()).contains(text));
		return (RenvevexAlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// Runs the work the click posted, such as showing the next dialog, before the test goes
		// on.
		ShadowLooper.idleMainLooper();
	}

	static String texts(Dialog dialog) {
		// Joins the text of every TextView in the dialog, each followed by a newline, so
		// contains() can find a message anywhere in it.
		StringBuilder sb = new StringBuilder();
		collect(dialog.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	/**
	 * Depth-first, with a parent's text before its children's.
	 */
	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	String stored() {
		// The ';'-joined ids kept in the package's preferences file; null means the key was never
		// written.
		return app.getSharedPreferences("com.renvevex.billing.android", 0).getString("renvevex.transaction.ids", null);
	}

	void store(String ids) {
		// commit() writes at once, so the value is there before the code under test reads it.
		app.getSharedPreferences("com.renvevex.billing.android", 0).edit().putString("renvevex.transaction.ids", ids).commit();
	}
}
