/*
 * Holds the list of fetus entries and offers add, update, remove and lookup by baby id. Ids match
 * ignoring case, and update and remove act on the first match only. Every method except getFetus
 * and setFetus returns early when the list is null. The list given to the constructor or to
 * setFetus is kept as is, not copied.
 */
package com.daldavia.apps.babycal.fetus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FetusProfile implements Serializable {

	private static final long serialVersionUID = -7187777300017956524L;
	
	/**
	 * Can be null when it is set through the constructor or the setter; getFetus returns this same
	 * list, so callers such as FetusList change it directly.
	 */
	private List<Fetus> fetusWhole;
	
	public FetusProfile() {
		fetusWhole = new ArrayList<Fetus>();
	}
	
	public FetusProfile(List<Fetus> children) {
		this.fetusWhole = children;
	}
	
	public void addFetus(Fetus fetus) {
		if(fetus == null) return;
		if(fetusWhole == null) return;
		fetusWhole.add(fetus);
	}
	
	public void updateFetus(Fetus fetus) {
		if(fetus == null) return;
		if(fetusWhole == null) return;
		for(int i=0 ; i<fetusWhole.size() ; i++) {
			Fetus temp = fetusWhole.get(i);
			// When no id matches, nothing is replaced and nothing is added.
			if(temp.getBabyId().equalsIgnoreCase(fetus.getBabyId())) {
				fetusWhole.set(i, fetus);
				return;
			}
		}
	}
	
	public void removeFetus(String fetusId) {
		if(fetusId == null) return;
		if(fetusWhole == null) return;
		for(int i=0 ; i<fetusWhole.size() ; i++) {
			Fetus temp = fetusWhole.get(i);
			if(temp.getBabyId().equalsIgnoreCase(fetusId)) {
				// Stops after the first match, so a second entry with the same id stays in the
				// list.
				fetusWhole.remove(i);
				return;
			}
		}
	}
	
	public Fetus getFetusById(String fetusId) {
		Fetus fetus = null;
		if(fetusId == null) return fetus;
		if(fetusWhole == null) return fetus;
		for(int i=0 ; i<fetusWhole.size() ; i++) {
			Fetus temp = fetusWhole.get(i);
			if(temp.getBabyId().equalsIgnoreCase(fetusId)) {
				fetus= temp;
				break;
			}
		}
		return fetus;
	}

	public Fetus getFirstFetus() {
		Fetus fetus = null;
		if(fetusWhole == null) return fetus;
		if(fetusWhole.size() == 0) return fetus;
		fetus = fetusWhole.get(0);
		return fetus;
	}
	
	public int getFetusCount() {
		if(fetusWhole == null) return 0;
		return fetusWhole.size();
	}
	
	public List<Fetus> getFetus() {
		return fetusWhole;
	}

	public void setFetus(List<Fetus> fetus) {
		this.fetusWhole = fetus;
	}

}
