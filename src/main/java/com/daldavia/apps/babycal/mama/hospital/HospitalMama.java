package com.daldavia.apps.babycal.mama.hospital;

import java.io.Serializable;

/**
 * One hospital of HospitalProfile.xml, the twin of hospital.Hospital. HospitalMamaDao and
 * HospitalDao read and write that same file, so the field names must stay those of Hospital; the
 * aliasField calls bind them as ID, Name, TEL, Memo and Point. id is a UUID given on first save;
 * point is the rating "1" to "5".
 */
public class HospitalMama implements Serializable {

	private static final long serialVersionUID = 7578448064809011195L;

	private String id;
	private String name;
	private String tel;
	private String memo;
	private String point;

	public HospitalMama() {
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
