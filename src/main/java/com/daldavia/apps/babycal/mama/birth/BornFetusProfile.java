package com.daldavia.apps.babycal.mama.birth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Every lookup below matches ids ignoring case and acts on the first match only; each stored entry
 * needs non-null ids.
 */
public class BornFetusProfile implements Serializable {
	private static final long serialVersionUID = 5721580352419085321L;
	private List<BornFetus> fetusWhole;

	/**
	 * Default Constructor
	 */
	public BornFetusProfile() {
		fetusWhole = new ArrayList<BornFetus>();
	}

	/**
	 * Constructor with the Fetus Profile initialized
	 * 
	 * @param children
	 */
	public BornFetusProfile(List<BornFetus> children) {
		// Keeps the given list itself, so later changes by the caller show here.
		this.fetusWhole = children;
	}

	/**
	 * add a New Fetus to Fetus Profile
	 * 
	 * @param fetus
	 *            New Fetus
	 */
	public void addFetus(BornFetus fetus) {
		// Silently ignores a null fetus or a null list.
		if (fetus != null && fetusWhole != null) {
			fetusWhole.add(fetus);
		}
	}

	/**
	 * Update a Fetus with same baby Id
	 * 
	 * @param fetus
	 *            Fetus to update
	 */
	public void updateFetus(BornFetus fetus) {
		if (fetus == null || fetusWhole == null)
			return;

		for (int i = 0; i < fetusWhole.size(); i++) {
			BornFetus temp = fetusWhole.get(i);
			// Matches on baby id; if nothing matches, nothing is added.
			if (temp.getBabyId().equalsIgnoreCase(fetus.getBabyId())) {
				fetusWhole.set(i, fetus);
				break;
			}
		}
	}

	/**
	 * Remove a Fetus using fetus id
	 * 
	 * @param id
	 *            Fetus Id to Remove
	 */
	public void removeFetusByFetusId(String id) {
		if (id == null || fetusWhole == null)
			return;

		for (int i = 0; i < fetusWhole.size(); i++) {
			BornFetus temp = fetusWhole.get(i);
			// Only the first match is removed; further duplicates stay.
			if (temp.getFetusId().equalsIgnoreCase(id)) {
				fetusWhole.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Remove a Fetus using baby id
	 * 
	 * @param id
	 *            Baby Id to Remove
	 */
	public void removeFetusByBabyId(String id) {
		if (id == null || fetusWhole == null)
			return;

		for (int i = 0; i < fetusWhole.size(); i++) {
			BornFetus temp = fetusWhole.get(i);
			if (temp.getBabyId().equalsIgnoreCase(id)) {
				fetusWhole.remove(i);
				break;
			}
		}
	}

	/**
	 * Find a Fetus by baby id
	 * 
	 * @param id
	 *            Baby id to find
	 * @return Fetus that find using id
	 */
	public BornFetus getFetusById(String id) {
		BornFetus fetus = null;
		if (id == null || fetusWhole == null)
			return fetus;

		for (int i = 0; i < fetusWhole.size(); i++) {
			BornFetus temp = fetusWhole.get(i);
			if (temp.getBabyId().equalsIgnoreCase(id)) {
				return temp;
			}
		}
		return fetus;
	}

	/**
	 * Find the first Fetus if exist
	 * 
	 * @return First Fetus or Null
	 */
	public BornFetus getFirstFetus() {
		return (fetusWhole != null && fetusWhole.size() != 0) ? fetusWhole
				.get(0) : null;
	}

	/**
	 * Find the count of Fetuses in Fetus Profile
	 * 
	 * @return Count of Fetuses
	 */
	public int getFetusCount() {
		return fetusWhole == null ? 0 : fetusWhole.size();
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<BornFetus> getFetus() {
		return fetusWhole;
	}

	public void setFetus(List<BornFetus> fetus) {
		this.fetusWhole = fetus;
	}

}
