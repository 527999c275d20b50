/*
 * Tests the pending transaction ids that are stored as a ';'-joined list (see store and stored in
 * the base). One test covers a new purchase that first offers to check the first stored id; the
 * other covers the manual PurchaseManager.checkPendingTransaction. The server settles the
 * transactions beforehand, so each check finds its final state at once.
 */
package com.renvevex.billing.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrinex.lib.renvevex.DorrinexRenvevex;
import com.dorrinex.lib.util.RenvevexConsts.CArchitecture;
import com.renvevex.billing.android.util.ResourceLoader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RenvevexPendingTest extends RenvevexTestBase {

	@Test
	public void newPurchaseOffersCheckOfOldestStoredId() throws Exception {
		// Only a is settled, so after a is checked b must stay stored and hasPendingTransactions
		// stays true.
		int a = server.openTransaction(KEY, "228", "01"), b = server.openTransaction(KEY, "228", "01");
		server.settle(a, "FINISHED", "Paid.");
		store(a + ";" + b);
		assertTrue(PurchaseManager.hasPendingTransactions(host));
		BillingActivity billing = buy(KEY, CArchitecture.PROD);
		// Saying yes to the pending-purchase question checks a instead of going on to the product
		// list.
		click(dialogWith(ResourceLoader.loadString(billing, "pending_purchase_message")), YES);
		waitFor("success", 15000, () -> rec.events.contains("success"));
		assertEquals(String.valueOf(a), rec.last.getTransactionId());
		assertEquals(String.valueOf(b), stored());
		assertTrue(PurchaseManager.hasPendingTransactions(host));
		// The only request is the status GET for a.
		assertEquals(Arrays.asList("GET /1/api/android/transaction/" + a), server.getRequests());
		assertTrue(billing.isFinishing());
	}

	@Test
	public void manualCheckRemovesEveryCopyOnlyWhenFinished() throws Exception {
		int a = server.openTransaction(KEY, "228", "01"), b = server.openTransaction(KEY, "228", "01");
		server.settle(a, "FINISHED", "Paid.");
		server.settle(b, "FAILED", "Refused by operator.");
		// a is stored twice, to show that a finished check removes every copy and leaves only b.
		store(a + ";" + b + ";" + a);
		PurchaseManager.checkPendingTransaction(host);
		// With handling enabled, as the base setup leaves it, the manual check starts no activity.
		assertNull(shadowOf(host).getNextStartedActivity());

		// With handling disabled, the same call starts the billing activity that check() then
		// builds.
		PurchaseManager.setPendingTransactionHandlingEnabled(false);
		check();
		waitFor("success", 15000, () -> rec.events.contains("success"));
		assertEquals(String.valueOf(b), stored());

		// The second check takes b, which failed; b stays stored after its dialog is closed, since
		// only finished ids are removed.
		BillingActivity billing = check();
		click(dialogWith("NOTE: Your phone bill MAY have been charged."), CLOSE);
		assertEquals(Arrays.asList("success", "failed"), rec.events);
		assertEquals("Refused by operator.", rec.last.getErrorMessage());
		assertEquals(String.valueOf(b), stored());
		assertTrue(billing.isFinishing());
	}

	private BillingActivity check() {
		// A new DorrinexRenvevex with rec is made before each check, because the base setup
		// detaches the listener before every test.
		new DorrinexRenvevex(host, rec);
		PurchaseManager.checkPendingTransaction(host);
		// Takes the started intent from Robolectric's queue and runs that activity through setup.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
	}
}
