package com.daldavia.apps.babycal.heightWeight;

/**
 * One record of the height standard (R.xml.height_{japan,china,us}), read by HeightMasterReader: for a
 * gender and an age of monthBegin (inclusive) to monthEnd (exclusive) months, the normal height
 * runs from heightStart to heightEnd (cm).
 */
public class Height {

	private int id;
	private int monthBegin;
	private int monthEnd;
	private float heightStart;
	private float heightEnd;
	/** The same code the check screen compares with the child's gender. */
	private int gender;
	private float heightStandard;

	public Height() {
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMonthBegin() {
		return monthBegin;
	}

	public void setMonthBegin(int monthBegin) {
		this.monthBegin = monthBegin;
	}

	public int getMonthEnd() {
		return monthEnd;
	}

	public void setMonthEnd(int monthEnd) {
		this.monthEnd = monthEnd;
	}

	public float getHeightStart() {
		return heightStart;
	}

	public void setHeightStart(float heightStart) {
		this.heightStart = heightStart;
	}

	public float getHeightEnd() {
		return heightEnd;
	}

	public void setHeightEnd(float heightEnd) {
		this.heightEnd = heightEnd;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setHeightStandard(float heightStandard) {
		this.heightStandard = heightStandard;
	}
}
