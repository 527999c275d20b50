/*
 * Mutable bean for the reply to the service request. The status tells whether the other fields
 * were filled, and each of them may otherwise be null. The packages list holds the
 * AndroidPackageInfoDTO entries offered by the service.
 */
package com.renvevex.billing.android.data.model;

import java.util.List;

/**
 * Service info as returned by the service request: status, and for status OK the service's name,
 * currency, item, merchant, support, uuid and packages.
 */
public class AndroidServiceInfoDTO {
	private String status;
	private String name;
	private String currency;
	private String item;
	private String merchant;
	private String support;
	private String uuid;
	/**
	 * This stays null until it is set, so iterating it for a reply without packages throws.
	 */
	private List<AndroidPackageInfoDTO> packages;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<AndroidPackageInfoDTO> getPackages() {
		return packages;
	}

	public void setPackages(List<AndroidPackageInfoDTO> packages) {
		// Stores the caller's list itself, not a copy, so later changes to that list show through
		// getPackages().
		this.packages = packages;
	}
}
