/*
 * Container for the MomRecord list that MomRecordDao persists as one file. Callers edit it by
 * position, and the list is handed out directly so the DAO can sort it in place.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MomRecordEvent implements Serializable {

	private static final long serialVersionUID = 363541164213605632L;
	
	private List<MomRecord> momRecordList = new ArrayList<MomRecord>();
	

	public MomRecordEvent() {
		super();
		momRecordList = new ArrayList<MomRecord>();
	}
	
	public MomRecordEvent(List<MomRecord> momRecordList) {
		super();
		this.momRecordList = momRecordList;
	}
	
	public void addMomRecord(MomRecord diary) {
		// Only a null list is skipped. A null record is still added, and sorting would then throw
		// in the comparator.
		if (momRecordList != null) {
			momRecordList.add(diary);
		}
	}
	
	public void updateMomRecord(MomRecord diary, int index) {
		// Out-of-range indexes are ignored, but a null list throws NullPointerException.
		if (index >= 0 && index < momRecordList.size()) {
			momRecordList.set(index, diary);
		}
	}
	
	public void removeMomRecord(int index) {
		if (index >= 0 && index < momRecordList.size()) {
			momRecordList.remove(index);
		}
	}

	public List<MomRecord> getMomRecordList() {
		return momRecordList;
	}

	public void setMomRecordList(List<MomRecord> momRecordList) {
		this.momRecordList = momRecordList;
	}
	
	
	
	
}
