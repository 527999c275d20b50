/*
 * Transaction states with codes 1 for pending, 2 for finished and 3 for failed. getStatus compares
 * each constant's code in declaration order and returns null when none matches, for example code
 * 4.
 */
package com.renvevex.billing.android.data.model;

public enum AndroidTransactionStatus {

	PENDING(1, "Still pending"), FINISHED(2, "Finished with success"), FAILED(3, "Failed");
	
	private AndroidTransactionStatus(int code, String description){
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

    public static AndroidTransactionStatus getStatus(int code) {
	for (AndroidTransactionStatus status : AndroidTransactionStatus.values()) {
	    if (status.getCode() == code) {
		return status;
	    }
	}
	return null;
    }

}
