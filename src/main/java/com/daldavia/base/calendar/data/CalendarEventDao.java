package com.daldavia.base.calendar.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

import java.util.Collections;

/**
 * 
 * Calendar Data Access Object.
 * 
 */
public class CalendarEventDao {

	/** TAG */
	private static final String TAG = CalendarEventDao.class.getSimpleName();

	/** Context. */
	private Context context;

	/** xstream object. */
	private XStream xstream;

	/** path. */
	private String path;

	/** file name. */
	private String fileName;

	/**
	 * Constructor of CalendarEventDao
	 * 
	 * @param context
	 *            Context
	 */
	public CalendarEventDao(Context context) {
		super();
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = Utils.getGuideWitCalendarDataFolder(context);
		this.fileName = "Calendar.xml";
	}

	/**
	 * Get CalendarEvents
	 * 
	 * @return CalendarEvents
	 */
	public Calendar getEvents() {

		Calendar result = null;
		// A null result from readFromXML becomes an empty Calendar, so callers never receive null.
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			result = (Calendar) obj;
		} else {
			result = new Calendar();
		}

		return result;
	}

	/**
	 * Save Calendar
	 * 
	 */
	public boolean saveCalendar(Calendar calendar) {

		// This sorts the caller's event list in place before writing. A null list throws here.
		Collections.sort(calendar.getEvents());
		return Utils.writeXMLFile(context, path, fileName, xstream, calendar);
	}

	/**
	 * set up xstream object
	 * 
	 * @return xstream object
	 */
	private XStream setupXStreamObject() {

		XStream ret = new XStream();
		// These aliases set the XML element names. Renaming any of them stops existing
		// Calendar.xml files from being read back.
		ret.alias("Calendar", Calendar.class);
		ret.alias("Event", Event.class);
		ret.aliasField("EventArray", Calendar.class, "events");
		ret.aliasField("RegisteDateTime", Event.class, "registeDateTime");
		ret.aliasField("StartDateTime", Event.class, "startDateTime");
		ret.aliasField("EndDateTime", Event.class, "endDateTime");
		ret.aliasField("Content", Event.class, "content");
		ret.aliasField("RemindTime", Event.class, "remindTime");
		ret.aliasField("ID", Event.class, "id");
		ret.aliasField("Description", Event.class, "description");
		ret.aliasField("EventID", Event.class, "eventId");
		ret.aliasField("CalendarId", Event.class, "calendarId");

		return ret;
	}

	/**
	 * 
	 * @return full path.
	 */
	private String getFileFullPath() {
		// The folder path must end with a separator, because the two parts are joined directly.
		return path + fileName;
	}

	/**
	 * Adds the event and saves.
	 */
	public void addEvent(Event event) {

		// Each change reads the whole file, changes it and writes all of it back. Nothing here
		// serializes concurrent callers.
		Calendar calendar = getEvents();

		calendar.addEevent(event);

		saveCalendar(calendar);
	}

	/**
	 * Updates the event and saves.
	 */
	public void updateEvent(Event event) {

		Calendar calendar = getEvents();

		calendar.updateEvent(event);

		saveCalendar(calendar);
	}

	/**
	 * Removes the event and saves.
	 */
	public void removeEvent(Event event) {

		Calendar calendar = getEvents();

		calendar.removeEvent(event);

		saveCalendar(calendar);
	}
	
	/**
	 * Updates the event by event ID; saves only if it changed.
	 */
	public void updateEventByEventId(Event event) {

		Calendar calendar = getEvents();

		// The file is written only when a change is reported, so an event ID that is not found
		// leaves the file untouched.
		if(calendar.updateEventByEventId(event))
		{
			saveCalendar(calendar);
		}
	}
	
	
	/**
	 * Removes the event by event ID; saves only if it changed.
	 */
	public void removeEventByEventId(Event event) {

		Calendar calendar = getEvents();
		
		if(calendar.removeEventByEventId(event))
		{
			saveCalendar(calendar);
		}
	}
}
