package com.daldavia.base.calendar.sync;

/**
 * One calendar of the device, as listed by CalendarService.getCalendarList. toString() is the
 * label CalendarEventEdit shows in its calendar picker.
 */
public class CalendarEntity {

	private long calendarId;
	private String displayName;
	private String accountName;
	private String ownerName;

	public CalendarEntity(long calendarId, String displayName, String accountName, String ownerName) {
		this.calendarId = calendarId;
		this.displayName = displayName;
		this.accountName = accountName;
		this.ownerName = ownerName;
	}

	public long getCalendarId() {
		return calendarId;
	}

	/**
	 * Example: "Home (someone@example.com)". The ICS service passes the account name as
	 * displayName and the calendar name as accountName, so there the two come the other way round.
	 */
	@Override
	public String toString() {
		return displayName + " (" + accountName + ")";
	}
}
