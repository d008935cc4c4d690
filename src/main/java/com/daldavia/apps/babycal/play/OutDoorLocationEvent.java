/*
 * Holds the list of recorded locations that OutDoorLocationDao stores; entries are addressed by
 * their position in that list.
 */
package com.daldavia.apps.babycal.play;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutDoorLocationEvent implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -3377323767199407338L;

	// 外出リスト
	private List<OutDoorLocation> outDoorLocationList = new ArrayList<OutDoorLocation>();
	

	public OutDoorLocationEvent() {
		super();
		// Starts each new event with an empty list, so addOutDoorLocation can append at once.
		outDoorLocationList = new ArrayList<OutDoorLocation>();
	}

	public OutDoorLocationEvent(List<OutDoorLocation> outDoorLocationList) {
		super();
		// Keeps the caller's list itself rather than a copy, and passing null makes
		// addOutDoorLocation skip silently.
		this.outDoorLocationList = outDoorLocationList;
		
	}
	
	/**
	 * 外出関連情報を追加
	 * 
	 * @param outDoorLocation
	 */
	public void addOutDoorLocation(OutDoorLocation outDoorLocation) {
		if (outDoorLocationList != null) {
			outDoorLocationList.add(outDoorLocation);
		}
	}

	/**
	 * 外出関連情報を更新
	 * 
	 * @param outDoorLocation
	 * @param id
	 */
	public void updateOutDoorLocation(OutDoorLocation outDoorLocation, int id) {
		// Ids outside 0 to size-1 are ignored, so with two entries an id of 2 changes nothing.
		if (id < 0 || id >= outDoorLocationList.size()) {
			return;
		}

		outDoorLocationList.set(id, outDoorLocation);
	}
	
	/**
	 * 外出関連情報を削除
	 * 
	 * @param id
	 */
	public void removeOutDoorLocation(int id) {
		// After a removal, later entries move down one position, so ids that callers hold shift.
		if (id < 0 || id >= outDoorLocationList.size()) {
			return;
		}

		outDoorLocationList.remove(id);
	}

	public List<OutDoorLocation> getOutDoorLocationList() {
		return outDoorLocationList;
	}

	public void setOutDoorLocationList(List<OutDoorLocation> outDoorLocationList) {
		this.outDoorLocationList = outDoorLocationList;
	}
	
}
