/*
 * Holds one lesson record as plain string fields. LessonDao maps these fields to XML elements, and
 * LessonList renders each record as a list row. Every value, including times and codes, is kept as
 * text.
 */
package com.daldavia.apps.babycal.lesson;

import java.io.Serializable;

public class Lesson implements Serializable {
	/**
	 * Fixed version id for Java serialization, used when a LessonEvent holding these records is
	 * put in a fragment's Bundle.
	 */
	private static final long serialVersionUID = 1L;
	
	private String babyName;
	/**
	 * Sort key for LessonDao's comparator. It is also the source of the row's date and start time,
	 * which LessonList cuts at indices 10 and 11, so it needs at least 11 characters.
	 */
	private String registeDateTime;
	private String endDateTime;
	private String schoolName;
	private String schoolId;
	private String attendance;	// 0：出足、1：欠足
	private String tel;
	private String memo;
	private String imageName;
	/**
	 * Read by LessonList as "0", "1" or "2" to pick one of three focus icons.
	 */
	private String mind;

	public Lesson() {};
	
	/**
	 * The registeDate and endDate arguments fill the registeDateTime and endDateTime fields.
	 */
	public Lesson(String babyName, String registeDate, String endDate,
			String schoolName, String schoolId, String attendance, String tel,
			String memo, String imageName, String mind) {
		super();
		this.babyName = babyName;
		this.registeDateTime = registeDate;
		this.endDateTime = endDate;
		this.schoolName = schoolName;
		this.schoolId = schoolId;
		this.attendance = attendance;
		this.tel = tel;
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

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDate) {
		this.registeDateTime = registeDate;
	}

	public String getEndDateTime() {
		return endDateTime;
	}
	
	public void setEndDateTime(String endDate) {
		this.endDateTime = endDate;
	}
	
	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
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
	
	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

}
