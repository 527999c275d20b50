/*
 * Payment precondition met only while airplane mode is off. Its name, description and fix-button
 * label are string resources looked up by key through ResourceLoader with the stored context.
 */
package com.renvevex.billing.android.condition;

import android.content.Context;
import android.content.Intent;

import com.renvevex.billing.android.util.NetworkUtils;
import com.renvevex.billing.android.util.ResourceLoader;

public class AirplaneModeOffCondition implements PaymentCondition {

	private Context context;

	public AirplaneModeOffCondition(Context context){
		this.context = context;
	}
	
	/**
	 * Negated because the helper reports airplane mode being on, while a met condition must mean
	 * payment may proceed.
	 */
	public boolean isConditionMet() {
		return !NetworkUtils.isAirplaneModeOn(context);
	}

	public String getConditionName() {
		return ResourceLoader.loadString(context, "fetching_fail_airplane_mode_enabled");
	}

	public String getConditionDescription() {
		return ResourceLoader.loadString(context, "fetching_fail_airplane_mode_enabled_description");
	}
	
	public String getFixName() {
		return ResourceLoader.loadString(context, "fetching_fail_airplane_mode_enabled_fix_button");
	}

	public Intent getFixIntent() {
		return new Intent("android.settings.WIRELESS_SETTINGS");
	}
}
