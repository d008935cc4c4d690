/*
 * Holds one temperature record as a serializable bean of strings: baby name, registration time,
 * temperature value, memo, image name and mind. TemperatureDao maps each field to an XML element
 * name, and TemperatureEvent keeps these records in a list.
 */
package com.daldavia.apps.babycal.temperature;

import java.io.Serializable;

public class Temperature implements Serializable {
	/**
	 * A fixed version number lets Java serialization read instances written by any build that
	 * keeps this value.
	 */
	private static final long serialVersionUID = 1L;
	private String babyName;		
	private String registeDateTime;
	/**
	 * The temperature value is kept as text; nothing here parses it or checks its range.
	 */
	private String temperature;
	private String memo;
	private String imageName;
	private String mind;

	/**
	 * Defalt Constructor
	 */
	public Temperature(){
	}

	/**
	 * 引数つきConstructor
	 * 
	 * @param babyName
	 * @param registeDateTime
	 * @param temperature
	 * @param memo
	 * @param imageName
	 * @param mind
	 */
	public Temperature(String babyName, String registeDateTime,
			String temperature, String memo, String imageName, String mind) {
		super();
		this.babyName = babyName;
		this.registeDateTime = registeDateTime;
		this.temperature = temperature;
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

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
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
