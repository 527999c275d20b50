/*
 * Mutable bean for the reply to the transaction status request: the status with its message, mcc,
 * mnc, the numeric transaction id and apikey. Nothing is validated, so any field may be null.
 */
package com.renvevex.billing.android.data.model;

/**
 * Status of a transaction as returned by the transaction status request.
 */
public class AndroidTransactionInfoDTO {
	private String status;
	private String message;
	private String mcc;
	private String mnc;
	/**
	 * Boxed Integer that is null when the reply gave no id; it can be compared with the String id
	 * of AndroidInstructionDTO only after conversion.
	 */
	private Integer transactionid;
	private String apikey;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public Integer getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(Integer transactionid) {
		this.transactionid = transactionid;
	}

	public String getApikey() {
		return apikey;
	}

	public void setApikey(String apikey) {
		this.apikey = apikey;
	}
}
