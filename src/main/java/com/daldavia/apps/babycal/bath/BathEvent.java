/*
 * Holds the ordered list of Bath records that BathDao loads and saves. Changes by position are
 * ignored when the position is outside the list.
 */
package com.daldavia.apps.babycal.bath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BathEvent implements Serializable{
	
	private static final long serialVersionUID = 697234390595124530L;
	
	private List<Bath> bathList; 
	
	public BathEvent() {
		this.bathList = new ArrayList<Bath>();
	}

	public BathEvent(List<Bath> bathList) {
		this.bathList = bathList;
	}
	
	public void addBath(Bath Bath) {
		if(bathList != null) bathList.add(Bath);		
	}

	/**
	 * Example: with two records, index 2 or -1 changes nothing, so new records must go through
	 * addBath.
	 */
	public void updateBath(Bath Bath, int index) {
		if (index >= 0 && index < bathList.size()) {
			bathList.set(index, Bath);
		}
	}
	
	public void removeBath(int index) {
		if (index >= 0 && index < bathList.size()) {
			bathList.remove(index);
		}
	}
	
	public List<Bath> getBathList() {
		return bathList;
	}
	
	public void setBathList(List<Bath> bathList) {
		this.bathList = bathList;
	}
}
