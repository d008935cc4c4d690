/*
 * Adds, views, modifies and deletes a calendar event from the month grid in two setups. Without a
 * calendar content provider, CalendarEventDao keeps the event, with no event id. With
 * DeviceCalendar registered under the com.android.calendar authority, the DAO stays empty and the
 * rows land in the provider's in-memory lists. The helpers chain: openDecember starts the app on
 * December 2026, and addEvent saves from the long-press form. openEvent goes through the day list
 * to the editor, and modify and delete answer their confirm and result dialogs before returning to
 * the month grid.
 */
package com.daldavia.base.calendar;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.base.BaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import com.daldavia.base.calendar.data.CalendarEventDao;
import com.daldavia.base.calendar.data.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 50: a calendar event added by long-pressing a day, then viewed, modified and deleted; kept
 * in the app's Calendar.xml when the device has no calendar, else in the device's calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

	@Test
	public void withoutADeviceCalendarTheEventIsKeptInCalendarXml() {
		openDecember();
		// an end before the start is refused
		longPressDay("20261212");
		((TextView) visible(R.id.calendarEventEndTimeInput)).setText("2026-12-11 09:00");
		// The end is earlier than the start, so submitting shows the start/end check message and
		// nothing is saved; the end is then set after the start and the form stays open.
		tapShown(R.id.calendarEventFormSubmit);
		assertEquals(string(R.string.calendar_event_edit_start_end_check), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, new CalendarEventDao(current).getEvents().getEvents().size());
		((TextView) visible(R.id.calendarEventEndTimeInput)).setText("2026-12-12 09:30");

		// addEvent sees the edit form still shown and skips its own long press.
		addEvent("20261212", "Checkup", "bring the card");
		List<Event> kept = new CalendarEventDao(current).getEvents().getEvents();
		assertEquals(1, kept.size());
		assertEquals("2026-12-12 09:00", kept.get(0).getStartDateTime());
		assertEquals("bring the card", kept.get(0).getDescription());
		// The locally kept event carries no event id.
		assertEquals(null, kept.get(0).getEventId());
		// The first event slot of the day cell shows the title.
		assertEquals("Checkup", cellText("20261212", R.id.dayCellEvent1));

		// A day list row reads start time, two spaces, then title.
		openEvent("20261212", "09:00  Checkup");
		assertEquals("bring the card", shownText(R.id.calendarEventMemoInput));
		// Only the end moves, to 10:30, so the row title still begins with 09:00 when the event is
		// reopened.
		modify("Doctor checkup", "2026-12-12 10:30");
		assertEquals("Doctor checkup", new CalendarEventDao(current).getEvents().getEvents().get(0).getContent());
		assertEquals("Doctor checkup", cellText("20261212", R.id.dayCellEvent1));

		openEvent("20261212", "09:00  Doctor checkup");
		delete();
		assertEquals(0, new CalendarEventDao(current).getEvents().getEvents().size());
		assertEquals("", cellText("20261212", R.id.dayCellEvent1));
	}

	@Test
	public void withADeviceCalendarTheEventGoesToTheCalendarProvider() throws Exception {
		// Registers DeviceCalendar under the calendar authority, so the app's queries on that
		// authority reach it; get() returns the instance whose lists the test inspects.
		DeviceCalendar device = Robolectric.buildContentProvider(DeviceCalendar.class).create("com.android.calendar").get();
		openDecember();
		longPressDay("20261214");
		// The selector shows the account name followed by the display name in parentheses, taken
		// from the single row the calendars query returns.
		assertEquals("hana@example.com (Family)", shownText(R.id.calendarEventCalendarSelectInput));
		addEvent("20261214", "Swimming", "towel and cap");
		// With a device calendar present, nothing is written to the app's own file.
		assertEquals(0, new CalendarEventDao(current).getEvents().getEvents().size());
		assertEquals(1, device.events.size());
		ContentValues row = device.events.get(0);
		assertEquals("Swimming", row.getAsString("title"));
		assertEquals("towel and cap", row.getAsString("description"));
		// dtstart holds epoch milliseconds of the local time, so it is compared with the same text
		// parsed by millis.
		assertEquals(millis("2026-12-14 09:00"), (long) row.getAsLong("dtstart"));
		assertEquals("Swimming", cellText("20261214", R.id.dayCellEvent1));

		openEvent("20261214", "09:00  Swimming");
		assertEquals("towel and cap", shownText(R.id.calendarEventMemoInput));
		modify("Swimming lesson", "2026-12-14 11:00");
		assertEquals("Swimming lesson", device.events.get(0).getAsString("title"));
		// The edit changes the first and only stored row in place through update, so dtend now
		// holds the new end.
		assertEquals(millis("2026-12-14 11:00"), (long) device.events.get(0).getAsLong("dtend"));

		openEvent("20261214", "09:00  Swimming lesson");
		delete();
		assertTrue(device.events.isEmpty());
		assertEquals("", cellText("20261214", R.id.dayCellEvent1));
	}

	/**
	 * showMonth taps the action bar's month buttons until the title matches December 2026.
	 */
	private static void openDecember() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
	}

	/**
	 * The form prefills the long-pressed day at 09:00, so 20261212 must appear as 2026-12-12
	 * 09:00; once the save message is dismissed, the month grid must be shown again.
	 */
	private static void addEvent(String day, String title, String memo) {
		if (!(shown() instanceof CalendarEventEdit)) {
			longPressDay(day);
		}
		assertEquals(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6) + " 09:00",
				shownText(R.id.calendarEventStartTimeInput));
		((TextView) visible(R.id.calendarEventTitleInput)).setText(title);
		((TextView) visible(R.id.calendarEventMemoInput)).setText(memo);
		tapShown(R.id.calendarEventFormSubmit);
		assertEquals(string(R.string.save_ok), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown() instanceof CalendarMonth);
	}

	/** From the month grid: the day's list, then the event's row. */
	private static void openEvent(String day, String rowTitle) {
		// The event must be the day list's first row before that row is tapped to open the editor.
		tapDay(day);
		assertTrue(shown() instanceof DayListView);
		assertEquals(rowTitle, ((TextView) row(0).findViewById(R.id.calendarEventTitle)).getText().toString());
		tapRow(0);
		assertTrue(shown() instanceof CalendarEventEdit);
	}

	/**
	 * A save from the editor asks for confirmation and then reports modify_ok; both dialogs are
	 * answered positively, the day list returns, and the left button goes back to the month grid.
	 */
	private static void modify(String title, String end) {
		((TextView) visible(R.id.calendarEventTitleInput)).setText(title);
		((TextView) visible(R.id.calendarEventEndTimeInput)).setText(end);
		tapShown(R.id.calendarEventFormSubmit);
		assertEquals(string(R.string.calendar_modify_confirm), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.modify_ok), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// back on the day's list
		assertTrue(shown() instanceof DayListView);
		tapShown(R.id.actionBarLeftButtonText);
		assertTrue(shown() instanceof CalendarMonth);
	}

	private static void delete() {
		// In the editor the right action bar button deletes; after both dialogs the day list must
		// be empty before the left button returns to the month.
		tapShown(R.id.actionBarRightButtonText);
		assertEquals(string(R.string.calendar_delete_confirm), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(string(R.string.delete_ok), dialogMessage());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(shown() instanceof DayListView);
		assertFalse(rows() > 0);
		tapShown(R.id.actionBarLeftButtonText);
	}

	private static long millis(String dateTime) throws Exception {
		// Parses in the default time zone, the same local time the form values are written in.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTime).getTime();
	}

	/**
	 * The device's calendar provider as the app uses it: one calendar, its events and reminders,
	 * and the instances of the events between two times.
	 */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * Rows are the ContentValues given to insert plus an _id; they are package-private so the
		 * test reads them directly.
		 */
		final List<ContentValues> events = new ArrayList<ContentValues>();
		final List<ContentValues> reminders = new ArrayList<ContentValues>();
		/**
		 * One counter serves both tables, so ids never repeat across events and reminders; the
		 * first insert gets 1.
		 */
		private long nextId = 1;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The first path segment selects the table. calendars returns one fixed row with _id
			// 7, and events matches the id in the second segment. reminders matches event_id
			// against the first selection argument, and instances returns events overlapping the
			// window given in the third and fourth segments.
			List<String> path = uri.getPathSegments();
			List<ContentValues> rows = new ArrayList<ContentValues>();
			if ("calendars".equals(path.get(0))) {
				ContentValues c = new ContentValues();
				c.put("_id", 7L);
				c.put("account_name", "hana@example.com");
				c.put("calendar_displayName", "Family");
				c.put("ownerAccount", "hana@example.com");
				rows.add(c);
			} else if ("events".equals(path.get(0))) {
				rows.addAll(matching(events, "_id", path.get(1)));
			} else if ("reminders".equals(path.get(0))) {
				rows.addAll(matching(reminders, "event_id", args[0]));
			} else if ("instances".equals(path.get(0))) {
				long begin = Long.parseLong(path.get(2));
				long end = Long.parseLong(path.get(3));
				for (ContentValues e : events) {
					// Both bounds are inclusive: an event from 09:00 to 09:30 is returned for a
					// window that ends exactly at 09:00.
					if (e.getAsLong("dtstart") <= end && e.getAsLong("dtend") >= begin) {
						ContentValues i = new ContentValues();
						i.put("title", e.getAsString("title"));
						i.put("begin", e.getAsLong("dtstart"));
						i.put("end", e.getAsLong("dtend"));
						i.put("event_id", e.getAsLong("_id"));
						rows.add(i);
					}
				}
			}
			// Columns follow the requested projection order, and a column a row lacks becomes
			// null, so a projection is required.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues r : rows) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = r.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		private static List<ContentValues> matching(List<ContentValues> all, String column, String value) {
			List<ContentValues> found = new ArrayList<ContentValues>();
			for (ContentValues r : all) {
				// Compares as strings, so a stored long _id of 1 matches the path segment "1".
				if (value.equals(r.getAsString(column))) {
					found.add(r);
				}
			}
			return found;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Copies the values, so later changes by the caller do not reach the stored row.
			ContentValues row = new ContentValues(values);
			row.put("_id", nextId);
			("events".equals(uri.getPathSegments().get(0)) ? events : reminders).add(row);
			// Returns the given URI with the new id appended, then advances the counter.
			return ContentUris.withAppendedId(uri, nextId++);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			List<String> path = uri.getPathSegments();
			// Matches the row by the _id in the second path segment, merges the new values into it
			// and returns the number of rows changed.
			List<ContentValues> found = matching("events".equals(path.get(0)) ? events : reminders, "_id", path.get(1));
			for (ContentValues r : found) {
				r.putAll(values);
			}
			return found.size();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			List<String> path = uri.getPathSegments();
			List<ContentValues> table = "events".equals(path.get(0)) ? events : reminders;
			// With an id segment the row with that _id is removed; otherwise every row whose
			// event_id equals the first argument is removed.
			List<ContentValues> found = path.size() > 1 ? matching(table, "_id", path.get(1)) : matching(table, "event_id", args[0]);
			table.removeAll(found);
			return found.size();
		}

		@Override
		public String getType(Uri uri) {
			// No MIME type is reported for any URI.
			return null;
		}
	}
}
