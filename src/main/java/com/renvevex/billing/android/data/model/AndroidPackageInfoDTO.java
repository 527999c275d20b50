/*
 * Mutable bean for one entry of AndroidServiceInfoDTO's package list. The numbers are boxed, so a
 * field missing from the reply stays null instead of becoming zero, and unboxing it throws.
 */
package com.renvevex.billing.android.data.model;

/**
 * One purchasable package of a service: id, unit, amount of units and price.
 */
public class AndroidPackageInfoDTO {
	private Integer id;
	private String unit;
	private Integer amount;
	private Double price;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getAmount() {
		return amount;
	}

	public void setAmount(Integer amount) {
		this.amount = amount;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}
}
