/*
 * Stand-in for the Play store's in-app billing v3 service (bound with the action
 * "com.android.vending.billing.InAppBillingService.BIND" in package com.android.vending).
 * It answers unpaid: a sku is owned only after a test's own call to setPaid, which also hands the
 * private key the store signs that sku's purchase data with (SHA1withRSA, base64).
 * Response codes: 0 OK, 1 user canceled, 3 billing unavailable, 5 developer error.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends Service {

	public static final String EXTRA_PACKAGE = "packageName";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "developerPayload";

	/** One sku the account owns. */
	private static class Owned {
		final PrivateKey key;
		final long purchaseTime = System.currentTimeMillis();
		final String token = UUID.randomUUID().toString();

		Owned(PrivateKey key) {
			this.key = key;
		}
	}

	private static final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
	private static int buyRequests = 0;

	/** Makes sku paid (owned) for this account; its purchase data is signed with key. */
	public static synchronized void setPaid(String sku, PrivateKey key) {
		owned.put(sku, new Owned(key));
	}

	/** Forgets every paid sku. */
	public static synchronized void reset() {
		owned.clear();
	}

	/**
	 * The signed purchase of sku for packageName as {data, signature}, or null when sku is not
	 * paid.
	 */
	static synchronized String[] signedPurchase(String packageName, String sku, String developerPayload) {
		Owned o = owned.get(sku);
		if (o == null) {
			return null;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("orderId", "standin." + Math.abs(o.token.hashCode()));
			data.put("packageName", packageName);
			data.put("productId", sku);
			data.put("purchaseTime", o.purchaseTime);
			data.put("purchaseState", 0);
			if (developerPayload != null) {
				data.put("developerPayload", developerPayload);
			}
			data.put("purchaseToken", o.token);
			String json = data.toString();

			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initSign(o.key);
			sig.update(json.getBytes("UTF-8"));
			return new String[] { json, Base64.encodeToString(sig.sign(), Base64.NO_WRAP) };
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return (apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type))) ? 0 : 3;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle result = new Bundle();
			ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
			if (skus == null) {
				result.putInt("RESPONSE_CODE", 5);
				return result;
			}
			ArrayList<String> details = new ArrayList<String>();
			for (String sku : skus) {
				try {
					// Details are made for any sku, known or not, with only productId, type, price
					// and title; the store leaves unknown skus out and also gives
					// price_amount_micros, price_currency_code and description.
					JSONObject d = new JSONObject();
					d.put("productId", sku);
					d.put("type", type);
					// The stand-in store has a single price tier.
					d.put("price", "0,99 €");
					d.put("title", sku.replace('_', ' '));
					details.add(d.toString());
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			// This stub always answers RESPONSE_CODE 0, even for an owned sku, where the store
			// answers 7 (item already owned).
			Intent buy = new Intent();
			buy.setClassName("com.android.vending", PlayBuyActivity.class.getName());
			buy.putExtra(EXTRA_PACKAGE, packageName);
			buy.putExtra(EXTRA_SKU, sku);
			buy.putExtra(EXTRA_PAYLOAD, developerPayload);
			int requestCode;
			synchronized (PlayBillingService.class) {
				requestCode = ++buyRequests;
			}
			PendingIntent pi = PendingIntent.getActivity(PlayBillingService.this, requestCode, buy,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putParcelable("BUY_INTENT", pi);
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			// This stub ignores continuationToken and gives empty lists for "subs"; the store also
			// lists subscriptions and pages with INAPP_CONTINUATION_TOKEN.
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> datas = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			if ("inapp".equals(type)) {
				synchronized (PlayBillingService.class) {
					for (String sku : owned.keySet()) {
						// Purchases listed here never carry a developerPayload, while the store's
						// data keeps the payload given at purchase.
						String[] p = signedPurchase(packageName, sku, null);
						skus.add(sku);
						datas.add(p[0]);
						signatures.add(p[1]);
					}
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", 0);
			result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", datas);
			result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return result;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
