/*
 * One diary entry: a baby name, a mind value, a registration date-time string, a memo and an image
 * name. DiaryMamaDao maps each field to its own XML tag.
 */
package com.daldavia.apps.babycal.mama.diary;

import java.io.Serializable;

public class DiaryMama implements Serializable {

	private static final long serialVersionUID = 2137136392196558307L;

	private String babyName;
	private String mind;
	/**
	 * DiaryMamaDao orders entries by comparing this string with compareTo, so only a fixed-width
	 * format sorts it chronologically.
	 */
	private String registeDateTime;
	private String memo;
	private String imageName;
	
	public DiaryMama() {
		
	}
	
	/**
	 * Stores the values as given; none of them is checked or converted.
	 */
	public DiaryMama(String babyName, String mind, String registeDateTime, String memo, String imageName) {
		this.babyName = babyName;
		this.mind = mind;
		this.registeDateTime = registeDateTime;
		this.memo = memo;
		if (imageName != null)
			this.imageName = imageName;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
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

}
