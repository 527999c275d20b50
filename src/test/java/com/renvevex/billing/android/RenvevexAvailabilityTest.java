/*
 * Checks the codes PurchaseManager gives for service availability, using the loopback API from
 * RenvevexTestBase. The tests cover the async call that reports through a callback, the device
 * conditions that answer without any request, and how server statuses map to codes. Each test
 * reads server.getRequests() to show how many calls reached the server.
 */
package com.renvevex.billing.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RenvevexAvailabilityTest extends RenvevexTestBase {

	@Test
	public void asyncCheckReportsAvailableService() throws Exception {
		// -1 means no callback has run yet, so the wait only works if -1 is never a code the
		// callback can report.
		AtomicInteger code = new AtomicInteger(-1);
		PurchaseManager.checkServiceAvailabilityAsync(KEY, host, code::set);
		waitFor("status", 15000, () -> code.get() != -1);
		assertEquals(PurchaseManager.SERVICE_AVAILABLE, code.get());
		// The request carries mcc 228 and mnc 01, which is the "22801" SIM operator from the base
		// setup split in two.
		assertEquals("GET /1/api/android/service/" + KEY + "?mcc=228&mnc=01", server.getRequests().get(0));
	}

	@Test
	public void firstFailedConditionDecidesTheCode() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimOperator("");
		assertEquals(PurchaseManager.MCC_AND_MNC_NOT_AVAILABLE, PurchaseManager.checkServiceAvailability(KEY, host));
		// Each failure is added and kept, so each new expected code shows that condition is
		// checked before the earlier ones: SIM absent first, then airplane mode, then internet,
		// then MCC and MNC.
		network(false);
		assertEquals(PurchaseManager.INTERNET_NOT_AVAILABLE, PurchaseManager.checkServiceAvailability(KEY, host));
		airplane(true);
		assertEquals(PurchaseManager.IS_IN_AIRPLANE_MODE, PurchaseManager.checkServiceAvailability(KEY, host));
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertEquals(PurchaseManager.SIM_CARD_NOT_PRESENT, PurchaseManager.checkServiceAvailability(KEY, host));
		// None of the four device failures reached the server.
		assertTrue(server.getRequests().isEmpty());
	}

	@Test
	public void serverStatusMapsToCode() {
		assertEquals(PurchaseManager.SERVICE_DOES_NOT_EXIST, PurchaseManager.checkServiceAvailability("no-such-key", host));
		String[] statuses = { "DISABLED", "UNSUPORTED_MNO", "UNSUPORTED_COUNTRY", "MAINTENANCE" };
		int[] codes = { PurchaseManager.SERVICE_DISABLED, PurchaseManager.SERVICE_UNAVAILABLE,
				PurchaseManager.COUNTRY_NOT_SUPPORTED, PurchaseManager.SERVICE_UNAVAILABLE };
		for (int i = 0; i < statuses.length; i++) {
			server.setServiceStatus(KEY, statuses[i]);
			// UNSUPORTED_MNO and MAINTENANCE both give SERVICE_UNAVAILABLE; the status is the
			// assertion message, so a failure names its row.
			assertEquals(statuses[i], codes[i], PurchaseManager.checkServiceAvailability(KEY, host));
		}
		// One request for the unknown key plus one per status: 1 + 4 = 5.
		assertEquals(5, server.getRequests().size());
		server.setAvailable(false);
		assertEquals(PurchaseManager.SERVICE_UNAVAILABLE, PurchaseManager.checkServiceAvailability(KEY, host));
		// The count rises from 5 to 8, so this one call against an unavailable server is expected
		// to make three requests.
		assertEquals(8, server.getRequests().size());
	}
}
