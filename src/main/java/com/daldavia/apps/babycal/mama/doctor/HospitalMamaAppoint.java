/*
 * Holds one appointment record as plain string fields, each read and written through its getter
 * and setter. It is Serializable so it can travel inside the event passed in fragment arguments,
 * and the DAO maps each field by name to its own XML element.
 */
package com.daldavia.apps.babycal.mama.doctor;

import java.io.Serializable;

public class HospitalMamaAppoint implements Serializable{

	private static final long serialVersionUID = -5653557671979035314L;

    // 赤ちゃん名  
    private String babyName;
    
    // 登録日時
    private String registeDateTime;
    
    // 通院日時
    private String appointDateTime;
  
    // 病院ID
    private String hospitalId;
    
    // 病院名
    private String hospitalName;
   
    // 電話番号
    private String tel;
   
    // メモ
    private String memo;
    
    // 画像名
    private String imageName;
    
    // 気持ち
    private String mind;
    
	/**
	 * The no-argument constructor leaves every field null, and callers fill the fields through the
	 * setters.
	 */
	public HospitalMamaAppoint() {
	}
	public HospitalMamaAppoint(String babyName, String appointDateTime, 
			String registeDateTime, String hospitalId, String hospitalName, String tel, 
			String memo, String imageName, String mind) {
	}
	public String getBabyName() {
		return babyName;
	}
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}
	
	public String getAppointDateTime() {
		return appointDateTime;
	}
	public void setAppointDateTime(String appointDateTime) {
		this.appointDateTime = appointDateTime;
	}
	/**
	 * The DAO's comparator compares the registration date-time as a string to sort the records,
	 * and the list shows it as each row's time.
	 */
	public String getRegisteDateTime() {
		return registeDateTime;
	}
	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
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
	/**
	 * Mind is stored as a string; the list maps "0", "1" and "2" to images.
	 */
	public String getMind() {
		return mind;
	}
	public void setMind(String mind) {
		this.mind = mind;
	}

	
}
