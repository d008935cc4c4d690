/*
 * Wraps one child's list of Temperature records, with add, index-based update and remove that
 * return silently when they cannot apply. getTemperatureList returns the stored list itself, which
 * TemperatureDao sorts in place.
 */
package com.daldavia.apps.babycal.temperature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemperatureEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	private List<Temperature> temperatureList = new ArrayList<Temperature>();
	
	/**
	 * Constructor
	 */
	public TemperatureEvent() {
		temperatureList = new ArrayList<Temperature>();
	}

	/**
	 * 引数つきConstructor
	 * 
	 * @param temperature
	 */
	public TemperatureEvent(List<Temperature> temperature) {
		// Stores the given list itself, so later changes by the caller show up here, and a null
		// list makes addTemperature do nothing.
		this.temperatureList = temperature;
	}

	public void addTemperature(Temperature temperature) {
		if (temperatureList != null) {
			temperatureList.add(temperature);
		}
	}
	
	/**
	 * 体温を更新します。
	 * @param temperature
	 * @param index
	 */
	public void updateTemperature(Temperature temperature, int index) {
		// Out-of-range indexes, including any index on an empty list, return without change.
		if (index < 0 || index >= temperatureList.size()) {
			return;
		}
		temperatureList.set(index, temperature);
	}
	
	/**
	 * 体温を削除します。
	 * @param index
	 */
	public void removeTemperature(int index) {
		if (index < 0 || index >= temperatureList.size()) {
			return;
		}
		temperatureList.remove(index);
	}
	public List<Temperature> getTemperatureList() {
		return temperatureList;
	}
	public void setTemperatureList(List<Temperature> temperatureList) {
		this.temperatureList = temperatureList;
	}
}
