/*
 * Serializable holder for a list of FetusRecord entries, created either empty or around a list the
 * caller supplies.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import com.daldavia.apps.babycal.diary.Diary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 孕期记录信息
 *
 */
public class FetusRecordProfile implements Serializable {

	private static final long serialVersionUID = 6484733023405950149L;
	
	private List<FetusRecord> fetusRecordList = new ArrayList<FetusRecord>();

	public FetusRecordProfile() {
		super();
		fetusRecordList = new ArrayList<FetusRecord>();
	}
	
	public FetusRecordProfile(List<FetusRecord> fetusRecordList) {
		super();
		// Keeps the given list itself; if that list is null, addFetusRecord throws
		// NullPointerException.
		this.fetusRecordList = fetusRecordList;
	}
	
	public void addFetusRecord(FetusRecord diary) {
		// Null records are skipped here, so this method never adds a null to the list.
		if (diary != null) {
			fetusRecordList.add(diary);
		}
	}
	
	public void updateDiary(Diary diary) {
		
	}

	public void removeDiary(String babyId) {
		
	}

	public List<FetusRecord> getFetusRecordList() {
		return fetusRecordList;
	}

	public void setFetusRecordList(List<FetusRecord> fetusRecordList) {
		this.fetusRecordList = fetusRecordList;
	}
}
