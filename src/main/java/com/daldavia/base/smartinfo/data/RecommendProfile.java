/*
 * Holds the smart-info records loaded from XML and finds one of them by ID.
 */
package com.daldavia.base.smartinfo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 
 * 智能看板实体类
 */
public class RecommendProfile implements Serializable {
	private static final long serialVersionUID = 3449609727221217118L;

	private List<SmartRecord> recommends = new ArrayList<SmartRecord>();
	
	public RecommendProfile() {
		recommends = new ArrayList<SmartRecord>();
	}
	
	public RecommendProfile(List<SmartRecord> recommends) {
		this.recommends = recommends;
	}
	
	/** 
	 * getSmartRecordById
	 * @Method: getSmartRecordById
	 * @param id
	 * @return
	 */
	public SmartRecord getSmartRecordById(String id) {
		SmartRecord result=null;
		if (id != null && recommends != null) {
			for (int i=0; i<recommends.size(); i++) {
				SmartRecord temp = recommends.get(i);
				// Linear scan that returns the first record whose ID equals id ignoring case, so
				// "ab12" finds "AB12"; null when id or the list is null or nothing matches.
				if (temp.getID().equalsIgnoreCase(id)) {
					result = temp;
					break;
				}
			}
		}
		return result;
	}
	
	public List<SmartRecord> getRecommends() {
		return recommends;
	}

	public void setRecommends(List<SmartRecord> recommends) {
		this.recommends = recommends;
	}
	
}
