package com.daldavia.apps.babycal.hospital;

import java.io.Serializable;

/**
 * One hospital of HospitalProfile.xml. HospitalDao binds every field by name through aliasField
 * (ID, Name, TEL, Memo, Point). id is a UUID given on first save; point is the rating "1" to "5".
 */
public class Hospital implements Serializable {

	private static final long serialVersionUID = -988077265406758404L;

	private String id;
	private String name;
	private String tel;
	private String memo;
	private String point;

	public Hospital() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
