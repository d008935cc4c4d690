/*
 * Static helpers for the device calendar. They choose a CalendarService implementation by whether
 * ConfigUtils.hasICS() is true, build the reminder value and label arrays, and find list positions
 * for a stored calendar ID or reminder value. The two reminder arrays are index-aligned, so an
 * index picked from the labels maps directly to a value.
 */
package com.daldavia.base.calendar.sync;

import android.content.Context;

import com.daldavia.base.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class AndroidCalendarManager {

	public static CalendarService getCalendarService(Context context){
		CalendarService calendarService = null;
		if(ConfigUtils.hasICS()){
			// ICSの場合
			calendarService = new CalendarServiceICS(context);
		}else{
			// ICSより前の場合
			calendarService = new CalendarServiceLegacy(context);
		}
		return calendarService;
	}
	
	/**
	 * Values are paired one to one with the labels from getReminderDisplayArray. The -1 first
	 * entry pairs with the calendar_event_has_alarm label, and the rest read as minutes: 60 is "1
	 * hour", 1440 is "24 hours", 2880 is "2 days" and 10080 is "1 week".
	 */
	public static Integer[] getReminderArray(Context context){
		List <Integer> list = new ArrayList<Integer>();
		list.add(-1);
		list.add(0);
		list.add(1);
		list.add(5);
		list.add(10);
		list.add(15);
		list.add(20);
		list.add(25);
		list.add(30);
		list.add(45);
		list.add(60);
		list.add(120);
		list.add(180);
		list.add(720);
		list.add(1440);
		list.add(2880);
		list.add(10080);		
		return list.toArray(new Integer[0]); 
	}

	/**
	 * Must keep the same order and the same count of 17 as getReminderArray, so adding a reminder
	 * means editing both.
	 */
	public static String[] getReminderDisplayArray(Context context){
		List <String> list = new ArrayList<String>();
		list.add(context.getString(R.string.calendar_event_has_alarm));
		list.add("0" + context.getString(R.string.calendar_minute));
		list.add("1" + context.getString(R.string.calendar_minute));
		list.add("5" + context.getString(R.string.calendar_minute));
		list.add("10" + context.getString(R.string.calendar_minute));
		list.add("15" + context.getString(R.string.calendar_minute));
		list.add("20" + context.getString(R.string.calendar_minute));
		list.add("25" + context.getString(R.string.calendar_minute));
		list.add("30" + context.getString(R.string.calendar_minute));
		list.add("45" + context.getString(R.string.calendar_minute));
		// From here the labels switch units: 60 minutes shows as "1" plus the hour string, up to
		// 10080 shown as "1" plus the week string.
		list.add("1" + context.getString(R.string.calendar_hour));
		list.add("2" + context.getString(R.string.calendar_hour));
		list.add("3" + context.getString(R.string.calendar_hour));
		list.add("12" + context.getString(R.string.calendar_hour));
		list.add("24" + context.getString(R.string.calendar_hour));
		list.add("2" + context.getString(R.string.calendar_day));
		list.add("1" + context.getString(R.string.calendar_week));
		
		return list.toArray(new String[0]); 
	}

	/**
	 * Get the index of the calendar account
	 * @param calendars
	 * @param calendarIdString
	 */
	public static int getIndexOfCalendar(List<CalendarEntity> calendars, String calendarIdString){
		long calId = 0;
		try{
			// A non-numeric or null ID throws inside parseLong and is reported as -1, the same as
			// no match.
			calId = Long.parseLong(calendarIdString);
		}catch(Exception e){
			return -1;
		}
		
		int index = -1;
		// Returns the position of the first calendar whose ID equals the parsed value, or -1.
		for(int i=0;i<calendars.size();i++){
			CalendarEntity temp = calendars.get(i);
			if(calId == temp.getCalendarId()){
				index = i;
				break;
			}
		}
		return index;
	}
	public	static int getIndexOfReminder(Integer[] reminderArray, String reminderVal){
		long reminderValLong = 0;
		try{
			// For example, "15" parses to 15, which sits at index 5 of getReminderArray; "abc"
			// returns -1.
			reminderValLong = Long.parseLong(reminderVal);
		}catch(Exception e){
			return -1;
		}
		
		int index = -1;
		for(int i=0;i<reminderArray.length;i++){
			int temp = reminderArray[i];
			if(reminderValLong == temp){
				index = i;
				break;
			}
		}
		return index;
	}
}
