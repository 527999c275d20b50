/*
 * Payment flow types, each paired with a numeric code and a readable description. getStatus maps a
 * code back to its constant by scanning values() and returns null for an unknown code, such as 3.
 */
package com.renvevex.billing.android.data.model;

public enum AndroidFlow {

	PREMIUM(1, "MO/MT flow"), URLREDIRECT(2, "Url redirect");
	
	private AndroidFlow(int code, String description){
		this.code = code;
		this.description = description;
	}

	
    private final int code;
    private final String description;
    
    public int getCode() {
	return code;
    }

    public String getDescription() {
	return description;
    }

    public static AndroidFlow getStatus(int code) {
	for (AndroidFlow flow : AndroidFlow.values()) {
	    if (flow.getCode() == code) {
		return flow;
	    }
	}
	return null;
    }
}
