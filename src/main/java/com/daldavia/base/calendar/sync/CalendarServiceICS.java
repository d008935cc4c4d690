/*
 * Reads and writes the device calendar through the CalendarContract content provider, keeping only
 * a Context for its ContentResolver. saveCalendarEvent, updateCalendarEvent and
 * deleteCalendarEvent write an event row plus at most one reminder row per call.
 * updateCalendarEvent first reads the stored event through getEventsById and uses getReminderId to
 * decide whether to insert, update or delete the reminder. Reminder state travels as a string
 * minute count in which "-1" means no alarm, and times travel as "yyyy-MM-dd HH:mm" strings. The
 * month and day queries turn a Calendar into a millisecond window and share one private Instances
 * query.
 */
package com.daldavia.base.calendar.sync;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.Log;

import com.daldavia.base.calendar.DateUtils;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.Event;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every call uses CalendarContract constants; the TargetApi annotation only silences lint about
 * API level and does not stop the class from loading on older releases.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarServiceICS implements CalendarService {

    private static final String TAG = "CalendarServiceICS";

    /**
     * Used only to reach the ContentResolver; every provider query, insert, update and delete goes
     * through it.
     */
    private Context mContext;

    public CalendarServiceICS(Context context) {
        mContext = context;
    }

    /**
     * The array order fixes the cursor indices 0 to 3 read in getCalendarList, so reordering it
     * changes which value reaches each CalendarEntity argument.
     */
    public static final String[] CALENDAR_PROJECTION = new String[]{CalendarContract.Calendars._ID,           // 0
            CalendarContract.Calendars.ACCOUNT_NAME,  // 1
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, // 2
            CalendarContract.Calendars.OWNER_ACCOUNT  // 3
    };

    /**
     * Builds one CalendarEntity per calendar row; when the query gives no cursor the list comes
     * back empty, never null.
     */
    public List<CalendarEntity> getCalendarList() {

        List<CalendarEntity> calendarList = new ArrayList<CalendarEntity>();

        ContentResolver cr = mContext.getContentResolver();

        Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI,
                CALENDAR_PROJECTION, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                long calID;
                String displayName;
                String accountName;
                String ownerName;

                // Values are read by position, so they follow CALENDAR_PROJECTION's order, not the
                // local variable names.
                calID = cur.getLong(0);
                displayName = cur.getString(1);
                accountName = cur.getString(2);
                ownerName = cur.getString(3);

                CalendarEntity calendar = new CalendarEntity(calID, displayName,
                        accountName, ownerName);

                calendarList.add(calendar);
            }
            cur.close();
        } else {
            Log.v(TAG, "No Calendars");
        }

        return calendarList;
    }


    /**
     * Inserts the event, then a reminder row if one is wanted, and returns the new event id taken
     * from the last segment of the returned URI, or -1 when the provider rejects the insert.
     * remindTime must be a decimal integer string or
     * parseInt throws. A negative value means no alarm; 0 or more means an alarm that many minutes
     * before the start.
     */
    public long saveCalendarEvent(Event inputEvent) {

        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, inputEvent.getContent());
        event.put(CalendarContract.Events.DESCRIPTION, inputEvent.getDescription());

        event.put(CalendarContract.Events.CALENDAR_ID, inputEvent.getCalendarId());

        // Parsing uses the default time zone; a null or malformed string throws inside the try, so
        // the current time stays as the fallback, e.g. a start string with no time part yields
        // "now".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long dstart = Calendar.getInstance().getTime().getTime();
        try {
            Date startDate = df.parse(inputEvent.getStartDateTime());
            dstart = startDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.put(CalendarContract.Events.DTSTART, dstart);
        long dtend = Calendar.getInstance().getTime().getTime();
        try {
            Date endDate = df.parse(inputEvent.getEndDateTime());
            dtend = endDate.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        event.put(CalendarContract.Events.DTEND, dtend);
        // DTSTART and DTEND hold epoch milliseconds; the zone recorded is the device's current
        // one, the same zone the formatter parsed in.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
        event.put(CalendarContract.Events.ALL_DAY, 0);

        // A non-numeric remindTime throws NumberFormatException here, before anything is inserted.
        // For example "15" sets HAS_ALARM to 1 and later adds a 15-minute alert row, while "-1"
        // sets HAS_ALARM to 0 and adds no row.
        int remindTime = Integer.parseInt(inputEvent.getRemindTime());
        if (remindTime >= 0) {
            event.put(CalendarContract.Events.HAS_ALARM, 1);
        } else {
            event.put(CalendarContract.Events.HAS_ALARM, 0);
        }

        Uri newEvent = mContext.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (newEvent == null) {
            return -1;
        }

        // The new row id is the URI's last path segment, e.g. a URI ending in "/42" gives 42,
        // which also keys the reminder row.
        long id = Long.parseLong(newEvent.getLastPathSegment());

        // The reminder insert runs only after the event id is known, and its result is not
        // checked, so the event id is returned even if this insert fails.
        if (remindTime >= 0) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, id);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            values.put(CalendarContract.Reminders.MINUTES, inputEvent.getRemindTime());
            mContext.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        }

        return id;
    }

    /**
     * Returns the provider's updated-row count, or 0 when getEventsById returns null because the
     * id is not numeric. Unlike save, it leaves calendar id, timezone and all-day untouched.
     */
    public int updateCalendarEvent(Event inputEvent) {

        int iNumRowsUpdated = 0;
        // The stored reminder state must be read before the update below, because that update
        // rewrites HAS_ALARM and the reminder decision depends on the old value.
        Event oldEvent = getEventsById(inputEvent.getEventId());

        if (oldEvent != null) {

            long id = Long.parseLong(inputEvent.getEventId());

            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.TITLE, inputEvent.getContent());
            event.put(CalendarContract.Events.DESCRIPTION, inputEvent.getDescription());

            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long dstart = Calendar.getInstance().getTime().getTime();
            try {
                Date startDate = df.parse(inputEvent.getStartDateTime());
                dstart = startDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            event.put(CalendarContract.Events.DTSTART, dstart);
            long dtend = Calendar.getInstance().getTime().getTime();
            try {
                Date endDate = df.parse(inputEvent.getEndDateTime());
                dtend = endDate.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            event.put(CalendarContract.Events.DTEND, dtend);

            int remindTime = Integer.parseInt(inputEvent.getRemindTime());
            if (remindTime >= 0) {
                event.put(CalendarContract.Events.HAS_ALARM, 1);
            } else {
                event.put(CalendarContract.Events.HAS_ALARM, 0);
            }

            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            Uri eventUri = ContentUris.withAppendedId(eventsUri, id);

            iNumRowsUpdated = mContext.getContentResolver().update(eventUri,
                    event, null, null);

            // The four cases are: old "-1" with new ≥0 inserts a reminder; old "-1" with a
            // negative new value does nothing; an old value with new ≥0 rewrites the existing
            // reminder's minutes; an old value with a negative new value deletes it. For example,
            // old "10" and new "-1" deletes the row getReminderId finds.
            if (oldEvent.getRemindTime().equalsIgnoreCase("-1")) {

                if (remindTime >= 0) {
                    ContentValues values = new ContentValues();
                    values.put(CalendarContract.Reminders.EVENT_ID, id);
                    values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                    values.put(CalendarContract.Reminders.MINUTES, inputEvent.getRemindTime());
                    mContext.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
                }
            } else {

                long reminderId = getReminderId(inputEvent.getEventId());
                // When no reminder row exists, getReminderId gives -1 and nothing changes, even
                // though HAS_ALARM may now be 1.
                if (reminderId > 0) {
                    Uri reminderUrl = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId);

                    if (remindTime >= 0) {
                        ContentValues values = new ContentValues();
                        values.put(CalendarContract.Reminders.EVENT_ID, id);
                        values.put(CalendarContract.Reminders.MINUTES, inputEvent.getRemindTime());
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
     * Deletes the event row by id, then every reminder row whose EVENT_ID matches. A non-numeric
     * eventId throws before either delete runs.
     */
    public void deleteCalendarEvent(String eventId) {

        long id = Long.parseLong(eventId);
        Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
        mContext.getContentResolver().delete(uri, null, null);

        mContext.getContentResolver().delete(CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + "=?", new String[]{eventId});

    }


    /**
     * Returns the _id of the first reminder row for the event in provider order, or -1 when there
     * is none or the cursor is null; getInt narrows the id to int.
     */
    public long getReminderId(String eventId) {

        long result = -1;

        Cursor reminderCursor = mContext.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders._ID},
                CalendarContract.Reminders.EVENT_ID + "=?", new String[]{eventId}, null);

        if (reminderCursor != null && reminderCursor.moveToFirst()) {
            result = reminderCursor.getInt(0);
        }

        if (reminderCursor != null) {
            reminderCursor.close();
        }

        return result;

    }

    /**
     * Returns null only for a non-numeric id; otherwise it returns a new Event whose fields stay
     * unset if no row matches. RemindTime becomes "-1" when HAS_ALARM is not 1, the first
     * reminder's minutes when it is, and stays unset if the flag is 1 but no reminder row exists.
     */
    @SuppressWarnings("deprecation")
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
        Uri.Builder builder = CalendarContract.Events.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, eventId);
        // Projection indices 0 to 6 are read below in this order, with index 6 being HAS_ALARM.
        Cursor eventCursor = mContext.getContentResolver().query(builder.build(),
                new String[]{CalendarContract.Events._ID, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.HAS_ALARM},
                null, null, null);


        if (eventCursor != null && eventCursor.moveToFirst()) {
            result.setEventId(String.valueOf(eventCursor.getLong(0)));
            result.setStartDateTime(DateUtils.formatDateTime(eventCursor.getLong(1)));
            result.setEndDateTime(DateUtils.formatDateTime(eventCursor.getLong(2)));
            result.setContent(eventCursor.getString(3));
            result.setDescription(eventCursor.getString(4));
            result.setCalendarId(String.valueOf(eventCursor.getLong(5)));


            if (eventCursor.getInt(6) == 1) {
                Cursor reminderCursor = mContext.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                        new String[]{CalendarContract.Reminders.EVENT_ID, CalendarContract.Reminders.METHOD, CalendarContract.Reminders.MINUTES},
                        CalendarContract.Reminders.EVENT_ID + "=?", new String[]{id}, null);

                if (reminderCursor != null && reminderCursor.moveToFirst()) {
                    result.setRemindTime(String.valueOf(reminderCursor.getInt(2)));
                }

                if (reminderCursor != null) {
                    reminderCursor.close();
                }
            } else {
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


    public List<CalendarEvent> getAndroidCalendarEventsOfMonth(Calendar month) {

        // The window runs from the first day of the month to one millisecond before the first day
        // of the next month, so adjacent months' windows never overlap.
        long queryStart = DateUtils
                .getFirstDayOfMonth(month).getTimeInMillis();
        long queryEnd = DateUtils
                .getFirstDayOfMonth(DateUtils.nextMonthOf(month))
                .getTimeInMillis() - 1;

        return getAndroidCalendarEvents(queryStart, queryEnd);
    }


    public List<CalendarEvent> getAndroidCalendarEventsOfDay(Calendar day) {
        // The window bounds come from DateUtils' start and end of the given day.
        long queryStart = DateUtils.getStartOfDay(day).getTimeInMillis();
        long queryEnd = DateUtils.getEndOfDay(day).getTimeInMillis();

        return getAndroidCalendarEvents(queryStart, queryEnd);
    }


    /**
     * Begin and end are appended as path segments, and the Instances provider returns one row per
     * occurrence overlapping the window, recurring events included; no sort order is passed, so
     * rows arrive in provider order.
     */
    private List<CalendarEvent> getAndroidCalendarEvents(long queryStart,
                                                         long queryEnd) {
        List<CalendarEvent> result = new ArrayList<CalendarEvent>();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, queryStart);
        ContentUris.appendId(builder, queryEnd);
        Cursor eventCursor = mContext.getContentResolver().query(builder.build(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN, CalendarContract.Instances.END, CalendarContract.Instances.EVENT_ID},
                null, null, null);


        if (eventCursor != null && eventCursor.moveToFirst()) {
            // moveToFirst has already positioned the cursor, so the do-while handles the first row
            // before calling moveToNext.
            do {
                // skip instances that began before the queried range
                if (eventCursor.getLong(1) >= queryStart) {
                    CalendarEvent event = new CalendarEvent();
                    event.setApp("androidCalendar" + "_@_");
                    event.setEventType("EVENT_TYPE_ANDROID_CALENDAR");
                    event.setContent(eventCursor.getString(0));
                    // Only BEGIN is formatted into the result; the END column is projected but
                    // never read.
                    event.setRegisteDateTime(DateUtils.formatDateTime(eventCursor.getLong(1)));
                    event.setMemo("");
                    // Index 3 is the EVENT_ID column, so this field carries an event id, the kind
                    // of value getEventsById accepts.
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
