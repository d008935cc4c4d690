/*
 * Holds the user's hospitals in one list with add, replace, remove and lookup by id, matching ids
 * case-insensitively. Each id-based operation acts on the first match only and does nothing when
 * the argument or the list is null.
 */
package com.daldavia.apps.babycal.hospital;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of the user's registered hospitals
 *
 */
public class HospitalProfile implements Serializable {
	private static final long serialVersionUID = 6812177493589515975L;

	/**
	 * Can become null through the list constructor or the setter; every method except
	 * getHospitalList checks for that.
	 */
	private List<Hospital> hospitalList = new ArrayList<Hospital>();
	
	public HospitalProfile() {
		hospitalList = new ArrayList<Hospital>();
	}
	
	/**
	 * Keeps the given list itself, so changes through either reference are shared.
	 */
	public HospitalProfile(List<Hospital> hospitals) {
		this.hospitalList = hospitals;
	}

	public void addHospital(Hospital hospital) {
		if (hospital != null && hospitalList != null) {
			hospitalList.add(hospital);
		}
	}
	
	/**
	 * Replaces the first entry whose id matches ignoring case, e.g. "h1" matches "H1"; when none
	 * matches, nothing is added.
	 */
	public void updateHospital(Hospital hospital) {
		if (hospital != null && hospitalList != null) {
			for (int i=0; i<hospitalList.size(); i++) {
				Hospital temp = hospitalList.get(i);
				if (temp.getId().equalsIgnoreCase(hospital.getId())) {
					hospitalList.set(i, hospital);
					return;
				}
			}
		}
	}
	
	/**
	 * Removes only the first match, so later entries with the same id remain.
	 */
	public void removeHospital(String hospitalId) {
		if (hospitalId != null && hospitalList != null) {
			for (int i=0; i<hospitalList.size(); i++) {
				Hospital temp = hospitalList.get(i);
				if (temp.getId().equalsIgnoreCase(hospitalId)) {
					hospitalList.remove(i);
					return;
				}
			}
		}
	}
	
	public Hospital getHospitalById(String hospitalId) {
		if (hospitalId == null) {
			return null;
		}
		if (hospitalList != null) {
			for (int i=0; i<hospitalList.size(); i++) {
				Hospital temp = hospitalList.get(i);
				if (temp.getId().equalsIgnoreCase(hospitalId)) {
					return temp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null when the list is null or empty.
	 */
	public Hospital getFirstHospital() {
		if (hospitalList != null && hospitalList.size() != 0) {
			return hospitalList.get(0);
		}
		return null;
	}
	
	public int getHospitalCount() {
		return hospitalList == null ? 0 : hospitalList.size();
	}

	public List<Hospital> getHospitalList() {
		return hospitalList;
	}

	public void setHospitalList(List<Hospital> hospitalList) {
		this.hospitalList = hospitalList;
	}

}
