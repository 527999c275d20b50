/*
 * Payment precondition met when the operator's MCC and MNC can be read through OperatorInfo. Its
 * texts come from string resources by key, and both fix getters return null, so no fix button or
 * intent is offered.
 */
package com.renvevex.billing.android.condition;

import android.content.Context;
import android.content.Intent;

import com.renvevex.billing.android.util.OperatorInfo;
import com.renvevex.billing.android.util.ResourceLoader;

public class MccMncAvailableCondition implements PaymentCondition {

	private Context context;

	public MccMncAvailableCondition(Context context){
		this.context = context;
	}
	
	public boolean isConditionMet() {
		// A new OperatorInfo is created on every check, and its read result is returned directly.
		OperatorInfo operatorInfo = new OperatorInfo();
		return operatorInfo.readMccMnc(context);
	}

	public String getConditionName() {
		return ResourceLoader.loadString(context, "fetching_fail_no_mcc_mnc");
	}

	public String getConditionDescription() {
		return ResourceLoader.loadString(context, "fetching_fail_no_mcc_mnc_description");
	}

	public String getFixName() {
		return null;
	}

	public Intent getFixIntent() {
		return null;
	}

	
	
}
