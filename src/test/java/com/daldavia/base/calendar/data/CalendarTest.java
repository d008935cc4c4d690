/*
 * Checks Calendar's lookups by event id without Android: a list holds one app-kept event with no
 * event id and two device events sharing "41". Update and remove are then checked by position,
 * object identity and list size.
 */
package com.daldavia.base.calendar.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Calendar.xml's events: the device's events are matched by their event id, the app's own
 * (without one) never are.
 */
public class CalendarTest {

	/**
	 * Sets only the id, the event id and the content, which is all the lookups and checks read.
	 */
	private static Event event(String id, String eventId, String content) {
		Event e = new Event();
		e.setId(id);
		e.setEventId(eventId);
		e.setContent(content);
		return e;
	}

	@Test
	public void updateAndRemoveByEventIdTouchOnlyTheFirstDeviceEventWithThatId() {
		Calendar calendar = new Calendar();
		Event local = event("a", null, "kept here");
		calendar.addEevent(local);
		calendar.addEevent(event("b", "41", "swim"));
		calendar.addEevent(event("c", "41", "swim again"));

		Event changed = event("x", "41", "swimming lesson");
		assertTrue(calendar.updateEventByEventId(changed));
		// Update puts the passed object itself at the first match's index, and the second "41" and
		// the local event keep their places.
		assertSame(changed, calendar.getEvents().get(1));
		assertEquals("swim again", calendar.getEvents().get(2).getContent());
		assertSame(local, calendar.getEvents().get(0));

		// no device event with that id; the app's own events have none to match
		assertFalse(calendar.updateEventByEventId(event("y", "99", "other")));
		// A null event id matches nothing, not even the local event whose event id is also null.
		assertFalse(calendar.updateEventByEventId(event("a", null, "no id")));
		assertFalse(calendar.removeEventByEventId(event("a", null, "no id")));
		assertEquals(3, calendar.getEvents().size());

		// Remove takes out only the first "41": the size goes from 3 to 2 and "swim again" moves
		// to index 1.
		assertTrue(calendar.removeEventByEventId(event("z", "41", "")));
		assertEquals(2, calendar.getEvents().size());
		assertEquals("swim again", calendar.getEvents().get(1).getContent());
		assertFalse(calendar.removeEventByEventId(event("z", "99", "")));
		assertEquals(2, calendar.getEvents().size());
	}
}
