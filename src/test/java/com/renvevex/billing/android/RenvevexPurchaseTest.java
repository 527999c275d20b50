/*
 * Drives whole purchases through BillingActivity against the loopback API. The tests cover the
 * product dialog, the SMS the instruction sends, the pending and final listener events, and the
 * transaction ids kept in preferences. They also cover recreation, the cancel and failure dialogs,
 * and the test-payment architecture. Dialogs are found by their text and pressed by button view
 * id, and background work is awaited with waitFor, which also runs the main looper.
 */
package com.renvevex.billing.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrinex.lib.util.RenvevexConsts.CArchitecture;
import com.renvevex.billing.android.util.ResourceLoader;

import java.util.Arrays;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class RenvevexPurchaseTest extends RenvevexTestBase {

	/** Product list, Pay, the instruction's SMS (sent as the radio reports it), stored id, one pending. */
	private BillingActivity payAndWaitPending() throws Exception {
		BillingActivity billing = buy(KEY, CArchitecture.PROD);
		// The price in the question shows that package 8 (500 coins for 2.50 EUR) is the one
		// chosen at first.
		click(dialogWith("Pay 2.50 EUR?"), YES);
		waitFor("SMS", 15000, () -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// Each test has a fresh server, so its first transaction id is the one this purchase just
		// opened.
		int id = server.getTransactionIds().get(0);
		assertEquals("88123", sms.getDestinationAddress());
		// The SMS goes to the service's number and names the package and the id, e.g. "PAY 8 42"
		// for id 42.
		assertEquals("PAY 8 " + id, sms.getText());
		// the status check waits for the radio's report of the sent SMS
		Thread.sleep(500);
		// Still two requests (service lookup and transaction POST): no status poll starts before
		// the sent report.
		assertEquals(2, server.getRequests().size());
		// Sending the SMS's sent PendingIntent with RESULT_OK plays the radio's report that the
		// message went out.
		sms.getSentIntent().send(app, Activity.RESULT_OK, null);
		waitFor("pending", 15000, () -> rec.events.contains("pending"));
		// The POST body has the SIM's mcc and mnc, package 8, language EN, a random uuid matched
		// as any run of hex digits and dashes, and the client id given to purchase.
		assertTrue(server.getRequests().get(1).matches("POST /1/api/android/transaction apikey=" + KEY
				+ "&mcc=228&mnc=01&package=8&language=EN&uuid=[-0-9a-f]+&clientid=client-7"));
		return billing;
	}

	@Test
	public void purchasePaidOnServerReportsSuccessAndForgetsId() throws Exception {
		BillingActivity billing = payAndWaitPending();
		int id = server.getTransactionIds().get(0);
		assertEquals(String.valueOf(id), stored());
		// Settling on the server lets the running status check see FINISHED.
		server.settle(id, "FINISHED", "Paid.");
		waitFor("success", 15000, () -> rec.events.contains("success"));
		assertEquals(Arrays.asList("pending", "success"), rec.events);
		PurchaseResponse r = rec.last;
		// Price, amount, currency and item name come from package 8 and the service added in the
		// base setup.
		assertEquals(2.5, r.getPrice(), 0);
		assertEquals(Integer.valueOf(500), r.getItemAmount());
		assertEquals("EUR", r.getCurrency());
		assertEquals("coins", r.getItemName());
		assertEquals(String.valueOf(id), r.getTransactionId());
		assertEquals("client-7", r.getClientId());
		assertNull(r.getErrorMessage());
		// A finished id is removed by leaving an empty string, so stored() gives "" here and not
		// null.
		assertEquals("", stored());
		assertFalse(PurchaseManager.hasPendingTransactions(billing));
		assertTrue(billing.isFinishing());
	}

	@Test
	public void failedTransactionShowsMessageAndKeepsIdJoined() throws Exception {
		// With handling disabled the earlier id 17 isn't offered first, and the purchase goes
		// straight to the product list.
		PurchaseManager.setPendingTransactionHandlingEnabled(false);
		store("17");
		BillingActivity billing = payAndWaitPending();
		int id = server.getTransactionIds().get(0);
		// The new id is appended after 17 with ';'.
		assertEquals("17;" + id, stored());
		server.settle(id, "FAILED", "Insufficient credit.");
		// The failure dialog must be closed before the failed event is expected.
		click(dialogWith("NOTE: Your phone bill MAY have been charged."), CLOSE);
		assertEquals(Arrays.asList("pending", "failed"), rec.events);
		assertEquals("Insufficient credit.", rec.last.getErrorMessage());
		// A failed transaction keeps its id, unlike a finished one.
		assertEquals("17;" + id, stored());
		assertTrue(billing.isFinishing());
	}

	/** A rotation rebuilds the products dialog and then the wait dialog of a slow instruction. */
	@Test
	public void chosenPackageAndWaitDialogSurviveRecreation() throws Exception {
		BillingActivity billing = buy(KEY, CArchitecture.PROD);
		// Clicking the "500 coins" row opens the package list; row 0 then picks package 7 (100
		// coins, .99 EUR).
		find(dialogWith("Pay 2.50 EUR?").getWindow().getDecorView(), v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals("500 coins - 2.50 EUR")).performClick();
		ListView list = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof ListView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The choice must survive recreation, since the next question asks for .99 EUR.
		billingController.recreate();
		// With the API unavailable the request is still recorded, but the purchase stalls and
		// shows the continue-waiting dialog.
		server.setAvailable(false);
		click(dialogWith("Pay .99 EUR?"), YES);
		String waiting = ResourceLoader.loadString(billing, "continue_waiting");
		dialogWith(waiting);
		assertTrue(server.getRequests().get(1).contains("&package=7&"));
		billingController.recreate();
		// Lets the recreated activity show its wait dialog again before it is looked up.
		ShadowLooper.idleMainLooper();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing() && texts(wait).contains(waiting));
		// Declining to keep waiting reports only canceled; billingController.get() is the
		// recreated activity, not billing.
		click(wait, NO);
		click(dialogWith("Purchase has been canceled."), CLOSE);
		assertEquals(Arrays.asList("canceled"), rec.events);
		assertTrue(billingController.get().isFinishing());
	}

	/**
	 * Depth-first search of the view tree that returns the first match in child order, or null.
	 */
	private static View find(View v, Predicate<View> wanted) {
		if (wanted.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), wanted);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void cancelOnProductListReportsCanceled() throws Exception {
		BillingActivity billing = buy(KEY, CArchitecture.PROD);
		click(dialogWith("Pay 2.50 EUR?"), NO);
		assertEquals(Arrays.asList("canceled"), rec.events);
		// Only the service lookup was made before the cancel.
		assertEquals(1, server.getRequests().size());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void unknownApiKeyShowsUnexistingServiceMessage() throws Exception {
		BillingActivity billing = buy("no-such-key", CArchitecture.PROD);
		click(dialogWith(ResourceLoader.loadString(billing, "fetching_fail_unexisting_service")), CLOSE);
		assertEquals(Arrays.asList("failed"), rec.events);
		// No transaction was opened, so the response has no id.
		assertNull(rec.last.getTransactionId());
		assertTrue(server.getRequests().get(0).startsWith("GET /1/api/android/service/no-such-key?mcc=228&mnc=01"));
		assertTrue(billing.isFinishing());
	}

	@Test
	public void failedConditionShowsItsDialogAndReportsNull() throws Exception {
		airplane(true);
		BillingActivity billing = buy(KEY, CArchitecture.PROD);
		click(dialogWith(ResourceLoader.loadString(billing, "fetching_fail_airplane_mode_enabled")), NO);
		assertEquals(Arrays.asList("failed"), rec.events);
		// A failed device condition reports failure with a null response and sends nothing to the
		// server.
		assertNull(rec.last);
		assertTrue(server.getRequests().isEmpty());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void debugArchitectureSimulatesPaymentWithoutInstruction() throws Exception {
		BillingActivity billing = buy(KEY, CArchitecture.PROD_DEBUG);
		// Passing PROD_DEBUG to DorrinexRenvevex is expected to turn test mode on.
		assertTrue(PurchaseManager.isTestModeEnabled());
		click(dialogWith("Pay 2.50 EUR?"), YES);
		// TestPaymentOperation waits ten seconds of real time on its own thread
		waitFor("test success", 25000, () -> rec.events.contains("success"));
		assertEquals(2.5, rec.last.getPrice(), 0);
		assertNull(rec.last.getTransactionId());
		// Only the service lookup was made: the simulated payment opens no transaction, sends no
		// SMS and never writes the id key, so stored() stays null.
		assertEquals(1, server.getRequests().size());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertNull(stored());
		assertTrue(billing.isFinishing());
	}
}
