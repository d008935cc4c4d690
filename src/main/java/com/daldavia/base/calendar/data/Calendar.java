package com.daldavia.base.calendar.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * List of Event, the root of Calendar.xml.
 * 
 */
public class Calendar implements Serializable {

	/**
	 * SerialVersion.
	 */
	private static final long serialVersionUID = -4113982075312922169L;

	/**
	 * List of Event. CalendarEventDao binds this field name as "EventArray".
	 */
	private List<Event> events = new ArrayList<Event>();

	/**
	 * Constructor.
	 */
	public Calendar() {
		super();
		events = new ArrayList<Event>();
	}

	/**
	 * @return the events
	 */
	public List<Event> getEvents() {
		return events;
	}

	/**
	 * Adds an event, ignoring null.
	 */
	public void addEevent(Event event) {
		if (event != null) {
			if (events == null)
				events = new ArrayList<Event>();
			events.add(event);
		}
	}

	/**
	 * Replaces the first event with the same ID (case-insensitive).
	 */
	public void updateEvent(Event event) {
		if (event != null && events != null) {
			for (int i = 0; i < events.size(); i++) {
				Event temp = events.get(i);
				// A stored event with a null ID throws here. Only the first match is replaced.
				if (temp.getId().equalsIgnoreCase(event.getId())) {
					events.set(i, event);
					return;
				}
			}
		}
	}

	/**
	 * Removes the first event with the same ID (case-insensitive).
	 */
	public void removeEvent(Event event) {
		if (event != null && events != null) {
			for (int i = 0; i < events.size(); i++) {
				Event temp = events.get(i);
				if (temp.getId().equalsIgnoreCase(event.getId())) {
					events.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Replaces the first event with the same event ID (case-insensitive).
	 * 
	 * @return true if an event was replaced.
	 */
	public boolean updateEventByEventId(Event event) {
		if (event != null && event.getEventId() != null && events != null) {
			for (int i = 0; i < events.size(); i++) {
				Event temp = events.get(i);
				// Entries kept only here have no event ID; they never match.
				if (event.getEventId().equalsIgnoreCase(temp.getEventId())) {
					events.set(i, event);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Removes the first event with the same event ID (case-insensitive).
	 * 
	 * @return true if an event was removed.
	 */
	public boolean removeEventByEventId(Event event) {
		if (event != null && event.getEventId() != null && events != null) {
			for (int i = 0; i < events.size(); i++) {
				Event temp = events.get(i);
				if (event.getEventId().equalsIgnoreCase(temp.getEventId())) {
					events.remove(i);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the event with the given ID (case-insensitive), or null.
	 */
	public Event getEventById(String id) {
		Event result = null;
		if (id != null && events != null) {
			for (int i = 0; i < events.size(); i++) {
				Event temp = events.get(i);
				if (temp.getId().equalsIgnoreCase(id)) {
					return temp;
				}
			}
		}
		return result;
	}
}
