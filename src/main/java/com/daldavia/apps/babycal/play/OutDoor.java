/*
 * Serializable bean holding one outing entry as six string fields; OutDoorDao stores lists of
 * these in XML and sorts them by registeDateTime.
 */
package com.daldavia.apps.babycal.play;

import java.io.Serializable;

public class OutDoor implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1991068793492686884L;
	
	// 赤ちゃん名
	private String babyName;
	// 登録日時
	private String registeDateTime;
	// 場所名
	private String placeName;
	// 様子
	private String memo;
	// 画像名
	private String imageName;
	// 気持ち
	private String mind;
	
	/**
	 * Leaves every field null until the setters fill it in.
	 */
	public OutDoor() {
			
	}
	
	public OutDoor(String babyName, String registeDateTime,String placeName, 
			String memo, String imageName, String mind){
		
		this.babyName = babyName;				
		this.registeDateTime = registeDateTime;	
		this.placeName = placeName;			
		this.memo = memo;					
		this.imageName = imageName;	
		this.mind = mind;						
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	/**
	 * Used as the sort key with plain string comparison, so its text format must order the same
	 * way as the times it records.
	 */
	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}
	
}
