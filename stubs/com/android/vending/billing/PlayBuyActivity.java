/*
 * Stand-in for the Play store's purchase screen, started through the BUY_INTENT of
 * PlayBillingService.getBuyIntent. It answers at once: RESULT_CANCELED (RESPONSE_CODE 1) unless a
 * test made the sku paid with PlayBillingService.setPaid, then RESULT_OK with RESPONSE_CODE 0,
 * INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayBuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String[] purchase = PlayBillingService.signedPurchase(in.getStringExtra(PlayBillingService.EXTRA_PACKAGE),
				in.getStringExtra(PlayBillingService.EXTRA_SKU), in.getStringExtra(PlayBillingService.EXTRA_PAYLOAD));
		Intent data = new Intent();
		// Unlike a store purchase, this screen never makes the sku owned.
		if (purchase == null) {
			data.putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, data);
		} else {
			data.putExtra("RESPONSE_CODE", 0);
			data.putExtra("INAPP_PURCHASE_DATA", purchase[0]);
			data.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
