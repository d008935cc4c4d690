package com.daldavia.base.calendar.data;

import java.io.Serializable;

/**
 * One calendar event. Kept in Calendar.xml by CalendarEventDao, whose aliasField calls bind these
 * field names, or read from the Android calendar through CalendarService.
 */
public class Event implements Serializable, Comparable<Event> {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = 6393243957493915676L;

	/**
	 * ID of the local entry (a UUID), used by DayListView and the update/remove calls.
	 */
	private String id;

	private String registeDateTime;

	/**
	 * "yyyy-MM-dd HH:mm"; the natural order of events.
	 */
	private String startDateTime;

	private String endDateTime;

	/**
	 * The title.
	 */
	private String content;

	private String description;

	/**
	 * Minutes before the start as text, "-1" for none.
	 */
	private String remindTime;

	/**
	 * ID of the event in the Android calendar; null for an entry kept only in Calendar.xml.
	 */
	private String eventId;

	/**
	 * ID of the Android calendar the event is in.
	 */
	private String calendarId;

	/**
	 * Constructor.
	 */
	public Event() {
		super();
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param registeDateTime
	 *            the registeDateTime to set
	 */
	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	/**
	 * @return the startDateTime
	 */
	public String getStartDateTime() {
		return startDateTime;
	}

	/**
	 * @param startDateTime
	 *            the startDateTime to set
	 */
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * @return the endDateTime
	 */
	public String getEndDateTime() {
		return endDateTime;
	}

	/**
	 * @param endDateTime
	 *            the endDateTime to set
	 */
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content
	 *            the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the remindTime
	 */
	public String getRemindTime() {
		return remindTime;
	}

	/**
	 * @param remindTime
	 *            the remindTime to set
	 */
	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	/**
	 * @return the eventId
	 */
	public String getEventId() {
		return eventId;
	}

	/**
	 * @param eventId
	 *            the eventId to set
	 */
	public void setEventId(String eventId) {
		this.eventId = eventId;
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

	/**
	 * Orders events by startDateTime as plain text, which is time order because it is always
	 * the fixed-width "yyyy-MM-dd HH:mm". A null startDateTime throws.
	 */
	@Override
	public int compareTo(Event another) {
		return this.startDateTime.compareTo(another.getStartDateTime());
	}

	@Override
	public String toString() {
		return "Event [id=" + id + ", registeDateTime=" + registeDateTime
				+ ", startDateTime=" + startDateTime + ", endDateTime=" + endDateTime
				+ ", content=" + content + ", description=" + description
				+ ", remindTime=" + remindTime + ", eventId=" + eventId
				+ ", calendarId=" + calendarId + "]";
	}
}
