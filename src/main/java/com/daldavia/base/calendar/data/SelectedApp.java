package com.daldavia.base.calendar.data;

import java.io.Serializable;

/**
 * An app whose entries the calendar shows. calendarId holds the App ID.
 * 
 */
public class SelectedApp implements Serializable, Comparable<SelectedApp> {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = 3933357600008915345L;

	/**
	 * App ID. SelectedAppsDao binds it as "ID".
	 */
	private String calendarId;

	/**
	 * Constructor.
	 */
	public SelectedApp() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param calendarId
	 *            App ID.
	 */
	public SelectedApp(String calendarId) {
		super();
		this.calendarId = calendarId;
	}

	/**
	 * Orders entries by calendar ID as case-sensitive text. A null ID throws.
	 */
	@Override
	public int compareTo(SelectedApp another) {
		return this.calendarId.compareTo(another.getCalendarId());
	}

	/**
	 * @return the calendarId
	 */
	public String getCalendarId() {
		return calendarId;
	}

	/**
	 * @param calendarId
	 *            the calendarId to set
	 */
	public void setCalendarId(String calendarId) {
		this.calendarId = calendarId;
	}
}
