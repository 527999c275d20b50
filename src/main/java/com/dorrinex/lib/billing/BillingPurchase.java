/*
 * Holds one purchase's raw JSON and signature and reads the product id from the JSON when the
 * object is built, so a malformed JSON makes the constructor fail instead of a later getter.
 */
package com.dorrinex.lib.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service returns it: the purchase JSON (INAPP_PURCHASE_DATA) and its
 * signature (INAPP_DATA_SIGNATURE).
 */
public class BillingPurchase {

	private String _originalJson;
	private String _signature;
	private String _sku;

	/**
	 * Parses the purchase JSON.
	 * @param data			The purchase JSON as received.
	 * @param signature		The signature of data.
	 * @throws JSONException	If data is not a JSON object.
	 */
	public BillingPurchase(String data, String signature) throws JSONException {
		_originalJson = data;
		_signature = signature;

		JSONObject o = new JSONObject(_originalJson);
		// optString gives an empty string, not null, when the JSON has no productId key.
		_sku = o.optString("productId");
	}

	public String getSku() {
		return _sku;
	}
}
