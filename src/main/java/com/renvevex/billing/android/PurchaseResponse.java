/*
 * Plain mutable holder that the billing flow fills step by step and passes to PurchaseListener. It
 * has no validation or logic, so any getter may return null, and callers must check before
 * unboxing price or itemAmount.
 */
package com.renvevex.billing.android;

/**
 * Purchase data handed to the {@link PurchaseListener}. Fields whose source was not reached in
 * the flow stay null.
 */
public class PurchaseResponse {
	private String apiKey;
	private String clientId;
	private String itemName;
	private String currency;
	/**
	 * Boxed so that an unknown price stays null; unboxing it into a double throws
	 * NullPointerException.
	 */
	private Double price;
	private Integer itemAmount;
	/**
	 * Kept as a String, while AndroidTransactionInfoDTO holds its id as an Integer.
	 */
	private String transactionId;
	private String errorMessage;

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Integer getItemAmount() {
		return itemAmount;
	}

	public void setItemAmount(Integer itemAmount) {
		this.itemAmount = itemAmount;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * The server's message, set only for a FAILED transaction.
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
