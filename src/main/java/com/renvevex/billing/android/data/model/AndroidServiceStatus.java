/*
 * Service availability statuses with codes 1 to 5, each with a description. Two constants share
 * the same description text, so only the code or the constant tells them apart. getStatus scans
 * values() for a matching code and returns null for anything outside 1 to 5.
 */
package com.renvevex.billing.android.data.model;

public enum AndroidServiceStatus {

	OK(1, "Service operational"), UNEXISTING(2, "Service does not exist"), DISABLED(
			3, "Service is disabled"), UNSUPORTED_MNO(4,
			"Service is disabled"), UNSUPORTED_COUNTRY(5,
			"Unsuported country for service");
	
	private AndroidServiceStatus(int code, String description){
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

    public static AndroidServiceStatus getStatus(int code) {
	for (AndroidServiceStatus status : AndroidServiceStatus.values()) {
	    if (status.getCode() == code) {
		return status;
	    }
	}
	return null;
    }
	
	

}
