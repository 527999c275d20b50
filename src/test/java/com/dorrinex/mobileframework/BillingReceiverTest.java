/*
 * Exercises the billing bridge end to end under Robolectric, starting from the JSON entry that
 * native code calls. Each test builds the game activity and registers PlayBillingService as the
 * store's bindable billing service. It then sends billing calls and reads the replies that
 * AndroidNDKHelper records. A purchase launches the buy screen through an IntentSender, and
 * `answer` runs that screen and hands its result back to the game's onActivityResult. The RSA keys
 * are shared by all tests, while the service's paid items and the recorded messages are reset
 * before each test, so reply indices always start at zero.
 */
package com.dorrinex.mobileframework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.android.vending.billing.PlayBuyActivity;
import com.dorrinex.ilestconcepigeon.ilestconcepigeon;
import com.easyndk.classes.AndroidNDKHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BillingReceiverTest {

	/**
	 * Product bought in most tests; the restore test adds two more SKUs beside it.
	 */
	private static final String SKU = "3_coins_pack_pigeon";
	/**
	 * Generated once per JVM because RSA generation is slow; `store` signs purchases the receiver
	 * should accept, and `other` signs ones it must reject, since only store's public key is ever
	 * given to a receiver.
	 */
	private static KeyPair store, other;

	private ilestconcepigeon game;

	@Before
	public void setUp() throws Exception {
		if (store == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			store = g.generateKeyPair();
			other = g.generateKeyPair();
		}
		// Clears paid items left by the previous test before a new service instance is created
		// below.
		PlayBillingService.reset();
		game = Robolectric.buildActivity(ilestconcepigeon.class).setup().get();
		// The store app is installed and answers the billing bind, as on a device with the store.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The bind intent resolves to this component, and binding with it returns the binder of a
		// PlayBillingService created here, so the billing code talks to this fake store.
		ComponentName cn = new ComponentName("com.android.vending", PlayBillingService.class.getName());
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		pm.addServiceIfNotPresent(cn);
		pm.addIntentFilterForService(cn, new IntentFilter(bind.getAction()));
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, cn,
				Robolectric.buildService(PlayBillingService.class).create().get().onBind(bind));
		// Cleared after the activity is set up, so replies(n) counts only messages caused by the
		// test itself.
		AndroidNDKHelper.clearSentMessages();
	}

	/** The receiver the test builds with the store's public key, set on the manager. */
	private void ownKey() {
		ArrayList<String> products = new ArrayList<String>();
		products.add(SKU);
		// Replaces the manager's receiver with one holding the store public key as unwrapped
		// Base64, so purchases signed with `store` verify and those signed with `other` do not.
		NDKReceiverManager.sharedManager().setBillingReceiver(new NDKBillingReceiver(products,
				Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP), game));
	}

	private void call(String method, JSONObject params) throws Exception {
		// `params.put` mutates the caller's object by adding the method name before it is wrapped
		// in the bridge's envelope.
		AndroidNDKHelper.RecieveCppMessage(new JSONObject().put("calling_method_name", "billing")
				.put("calling_method_params", params.put("method", method)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The replies so far, once at least n have come (bounded wait for the billing threads). */
	private List<AndroidNDKHelper.Message> replies(int n) throws Exception {
		// Waits at most 300 × 10 ms, about 3 s, while idling the main looper; the exact-count
		// assert that follows also fails if an extra reply arrived.
		for (int i = 0; i < 300 && AndroidNDKHelper.getSentMessages().size() < n; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<AndroidNDKHelper.Message> sent = AndroidNDKHelper.getSentMessages();
		assertEquals(n, sent.size());
		return sent;
	}

	private boolean retrieved() {
		// The billing code sets this preference once owned items have been queried; initialize
		// waits on it instead of on a reply.
		return game.getSharedPreferences("dorrinex-billing", 0).getBoolean("purchasedItemsRetrieved", false);
	}

	private void initialize() throws Exception {
		call("initialize", new JSONObject());
		for (int i = 0; i < 300 && !retrieved(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(retrieved());
	}

	/** Native purchase; returns the launch of the store's buy screen. */
	private IntentSenderRequest purchase(String sku) throws Exception {
		call("purchase", new JSONObject().put("productId", sku));
		// Returns the most recent IntentSender launch, so an ignored second purchase returns the
		// same request object again.
		return shadowOf(game).getLastIntentSenderRequest();
	}

	/** The buy screen the launch started answers; its result comes back through the game activity. */
	private void answer(IntentSenderRequest launch) {
		// Takes the Intent wrapped in the launch's PendingIntent and starts PlayBuyActivity with
		// it; that screen's result code and data are then delivered under the launch's own request
		// code.
		Intent screen = shadowOf(((RoboIntentSender) launch.intentSender).getPendingIntent()).getSavedIntent();
		Activity buy = Robolectric.buildActivity(PlayBuyActivity.class, screen).setup().get();
		shadowOf(game).callOnActivityResult(launch.requestCode, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
	}

	private String method(AndroidNDKHelper.Message m) {
		// Strips the class prefix so tests compare bare callback names.
		return m.method.replace("AFBillingManager::", "");
	}

	@Test
	public void initializeAnswersAndStoresTheFlag() throws Exception {
		initialize();
		assertEquals("initializeCallback", method(replies(1).get(0)));
	}

	@Test
	public void productsInformationsGiveOneObjectPerAppProduct() throws Exception {
		initialize();
		call("getProductsInformations", new JSONObject());
		AndroidNDKHelper.Message m = replies(2).get(1);
		assertEquals("getProductsInformationsCallback", method(m));
		JSONArray products = m.parameters.getJSONArray("products");
		assertEquals(10, products.length());
		JSONObject first = products.getJSONObject(0);
		assertEquals("5_diamonds_pack_pigeon", first.getString("productId"));
		assertEquals("inapp", first.getString("type"));
		assertTrue(first.has("price") && first.has("title"));
	}

	@Test
	public void purchaseSucceedsOnlyWhenPaidAndVerified() throws Exception {
		ownKey();
		initialize();
		answer(purchase(SKU));
		// The first attempt is not paid, so it fails; after setPaid the second attempt succeeds as
		// reply index 2, following initializeCallback and the failure.
		assertEquals("purchaseFailedCallback", method(replies(2).get(1)));
		PlayBillingService.setPaid(SKU, store.getPrivate());
		answer(purchase(SKU));
		AndroidNDKHelper.Message m = replies(3).get(2);
		assertEquals("purchaseSucceededCallback", method(m));
		assertEquals(SKU, m.parameters.getString("productId"));
	}

	@Test
	public void appPlaceholderKeyAndOtherKeyNeverVerify() throws Exception {
		// No ownKey call yet, so the receiver the game set up itself is used, and a store-signed
		// purchase still fails under it.
		PlayBillingService.setPaid(SKU, store.getPrivate());
		initialize();
		answer(purchase(SKU));
		assertEquals("purchaseFailedCallback", method(replies(2).get(1)));
		ownKey();
		PlayBillingService.setPaid(SKU, other.getPrivate());
		initialize();
		answer(purchase(SKU));
		// Replies so far are initializeCallback, failure, initializeCallback, failure; a purchase
		// signed with `other` fails like an unverifiable one.
		assertEquals("purchaseFailedCallback", method(replies(4).get(3)));
	}

	@Test
	public void restoreSendsEachOwnedVerifiedSku() throws Exception {
		ownKey();
		initialize();
		PlayBillingService.setPaid(SKU, store.getPrivate());
		// Signed with the wrong key, so it is dropped: only three replies come, namely
		// initializeCallback, SKU and 2_coins_pack_pigeon.
		PlayBillingService.setPaid("1_coins_pack_pigeon", other.getPrivate());
		PlayBillingService.setPaid("2_coins_pack_pigeon", store.getPrivate());
		call("restore", new JSONObject());
		List<AndroidNDKHelper.Message> sent = replies(3);
		assertEquals(SKU, sent.get(1).parameters.getString("productId"));
		assertEquals("2_coins_pack_pigeon", sent.get(2).parameters.getString("productId"));
		assertEquals("purchaseSucceededCallback", method(sent.get(2)));
	}

	@Test
	public void ownedItemsAreReplayedOnlyOnce() throws Exception {
		// Paid before initialize, so the owned item is replayed as purchaseSucceededCallback
		// during the first initialize.
		PlayBillingService.setPaid(SKU, store.getPrivate());
		ownKey();
		initialize();
		List<AndroidNDKHelper.Message> sent = replies(2);
		assertEquals("purchaseSucceededCallback", method(sent.get(1)));
		ownKey();
		call("initialize", new JSONObject());
		// A fixed 300 ms wait gives any replay time to arrive; replies(3) then fails if a fourth
		// message came.
		for (int i = 0; i < 30; i++) { // a replay would come from a billing thread
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("initializeCallback", method(replies(3).get(2)));
	}

	@Test
	public void runningPurchaseIgnoresSecondPurchaseAndOtherResults() throws Exception {
		ownKey();
		initialize();
		PlayBillingService.setPaid(SKU, store.getPrivate());
		IntentSenderRequest launch = purchase(SKU);
		// A purchase while one is running starts no new launch.
		assertSame(launch, purchase("1_coins_pack_pigeon"));
		// A result under another request code is ignored: only initializeCallback has been sent so
		// far.
		shadowOf(game).callOnActivityResult(launch.requestCode + 1, Activity.RESULT_CANCELED, null);
		replies(1);
		answer(launch);
		assertEquals("purchaseSucceededCallback", method(replies(2).get(1)));
	}

	@Test
	public void nullDataFailsThePurchase() throws Exception {
		initialize();
		IntentSenderRequest launch = purchase(SKU);
		// Null data under the right request code is answered with purchaseFailedCallback.
		shadowOf(game).callOnActivityResult(launch.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("purchaseFailedCallback", method(replies(2).get(1)));
	}
}
