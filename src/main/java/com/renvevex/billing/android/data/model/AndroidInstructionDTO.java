/*
 * Mutable bean for the server's answer to a new transaction request. Nothing is checked here, so
 * each String may be null when the reply left it out, and callers decide what to do from status
 * and flow.
 */
package com.renvevex.billing.android.data.model;

/**
 * Instruction for a new transaction: status, transaction id, flow, and for the PREMIUM flow the
 * shortcode and message of the SMS to send.
 */
public class AndroidInstructionDTO {
	private String status;
	private String message;
	private String url;
	/**
	 * This id is a String here but an Integer in AndroidTransactionInfoDTO, so matching the two
	 * needs a conversion.
	 */
	private String transactionid;
	private String flow;
	private String shortcode;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTransactionid() {
		return transactionid;
	}

	public void setTransactionid(String transactionid) {
		this.transactionid = transactionid;
	}

	public String getFlow() {
		return flow;
	}

	public void setFlow(String flow) {
		this.flow = flow;
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = shortcode;
	}
}
