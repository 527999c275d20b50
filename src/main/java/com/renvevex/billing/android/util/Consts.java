package com.renvevex.billing.android.util;

/**
 * Defines constants used fo the purpose of communication between the library and the application.
 */
public class Consts
{
    /**
     * Indicates a particular state of a purchase.
     */
    public static enum PurchaseState {
    	/**
    	 * valueOf(int) maps an ordinal to a constant, so the order of these constants is part of
    	 * the int encoding. Reordering them changes the meaning of stored or transmitted values.
    	 */
    	PURCHASED, FAILED, PENDING, NONE;
    	public static PurchaseState valueOf(int i) {
			PurchaseState[] array = values();
			// Negative or too-large values fall back to FAILED instead of throwing.
			if(i >= 0 && i < array.length)
				return array[i];
			else
				return FAILED;
        }
    }

    /**
     * Intent action specifying the service to start.
     */
    public static final String PURCHASE_REQUEST = "com.renvevex.PURCHASE_REQUEST";
    
    public static final int CANCEL_PURCHASE_ACTION = 12301500;

    /**
     * Debug configuration
     */
    public static final boolean VERBOSE = false;

    /**
     * Purchase confirmation statuses
     */
    public static final String INSTRUCTION_STATUS_OK = "OK";
    public static final String INSTRUCTION_STATUS_ERROR = "ERROR";
    public static final String INSTRUCTION_STATUS_INVALID_UUID = "INVALID_UUID";
    public static final String INSTRUCTION_STATUS_PENDING = "PENDING";
    /**
     * Possible server responses to the service availability check
     */
    public static final String SERVICE_STATUS_OK = "OK";
    public static final String SERVICE_STATUS_UNEXISTING = "UNEXISTING";
    public static final String SERVICE_STATUS_DISABLED = "DISABLED";
    /**
     * The misspelling is part of the value; correcting it would change which string is matched.
     */
    public static final String SERVICE_STATUS_UNSUPORTED_COUNTRY = "UNSUPORTED_COUNTRY";
    public static final String SERVICE_STATUS_UNSUPORTED_MNO = "UNSUPORTED_MNO";

    /**
     * Possible server repsonses to a new transaction request
     */
    public static final String TRANSACTION_STATUS_FINISHED = "FINISHED";
    /**
     * This is the same string as INSTRUCTION_STATUS_PENDING, so the two can only be told apart by
     * which response is being read.
     */
    public static final String TRANSACTION_STATUS_PENDING = "PENDING";
    public static final String TRANSACTION_STATUS_FAILED = "FAILED";

    /**
     * Purchase page IDs defined by their order of appearance
     */
    public static final int CAPTION_VIEW_ID = 1;
    public static final int CONTENT_VIEW_ID = 2;
    public static final int FOOTER_VIEW_ID = 3;
    public static final int IMAGE_VIEW_ID = 4;
    public static final int INFO_VIEW_ID = 5;
    
    public static final int BUTTON_OK_ID = 198001502;
    public static final int BUTTON_CANCEL_ID = 198001503;
    public static final int BUTTON_YES_ID = 198001504;
    public static final int BUTTON_INFO_ID = 198001505;
    public static final int BUTTON_NO_ID = 198001506;
    public static final int BUTTON_TERMS_ID = 198001507;
    
    public static final int BUY_PAGE_ACTIVITY_ID = 15001501;
    public static final int INFO_PAGE_DIALOG_ID = 15001503;
    public static final int MAIN_BUY_PAGE_DIALOG_ID = 15001502;
    public static final int WAIT_PAGE_DIALOG_ID = 15001504;

  /*
   *	Response codes
   */
    public static enum ResponseCode {
    	/**
    	 * As with PurchaseState, the position is the int code: 0 is RESULT_OK, and any value
    	 * outside 0..6 becomes RESULT_ERROR.
    	 */
    	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE,	RESULT_DEVELOPER_ERROR, RESULT_ERROR;
    	public static ResponseCode valueOf(int i) {
			ResponseCode[] array = values();
			if(i >= 0 && i < array.length)
				return array[i];
			else
				return RESULT_ERROR;
        }
    }
    
	/*
	 * Constants indicating operation result
	 */
	public static final int OPERATION_COMPLETED = 1;
	/**
	 * These codes start at 1. TestPaymentOperation's private 0/1 message codes are separate and
	 * only used inside its own Handler.
	 */
	public static final int OPERATION_FAILED = 2;
	public static final int OPERATION_PENDING = 3;
	public static final int OPERATION_CANCELED = 4;
	public static final int OPERATION_SHOW_WAIT_DIALOG = 5;
}
