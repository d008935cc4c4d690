/*
 * Holds the list of FetusRecord entries that FetusRecordDao saves as one XML file. Records are
 * added, replaced or removed by position, and the list itself is handed out so it can be sorted in
 * place.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FetusRecordEvent implements Serializable {

	private static final long serialVersionUID = 363541164213605632L;
	
	private List<FetusRecord> fetusRecordList = new ArrayList<FetusRecord>();
	

	public FetusRecordEvent() {
		super();
		fetusRecordList = new ArrayList<FetusRecord>();
	}
	
	public FetusRecordEvent(List<FetusRecord> fetusRecordList) {
		super();
		// Stores the caller's list itself rather than a copy, so changes through either reference
		// are shared.
		this.fetusRecordList = fetusRecordList;
	}
	
	public void addFetusRecord(FetusRecord diary) {
		if (fetusRecordList != null) {
			fetusRecordList.add(diary);
		}
	}
	
	public void updateFetusRecord(FetusRecord diary, int index) {
		// An index outside 0..size-1 is ignored silently rather than throwing.
		if (index >= 0 && index < fetusRecordList.size()) {
			fetusRecordList.set(index, diary);
		}
	}
	
	public void removeFetusRecord(int index) {
		if (index >= 0 && index < fetusRecordList.size()) {
			fetusRecordList.remove(index);
		}
	}

	public List<FetusRecord> getFetusRecordList() {
		return fetusRecordList;
	}

	public void setFetusRecordList(List<FetusRecord> fetusRecordList) {
		this.fetusRecordList = fetusRecordList;
	}
	
	
	
	
}
