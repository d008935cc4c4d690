/*
 * Holds the list of outings that OutDoorDao stores; entries are addressed by their position in
 * that list.
 */
package com.daldavia.apps.babycal.play;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OutDoorEvent implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6727319547058362779L;

	// 外出リスト
	private List<OutDoor> outDoorList = new ArrayList<OutDoor>();
	

	public OutDoorEvent() {
		super();
		outDoorList = new ArrayList<OutDoor>();
	}

	/**
	 * Keeps the caller's list itself, so changes through either side are seen by both. A null list
	 * makes addOutDoor skip silently.
	 */
	public OutDoorEvent(List<OutDoor> outDoorList) {
		super();
		this.outDoorList = outDoorList;
		
	}
	
	/**
	 * 外出関連情報を追加
	 * 
	 * @param outDoor
	 */
	public void addOutDoor(OutDoor outDoor) {
		if (outDoorList != null) {
			outDoorList.add(outDoor);
		}
	}

	/**
	 * 外出関連情報を更新
	 * 
	 * @param outDoor
	 * @param id
	 */
	public void updateOutDoor(OutDoor outDoor, int id) {
		// Out-of-range ids are ignored, so with three entries an id of 3 or -1 changes nothing.
		if (id < 0 || id >= outDoorList.size()) {
			return;
		}

		outDoorList.set(id, outDoor);
	}
	
	/**
	 * 外出関連情報を削除
	 * 
	 * @param id
	 */
	public void removeOutDoor(int id) {
		if (id < 0 || id >= outDoorList.size()) {
			return;
		}

		outDoorList.remove(id);
	}

	/**
	 * Returns the live list, which OutDoorDao sorts in place.
	 */
	public List<OutDoor> getOutDoorList() {
		return outDoorList;
	}

	public void setOutDoorList(List<OutDoor> outDoorList) {
		this.outDoorList = outDoorList;
	}
	
}
