/*
 * Holds a child's anniversary records in a mutable list that XStream maps to XML and that
 * fragments pass around as a Serializable argument. Updates and removals with an index outside the
 * list return quietly.
 */
package com.daldavia.apps.babycal.cake;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnnivEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<Anniv>cakeList = new ArrayList<Anniv>();
	
	public AnnivEvent() {
		cakeList = new ArrayList<Anniv>();
	}
	
	public void addCake(Anniv cake) {
		if (cakeList != null) {
			cakeList.add(cake);
		}
	}
	
	public void updateCake(Anniv cake, int index) {
		if (index < 0 || index >= cakeList.size()) {
			return;
		} else {
			cakeList.set(index, cake);
		}
	}

	public void removeCake(int index) {
		if (index < 0 || index >= cakeList.size()) {
			return;
		} else {
			cakeList.remove(index);
		}
	}

	/**
	 * Returns the live list, so sorts and edits made by callers change this event directly.
	 */
	public List<Anniv> getCakeList() {
		return cakeList;
	}

	public void setCakeList(List<Anniv> cakeList) {
		this.cakeList = cakeList;
	}
}
