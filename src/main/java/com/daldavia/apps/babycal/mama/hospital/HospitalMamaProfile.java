/*
 * Holds the hospital entries that are passed in fragment arguments and saved through the DAO;
 * update, removal and lookup match entries by id ignoring case. Each method guards against a null
 * list by doing nothing or returning null or 0, since the list constructor and setter accept null.
 */
package com.daldavia.apps.babycal.mama.hospital;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * ホスピタルプロフィール
 */
public class HospitalMamaProfile implements Serializable {

	/** SerialVersionUID */
	private static final long serialVersionUID = 6812177493589515975L;

	/** 病院情報リスト */
	private List<HospitalMama> hospitalList = new ArrayList<HospitalMama>();

	/**
	 * Constructor
	 */
	public HospitalMamaProfile() {
		hospitalList = new ArrayList<HospitalMama>();
	}

	/**
	 * Constructor
	 */
	public HospitalMamaProfile(List<HospitalMama> hospitalList) {
		this.hospitalList = hospitalList;
	}

	/**
	 * 病院情報追加
	 */
	public void addHospital(HospitalMama hospital) {
		// A null entry is ignored, and duplicates of an existing id are not checked.
		if (hospital != null && hospitalList != null) {
			hospitalList.add(hospital);
		}
	}

	/**
	 * 病院情報更新
	 */
	public void updateHospital(HospitalMama hospital) {
		if (hospital == null || hospitalList == null) {
			return;
		}
		HospitalMama temp;
		for (int i = 0; i < hospitalList.size(); i++) {
			temp = hospitalList.get(i);
			// Only the first entry with a matching id is replaced; if none matches, the list is
			// unchanged.
			if (temp.getId().equalsIgnoreCase(hospital.getId())) {
				hospitalList.set(i, hospital);
				break;
			}
		}
	}

	/**
	 * 病院情報削除
	 */
	public void removeHospital(String hospitalId) {
		if (hospitalId == null || hospitalList == null) {
			return;
		}
		HospitalMama temp;
		for (int i = 0; i < hospitalList.size(); i++) {
			temp = hospitalList.get(i);
			if (temp.getId().equalsIgnoreCase(hospitalId)) {
				// The break stops after the first match, so later entries sharing the id stay.
				hospitalList.remove(i);
				break;
			}
		}
	}

	public HospitalMama getHospitalById(String hospitalId) {
		if (hospitalId == null || hospitalList == null) {
			return null;
		}
		HospitalMama temp;
		for (int i = 0; i < hospitalList.size(); i++) {
			temp = hospitalList.get(i);
			if (temp.getId().equalsIgnoreCase(hospitalId)) {
				return temp;
			}
		}
		return null;
	}

	public HospitalMama getFirstHospital() {
		// Returns null for an empty list as well as for a null one.
		if (hospitalList == null || hospitalList.size() == 0) {
			return null;
		}
		return hospitalList.get(0);
	}

	/**
	 * 病院登録数を返す
	 */
	public int getHospitalCount() {
		if (hospitalList == null) {
			return 0;
		}
		return hospitalList.size();
	}

	public List<HospitalMama> getHospitalList() {
		// Returns the live list, so the list fragment indexes into it and sees removals directly.
		return hospitalList;
	}

	public void setHospitalList(List<HospitalMama> hospitalList) {
		this.hospitalList = hospitalList;
	}

}
