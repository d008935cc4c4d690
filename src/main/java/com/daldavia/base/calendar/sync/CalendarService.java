/*
 * Contract for reading and writing device calendar events, implemented by the ICS and legacy
 * classes that AndroidCalendarManager chooses between. Callers fetch events for a day or month,
 * list calendars, and load, insert, update or delete an Event by its string ID.
 */
package com.daldavia.base.calendar.sync;

import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.Event;

import java.util.Calendar;
import java.util.List;

public interface CalendarService {

	public List<CalendarEvent> getAndroidCalendarEventsOfDay(Calendar calendar);
	public List<CalendarEvent> getAndroidCalendarEventsOfMonth(Calendar calendar);
	public List<CalendarEntity> getCalendarList();
	public Event getEventsById(String id);
	public long saveCalendarEvent(Event event);
	public int updateCalendarEvent(Event event);
	public void deleteCalendarEvent(String id);
}
