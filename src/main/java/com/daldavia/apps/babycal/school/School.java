package com.daldavia.apps.babycal.school;

import java.io.Serializable;

/**
 * One lesson school of the school profile file. SchoolDao binds every field by name through
 * aliasField (ID, SchoolName, LessonName, TEL, Memo, Point). id is a UUID given on first save;
 * point is the rating "1" to "5".
 */
public class School implements Serializable {

	private static final long serialVersionUID = 2736718420647553384L;

	private String id;
	private String schoolName;
	private String lessonName;
	private String tel;
	private String memo;
	private String point;

	public School() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getLessonName() {
		return lessonName;
	}

	public void setLessonName(String lessonName) {
		this.lessonName = lessonName;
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
