/*
 * Serializable holder for a list of MomRecord entries, created either empty or wrapping a list the
 * caller supplies.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 孕期记录信息
 *
 */
public class MomRecordProfile implements Serializable {

	private static final long serialVersionUID = 6484733023405950149L;
	
	private List<MomRecord> momRecordList = new ArrayList<MomRecord>();

	public MomRecordProfile() {
		super();
		momRecordList = new ArrayList<MomRecord>();
	}
	
	public MomRecordProfile(List<MomRecord> momRecordList) {
		super();
		// The given list is kept as is rather than copied, so edits through either reference are
		// shared.
		this.momRecordList = momRecordList;
	}
	
	public void addMomRecord(MomRecord diary) {
		// Null records are ignored, so this method never adds a null to the list.
		if (diary != null) {
			momRecordList.add(diary);
		}
	}
	
	public void updateMomRecord(MomRecord diary) {
		
	}

	public void removeDiary(String babyId) {
		
	}

	public List<MomRecord> getMomRecordList() {
		return momRecordList;
	}

	public void setMomRecordList(List<MomRecord> momRecordList) {
		this.momRecordList = momRecordList;
	}
}
