package com.renvevex.billing.android.condition;

import android.content.Intent;

/**
 * Interface for the conditions needed for doing payments, like internet access.
 */
public interface PaymentCondition {
	
	/**
	 * A boolean value of true means that condition is met and payment can proceed.</br>
	 * False value means the condition is not met and we should stop with the process.
	 * @return True value of the condition.
	 */
	public boolean isConditionMet();
	
	/**
	 * The appropriate name of the condition. To be displayed if the condition is not met and the
	 * payments won't be proceeded.
	 * Example: No Internet connection available.
	 * @return The condition name.
	 */
	public String getConditionName();
	
	/**
	 * The appropriate description of the condition and/or possible fixes of the condition error in order
	 * to make this condition true.
	 * Example: No Internet connection available.</br>
	 * Make sure the airplane mode is turned off and there is mobile or wifi connection available.
	 * @return The condition description.
	 */
	public String getConditionDescription();
	
	/**
	 * Possible button name which together with the {@link Intent} can fix/lead to fix the problem.
	 * Example: Go to settings 
	 * @return The name for the button leading to the fix. Null value means no button is applicable for the condition.
	 */
	public String getFixName();
	
	/**
	 * Possible {@link Intent} which together with the fix button can lead to fixing the condition error.
	 * @return The {@link Intent} object. Null value means no intent or any other button is applicable for the condition. 
	 */
	public Intent getFixIntent();
	
}
