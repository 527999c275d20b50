/*
 * Payment precondition met when NetworkUtils reports the network as usable for the stored context.
 * Its texts are string resources fetched by key through ResourceLoader, and its fix intent opens
 * the wireless settings screen, the same target the airplane-mode condition uses.
 */
package com.renvevex.billing.android.condition;

import android.content.Context;
import android.content.Intent;

import com.renvevex.billing.android.util.NetworkUtils;
import com.renvevex.billing.android.util.ResourceLoader;

public class InternetAvailableCondition implements PaymentCondition {

	private Context context;

	public InternetAvailableCondition(Context context){
		this.context = context;
	}
	
	public boolean isConditionMet() {
		return NetworkUtils.isNetworkOK(context);
	}

	public String getConditionName() {
		return ResourceLoader.loadString(context, "fetching_fail_no_network");
	}

	public String getConditionDescription() {
		return ResourceLoader.loadString(context, "fetching_fail_no_network_description");
	}
	
	public String getFixName() {
		return ResourceLoader.loadString(context, "fetching_fail_no_network_fix_button");
	}

	public Intent getFixIntent() {
		return new Intent("android.settings.WIRELESS_SETTINGS");
	}
}
