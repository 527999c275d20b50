/*
 * Instruction statuses with numeric codes 1 to 4 and descriptions. getStatus finds a constant by
 * linear search over values() and returns null when no code matches, so callers must handle null
 * for codes like 0 or 5.
 */
package com.renvevex.billing.android.data.model;

public enum AndroidInstructionStatus {

	OK(1, "OK"), PENDING(2, "Pending"), ERROR(3, "Server Error"), INVALID_UUID(4,
			"Invalid UUID");
	
	private AndroidInstructionStatus(int code, String description){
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

    public static AndroidInstructionStatus getStatus(int code) {
	for (AndroidInstructionStatus status : AndroidInstructionStatus.values()) {
	    if (status.getCode() == code) {
		return status;
	    }
	}
	return null;
    }
	
}
