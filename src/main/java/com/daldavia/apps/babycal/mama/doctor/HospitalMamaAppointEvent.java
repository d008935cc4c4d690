/*
 * Wraps the list of appointment records in one Serializable object, which is the root the DAO
 * writes to XML and the value passed between fragments. Update and remove ignore indexes outside
 * the list, so a stale position does nothing instead of throwing.
 */
package com.daldavia.apps.babycal.mama.doctor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HospitalMamaAppointEvent implements Serializable{

	private static final long serialVersionUID = 136408404732994857L;

	// 一覧
	private List<HospitalMamaAppoint> hospitalAppointList = new ArrayList<HospitalMamaAppoint>();
	
	// コンストラクタ
	public HospitalMamaAppointEvent() {
		// Reassigns the list the field initializer already created, so a new event starts with an
		// empty list.
		hospitalAppointList = new ArrayList<HospitalMamaAppoint>();
	}
	
	// 初期値を設定する場合
	public HospitalMamaAppointEvent(List<HospitalMamaAppoint> hospitalAppointList) {
		// Keeps the caller's list as it is, so later changes made through this event also change
		// that list.
		this.hospitalAppointList = hospitalAppointList;
	}

	// メソッド：要素の追加
	public void addHospitalAppoint(HospitalMamaAppoint hospitalAppoint) {
		// A null list, possible through the list constructor or the setter, turns the add into a
		// silent no-op.
		if (hospitalAppointList != null) {
			hospitalAppointList.add(hospitalAppoint);
		}
	}

	// メソッド：要素の更新
	public void updateHospitalAppoint(HospitalMamaAppoint hospitalAppoint, int index) {
		if (index >=0 && index < hospitalAppointList.size()){
			hospitalAppointList.set(index, hospitalAppoint);
		}
	}
	
	// メソッド：要素の削除
	public void removeHospitalAppoint(int index) {
		// With 3 records, an index of 3 or -1 leaves the list unchanged.
		if (index >=0 && index < hospitalAppointList.size()){
			hospitalAppointList.remove(index);
		}
	}

	// getter
	public List<HospitalMamaAppoint> getHospitalAppointList() {
		// Returns the live list, not a copy; the DAO sorts it in place and the adapter reads it
		// directly.
		return hospitalAppointList;
	}

	// setter
	public void setHospitalAppointList(List<HospitalMamaAppoint> hospitalAppointList) {
		this.hospitalAppointList = hospitalAppointList;
	}
	
}
