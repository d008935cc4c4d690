/*
 * Holds one growth entry for a baby as plain strings: name, registration time, height and weight
 * with their units, a memo, an image name and a mind value. GrownRecord keeps these in a list,
 * GrownDao maps each field to its own XML element, and the list screen shows them ordered by the
 * registration time string.
 */
package com.daldavia.apps.babycal.heightWeight;

import java.io.Serializable;

public class Grown implements Serializable {
	
	/**
	 * Grown travels inside a GrownRecord that is put into fragment arguments as a Serializable,
	 * and changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7945450343024714569L;
	private String babyName;
	/**
	 * Compared as plain text when entries are sorted, so the string's format decides their order.
	 */
	private String registeDateTime;
	/**
	 * An empty string here makes the list row show weight only.
	 */
	private String height;
	private String heightUnit;
	private String weight;
	private String weightUnit;
	private String memo;
	private String imageName;
	private String mind;
	
	public Grown(String babyName, String registeDateTime, String height,
			String heightUnit, String weight, String weightUnit, String memo,
			String imageName, String mind) {
		super();
		this.babyName = babyName;
		this.registeDateTime = registeDateTime;
		this.height = height;
		this.heightUnit = heightUnit;
		this.weight = weight;
		this.weightUnit = weightUnit;
		this.memo = memo;
		this.imageName = imageName;
		this.mind = mind;
	}

	public Grown() {
	}
	
	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

}
