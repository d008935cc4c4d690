/*
 * Holds the list of toilet records as the root object that ToiletDao saves. Updates and removals
 * by index are ignored when the index is out of range.
 */
package com.daldavia.apps.babycal.toilet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 排尿・排便イベントデータModelクラス
 * 
 * 
 */
public class ToiletEvent implements Serializable {
	private static final long serialVersionUID = -1266746808194603697L;

	/**
	 * Initialised here and again in the no-arg constructor.
	 */
	private List<Toilet> toiletList = new ArrayList<Toilet>();

	/**
	 * コンストラクタ
	 */
	public ToiletEvent() {
		toiletList = new ArrayList<Toilet>();
	}

	/**
	 * コンストラクタ
	 */
	public ToiletEvent(List<Toilet> toiletList) {
		// Keeps the given list itself rather than a copy.
		this.toiletList = toiletList;
	}

	public void addToilet(Toilet toilet) {
		// If the list was set to null, the record is dropped silently.
		if (toiletList != null) {
			toiletList.add(toilet);
		}
	}

	public void updateToilet(Toilet toilet, int index) {

		// Out-of-range indexes, such as -1 or the list's size, leave the list unchanged.
		if (index >= 0 && index < toiletList.size()) {
			toiletList.set(index, toilet);
		}
	}

	public void removeToilet(int index) {
		if (index >= 0 && index < toiletList.size()) {
			toiletList.remove(index);
		}
	}

	/**
	 * Returns the live list; ToiletDao sorts it in place.
	 */
	public List<Toilet> getToiletList() {
		return toiletList;
	}

	public void setToiletList(List<Toilet> toiletList) {
		this.toiletList = toiletList;
	}
}
