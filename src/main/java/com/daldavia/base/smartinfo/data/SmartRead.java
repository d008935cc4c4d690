package com.daldavia.base.smartinfo.data;

import java.io.Serializable;

/**
 * The read mark of one smart info article. SmartReadDao binds the capitalised field names by
 * name, and readMark as the element "bookMark", so renaming a field breaks saved files.
 */
public class SmartRead implements Serializable {

	private static final long serialVersionUID = -1817055450587959912L;

	private String ID;

	private String Title;

	private String SubTitle;

	/** "1" once read. */
	private String readMark;

	public SmartRead() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	public void setReadMark(String readMark) {
		this.readMark = readMark;
	}
}
