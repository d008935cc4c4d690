/*
 * Builds in-memory, day-by-day indexes of everything the calendar screens show: child-care records
 * read through one DAO per category, entries from the app's own calendar store, and photo files
 * found by scanning directories. refreshAllData, also reached through init, fills all three
 * indexes. The loaders turn each stored record into a CalendarEvent with localized summary text
 * and pass it to a register method, which files it under a yyyyMMdd day key. The readers
 * getEvents, getEventsForCalendar and getEventsForPhoto look up one day at a time, so they return
 * empty lists until a refresh has run. The indexes are plain HashMaps owned by the instance, and
 * this class does no synchronization around refreshes or reads.
 */
package com.daldavia.base.calendar;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.bath.Bath;
import com.daldavia.apps.babycal.bath.BathDao;
import com.daldavia.apps.babycal.bath.BathEvent;
import com.daldavia.apps.babycal.cake.Anniv;
import com.daldavia.apps.babycal.cake.AnnivDao;
import com.daldavia.apps.babycal.cake.AnnivEvent;
import com.daldavia.apps.babycal.diary.Diary;
import com.daldavia.apps.babycal.diary.DiaryDao;
import com.daldavia.apps.babycal.diary.DiaryEvent;
import com.daldavia.apps.babycal.diner.BreastFeed;
import com.daldavia.apps.babycal.diner.BreastFeedDao;
import com.daldavia.apps.babycal.diner.BreastFeedEvent;
import com.daldavia.apps.babycal.diner.FoodFeed;
import com.daldavia.apps.babycal.diner.FoodFeedDao;
import com.daldavia.apps.babycal.diner.FoodFeedEvent;
import com.daldavia.apps.babycal.diner.MilkFeed;
import com.daldavia.apps.babycal.diner.MilkFeedDao;
import com.daldavia.apps.babycal.diner.MilkFeedEvent;
import com.daldavia.apps.babycal.doctor.HospitalAppoint;
import com.daldavia.apps.babycal.doctor.HospitalAppointDao;
import com.daldavia.apps.babycal.doctor.HospitalAppointEvent;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.heightWeight.Grown;
import com.daldavia.apps.babycal.heightWeight.GrownDao;
import com.daldavia.apps.babycal.heightWeight.GrownRecord;
import com.daldavia.apps.babycal.lesson.Lesson;
import com.daldavia.apps.babycal.lesson.LessonDao;
import com.daldavia.apps.babycal.lesson.LessonEvent;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecord;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecordDao;
import com.daldavia.apps.babycal.mama.fetusManage.FetusRecordEvent;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecord;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecordDao;
import com.daldavia.apps.babycal.mama.fetusManage.MomRecordEvent;
import com.daldavia.apps.babycal.play.OutDoor;
import com.daldavia.apps.babycal.play.OutDoorDao;
import com.daldavia.apps.babycal.play.OutDoorEvent;
import com.daldavia.apps.babycal.sleep.Sleep;
import com.daldavia.apps.babycal.sleep.SleepDao;
import com.daldavia.apps.babycal.sleep.SleepEvent;
import com.daldavia.apps.babycal.temperature.Temperature;
import com.daldavia.apps.babycal.temperature.TemperatureDao;
import com.daldavia.apps.babycal.temperature.TemperatureEvent;
import com.daldavia.apps.babycal.toilet.Toilet;
import com.daldavia.apps.babycal.toilet.ToiletDao;
import com.daldavia.apps.babycal.toilet.ToiletEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.apps.babycal.vaccinate.NewVaccinate;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateDao;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateEvent;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.Calendar;
import com.daldavia.base.calendar.data.CalendarEventDao;
import com.daldavia.base.calendar.data.Event;
import com.daldavia.base.calendar.data.SelectedApp;
import com.daldavia.base.calendar.data.SelectedAppsDao;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.daldavia.fw.R;

/**
 * Keeps a single Context for resource strings and DAO construction; every loader builds its DAOs
 * afresh on each call instead of holding them between refreshes.
 */
public class CalendarDataManager {
	private static final String TAG = "CalendarDataManager";
	/**
	 * These prefixes mark where an event comes from: refreshAllData compares them against the
	 * calendar IDs of selected apps, the creation helpers store them as each CalendarEvent's app,
	 * and IKUJI_PREFIX followed by a baby ID forms the middle key of allEvents.
	 */
	public static final String CALENDAR_PREFIX = "calendar_@_";
	public static final String ANDROID_CALENDAR_PREFIX = "androidCalendar_@_";
	public static final String IKUJI_PREFIX = "Ikuji_@_";
	public static final String PHOTO_PREFIX = "photoIkuji_@_";
	/**
	 * Used for getString and resource lookups and handed to every DAO constructor; it stays the
	 * same for the life of the manager.
	 */
	private Context mContext;
	/**
	 * Outer key is the day as yyyyMMdd from getRegisteDate, middle key is IKUJI_PREFIX plus the
	 * baby ID, inner key is an EVENT_TYPE_ string; each innermost list keeps load order, while the
	 * HashMap levels have no fixed iteration order.
	 */
	private Map<String, Map<String, Map<String, List<CalendarEvent>>>> allEvents; // 内部のMap
																					// は、日付=ID=種類=イベント
	private Map<String, List<CalendarEvent>> allCalendarEvents;
	/**
	 * Photo index keyed by day; like allCalendarEvents, each day maps straight to one flat list,
	 * with no per-baby or per-type level.
	 */
	private Map<String, List<CalendarEvent>> allPhotoEvents;
	/**
	 * Holds the list returned by the most recent one-argument getEvents call; the two-argument
	 * getEvents leaves it alone.
	 */
	private List<CalendarEvent> mEventsList = new ArrayList<CalendarEvent>();
	
	public List<CalendarEvent> getmEventsList() {
		return mEventsList;
	}

	/**
	 * Replaces the cached list, but the next getEvents(day) call overwrites it again.
	 */
	public void setmEventsList(List<CalendarEvent> mEventsList) {
		this.mEventsList = mEventsList;
	}

	/**
	 * Toilet record codes: getToiletFeedEvents compares the same values as literals, with 0 for
	 * pee only, 1 for poo and 2 for both.
	 */
	private static final String EVENT_TYPE_PEE = "0";
	private static final String EVENT_TYPE_POO = "1";
	private static final String EVENT_TYPE_PEEPOO = "2";
	

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            アプリのcontext
	 */
	public CalendarDataManager(Context context) {
		// All three maps start empty and nothing is read here, so a day lookup made before init or
		// refreshAllData returns an empty list.
		mContext = context;
		allEvents = new HashMap<String, Map<String, Map<String, List<CalendarEvent>>>>();
		allCalendarEvents = new HashMap<String, List<CalendarEvent>>();
		allPhotoEvents = new HashMap<String, List<CalendarEvent>>();
	}

	/**
	 * 初期化
	 */
	public void init() {
		// Only delegates to refreshAllData, so calling init again simply rebuilds every index from
		// storage.
		refreshAllData();
	}

	/**
	 * すべてのアプリのデータを保管し直す
	 */
	public void refreshAllData() {
		Log.v(TAG, "refreshAllData");
		// Only the child-care index is cleared here; the calendar and photo maps are cleared
		// inside refreshCalendarData and refreshPhotoData below, so running this twice does not
		// duplicate any entries.
		allEvents.clear();
		SelectedAppsDao sAppDao = new SelectedAppsDao(mContext);
		// Only the selected apps decide which babies are loaded; apps whose calendar ID carries
		// neither the child-care nor the photo prefix are passed over in this loop.
		List<SelectedApp> sAppList = sAppDao.getSelectedApps().getApps();
		for (SelectedApp app : sAppList) {
			// 育児アプリのデータを集めてくる
			if (app.getCalendarId().startsWith(IKUJI_PREFIX)) {
				// Strips the prefix to get the bare baby ID, e.g. IKUJI_PREFIX followed by X gives
				// X; two selected babies mean two full passes through getAllIkujiEvents.
				String babyId = app.getCalendarId().substring(
						IKUJI_PREFIX.length());
				getAllIkujiEvents(babyId);
			}
			else if (app.getCalendarId().startsWith(PHOTO_PREFIX)) {
				// Photo entries added here are thrown away when refreshPhotoData clears the photo
				// map further down and rescans the same directory.
				getAllPhotoEvents();
			}
		}

		Log.v(TAG, "refreshCalendarData");
		// Calendar and photo data are reloaded whether or not a matching app is selected, and
		// after the child-care pass.
		refreshCalendarData();
		Log.v(TAG, "refreshPhotoData");
		refreshPhotoData();
		Log.v(TAG, "refreshPhotoData complete");
	}

	/**
	 * カレンダーのデータ
	 */
	public void refreshCalendarData() {
		// Clearing first matters because getAllCalendarEvents only appends; without it each
		// refresh would add every entry a second time.
		allCalendarEvents.clear();
		getAllCalendarEvents();
	}
	
	/**
	 * android標準カレンダーのイベント取得（未実装）
 	 * @param currentMonth:　表示対象の年と月
	 */
	public void getAndroidCalendarEvents(Calendar currentMonth) {
	}
	/**
	 * Reads every entry from the calendar store and files only those whose event ID is null under
	 * their start day; entries with an event ID are skipped. A missing calendar or event list
	 * leaves the index as it was.
	 */
	public void getAllCalendarEvents() {
		CalendarEventDao dao = new CalendarEventDao(mContext);
		Calendar calendar = dao.getEvents();
		if (calendar == null) {
			return;
		}
		List<Event> events = calendar.getEvents();
		if (events == null) {
			return;
		}
		for (int i = 0; i < events.size(); i++) {
			Event cevent = events.get(i);
			if(cevent.getEventId() == null) {
				CalendarEvent event = getCalendarEventInstanceForCalendar();
				// The type is the literal string EVENT_TYPE_CALENDAR, set apart from the
				// child-care type strings, and the memo is always empty for store entries.
				event.setEventType("EVENT_TYPE_CALENDAR");
				event.setRegisteDateTime(cevent.getStartDateTime());
				event.setMemo("");
				event.setContent(cevent.getContent());
				// The store entry's own id becomes the calendarId so a screen can point back to
				// that entry.
				event.setCalendarId(cevent.getId());
				
				// The start time must begin with a yyyy-MM-dd shape for a usable key; a value
				// shorter than 10 characters files the entry under the empty-string day.
				String day = getRegisteDate(cevent.getStartDateTime());
				registerEventToAllCalendarEvents(day,event);
			}		
		}
	}
	
	/**
	 * Appends the event to the list for the day, creating the list on first use or when a null was
	 * stored; nothing checks for an equal event already present, so duplicates are kept.
	 */
	public void registerEventToAllCalendarEvents(String day,CalendarEvent event ){
		List<CalendarEvent> tmpOneDayMap;
		if (allCalendarEvents.containsKey(day)) {
			tmpOneDayMap = allCalendarEvents.get(day);
			if (tmpOneDayMap == null) {
				tmpOneDayMap = new ArrayList<CalendarEvent>();
			}
		} else {
			tmpOneDayMap = new ArrayList<CalendarEvent>();
		}
		
		tmpOneDayMap.add(event);
		// The put is needed for a newly created list; for an existing list it stores the same
		// object again.
		allCalendarEvents.put(day, tmpOneDayMap);
	}

	/**
	 * カレンダー用のイベントインスタンスを生成する
	 * 
	 * @return 生成されたインスタンス
	 */
	private CalendarEvent getCalendarEventInstanceForCalendar() {
		// Calendar entries are tagged with CALENDAR_PREFIX as their app, and the caller fills in
		// calendarId.
		CalendarEvent event = new CalendarEvent();
		event.setApp(CALENDAR_PREFIX);
		return event;
	}
	/**
	 * 指定の日のカレンダーイベントを取得
	 * 
	 * @param day
	 *            日付
	 * @return 1日のカレンダーイベント
	 */
	public List<CalendarEvent> getEventsForCalendar(String day) {
		// Returns the stored list itself when the day is indexed, so a caller that changes it
		// changes the index; an unknown day gets a new empty list.
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		if (allCalendarEvents.containsKey(day)) {
			result = allCalendarEvents.get(day);
		}
		return result;
	}
	
	/*
	 * フォトカレンダーアプリのデータ
	 */
	public void refreshPhotoData() {
		// Clears before rescanning for the same reason as refreshCalendarData, since
		// getAllPhotoEvents only appends.
		allPhotoEvents.clear();
		getAllPhotoEvents();
	}
	
	/*
	 * get all photo events from new photo directory.
	 * */
	public void getAllNewPhotoEvents( ) {
		// Scans the photos subfolder of the pictures folder from BabyCalUtils; only regular files
		// at the top level become events, and subfolders are passed over.
		String PHOTO_PATH_SMALL = BabyCalUtils.getPicturesFolder() + "/photos/";
		String photoPathName = PHOTO_PATH_SMALL;
		
		File photoPath = new File(photoPathName);
		if (photoPath.exists() && photoPath.isDirectory()) {
			for (File photo : photoPath.listFiles()) {
				if (photo.isFile()) {
					CalendarEvent event = getPhotoEventInstance();
					event.setEventType("EVENT_TYPE_PHOTO");
					// Both the sort time and the day key come from the file name, not from file
					// timestamps; getTimeForSort and getTimeForKey read the name's leading digits.
					event.setRegisteDateTime(getTimeForSort(photo.getName()));
					event.setMemo("");
					event.setContent("");
					event.setPhotoPath(photo.getPath());
					// The file name doubles as the event's calendarId, so two files with the same
					// name in different scans look alike.
					event.setCalendarId (photo.getName());
					String day = getTimeForKey(photo.getName());
					registerEventToAllPhotoEvents(day, event);
				}
			}
		}

	}
	/**
	 * Same conversion as getAllNewPhotoEvents but over a fixed small-image folder under external
	 * storage; this is the scan that refreshAllData and refreshPhotoData run.
	 */
	public void getAllPhotoEvents() {
		String SD_CARD_TEMP_PHOTO_PATH_SMALL = "/GuideWit/images/.small/ikuji/";
		File photoPath = new File(Environment.getExternalStorageDirectory() + SD_CARD_TEMP_PHOTO_PATH_SMALL);
		// A missing folder, or a path that is a plain file, leaves the photo index unchanged.
		if (photoPath.exists() && photoPath.isDirectory()) {
			for (File photo : photoPath.listFiles()) {
				if (photo.isFile()) {
					CalendarEvent event = getPhotoEventInstance();
					event.setEventType("EVENT_TYPE_PHOTO");
					event.setRegisteDateTime(getTimeForSort(photo.getName()));
					event.setMemo("");
					event.setContent("");
					event.setPhotoPath(photo.getPath());
					event.setCalendarId (photo.getName());
					String day = getTimeForKey(photo.getName());
					registerEventToAllPhotoEvents(day, event);
				}
			}
		}

	}

	/*
	 * ファイル名（yyyyMMddHHmm...）からソート用の日時文字列を作る
	 */
	private String getTimeForSort(String filename) {
		// Needs at least 12 characters; e.g. a name starting abcdefghijkl becomes abcd-ef-gh
		// ij:kl, the yyyy-MM-dd HH:mm shape that records from the other sources carry. Shorter
		// names give an empty string.
		String framedTime = "";
		if (filename.length() >= 12) {
			framedTime = filename.substring(0, 4) + "-"
					+ filename.substring(4, 6) + "-"
					+ filename.substring(6, 8) + " "
					+ filename.substring(8, 10) + ":"
					+ filename.substring(10, 12);
		}
		return framedTime;
	}
	
	/**
	 * @param filename
	 * @return ファイル名先頭の日付（yyyyMMdd）
	 */
	private String getTimeForKey(String filename) {
		// Takes the first 8 characters as the yyyyMMdd day key, but only when the name is at least
		// 10 characters long; names of 8 or 9 characters get the empty key and all share that one
		// day entry.
		String framedTime = "";
		if (filename.length() >= 10) {
			framedTime = filename.substring(0,8);
		}
		return framedTime;
	}
	
	/*
	 * get All photo events.
	 * */
	public void getAllPhotoEventsNewStyle() {
		// Walks a three-level tree under the app's files directory, month folders, then day
		// folders, then image files; files at the month or day level and folders at the file level
		// are passed over.
		String photoPathName = mContext.getFilesDir() + "/photo/small/";
		
		File photoPath = new File(photoPathName);
		if (photoPath.exists() && photoPath.isDirectory()) {
			for (File photoMonth : photoPath.listFiles()) {
				if (photoMonth.isDirectory()) {
					for (File photoDay : photoMonth.listFiles()) {
						if (photoDay.isDirectory()) {
							for (File photo : photoDay.listFiles()) {
								if (photo.isFile()) {
									CalendarEvent event = getPhotoEventInstance();
									event.setEventType("EVENT_TYPE_PHOTO");
									// The time comes from the file name through getPhotoDateTime,
									// while the day key comes from the name of the enclosing day
									// folder.
									event.setRegisteDateTime(getPhotoDateTime(photo.getName()));
									event.setMemo("");
									event.setContent("");
									event.setPhotoPath(photo.getPath());
									event.setCalendarId (photo.getName());
									// getRegisteDate expects the day folder's name laid out like
									// yyyy-MM-dd, with separators at positions 4 and 7; names
									// shorter than 10 characters give the empty key.
									String day = getRegisteDate(photoDay.getName());
									registerEventToAllPhotoEvents(day, event);
								}
							}
						}
					}
				}
			}
		}

	}
	
	/**
	 * Same append-or-create logic as registerEventToAllCalendarEvents, applied to the photo index.
	 */
	public void registerEventToAllPhotoEvents(String day,CalendarEvent event ){
		List<CalendarEvent> tmpOneDayMap;
		if (allPhotoEvents.containsKey(day)) {
			tmpOneDayMap = allPhotoEvents.get(day);
			if (tmpOneDayMap == null) {
				tmpOneDayMap = new ArrayList<CalendarEvent>();
			}
		} else {
			tmpOneDayMap = new ArrayList<CalendarEvent>();
		}
		
		tmpOneDayMap.add(event);
		allPhotoEvents.put(day, tmpOneDayMap);
	}
	
	/**
	 * Skips the first 6 characters of the name and reads yyyyMMddHHmm from positions 6 to 17; e.g.
	 * six leading characters followed by abcdefghijkl become abcd-ef-gh ij:kl. Names under 18
	 * characters give an empty string.
	 */
	private String getPhotoDateTime(String filename) {
		String framedTime = "";
		if (filename.length() >= 18) {
			framedTime = 
					filename.substring(6, 10) + "-"
					+ filename.substring(10, 12) + "-"
					+ filename.substring(12, 14) + " "
					+ filename.substring(14, 16) + ":"
					+ filename.substring(16, 18);
		}
		return framedTime;
	}
	
	/**
	 * イベントインスタンスを生成する
	 * 
	 * @return 生成されたインスタンス
	 */
	private CalendarEvent getPhotoEventInstance() {
		CalendarEvent event = new CalendarEvent();
		// Photo events are tagged with PHOTO_PREFIX as their app; the scanning methods set
		// calendarId per file.
		event.setApp(PHOTO_PREFIX);
		return event;
	}
	public List<CalendarEvent> getEventsForPhoto(String day) {
		// Like getEventsForCalendar, hands back the stored list itself, or a new empty list for a
		// day with no photos.
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		if (allPhotoEvents.containsKey(day)) {
			result = allPhotoEvents.get(day);
		}
		return result;
	}


	/* ════════════════════════════════════════════════════════
  									   育児アプリのデータ
	════════════════════════════════════════════════════════ */
	/**
	 * イベントインスタンスを生成する
	 * 
	 * @param babyID
	 *            対応する赤ちゃんのID
	 * @return 生成されたインスタンス
	 */
	private CalendarEvent getIkujiCalendarEventInstance(String babyID) {
		CalendarEvent event = new CalendarEvent();
		// Child-care events carry the bare baby ID as calendarId and IKUJI_PREFIX as app, while
		// registerEvent's key joins the two.
		event.setCalendarId(babyID);
		event.setApp(IKUJI_PREFIX);
		return event;
	}

	/**
	 * イベントの集中度を取得
	 * 
	 * @param focus
	 *            集中度
	 * @return 集中度の文字表現
	 */
	public String getEventFocusString(String focus) {
		// Only the value 0 maps to the good string; every other value, empty included, maps to the
		// focus string. A null focus throws, because equals is called on it.
		if (focus.equals("0")) {
			return mContext.getString(R.string.good);
		} else {
			return mContext.getString(R.string.focus);
		}
	}

	/**
	 * 登録時間から登録日付を取得
	 * 
	 * @param dateTime
	 *            登録時間
	 * @return 登録日付
	 */
	public String getRegisteDate(String dateTime) {
		// Keeps characters 0 to 3, 5 to 6 and 8 to 9, dropping positions 4 and 7 and everything
		// from index 10 on; e.g. abcd-ef-gh followed by a time becomes abcdefgh. Inputs shorter
		// than 10 characters return an empty string, and a null input throws.
		String date = "";
		if (dateTime.length() >= 10) {
			date = dateTime.substring(0, 4) + dateTime.substring(5, 7)
					+ dateTime.substring(8, 10);
		}
		return date;
	}

	/**
	 * 各イベントデータ格納用の共通関数、1イベントを1日のイベントマップに登録
	 * 
	 * @param day
	 *            日付
	 * @param calendarId
	 *            対応する赤ちゃんID
	 * @param eventType
	 *            イベントのタイプ
	 * @param event
	 *            イベント
	 */
	public void registerEvent(String day, String calendarId, String eventType,
			CalendarEvent event) {
		// Finds or creates each level in turn, day, then calendar key, then event type, and treats
		// a stored null like a missing entry; the event is always appended, so loading the same
		// record twice lists it twice.
		Map<String, Map<String, List<CalendarEvent>>> tmpOneDayMap;
		if (allEvents.containsKey(day)) {
			tmpOneDayMap = allEvents.get(day);
			if (tmpOneDayMap == null) {
				tmpOneDayMap = new HashMap<String, Map<String, List<CalendarEvent>>>();
			}
		} else {
			tmpOneDayMap = new HashMap<String, Map<String, List<CalendarEvent>>>();
		}

		Map<String, List<CalendarEvent>> tmpOneBabyMap;
		if (tmpOneDayMap.containsKey(calendarId)) {
			tmpOneBabyMap = tmpOneDayMap.get(calendarId);
			if (tmpOneBabyMap == null) {
				tmpOneBabyMap = new HashMap<String, List<CalendarEvent>>();
			}
		} else {
			tmpOneBabyMap = new HashMap<String, List<CalendarEvent>>();
		}

		List<CalendarEvent> tmpEventList;
		if (tmpOneBabyMap.containsKey(eventType)) {
			tmpEventList = tmpOneBabyMap.get(eventType);
			if (tmpEventList == null) {
				tmpEventList = new ArrayList<CalendarEvent>();
			}
		} else {
			tmpEventList = new ArrayList<CalendarEvent>();
		}

		// The puts back up the chain are needed for levels created just above; for levels that
		// already existed they store the same objects again.
		tmpEventList.add(event);
		tmpOneBabyMap.put(eventType, tmpEventList);
		tmpOneDayMap.put(calendarId, tmpOneBabyMap);
		allEvents.put(day, tmpOneDayMap);
	}

	/**
	 * 指定の日に全部のアプリ、ベビーの全部のイベントを取得
	 * 
	 * @param day
	 *            指定の日
	 * @return 1日のイベント
	 */
	public List<CalendarEvent> getEvents(String day) {
		// Flattens every calendar key and event type stored for the day into one list; the order
		// across babies and types follows HashMap iteration, while records of one type keep their
		// load order.
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		if (allEvents.containsKey(day)) {
			Map<String, Map<String, List<CalendarEvent>>> tmpOneDayMap = allEvents
					.get(day);

			if (tmpOneDayMap != null) {
				Iterator<String> i = tmpOneDayMap.keySet().iterator();
				while (i.hasNext()) {
					Map<String, List<CalendarEvent>> tmpOneBabyMap = tmpOneDayMap
							.get(i.next());
					if (tmpOneBabyMap != null) {
						List<CalendarEvent> onebaby = new ArrayList<CalendarEvent>();
						Iterator<String> j = tmpOneBabyMap.keySet().iterator();
						while (j.hasNext()) {
							List<CalendarEvent> tmpList = tmpOneBabyMap.get(j
									.next());
							// tmpList is never null here, because registerEvent only ever stores
							// non-null lists.
							onebaby.addAll(tmpList);
						}
						result.addAll(onebaby);
					}
				}
			}
		}
		// The flattened list is also cached so getmEventsList returns the last day queried this
		// way.
		mEventsList = result;
		return result;
	}

	/**
	 * 指定の日に指定のベビーに全部イベントを取得
	 * 
	 * @param day
	 *            指定の日
	 * @param calendarId
	 *            対応する赤ちゃんのID
	 * @return 指定の日に指定のベビーに全部イベント
	 */
	public List<CalendarEvent> getEvents(String day, String calendarId) {
		// calendarId must be the registration key, IKUJI_PREFIX plus the baby ID, not the bare ID;
		// an unknown day or key gives an empty list.
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		if (allEvents.containsKey(day)) {
			Map<String, Map<String, List<CalendarEvent>>> tmpOneDayMap = allEvents
					.get(day);
			if (tmpOneDayMap != null && tmpOneDayMap.containsKey(calendarId)) {
				Map<String, List<CalendarEvent>> tmpOneBabyMap = tmpOneDayMap
						.get(calendarId);
				if (tmpOneBabyMap != null) {
					List<CalendarEvent> onebaby = new ArrayList<CalendarEvent>();
					Iterator<String> i = tmpOneBabyMap.keySet().iterator();
					while (i.hasNext()) {
						List<CalendarEvent> tmpList = tmpOneBabyMap.get(i
								.next());
						onebaby.addAll(tmpList);
					}
					result.addAll(onebaby);
				}
			}
		}
		return result;
	}

	/**
	 * 全部育児アプリのイベントを取得
	 * 
	 * @param babyId
	 *            対応する赤ちゃんのID
	 */
	public void getAllIkujiEvents(String babyId) {
		// Loads every record category for one baby in a fixed order; each loader appends into
		// allEvents on its own and returns when its DAO gives no data, so a missing category does
		// not stop the rest. The mom-side categories are filed under this baby's key too.
		getBreastFeedEvents(babyId);
		getMilkFeedEvents(babyId);
		getFoodFeedEvents(babyId);
		getToiletFeedEvents(babyId);
		getBathEvents(babyId);
		getDiaryEvents(babyId);
		getDiaryMomEvents(babyId);
		getHospitalAppointEvents(babyId);
		getMomHospitalAppointEvents(babyId);
		getGrownRecordEvents(babyId);
		getVaccinateEvents(babyId);
		getSleepEvents(babyId);
		getTemperatureEvents(babyId);
		getOutDoorEvents(babyId);
		getAnnivEvents(babyId);
		getLessonEvents(babyId);
		getMomRecordEvents(babyId);
		// Unlike the other loaders, this one reads from the fetus data folder and looks the ID up
		// among fetus profiles.
		getFetusRecordEvents(babyId);
	}

	/* ───────────────────────────────────────
	 				おっぱいのデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getBreastFeedEvents(String babyId) {
		// Each loader follows this pattern: build the category DAO on the baby's data folder,
		// return when it yields nothing, look up the profile for the display name, then convert
		// every record in list order.
		BreastFeedDao dao = new BreastFeedDao(mContext,BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		BreastFeedEvent events = dao.getBreastFeedEvent();
		if (events == null) {
			return;
		}
		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		// The child is expected to exist for babyId, since its name is read for every record in
		// the loop below.
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<BreastFeed> breastFeedList = events.getBreastFeedList();
		if (breastFeedList == null) {
			return;
		}
		for (int i = 0; i < breastFeedList.size(); i++) {
			BreastFeed breastFeed = breastFeedList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_BREAST_FEED");
			event.setRegisteDateTime(breastFeed.getRegisteDateTime());
			event.setMemo(breastFeed.getMemo());
			event.setImgName(breastFeed.getImageName());
			// Joins the label, the left and right times with minute units and three-space gaps;
			// e.g. left 5 and right 10 give label, left: 5 min, right: 10 min, and the focus
			// string follows the trailing spaces.
			String content = mContext
					.getString(R.string.babycal_diner_breastMilk)
					+ "   "
					+ mContext.getString(R.string.babycal_diner_breastMilk_left)
					+ ": "
					+ breastFeed.getLeftTime()
					+ mContext.getString(R.string.babycal_diner_minute)
					+ "   "
					+ mContext
							.getString(R.string.babycal_diner_breastMilk_right)
					+ ": "
					+ breastFeed.getRightTime()
					+ mContext.getString(R.string.babycal_diner_minute)
					+ "   ";
			
			event.setName(child.getNameString());
			event.setContent(content + getEventFocusString(breastFeed.getMind()));
			// position stores the record's index in its source list and object keeps the record
			// itself, so a chosen calendar entry can be traced back to the stored record.
			event.setPosition(i);
			event.setObject(breastFeed);
			String day = getRegisteDate(breastFeed.getRegisteDateTime());
			// Filed under the registration day, the key IKUJI_PREFIX plus baby ID, and this
			// category's type string.
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_BREAST_FEED", event);
		}
	}

	/* ───────────────────────────────────────
 					ミルクのデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getMilkFeedEvents(String babyId) {
		// Same loading pattern as getBreastFeedEvents, over milk records.
		MilkFeedDao dao = new MilkFeedDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		MilkFeedEvent events = dao.getMilkFeedEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<MilkFeed> milkFeedList = events.getMilkFeedList();
		if (milkFeedList == null) {
			return;
		}
		for (int i = 0; i < milkFeedList.size(); i++) {
			MilkFeed milkFeed = milkFeedList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_MILK_FEED");
			event.setRegisteDateTime(milkFeed.getRegisteDateTime());
			event.setMemo(milkFeed.getMemo());
			event.setImgName(milkFeed.getImageName());
			// Quantity is printed with a fixed ml unit, whatever was entered.
			String content = mContext.getString(R.string.babycal_diner_milk)
					+ "   "
					+ mContext.getString(R.string.babycal_diner_quantity)
					+ ": " + milkFeed.getQuantity() + "ml" + "   ";
			event.setContent(content + getEventFocusString(milkFeed.getMind()));
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(milkFeed);
			String day = getRegisteDate(milkFeed.getRegisteDateTime());
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_MILK_FEED", event);
		}
	}

	/* ────────────────────────────────────────
    			ほかの食事のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */

	public void getFoodFeedEvents(String babyId) {
		// Same loading pattern, over meals other than milk.
		FoodFeedDao dao = new FoodFeedDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		FoodFeedEvent events = dao.getFoodFeedEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<FoodFeed> foodFeedList = events.getFoodFeedList();
		if (foodFeedList == null) {
			return;
		}
		for (int i = 0; i < foodFeedList.size(); i++) {
			FoodFeed foodFeed = foodFeedList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_FOOD_FEED");
			event.setRegisteDateTime(foodFeed.getRegisteDateTime());
			event.setMemo(foodFeed.getMemo());
			event.setImgName(foodFeed.getImageName());

			// Category codes 0, 1 and 2 map to the food, snacks and drink labels; any other code
			// leaves the category blank while its label is still printed.
			String category = "";
			if ("0".equals(foodFeed.getCategory())) {
				category = mContext.getString(R.string.babycal_diner_food);
			} else if ("1".equals(foodFeed.getCategory())) {
				category = mContext.getString(R.string.babycal_diner_snacks);
			} else if ("2".equals(foodFeed.getCategory())) {
				category = mContext.getString(R.string.babycal_diner_drink);
			}

			// Amount codes 0, 1 and 2 map to the many, common and little labels, with the same
			// blank result for any other code.
			String type = "";
			if ("0".equals(foodFeed.getType())) {
				type = mContext.getString(R.string.babycal_diner_many);
			} else if ("1".equals(foodFeed.getType())) {
				type = mContext.getString(R.string.babycal_diner_common);
			} else if ("2".equals(foodFeed.getType())) {
				type = mContext.getString(R.string.babycal_diner_little);
			}
			String content = mContext.getString(R.string.babycal_diner_dinerEtc)
					+ "   "
					+ mContext.getString(R.string.babycal_diner_category)
					+ ": " + category + "   "
					+ mContext.getString(R.string.babycal_diner_quantity) + ": "
					+ type + "   ";

			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(foodFeed);
			event.setContent(content
					+ getEventFocusString(foodFeed.getMind()));
			String day = getRegisteDate(foodFeed.getRegisteDateTime());
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_FOOD_FEED", event);
		}
	}

	/* ────────────────────────────────────────
     			おむついのデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getToiletFeedEvents(String babyId) {
		// Same loading pattern, over toilet records, whose content depends on the event code and
		// hardness.
		ToiletDao dao = new ToiletDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		ToiletEvent events = dao.getToiletEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Toilet> toiletList = events.getToiletList(); // おむついのイベントを一つずつ処理
		if (toiletList == null) {
			return;
		}
		for (int i = 0; i < toiletList.size(); i++) {
			Toilet toilet = toiletList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_TOILET");
			event.setRegisteDateTime(toilet.getRegisteDateTime());
			event.setMemo(toilet.getMemo());
			event.setImgName(toilet.getImageName());

			String content = "";
			// Code 0 is pee only and ignores hardness; other codes first resolve hardness from 0,
			// 1 and 2 to hard, common and mild.
			if ("0".equals(toilet.getEventType())) { // おしっこ
				content = mContext.getString(R.string.bobycal_toilet_pee);
			} else {
				String hardness = "";
				if ("0".equals(toilet.getHardness())) {
					hardness = mContext.getString(R.string.babycal_toilet_hard);
				} else if ("1".equals(toilet.getHardness())) {
					hardness = mContext
							.getString(R.string.babycal_toilet_common);
				} else if ("2".equals(toilet.getHardness())) {
					hardness = mContext.getString(R.string.babycal_toilet_mild);
				}
				// Code 1 gives poo plus hardness and code 2 gives both in parentheses plus
				// hardness; any other code leaves content empty, so only the spacing and focus
				// string show.
				if ("1".equals(toilet.getEventType())) {
					content = mContext.getString(R.string.bobycal_toilet_poo)
							+ " " + hardness;
				} else if ("2".equals(toilet.getEventType())) { // おしっこ・うんち
					content = "(" + mContext.getString(R.string.bobycal_toilet_pee)
							+ "・"
							+ mContext.getString(R.string.bobycal_toilet_poo)
							+ ") " + hardness;
				}
			}
			event.setPosition(i);
			event.setObject(toilet);
			event.setName(child.getNameString());
			event.setContent(content + "   "
					+ getEventFocusString(toilet.getMind()));
			String day = getRegisteDate(toilet.getRegisteDateTime());
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_TOILET", event);
		}
	}

	/* ────────────────────────────────────────
 					お風呂のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getBathEvents(String babyId) {
		// Same loading pattern, over bath records.
		BathDao dao = new BathDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		BathEvent events = dao.getBathEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Bath> bathList = events.getBathList();
		if (bathList == null) {
			return;
		}
		for (int i = 0; i < bathList.size(); i++) {
			Bath bath = bathList.get(i);

			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_BATH");
			event.setRegisteDateTime(bath.getRegisteDateTime());
			event.setMemo(bath.getMemo());
			event.setImgName(bath.getImageName());
			// Bath entries show only the focus string; the details live in the memo and image.
			event.setContent(getEventFocusString(bath.getMind()));
			String day = getRegisteDate(bath.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(bath);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_BATH", event);
		}
	}

	/* ────────────────────────────────────────
						育児の日記データ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getDiaryEvents(String babyId) {
		// Same loading pattern, over the baby's diary; content is again only the focus string.
		DiaryDao dao = new DiaryDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		DiaryEvent events = dao.getDiaryEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Diary> diaryList = events.getDiaryList();
		if (diaryList == null) {
			return;
		}
		for (int i = 0; i < diaryList.size(); i++) {
			Diary diary = diaryList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_DIARY");
			event.setRegisteDateTime(diary.getRegisteDateTime());
			event.setMemo(diary.getMemo());
			event.setImgName(diary.getImageName());
			event.setContent(getEventFocusString(diary.getMind()));
			String day = getRegisteDate(diary.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(diary);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_DIARY", event);
		}
	}
	
	/* ────────────────────────────────────────
		ママの日記データ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getDiaryMomEvents(String babyId) {
		// Reads the mom's diary from this baby's data folder and files it under the baby's key.
		DiaryMamaDao dao = new DiaryMamaDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		DiaryMamaEvent events = dao.getDiaryEvent();
		if (events == null) {
			return;
		}

		// ママの情報を取得
		FetusDao fDao = new FetusDao(mContext);
		// The mom's name comes from a fixed fetus-profile ID rather than babyId, while the entries
		// are still filed under this baby's key.
		Fetus fetus = fDao.getFetusProfile().getFetusById("MomID_001");

		List<DiaryMama> diaryList = events.getDiaryList();
		if (diaryList == null) {
			return;
		}
		for (int i = 0; i < diaryList.size(); i++) {
			DiaryMama diary = diaryList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_DIARY_MOM");
			event.setRegisteDateTime(diary.getRegisteDateTime());
			event.setMemo(diary.getMemo());
			event.setImgName(diary.getImageName());
			event.setContent(getEventFocusString(diary.getMind()));
			String day = getRegisteDate(diary.getRegisteDateTime());
			event.setPosition(i);
			event.setName(fetus.getFirstName());
			event.setObject(diary);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_DIARY_MOM", event);
		}
	}

	/* ────────────────────────────────────────
						ママの病院の予約のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getMomHospitalAppointEvents(String babyId) {
		// Same as getHospitalAppointEvents but over the mom's appointments stored in this baby's
		// folder.
		HospitalMamaAppointDao dao = new HospitalMamaAppointDao(
				mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		HospitalMamaAppointEvent events = dao.getHospitalAppointEvent();
		if (events == null) {
			return;
		}
		// ママの情報を取得
		FetusDao fDao = new FetusDao(mContext);
		// Same fixed profile ID as getDiaryMomEvents.
		Fetus fetus = fDao.getFetusProfile().getFetusById("MomID_001");

		List<HospitalMamaAppoint> hospitalAppointList = events
				.getHospitalAppointList();
		if (hospitalAppointList == null) {
			return;
		}
		for (int i = 0; i < hospitalAppointList.size(); i++) {
			HospitalMamaAppoint hospitalAppoint = hospitalAppointList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_MOM_HOSPITAL_APPOINT");
			event.setRegisteDateTime(hospitalAppoint.getRegisteDateTime());
			event.setMemo(hospitalAppoint.getMemo());
			event.setImgName(hospitalAppoint.getImageName());
			// Content is the hospital label and name, two spaces, then the phone label and number,
			// followed by three spaces and the focus string.
			String content = mContext
					.getString(R.string.babycal_doctor_hospital_name)
					+ hospitalAppoint.getHospitalName()
					+ "  "
					+ mContext
							.getString(R.string.babycal_doctor_hospital_phone_number)
					+ hospitalAppoint.getTel();
			event.setContent(content + "   "
					+ getEventFocusString(hospitalAppoint.getMind()));
			String day = getRegisteDate(hospitalAppoint.getRegisteDateTime());
			event.setPosition(i);
			event.setName(fetus.getFirstName());
			event.setObject(hospitalAppoint);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_MOM_HOSPITAL_APPOINT", event);
		}
	}
	
	/* ────────────────────────────────────────
					ベビーの病院の予約のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getHospitalAppointEvents(String babyId) {
		// Same loading pattern, over the baby's own hospital appointments.
		HospitalAppointDao dao = new HospitalAppointDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		HospitalAppointEvent events = dao.getHospitalAppointEvent();
		if (events == null) {
			return;
		}
		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<HospitalAppoint> hospitalAppointList = events
				.getHospitalAppointList();
		if (hospitalAppointList == null) {
			return;
		}
		for (int i = 0; i < hospitalAppointList.size(); i++) {
			HospitalAppoint hospitalAppoint = hospitalAppointList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_HOSPITAL_APPOINT");
			event.setRegisteDateTime(hospitalAppoint.getRegisteDateTime());
			event.setMemo(hospitalAppoint.getMemo());
			event.setImgName(hospitalAppoint.getImageName());
			String content = mContext
					.getString(R.string.babycal_doctor_hospital_name)
					+ hospitalAppoint.getHospitalName()
					+ "  "
					+ mContext
							.getString(R.string.babycal_doctor_hospital_phone_number)
					+ hospitalAppoint.getTel();
			event.setContent(content + "   "
					+ getEventFocusString(hospitalAppoint.getMind()));
			String day = getRegisteDate(hospitalAppoint.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(hospitalAppoint);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_HOSPITAL_APPOINT", event);
		}
	}

	/* ────────────────────────────────────────
					成長記録のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getGrownRecordEvents(String babyId) {
		// Same loading pattern, over height and weight records.
		GrownDao dao = new GrownDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		GrownRecord events = dao.getGrownRecord();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Grown> grownList = events.getGrownList();
		if (grownList == null) {
			return;
		}
		for (int i = 0; i < grownList.size(); i++) {
			Grown grow = grownList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_GROW");
			event.setRegisteDateTime(grow.getRegisteDateTime());
			event.setMemo(grow.getMemo());
			event.setImgName(grow.getImageName());

			String content = "";
			// An empty height means weight only; otherwise both are shown, e.g. height 60 cm and
			// weight 6 kg give the height label:60 cm, two spaces, then the weight label:6 kg.
			if ("".equalsIgnoreCase(grow.getHeight())) {
				content = mContext
						.getString(R.string.babycal_heightWeight_weihgt)
						+ ":"
						+ grow.getWeight()
						+ " "
						+ grow.getWeightUnit();
			} else {
				content = mContext
						.getString(R.string.babycal_heightWeight_heihgt)
						+ ":"
						+ grow.getHeight()
						+ " "
						+ grow.getHeightUnit()
						+ "  "
						+ mContext
								.getString(R.string.babycal_heightWeight_weihgt)
						+ ":" + grow.getWeight() + " " + grow.getWeightUnit();
			}
			event.setContent(content + "   "
					+ getEventFocusString(grow.getMind()));
			String day = getRegisteDate(grow.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(grow);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_GROW", event);
		}
	}
	/* ────────────────────────────────────────
					　　　予防接種データ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getVaccinateEvents(String babyId) {
		// Same loading pattern, over vaccination records; the rate labels come from a string array
		// resource.
		NewVaccinateDao dao = new NewVaccinateDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		NewVaccinateEvent events = dao.getNewVaccinateEvent();
		String[] rateResList = mContext.getResources().getStringArray(
				R.array.babycal_vaccinate_rate);
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<NewVaccinate> newVaccinateList = events.getNewVaccinateList();
		if (newVaccinateList == null) {
			return;
		}
		for (int i = 0; i < newVaccinateList.size(); i++) {
			NewVaccinate vaccinate = newVaccinateList.get(i);
			String regday = vaccinate.getRegisteDateTime();
			// Records with an empty registration time are skipped, yet position still uses the
			// index in the full list, so positions can jump.
			if(!"".equalsIgnoreCase(regday)){
				CalendarEvent event = getIkujiCalendarEventInstance(babyId);
				event.setEventType("EVENT_TYPE_NEW_VACCINATE");
				event.setRegisteDateTime(vaccinate.getRegisteDateTime());
				event.setMemo(vaccinate.getMemo());
				event.setImgName(vaccinate.getImageName());

				// Rate is a 1-based index held as a string: rate 1 selects element 0 of the label
				// array; a non-numeric or out-of-range rate throws.
				String content = vaccinate.getImName()
						+ "  "
						+ rateResList[Integer.parseInt(vaccinate.getRate()) - 1]
						+ "  "
						+ mContext
								.getString(R.string.babycal_doctor_hospital_name)
						+ vaccinate.getHospitalName();

				event.setContent(content + "   "
						+ getEventFocusString(vaccinate.getMind()));
				String day = getRegisteDate(regday);
				event.setPosition(i);
				event.setName(child.getNameString());
				event.setObject(vaccinate);
				registerEvent(day, IKUJI_PREFIX + babyId,
						"EVENT_TYPE_NEW_VACCINATE", event);
			}
		}
	}
	/* ────────────────────────────────────────
						　就寝データ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getSleepEvents(String babyId) {
		// Same loading pattern, over sleep records.
		SleepDao dao = new SleepDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		SleepEvent events = dao.getSleepEvent();
		if (events == null) {
			return;
		}
		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Sleep> sleepList = events.getSleepList();
		if (sleepList == null) {
			return;
		}
		for (int i = 0; i < sleepList.size(); i++) {
			Sleep sleep = sleepList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_SLEEP");
			event.setRegisteDateTime(sleep.getRegisteDateTime());
			event.setMemo(sleep.getMemo());
			event.setImgName(sleep.getImageName());
			// Sleep time is split on the colon, e.g. 2:30 gives hours 2 and minutes 30; a value
			// without a colon has no second part and throws.
			String[] s = sleep.getSleepTime().split(":");
			String content = mContext.getString(R.string.babycal_list_sleep)
					+ ": " + s[0]
					+ mContext.getString(R.string.babycal_list_sleep_hour)
					+ s[1]
					+ mContext.getString(R.string.babycal_list_sleep_minute)
					+ "   ";

			event.setContent(content + getEventFocusString(sleep.getMind()));
			String day = getRegisteDate(sleep.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(sleep);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_SLEEP", event);
		}
	}

	/* ────────────────────────────────────────
     					体温のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getTemperatureEvents(String babyId) {
		// Same loading pattern, over temperature records.
		TemperatureDao dao = new TemperatureDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		TemperatureEvent events = dao.getTemperatureEvent();
		if (events == null) {
			return;
		}

		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Temperature> temperatureList = events.getTemperatureList();
		if (temperatureList == null) {
			return;
		}

		for (int i = 0; i < temperatureList.size(); i++) {
			Temperature temperature = temperatureList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_TEMPERATURE");
			event.setRegisteDateTime(temperature.getRegisteDateTime());
			event.setMemo(temperature.getMemo());
			event.setImgName(temperature.getImageName());
			// Temperature is printed with a fixed degree Celsius sign.
			String content = mContext
					.getString(R.string.babycal_list_temperature)
					+ ": "
					+ temperature.getTemperature()
					+ "℃" + "   ";

			event.setContent(content
					+ getEventFocusString(temperature.getMind()));
			String day = getRegisteDate(temperature.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(temperature);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_TEMPERATURE", event);
		}
	}

	/* ────────────────────────────────────────
     						おでかけのデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getOutDoorEvents(String babyId) {
		// Same loading pattern, over outings.
		OutDoorDao dao = new OutDoorDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		OutDoorEvent events = dao.getOutDoorEvent();
		if (events == null) {
			return;
		}
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<OutDoor> outDoorList = events.getOutDoorList();
		if (outDoorList == null) {
			return;
		}
		for (int i = 0; i < outDoorList.size(); i++) {
			OutDoor outDoor = outDoorList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_OUTDOOR");
			event.setRegisteDateTime(outDoor.getRegisteDateTime());
			event.setMemo(outDoor.getMemo());
			event.setImgName(outDoor.getImageName());
			String content = "";
			// The place name and a space are prefixed only when a name is present.
			if (outDoor.getPlaceName() != null
					&& outDoor.getPlaceName().length() > 0) {
				content = outDoor.getPlaceName() + " ";
			}
			event.setContent(content
					+ getEventFocusString(outDoor.getMind()));
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(outDoor);
			String day = getRegisteDate(outDoor.getRegisteDateTime());
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_OUTDOOR", event);
		}
	}

	/* ────────────────────────────────────────
     					祝い事のデータ
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getAnnivEvents(String babyId) {
		// Same loading pattern, over celebration records, which come from the DAO's cake list.
		AnnivDao dao = new AnnivDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		AnnivEvent events = dao.getAnnivEvent();
		if (events == null) {
			return;
		}
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Anniv> annivList = events.getCakeList();
		if (annivList == null) {
			return;
		}
		for (int i = 0; i < annivList.size(); i++) {
			Anniv anniv = annivList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_ANNIV");
			event.setRegisteDateTime(anniv.getRegisteDateTime());
			event.setMemo(anniv.getMemo());
			event.setImgName(anniv.getImageName());
			// Celebrations show only the focus string, like bath and diary entries.
			event.setContent(getEventFocusString(anniv.getMind()));
			String day = getRegisteDate(anniv.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(anniv);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_ANNIV", event);
		}
	}
	/* ────────────────────────────────────────
    						　　　レッスン
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 * 
	 * @param babyId
	 *            赤ちゃんID
	 */
	public void getLessonEvents(String babyId) {
		// Same loading pattern, over lesson records.
		LessonDao dao = new LessonDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		LessonEvent events = dao.getLessonEvent();
		if (events == null) {
			return;
		}
		// 赤ちゃんの情報を取得
		ChildrenDao cDao = new ChildrenDao(mContext);
		Child child = cDao.getChildrenProfile().getChildById(babyId);

		List<Lesson> lessonList = events.getLessonList();
		if (lessonList == null) {
			return;
		}
		for (int i = 0; i < lessonList.size(); i++) {
			Lesson lesson = lessonList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_LESSON");
			event.setRegisteDateTime(lesson.getRegisteDateTime());
			event.setMemo(lesson.getMemo());
			event.setImgName(lesson.getImageName());
			
			String attendance = "";
			// Attendance code 0 means attended and 1 absent; any other value shows nothing after
			// the school name.
			if("0".equals(lesson.getAttendance())){
				attendance = mContext.getString(R.string.babycal_lesson_attend);
			}else if("1".equals(lesson.getAttendance())){
				attendance = mContext.getString(R.string.babycal_lesson_absent);
			}
			String content = mContext
					.getString(R.string.babycal_lesson_skill)
					+ lesson.getSchoolName() + "  "+attendance;
			event.setContent(content + "   "
					+ getEventFocusString(lesson.getMind()));
			String day = getRegisteDate(lesson.getRegisteDateTime());
			event.setPosition(i);
			event.setName(child.getNameString());
			event.setObject(lesson);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_LESSON", event);
		}
	}
	
	/* ────────────────────────────────────────
	　ベイビー　健康管理
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 *
	 * @param babyId
	 *            胎児ID
	 */
	public void getFetusRecordEvents(String babyId) {
		// Reads from the fetus data folder and names entries after the fetus profile with this ID,
		// unlike the child-based loaders.
		FetusRecordDao dao = new FetusRecordDao(mContext, BabyCalUtils.getBabyCalDataFolderOfFetus(mContext, babyId));
		FetusRecordEvent events = dao.getFetusRecordEvent();
		if (events == null) {
			return;
		}
		// 赤ちゃんの情報を取得
		FetusDao fDao = new FetusDao(mContext);
		Fetus fetus = fDao.getFetusProfile().getFetusById(babyId);

		List<FetusRecord> fetusRecordList = events.getFetusRecordList();
		if (fetusRecordList == null) {
			return;
		}
		for (int i = 0; i < fetusRecordList.size(); i++) {
			FetusRecord fetusRecord = fetusRecordList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_FETUS_MANAGE_FETUS");
			event.setRegisteDateTime(fetusRecord.getRegisteDateTime());
			String infoStr = "";
			event.setMemo(fetusRecord.getMemo());
			// Each non-empty measurement adds its label, value, unit and two spaces in the order
			// height, weight in g, chest and head in cm; e.g. only weight 500 gives the weight
			// label then 500g.
			if (!"".equalsIgnoreCase(fetusRecord.getHeight())) {
				infoStr = infoStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_fetus_height);
				infoStr = infoStr + fetusRecord.getHeight() + "cm";
				infoStr = infoStr + "  ";
			}
			if (!"".equalsIgnoreCase(fetusRecord.getWeight())) {
				infoStr = infoStr
						+ mContext
						.getString(R.string.babycal_fetus_manage_list_item_fetus_weight);
				infoStr = infoStr + fetusRecord.getWeight() + "g";
				infoStr = infoStr + "  ";

			}
			if (!"".equalsIgnoreCase(fetusRecord.getChestCir())) {
				infoStr = infoStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_fetus_chest);
				infoStr = infoStr + fetusRecord.getChestCir() + "cm";
				infoStr = infoStr + "  ";
			}
			if (!"".equalsIgnoreCase(fetusRecord.getHeadCir())) {
				infoStr = infoStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_fetus_head);
				infoStr = infoStr + fetusRecord.getHeadCir() + "cm";
				infoStr = infoStr + "  ";

			}

			event.setImgName(fetusRecord.getImageName());
			// Two more spaces separate the measurements from the focus string, so an entry with no
			// measurements starts with two spaces.
			event.setContent(infoStr
					+ "  "
					+ getEventFocusString(fetusRecord.getMind()));
			String day = getRegisteDate(fetusRecord.getRegisteDateTime());
			event.setPosition(i);
			event.setName(fetus.getNameString());
			event.setObject(fetusRecord);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_FETUS_MANAGE_FETUS", event);
		}
	}
	
	/* ────────────────────────────────────────
	　ママ　健康管理
	─────────────────────────────────────── */
	/**
	 * イベントのデータを保管し直す
	 *
	 * @param babyId
	 *            ID
	 */
	public void getMomRecordEvents(String babyId) {
		// Uses the child data folder but takes the display name from the fetus profile with this
		// ID.
		MomRecordDao dao = new MomRecordDao(mContext, BabyCalUtils.getBabyCalDataFolderOfChild(mContext, babyId));
		MomRecordEvent events = dao.getMomRecordEvent();
		if (events == null) {
			return;
		}
		// 情報を取得
		FetusDao fDao = new FetusDao(mContext);
		Fetus fetus = fDao.getFetusProfile().getFetusById(babyId);

		List<MomRecord> momRecordList = events.getMomRecordList();
		if (momRecordList == null) {
			return;
		}
		for (int i = 0; i < momRecordList.size(); i++) {
			MomRecord momRecord = momRecordList.get(i);
			CalendarEvent event = getIkujiCalendarEventInstance(babyId);
			event.setEventType("EVENT_TYPE_FETUS_MANAGE_MOM");
			event.setRegisteDateTime(momRecord.getRegisteDateTime());
			event.setMemo(momRecord.getMemo());
			String infoMomStr = "";
			// Non-empty fields are appended in a fixed order, each as label, value, the unit where
			// one is given, and two spaces.
			if (!"".equalsIgnoreCase(momRecord.getWeight())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_weight);
				infoMomStr = infoMomStr + momRecord.getWeight() + "g";
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getWest())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_waist);
				infoMomStr = infoMomStr + momRecord.getWest() + "cm";
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getUterineBottomLength())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_fundal);
				infoMomStr = infoMomStr + momRecord.getUterineBottomLength()
						+ "cm";
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getPulse())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_pulse);
				infoMomStr = infoMomStr + momRecord.getPulse();
				infoMomStr = infoMomStr + "  ";
			}
			// Blood pressure prints as one pair: with both values, e.g. 70 and 120, the text is
			// the label, 70 - 120; with only the second value the label takes the place of the
			// dash, and with only the first no spaces follow it.
			if (!"".equalsIgnoreCase(momRecord.getBloodPressureDown())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure);
				infoMomStr = infoMomStr + momRecord.getBloodPressureDown();
			}
			if (!"".equalsIgnoreCase(momRecord.getBloodPressureOn())) {
				infoMomStr = infoMomStr + ("".equalsIgnoreCase(momRecord.getBloodPressureDown()) ? mContext.getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure) : " - ");
				infoMomStr = infoMomStr + momRecord.getBloodPressureOn();
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getFloatingMethod())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_mom_edema);
				infoMomStr = infoMomStr + momRecord.getFloatingMethod();
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getUrineProtein())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_uric_protein);
				infoMomStr = infoMomStr + momRecord.getUrineProtein();
				infoMomStr = infoMomStr + "  ";
			}
			if (!"".equalsIgnoreCase(momRecord.getUric())) {
				infoMomStr = infoMomStr
						+ mContext
								.getString(R.string.babycal_fetus_manage_list_item_urinary_sugar);
				infoMomStr = infoMomStr + momRecord.getUric();
				// The last field ends with a single space, and two more are added before the focus
				// string.
				infoMomStr = infoMomStr + " ";
			}
			event.setImgName(momRecord.getImageName());
			
			event.setContent(infoMomStr +"  "
					+ getEventFocusString(momRecord.getMind()));

			String day = getRegisteDate(momRecord.getRegisteDateTime());
			// The first name of the fetus profile, not a child profile, labels these entries.
			event.setName(fetus.getFirstName());
			event.setPosition(i);
			event.setObject(momRecord);
			registerEvent(day, IKUJI_PREFIX + babyId,
					"EVENT_TYPE_FETUS_MANAGE_MOM", event);
		}
	}
}
