/*
 * Payment precondition met when NetworkUtils reports a SIM card present for the stored context.
 * The name and description are string resources loaded by key, and null from both fix getters
 * signals, per the PaymentCondition contract, that no fix button applies.
 */
package com.renvevex.billing.android.condition;

import android.content.Context;
import android.content.Intent;

import com.renvevex.billing.android.util.NetworkUtils;
import com.renvevex.billing.android.util.ResourceLoader;

public class SimCardPresentCondition implements PaymentCondition {

	private Context context;

	public SimCardPresentCondition(Context context){
		this.context = context;
	}
	
	public boolean isConditionMet() {
		return NetworkUtils.isSimPresent(context);
	}

	public String getConditionName() {
		return ResourceLoader.loadString(context, "fetching_fail_no_sim");
	}

	public String getConditionDescription() {
		return ResourceLoader.loadString(context, "fetching_fail_no_sim_description");
	}

	public String getFixName() {
		return null;
	}

	public Intent getFixIntent() {
		return null;
	}

	
	
}
