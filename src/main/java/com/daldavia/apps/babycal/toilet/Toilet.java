/*
 * Serializable model of one toilet record whose fields are all plain strings. ToiletDao writes it
 * to XML under element names mapped to each field, and sorts records by comparing registeDateTime
 * as text.
 */
package com.daldavia.apps.babycal.toilet;

import java.io.Serializable;

/**
 * 排尿・排便データModelクラス
 * 
 * 
 */
public class Toilet implements Serializable {
	/**
	 * A fixed serial version keeps serialized forms readable while the class stays compatible.
	 */
	private static final long serialVersionUID = -1395700133497264629L;

	private String babyName;
	private String eventType;
	/**
	 * ToiletDao's comparator orders records by this string using plain text comparison, newest
	 * first.
	 */
	private String registeDateTime;
	private String hardness;
	private String color;
	private String memo;
	private String imageName;
	/**
	 * Stored as a string code.
	 */
	private String mind;

	/**
	 * コンストラクタ
	 */
	public Toilet() {
	}

	/**
	 * コンストラクタ
	 */
	public Toilet(String babyName, String eventType, String registeDateTime,
			String hardness, String color, String memo, String imageName,
			String mind) {
		// Each argument is stored as given, with no checks, so any field may be null.
		this.babyName = babyName;
		this.eventType = eventType;
		this.registeDateTime = registeDateTime;
		this.hardness = hardness;
		this.color = color;
		this.memo = memo;
		this.imageName = imageName;
		this.mind = mind;

	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getHardness() {
		return hardness;
	}

	public void setHardness(String hardness) {
		this.hardness = hardness;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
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
