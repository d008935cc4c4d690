/*
 * Serializable holder for one record: a registration date-time, a text and a mind value, all
 * stored as strings.
 */
package com.daldavia.apps.babycal.focus;

import java.io.Serializable;

/**
 * データ用クラスです。
 */
public class Mind implements Serializable {

	/* Serial ID */
	private static final long serialVersionUID = -2246844336708143710L;

	/**
	 * The fields are plain strings with no checks, so the setters accept null or empty values as
	 * given.
	 */
	private String registeDateTime;
	private String contents;
	private String mind;

	// Getter
	public String getRegisteDateTime() {
		return registeDateTime;
	}

	// Setter
	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	// Getter
	public String getContents() {
		return contents;
	}

	// Setter
	public void setContents(String contents) {
		this.contents = contents;
	}

	// Getter
	public String getMind() {
		return mind;
	}

	// Setter
	public void setMind(String mind) {
		this.mind = mind;
	}
}
