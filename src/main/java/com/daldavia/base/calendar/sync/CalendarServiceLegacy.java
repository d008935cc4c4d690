/*
 * Performs the same calendar listing, event writes and instance queries as CalendarServiceICS, but
 * addresses the provider through content URI strings and raw column names instead of
 * CalendarContract constants. The static block picks the URI authority once at class load, and
 * every method builds its Uri from those shared fields. updateCalendarEvent reads the stored event
 * through getEventsById and getReminderId before deciding the reminder change. Reminder lookups
 * sort by minutes descending, so both reading and updating a reminder choose the same row. The
 * month and day queries share one private instance query sorted by start day and minute.
 */
package com.daldavia.base.calendar.sync;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.daldavia.base.calendar.DateUtils;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.Event;
import com.daldavia.base.util.ConfigUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarServiceLegacy implements CalendarService {

    private static final String TAG = "CalendarServiceLegacy";

    private Context mContext;

    public CalendarServiceLegacy(Context context) {
        mContext = context;
    }


    /**
     * These static strings are shared by all instances and set once by the static block below,
     * before any constructor runs.
     */
    private static String calanderURL = "";
    private static String calanderEventURL = "";
    private static String calanderRemiderURL = "";
    private static String calanderEventInstanceURL = "";

     static {
        // When ConfigUtils.hasFroyo() returns true, every URI uses the com.android.calendar
        // authority; otherwise it uses the calendar authority.
        if (ConfigUtils.hasFroyo()) {
            calanderURL = "content://com.android.calendar/calendars";
            calanderEventURL = "content://com.android.calendar/events";
            calanderEventInstanceURL = "content://com.android.calendar/instances/when";
            calanderRemiderURL = "content://com.android.calendar/reminders";
        } else {
            calanderURL = "content://calendar/calendars";
            calanderEventURL = "content://calendar/events";
            calanderEventInstanceURL = "content://calendar/instances/when";
            calanderRemiderURL = "content://calendar/reminders";
        }

    }


    /**
     * Logs each column name and value of every calendar row at info level, and always returns an
     * empty list because nothing is ever added to it.
     */
    public List<CalendarEntity> getCalendarListTest() {

        List<CalendarEntity> calendarList = new ArrayList<CalendarEntity>();

        Cursor managedCursor = mContext.getContentResolver().query(
                Uri.parse(calanderURL), null, null, null, null);

        if (managedCursor != null && managedCursor.moveToFirst()) {


            Log.i(TAG, "Listing Calendars with Details");

            do {
                Log.i(TAG, "**START Calendar Description**");
                for (int i = 0; i < managedCursor.getColumnCount(); i++) {
                    Log.i(TAG, managedCursor.getColumnName(i) + "="
                            + managedCursor.getString(i));
                }
                Log.i(TAG, "**END Calendar Description**");

            } while (managedCursor.moveToNext());
        } else {
            Log.i(TAG, "No Calendars");
        }

        return calendarList;
    }

    /**
     * Projects three columns and always passes ownerName as "". Any exception from the query or
     * the reads is swallowed, and whatever rows were collected so far are returned.
     */
    public List<CalendarEntity> getCalendarList() {

        List<CalendarEntity> calendarList = new ArrayList<CalendarEntity>();

        try {
            String[] projection = new String[]{"_id", "displayName", "ownerAccount"};

            Cursor cur = mContext.getContentResolver().query(Uri.parse(calanderURL), projection,
                    null, null, null);

            if (cur != null) {
                while (cur.moveToNext()) {

                    long calID;
                    String displayName;
                    String accountName;
                    String ownerName = "";

                    // The reads are positional: index 2, ownerAccount, is passed as the third
                    // constructor argument.
                    calID = cur.getLong(0);
                    displayName = cur.getString(1);

                    accountName = cur.getString(2);

                    CalendarEntity calendar = new CalendarEntity(calID, displayName,
                            accountName, ownerName);

                    calendarList.add(calendar);
                }
                cur.close();
            } else {
                Log.v(TAG, "No Calendars");
            }
        } catch (Exception e) {
        }


        return calendarList;
    }


    public long saveCalendarEvent(Event inputEvent) {

        ContentValues event = new ContentValues();
        event.put("title", inputEvent.getContent());
        event.put("description", inputEvent.getDescription());

        event.put("calendar_id", inputEvent.getCalendarId());

        // A null or malformed date string falls back to the current time, parsed in the default
        // time zone, just as in the ICS version.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long dstart = Calendar.getInstance().getTime().getTime();
        try {
            Date startDate = df.parse(inputEvent.getStartDateTime());
            dstart = startDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.put("dtstart", dstart);
        long dtend = Calendar.getInstance().getTime().getTime();
        try {
            Date endDate = df.parse(inputEvent.getEndDateTime());
            dtend = endDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.put("dtend", dtend);
        event.put("eventTimezone", Time.getCurrentTimezone());
        event.put("allDay", 0);
        event.put("eventStatus", 1);

        // For example "20" sets hasAlarm to 1 and adds a 20-minute reminder row after the insert,
        // while "-1" sets hasAlarm to 0; a non-numeric string throws before anything is written.
        int remindTime = Integer.parseInt(inputEvent.getRemindTime());
        if (remindTime >= 0) {
            event.put("hasAlarm", 1);
        } else {
            event.put("hasAlarm", 0);
        }

        Uri newEvent = mContext.getContentResolver().insert(Uri.parse(calanderEventURL), event);

        // The new event id is the last path segment of the returned URI and keys the reminder row
        // below.
        long id = Long.parseLong(newEvent.getLastPathSegment());

        if (remindTime >= 0) {
            ContentValues values = new ContentValues();
            values.put("event_id", id);
            values.put("method", 1);
            values.put("minutes", inputEvent.getRemindTime());
            mContext.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
        }

        return id;
    }

    /**
     * Returns the updated-row count, or 0 for a non-numeric id. Title, description, times and
     * hasAlarm are rewritten, then the reminder row is inserted, updated or deleted from the old
     * and new values.
     */
    public int updateCalendarEvent(Event inputEvent) {

        int iNumRowsUpdated = 0;
        Event oldEvent = getEventsById(inputEvent.getEventId());

        if (oldEvent != null) {

            long id = Long.parseLong(inputEvent.getEventId());

            ContentValues event = new ContentValues();
            event.put("title", inputEvent.getContent());
            event.put("description", inputEvent.getDescription());

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long dstart = Calendar.getInstance().getTime().getTime();
            try {
                Date startDate = df.parse(inputEvent.getStartDateTime());
                dstart = startDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            event.put("dtstart", dstart);
            long dtend = Calendar.getInstance().getTime().getTime();
            try {
                Date endDate = df.parse(inputEvent.getEndDateTime());
                dtend = endDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            event.put("dtend", dtend);

            int remindTime = Integer.parseInt(inputEvent.getRemindTime());
            if (remindTime >= 0) {
                event.put("hasAlarm", 1);
            } else {
                event.put("hasAlarm", 0);
            }

            Uri eventsUri = Uri.parse(calanderEventURL);

            Uri eventUri = ContentUris.withAppendedId(eventsUri, id);

            iNumRowsUpdated = mContext.getContentResolver().update(eventUri,
                    event, null, null);

            // Old "-1" with new ≥0 inserts a reminder, old "-1" with a negative new value does
            // nothing, and an existing reminder is either given the new minutes or deleted when
            // the new value is negative.
            if (oldEvent.getRemindTime().equalsIgnoreCase("-1")) {

                if (remindTime >= 0) {
                    ContentValues values = new ContentValues();
                    values.put("event_id", id);
                    values.put("method", 1);
                    values.put("minutes", inputEvent.getRemindTime());
                    mContext.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
                }
            } else {

                long reminderId = getReminderId(inputEvent.getEventId());
                // When no reminder row exists, getReminderId gives -1 and the reminder is left as
                // it is.
                if (reminderId > 0) {
                    Uri reminderUrl = ContentUris.withAppendedId(Uri.parse(calanderRemiderURL), reminderId);

                    if (remindTime >= 0) {
                        ContentValues values = new ContentValues();
                        values.put("event_id", id);
                        values.put("minutes", inputEvent.getRemindTime());
                        mContext.getContentResolver().update(reminderUrl, values, null, null);
                    } else {
                        mContext.getContentResolver().delete(reminderUrl, null, null);
                    }

                }
            }
        }
        return iNumRowsUpdated;
    }

    /**
     * Deletes the event row by id, then every reminder row with that event_id; a non-numeric
     * eventId throws before either delete.
     */
    public void deleteCalendarEvent(String eventId) {

        long id = Long.parseLong(eventId);
        Uri uri = ContentUris.withAppendedId(Uri.parse(calanderEventURL), id);
        mContext.getContentResolver().delete(uri, null, null);

        mContext.getContentResolver().delete(Uri.parse(calanderRemiderURL), "event_id=?", new String[]{eventId});

    }


    /**
     * Sorting by "minutes DESC" makes this the reminder with the largest lead time, e.g. with rows
     * of 10 and 30 minutes it returns the 30-minute row's id; -1 when none exist.
     */
    public long getReminderId(String eventId) {

        long result = -1;

        Cursor reminderCursor = mContext.getContentResolver().query(Uri.parse(calanderRemiderURL),
                new String[]{"_id"},
                "event_id=?", new String[]{eventId}, "minutes DESC");

        if (reminderCursor != null && reminderCursor.moveToFirst()) {
            result = reminderCursor.getInt(0);
        }

        if (reminderCursor != null) {
            reminderCursor.close();
        }

        return result;

    }

    /**
     * Returns null only for a non-numeric id; otherwise it returns a new Event, left empty when no
     * row matches.
     */
    public Event getEventsById(String id) {
        Event result = null;

        long eventId;

        try {
            eventId = Long.parseLong(id);
        } catch (Exception e) {
            return result;
        }

        Log.i(TAG, "eventid=");

        result = new Event();

        Uri.Builder builder = Uri.parse(calanderEventURL).buildUpon();
        ContentUris.appendId(builder, eventId);

        Cursor eventCursor = mContext.getContentResolver().query(builder.build(),
                new String[]{"_id", "dtstart", "dtend", "title", "description", "calendar_id", "hasAlarm"},
                null, null, null);

        if (eventCursor != null && eventCursor.moveToFirst()) {
            result.setEventId(String.valueOf(eventCursor.getLong(0)));
            result.setStartDateTime(DateUtils.formatDateTime(eventCursor.getLong(1)));
            result.setEndDateTime(DateUtils.formatDateTime(eventCursor.getLong(2)));
            result.setContent(eventCursor.getString(3));
            result.setDescription(eventCursor.getString(4));
            result.setCalendarId(String.valueOf(eventCursor.getLong(5)));


            // With several reminders the largest minutes wins, e.g. 10 and 30 give "30", the same
            // row getReminderId later updates or deletes.
            if (eventCursor.getInt(6) == 1) {
                Cursor reminderCursor = mContext.getContentResolver().query(Uri.parse(calanderRemiderURL),
                        new String[]{"event_id", "method", "minutes"},
                        "event_id=?", new String[]{id}, "minutes DESC");

                if (reminderCursor != null && reminderCursor.moveToFirst()) {
                    result.setRemindTime(String.valueOf(reminderCursor.getInt(2)));
                }

                if (reminderCursor != null) {
                    reminderCursor.close();
                }
            } else {
                // A hasAlarm value other than 1 is reported as "-1", the value updateCalendarEvent
                // treats as having no reminder.
                result.setRemindTime(String.valueOf(-1));
            }


        } else {
            Log.i(TAG, "No Events");
        }
        if (eventCursor != null) {
            eventCursor.close();
        }


        return result;
    }

    /**
     * The window bounds come from DateUtils' start and end of the given day.
     */
    public List<CalendarEvent> getAndroidCalendarEventsOfDay(Calendar day) {
        long queryStart = DateUtils.getStartOfDay(day).getTimeInMillis();
        long queryEnd = DateUtils.getEndOfDay(day).getTimeInMillis();

        return getAndroidCalendarEvents(queryStart, queryEnd);
    }

    public List<CalendarEvent> getAndroidCalendarEventsOfMonth(Calendar month) {

        long queryStart = DateUtils.getFirstDayOfMonth(month).getTimeInMillis();
        // The window ends one millisecond before the next month's first day, so adjacent months
        // never overlap.
        long queryEnd = DateUtils.getFirstDayOfMonth(DateUtils.nextMonthOf(month)).getTimeInMillis() - 1;

        return getAndroidCalendarEvents(queryStart, queryEnd);
    }


    /**
     * The instance query sorts by startDay, then startMinute, so results come out in start order,
     * and the begin check drops occurrences that started before queryStart.
     */
    private List<CalendarEvent> getAndroidCalendarEvents(long queryStart, long queryEnd) {
        List<CalendarEvent> result = new ArrayList<CalendarEvent>();

        Uri.Builder builder = Uri.parse(calanderEventInstanceURL).buildUpon();
        ContentUris.appendId(builder, queryStart);
        ContentUris.appendId(builder, queryEnd);
        Cursor eventCursor = mContext.getContentResolver().query(builder.build(),
                new String[]{"title", "begin", "end", "event_id"},
                null, null, "startDay ASC, startMinute ASC");


        if (eventCursor != null && eventCursor.moveToFirst()) {
            do {
                // skip instances that began before the queried range
                if (eventCursor.getLong(1) >= queryStart) {
                    CalendarEvent event = new CalendarEvent();
                    event.setApp("androidCalendar" + "_@_");
                    event.setEventType("EVENT_TYPE_ANDROID_CALENDAR");
                    event.setContent(eventCursor.getString(0));
                    event.setRegisteDateTime(DateUtils.formatDateTime(eventCursor.getLong(1)));
                    event.setMemo("");
                    // Index 3 is event_id, so this field carries an event id, the same kind of
                    // value getEventsById takes.
                    event.setCalendarId(String.valueOf(eventCursor.getString(3)));


                    result.add(event);
                }
            } while (eventCursor.moveToNext());
        } else {
            Log.i(TAG, "No Calendars");
        }
        if (eventCursor != null) {
            eventCursor.close();
        }


        return result;
    }

}
