package com.daldavia.apps.babycal.focus;

import java.io.Serializable;

/**
 * One row of the search totals (FocusTotalList): a header row with the record kind in name, or
 * one day with the date in registeDate. count and quantity hold integer text (sleep quantity
 * "h:mm"), unit the quantity's unit.
 */
public class MindTotal implements Serializable {

	private static final long serialVersionUID = 8681176449540893324L;

	/**
	 * Every field starts as "", not null: the total list tells a header row from a date row
	 * by "".equals(name), and leaves the quantity out when it is "".
	 */
	private String name = "";
	private String registeDate = "";
	private String count = "";
	private String quantity = "";
	private String unit = "";

	public MindTotal() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRegisteDate() {
		return registeDate;
	}

	public void setRegisteDate(String registeDate) {
		this.registeDate = registeDate;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
