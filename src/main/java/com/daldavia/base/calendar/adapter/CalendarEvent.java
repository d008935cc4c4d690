/*
 * Holds one calendar entry as a serializable bean whose eventType is normally one of the string
 * constants declared here, and turns such a type into a display label. getEventTypeCalendarFormat
 * is static and needs only a Context: it reads a start and end marker pair chosen by view mode,
 * places the localized name of the type between them, and returns an empty string for the two
 * calendar types. Instances order themselves by their registration time string, which lets lists
 * of them be sorted with Collections.sort.
 */
package com.daldavia.base.calendar.adapter;

import android.content.Context;

import java.io.Serializable;

import jp.co.daldavia.fw.R;

/**
 * カレンダーのイベント。
 */
public class CalendarEvent implements Serializable, Comparable<CalendarEvent> {

	/** SerialVersion */
	private static final long serialVersionUID = 2127551753869738489L;

	/** カレンダーイベントタイプ　カレンダー　 */
	public static final String EVENT_TYPE_CALENDAR = "EVENT_TYPE_CALENDAR";
	/** カレンダーイベントタイプ　おふろ　 */
	public static final String EVENT_TYPE_BATH = "EVENT_TYPE_BATH";
	/** カレンダーイベントタイプ　おしっこうんち */
	public static final String EVENT_TYPE_TOILET = "EVENT_TYPE_TOILET";
	/** カレンダーイベントタイプ　授乳　 */
	public static final String EVENT_TYPE_BREAST_FEED = "EVENT_TYPE_BREAST_FEED";
	/** カレンダーイベントタイプ　ミルク　 */
	public static final String EVENT_TYPE_MILK_FEED = "EVENT_TYPE_MILK_FEED";
	/** カレンダーイベントタイプ　離乳食　 */
	public static final String EVENT_TYPE_FOOD_FEED = "EVENT_TYPE_FOOD_FEED";
	/** カレンダーイベントタイプ　絵日記　 */
	public static final String EVENT_TYPE_DIARY = "EVENT_TYPE_DIARY";
	/** カレンダーイベントタイプ　通院　 */
	public static final String EVENT_TYPE_HOSPITAL_APPOINT = "EVENT_TYPE_HOSPITAL_APPOINT";
	/** カレンダーイベントタイプ　ママの通院　 */
	public static final String EVENT_TYPE_MOM_HOSPITAL_APPOINT = "EVENT_TYPE_MOM_HOSPITAL_APPOINT";
	/** カレンダーイベントタイプ　成長　 */
	public static final String EVENT_TYPE_GROW = "EVENT_TYPE_GROW";
	/** カレンダーイベントタイプ　睡眠　 */
	public static final String EVENT_TYPE_SLEEP = "EVENT_TYPE_SLEEP";
	/** カレンダーイベントタイプ　体温　 */
	public static final String EVENT_TYPE_TEMPERATURE = "EVENT_TYPE_TEMPERATURE";
	/** カレンダーイベントタイプ　ワクチン接種 */
	public static final String EVENT_TYPE_NEW_VACCINATE = "EVENT_TYPE_NEW_VACCINATE";
	/** カレンダーイベントタイプ　写真　 */
	public static final String EVENT_TYPE_PHOTO = "EVENT_TYPE_PHOTO";
	/** カレンダーイベントタイプ　お出かけ　 */
	public static final String EVENT_TYPE_OUTDOOR = "EVENT_TYPE_OUTDOOR";
	/** カレンダーイベントタイプ　記念日　 */
	public static final String EVENT_TYPE_ANNIV = "EVENT_TYPE_ANNIV";
	/** カレンダーイベントタイプ　おけいこ　 */
	public static final String EVENT_TYPE_LESSON = "EVENT_TYPE_LESSON";
	/** カレンダーイベントタイプ　アンドロイドのイベント */
	public static final String EVENT_TYPE_ANDROID_CALENDAR = "EVENT_TYPE_ANDROID_CALENDAR";
	/** カレンダーイベントタイプ 胎児管理（胎児） */
	public static final String EVENT_TYPE_FETUS_MANAGE_FETUS = "EVENT_TYPE_FETUS_MANAGE_FETUS";
	/** カレンダーイベントタイプ 胎児管理（ママ） */
	public static final String EVENT_TYPE_FETUS_MANAGE_MOM = "EVENT_TYPE_FETUS_MANAGE_MOM";
	/** カレンダーイベントタイプ マイママ絵日記 */
	public static final String EVENT_TYPE_DIARY_MOM = "EVENT_TYPE_DIARY_MOM";

	/**
	 * アプリ
	 */
	private String app;

	/**
	 * アプリ名
	 */
	private String name;
	/**
	 * Stored and returned as given; toString omits it, as it omits name, object, position and
	 * imgName, and no other method here reads it.
	 */
	private String sexType;

	/**
	 * 年月日.
	 */
	private String date;

	/**
	 * カレンダーID.
	 */
	private String calendarId;

	/**
	 * イベントに表示のタイトル.
	 */
	private String title;

	/**
	 * コンテント
	 */
	private String content;

	/**
	 * メモ
	 */
	private String memo;

	/**
	 * 登録日時
	 */
	private String registeDateTime;

	/**
	 * イベントタイプ.
	 */
	private String eventType;

	/**
	 * カレンダーイベントと結び付き
	 */
	private Object object;

	/**
	 * 写真パス
	 */
	private String photoPath;

	/**
	 * Defaults to 0 until setPosition runs; neither compareTo nor toString uses it.
	 */
	private int position;

	/** 画像ファイル名。 */
	private String imgName;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the sexType
	 */
	public String getSexType() {
		return sexType;
	}

	/**
	 * @param sexType
	 *            the sexType to set
	 */
	public void setSexType(String sexType) {
		this.sexType = sexType;
	}

	/**
	 * @return the object
	 */
	public Object getObject() {
		// Returned exactly as stored with no type check, so callers must cast it back to whatever
		// type was passed to setObject.
		return object;
	}

	/**
	 * @param object
	 *            the object to set
	 */
	public void setObject(Object object) {
		// Java serialization of this event also writes this value, so it needs to be Serializable
		// itself or writing the event throws NotSerializableException.
		this.object = object;
	}

	/** getter. */
	public int getPosition() {
		return position;
	}

	/** setter. */
	public void setPosition(int myposition) {
		position = myposition;
	}

	/** getter. */
	public String getImgName() {
		return imgName;
	}

	/** setter. */
	public void setImgName(String myimgName) {
		imgName = myimgName;
	}

	/**
	 * カレンダーイベントタイプを取得。
	 *
	 * @param context
	 *            コンテキスト
	 * @param eventType
	 *            イベントタイプ
	 * @param isMonthEvent
	 *            月一覧イベントか：true/詳細イベントか：false
	 * @return
	 */
	public static String getEventTypeCalendarFormat(final Context context,
			final String eventType, final boolean isMonthEvent) {

		// Built by appending in three steps: the start marker, then the localized type name if one
		// matches, then the end marker.
		String eventTypeCalendarFormat;
		final String eventTypeCalendarFormatStar;
		final String eventTypeCalendarFormatEnd;

		// True picks the month-list marker resources, false the detail ones; the type names
		// appended afterwards are the same in both modes, so only the surrounding markers differ.
		if (isMonthEvent) {

			eventTypeCalendarFormatStar = context
					.getString(R.string.calendar_calendar_format_start);
			eventTypeCalendarFormatEnd = context
					.getString(R.string.calendar_calendar_format_end);
		} else {

			eventTypeCalendarFormatStar = context
					.getString(R.string.calendar_calendar_detail_format_start);
			eventTypeCalendarFormatEnd = context
					.getString(R.string.calendar_calendar_detail_format_end);
		}

		// The start marker goes in first so that each matched branch below only has to append.
		eventTypeCalendarFormat = eventTypeCalendarFormatStar;

		// カレンダーイベントタイプはお風呂
		if (EVENT_TYPE_BATH.equalsIgnoreCase(eventType)) {

			// Each test calls equalsIgnoreCase on the constant rather than on eventType, so a null
			// eventType matches no branch instead of throwing, and mixed-case input still matches.
			eventTypeCalendarFormat += context.getString(R.string.babycal_bath);

		} else if (EVENT_TYPE_BREAST_FEED.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_diner_breastMilk);
		} else if (EVENT_TYPE_MILK_FEED.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_diner_milk);
		} else if (EVENT_TYPE_FOOD_FEED.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_diner_food);
		} else if (EVENT_TYPE_TOILET.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context.getString(R.string.babycal_toilet);
		} else if (EVENT_TYPE_DIARY.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context.getString(R.string.babycal_diary);
		} else if (EVENT_TYPE_DIARY_MOM.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_mama_diary_recordContent1);
		} else if (EVENT_TYPE_HOSPITAL_APPOINT.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_doctor);
		} else if (EVENT_TYPE_MOM_HOSPITAL_APPOINT.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_mama_menu_doctor);
		} else if (EVENT_TYPE_GROW.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_heightWeight);
		} else if (EVENT_TYPE_SLEEP.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_sleep);
		} else if (EVENT_TYPE_TEMPERATURE.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_temperature);
		} else if (EVENT_TYPE_NEW_VACCINATE.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_vaccinate);
		} else if (EVENT_TYPE_PHOTO.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context.getString(R.string.photo);
		} else if (EVENT_TYPE_OUTDOOR.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context.getString(R.string.babycal_play);
		} else if (EVENT_TYPE_ANNIV.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_cake_for_focus);
		} else if (EVENT_TYPE_LESSON.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_lesson);
		} else if (EVENT_TYPE_FETUS_MANAGE_FETUS.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_fetus_manage_menu_item_one);
		} else if (EVENT_TYPE_FETUS_MANAGE_MOM.equalsIgnoreCase(eventType)) {

			eventTypeCalendarFormat += context
					.getString(R.string.babycal_fetus_manage_menu_item_two);
		}

		// Reached on every path, so an unknown, null or calendar type still ends up as start
		// marker plus end marker at this point. Example: EVENT_TYPE_SLEEP with isMonthEvent true
		// yields calendar_calendar_format_start, then babycal_sleep, then
		// calendar_calendar_format_end, joined with no separators.
		eventTypeCalendarFormat += eventTypeCalendarFormatEnd;

		// カレンダーのイベントには表記を付けない
		if (EVENT_TYPE_CALENDAR.equalsIgnoreCase(eventType)
				|| EVENT_TYPE_ANDROID_CALENDAR.equalsIgnoreCase(eventType)) {

			// The two calendar types have no branch above, so without this reset they would return
			// the bare marker pair; the markers are still read from resources before being
			// discarded here.
			eventTypeCalendarFormat = "";
		}

		return eventTypeCalendarFormat;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo2) {
		memo = memo2;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date2) {
		date = date2;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String calendarId2) {
		calendarId = calendarId2;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title2) {
		title = title2;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content2) {
		content = content2;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime2) {
		registeDateTime = registeDateTime2;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType2) {
		eventType = eventType2;
	}

	/**
	 * @return the app
	 */
	public String getApp() {
		return app;
	}

	/**
	 * @param app2
	 *            the app to set
	 */
	public void setApp(String app2) {
		app = app2;
	}

	/**
	 * @return 写真パス
	 */
	public String getPhotoPath() {
		return photoPath;
	}

	/**
	 * @param photoPath2
	 *            写真パス
	 */
	public void setPhotoPath(String photoPath2) {
		photoPath = photoPath2;
	}


	/** Implements the Comparable interface. */
	@Override
	public int compareTo(CalendarEvent another) {
		// Orders by plain lexicographic comparison of the registration time strings, so the order
		// is chronological only when those strings share a fixed-width, most-significant-first
		// layout; for example an unpadded 10 sorts before 9. A null registration time on either
		// event throws NullPointerException, and events with equal times compare as 0 even if
		// other fields differ.
		return this.getRegisteDateTime().compareTo(another.getRegisteDateTime());
	}

	@Override
	public String toString() {

		// Builds the text from nine fields in a fixed order; any null field appears as the word
		// null rather than failing.
		String str = "CalendarEvent [date=" + date + ", calendarId=" + calendarId
				+ ", title=" + title + ", content=" + content
				+ ", registeDateTime=" + registeDateTime + ", eventType="
				+ eventType + ", app=" + app + ", photoPath="
				+ photoPath + ", memo=" + memo + "]";

		return str;
	}
}
