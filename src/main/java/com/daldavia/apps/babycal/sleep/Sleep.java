/*
 * Holds one sleep record as strings: baby name, registration date-time, sleep time, memo, image
 * name and mind. SleepDao maps these fields to XML elements and sorts records by the registration
 * string.
 */
package com.daldavia.apps.babycal.sleep;

import java.io.Serializable;

/**
 * Sleepにイベントの情報を保持しているクラスです。<br>
 */

public class Sleep implements Serializable {
	/**
	 * A fixed version ID keeps Java-serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String babyName;
	/**
	 * SleepComparator compares this field as a plain string, so its text format decides the sort
	 * order.
	 */
	private String registeDateTime;	
	private String sleepTime;	
	private String memo;
	private String imageName;
	private String mind;
	
	/**
	 * Leaves every field null; XStream fills the fields when reading from XML.
	 */
	public Sleep() {
	}
	
	public Sleep(String babyname, String registeDateTime, String riseDateTime, String sleepTime,String memo, String imageName, String mind) {			
		this.babyName = babyname;
		this.registeDateTime = registeDateTime;
		this.sleepTime = sleepTime;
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

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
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
