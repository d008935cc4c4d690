package com.daldavia.apps.babycal.heightWeight;

/**
 * One record of the weight standard (R.xml.weight_{japan,china,us}), read by WeightMasterReader: for a
 * gender and an age of monthBegin (inclusive) to monthEnd (exclusive) months, the normal weight
 * runs from weightStart to weightEnd (kg).
 */
public class Weight {

	private int id;
	private int monthBegin;
	private int monthEnd;
	private float weightStart;
	private float weightEnd;
	/** The same code the check screen compares with the child's gender. */
	private int gender;
	private float weightStandard;

	public Weight() {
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

	public float getWeightStart() {
		return weightStart;
	}

	public void setWeightStart(float weightStart) {
		this.weightStart = weightStart;
	}

	public float getWeightEnd() {
		return weightEnd;
	}

	public void setWeightEnd(float weightEnd) {
		this.weightEnd = weightEnd;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public void setWeightStandard(float weightStandard) {
		this.weightStandard = weightStandard;
	}
}
