package com.daldavia.base.smartinfo.data;

import java.io.Serializable;

/**
 * One bookmarked smart info article. SmartBookMarkDao binds the field names by name, so renaming
 * a field breaks saved files.
 */
public class SmartBookMark implements Serializable {

	private static final long serialVersionUID = 6598824929962129325L;

	private String ID;

	private String Title;

	private String SubTitle;

	/** "1" for a bookmark. */
	private String bookMark;

	public SmartBookMark() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	public void setBookMark(String bookMark) {
		this.bookMark = bookMark;
	}
}
