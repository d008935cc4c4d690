/*
 * Shows one month as a calendar grid: a fixed weekday header, a column of six week labels and a
 * day grid whose cells show the day number, up to two events and a "+N" count of the rest.
 * onFinishInflate inflates the layout and binds the three grids to inner adapters. setMonth must
 * come after that, because it rebuilds the shared day list, week labels, per-day event map and
 * style config and then redraws the left and day grids. The adapters and the click listeners all
 * read the same mDayList and mEvents, keyed by the date strings in that list.
 */
package com.daldavia.base.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.calendar.data.Style;
import com.daldavia.base.calendar.data.StyleConfig;
import com.daldavia.base.calendar.data.StyleConfigDao;
import com.daldavia.base.calendar.sync.AndroidCalendarManager;
import com.daldavia.base.calendar.sync.CalendarService;
import com.daldavia.base.util.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.daldavia.fw.R;

public class MonthView extends FrameLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "MonthView";

	/**
	 * Callback for the day grid; position is the cell index and day is the date string that
	 * mDayList holds at that index.
	 */
	public interface DayClickedListener {
		public void onDayClick(View view, int position, String day);

		public void onDayLongClick(View view, int position, String day);
	}

	private Context mContext;
	private GridView top;
	private GridView left;
	private GridView dayGrid;
	/**
	 * Set to the first day of the shown month by setMonth; mMonth is 1-based, because it is
	 * compared directly with the two-digit month read from each date string.
	 */
	private Calendar mCurrentMonth;
	private int mMonth;
	private int mYear;
	/**
	 * Date strings for every cell of the day grid, in grid order; substring(4, 6) gives the month
	 * and substring(6, 8) the day, as read by the listeners and the grid adapter.
	 */
	private List<String> mDayList = new ArrayList<String>();
	/**
	 * Labels for the six rows of the left column, one per week shown in the day grid.
	 */
	private String[] mWeeks;
	/**
	 * Events per date string, filled by getMonthEvents. Each setMonth replaces the lists of dates
	 * in the new day list, while keys of other dates stay in the map.
	 */
	private Map<String, List<CalendarEvent>> mEvents = new HashMap<String, List<CalendarEvent>>();
	private DayClickedListener mDayClickedListener;

	// config
	StyleConfig mStyleConfig;

	// style
	private int preMonthColor;
	private int thisMonthColor;
	private int todayColor;
	private int prevMonthTextColor;
	private int thisMonthTextColor;
	private int sunTextColor;
	private int satTextColor;

	/**
	 * Forwards a tap only when the cell belongs to the shown month and its date has at least one
	 * event, so taps on empty days and on neighbouring-month cells do nothing.
	 */
	private AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v,
				int position, long id) {
			String date = mDayList.get(position);

			if (MonthView.this.mDayClickedListener != null) {

				if (Integer.valueOf(date.substring(4, 6)).intValue() == mMonth) {
					if (mEvents.get(date).size() > 0) {
						MonthView.this.mDayClickedListener.onDayClick(v,
								position, date);
					}
				}
			}
		}
	};
	private AdapterView.OnItemLongClickListener gridLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				int position, long id) {
			String date = mDayList.get(position);

			if (MonthView.this.mDayClickedListener != null) {
				if (Integer.valueOf(date.substring(4, 6)).intValue() == mMonth) {
					MonthView.this.mDayClickedListener.onDayLongClick(v,
							position, date);
				}

			}

			// Returning true consumes the long press so no ordinary click follows; unlike a tap, a
			// long press is forwarded even when the day has no events.
			return true;
		}
	};

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The colors are read once here and reused by GridCellAdapter for every cell it draws.
	 */
	public MonthView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;

		preMonthColor = getResources().getColor(
				R.color.calendar_month_cell_background);
		thisMonthColor = getResources().getColor(R.color.white);
		todayColor = getResources().getColor(
				R.color.calendar_month_today_background);
		prevMonthTextColor = getResources().getColor(
				R.color.calendar_month_pre_month_text);
		thisMonthTextColor = getResources().getColor(
				R.color.calendar_month_this_month_text);
		sunTextColor = getResources().getColor(R.color.calendar_month_sun_text);
		satTextColor = getResources().getColor(R.color.calendar_month_sat_text);
	}

	/**
	 * month is 1-based (1 for January): it goes into Calendar.set as month - 1 and is compared
	 * unchanged with date strings. Call this after onFinishInflate, since it redraws left and
	 * dayGrid; the top grid is not redrawn because its weekday labels don't depend on the month.
	 */
	public void setMonth(int year, int month) {
		mMonth = month;
		mYear = year;

		// create new list of all days
		mCurrentMonth = Calendar.getInstance();
		mCurrentMonth.set(mYear, mMonth - 1, 1);

		initData();

		left.invalidateViews();
		dayGrid.invalidateViews();
	}

	private void initData() {
		// days
		createDayList();
		// config
		StyleConfigDao dao = new StyleConfigDao(mContext);
		// The style config is reloaded on each setMonth, so event style lookups in the grid use
		// what the DAO holds at that time.
		mStyleConfig = dao.getStyleConfig();
	}

	private void createDayList() {
		DateUtils.preMonthOf(mCurrentMonth);
		DateUtils.nextMonthOf(mCurrentMonth);

		// The day list and week labels are rebuilt before getMonthEvents runs, because that method
		// fills one event list per date in the new mDayList.
		mDayList = DateUtils.getMonthDayArray(getContext(), mCurrentMonth);
		mWeeks = DateUtils.getWeekOfYearArray(getContext(), mCurrentMonth);

		getMonthEvents();
	}

	/**
	 * Builds one sorted event list per grid date in three passes. It first adds the manager's own
	 * entries, plus photo entries when photo is selected. It then files each Android calendar
	 * event of the month under the date taken from its registered date-time, and last sorts every
	 * day's list. The cast of mContext requires an Activity whose application is a
	 * BabyCalApplication.
	 */
	private void getMonthEvents() {
		CalendarService calenderService = AndroidCalendarManager
				.getCalendarService(mContext);
		List<CalendarEvent> eventsList = calenderService
				.getAndroidCalendarEventsOfMonth(mCurrentMonth);

		CalendarDataManager calendarDataMgr = ((BabyCalApplication) ((Activity) mContext)
				.getApplication()).getCalendarDataManager();

		SelectedAppsDao selectedAppsDao = new SelectedAppsDao(mContext);

		for (String curDate : mDayList) {
			// getEvents loads this date into the manager, and getmEventsList returns the list that
			// the next lines extend and store under the date.
			calendarDataMgr.getEvents(curDate);
			List<CalendarEvent> allEventsList = calendarDataMgr
					.getmEventsList();
			// calendar
			allEventsList.addAll(calendarDataMgr.getEventsForCalendar(curDate));
			// photo
			if (selectedAppsDao.photoSelected()) {
				allEventsList.addAll(calendarDataMgr.getEventsForPhoto(curDate));
			}

			mEvents.put(curDate, allEventsList);
		}

		for (int i = 0; i < eventsList.size(); i++) {
			CalendarEvent event = eventsList.get(i);
			// getRegisteDate turns the event's date-time into the same key form as mDayList, so
			// the lookup below finds that day's list.
			String day = getRegisteDate(event.getRegisteDateTime());

			mEvents.get(day).add(event);
		}

		for (String curDate : mDayList) {
			List<CalendarEvent> dayEvents = mEvents.get(curDate);
			Collections.sort(dayEvents);
		}
	}

	/**
	 * Inflates calendar_month into this frame and wires the three grids; only the day grid gets
	 * click and long-click listeners.
	 */
	@Override
	protected void onFinishInflate() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout monthFrame = (RelativeLayout) mInflater.inflate(
				R.layout.calendar_month, null);
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addView(monthFrame, frameParams);

		// /////// grids
		// top
		top = (GridView) monthFrame.findViewById(R.id.calendarTop);
		top.setAdapter(new TopCellAdapter(getContext()));
		// left
		left = (GridView) monthFrame.findViewById(R.id.calendarLeft);
		left.setAdapter(new LeftCellAdapter(getContext()));
		// days
		dayGrid = (GridView) monthFrame.findViewById(R.id.calendarGrid);
		dayGrid.setAdapter(new GridCellAdapter(getContext()));
		dayGrid.setOnItemClickListener(gridListener);
		dayGrid.setOnItemLongClickListener(gridLongClickListener);

	}

	public DayClickedListener getDayClickedListener() {
		return mDayClickedListener;
	}

	public void setDayClickedListener(DayClickedListener dayClickedListener) {
		mDayClickedListener = dayClickedListener;
	}

	/**
	 * Seven weekday labels. Position 0 is drawn red and position 6 blue, matching the day grid,
	 * which gives columns 0 and 6 the Sunday and Saturday text colors.
	 */
	private class TopCellAdapter extends BaseAdapter {
		private Context mContext;
		private String[] mWeekDay;

		public TopCellAdapter(Context c) {
			mContext = c;
			mWeekDay = DateUtils.getWeekDayLabelArray(c);
		}

		@Override
		public int getCount() {
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return mWeekDay[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			TextView mTextView = (TextView) mInflater.inflate(
					R.layout.calendar_month_top_cell, null);
			mTextView.setText(mWeekDay[position]);
			if (position == 0) {
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.red));
			}
			if (6 == position) {
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.blue));
			}

			return mTextView;
		}
	}

	/**
	 * One label per row of the day grid, six rows, with texts taken from mWeeks.
	 */
	private class LeftCellAdapter extends BaseAdapter {
		private Context mContext;

		public LeftCellAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {

			return 6;
		}

		@Override
		public Object getItem(int position) {
			// week 0 to 5
			return mWeeks[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			TextView mTextView = (TextView) mInflater.inflate(
					R.layout.calendar_month_left_cell, null);
			mTextView.setText(mWeeks[position]);

			// Splits the parent height over six rows after 20 pixels of spacing; for a 620 px
			// parent each label gets a minimum height of (620 - 20) / 6 = 100.
			int height = parent.getHeight();
			height -= 4 * 5;
			height /= 6;
			mTextView.setMinHeight(height);

			return mTextView;
		}
	}

	private class GridCellAdapter extends BaseAdapter {
		private Context mContext;

		public GridCellAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return mDayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell when one is given, so colors and texts are set on every call, not
		 * only when the cell is inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout layout = null;
			if (convertView == null) {// if it's not recycled, instantiate and
										// initialize
				LayoutInflater mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (RelativeLayout) mInflater.inflate(
						R.layout.calendar_month_day_cell, null);
			} else { // it's been called before, reuse it.
				layout = (RelativeLayout) convertView;
			}
			TextView tv = (TextView) layout.findViewById(R.id.dayCellDayNumber);
			TextView tvCount = (TextView) layout
					.findViewById(R.id.dayCellEventCount);

			TextView tvEvent1 = (TextView) layout
					.findViewById(R.id.dayCellEvent1);
			TextView tvEvent2 = (TextView) layout
					.findViewById(R.id.dayCellEvent2);
			// today
				String date = mDayList.get(position);
				// Today is checked first, so today's cell keeps todayColor even when it lies in
				// the shown month.
				if (DateUtils.isToday(date)) {
					layout.setBackgroundColor(todayColor);
					tv.setTextColor(prevMonthTextColor);
					tvEvent1.setBackgroundColor(todayColor);
					tvEvent2.setBackgroundColor(todayColor);

				}
				// month color
				else if (Integer.valueOf(date.substring(4, 6)).intValue() == mMonth) {
					// The column comes from position % 7: 0 takes the Sunday text color and 6 the
					// Saturday one, e.g. position 13 is column 6.
					layout.setBackgroundColor(thisMonthColor);
					// sun sat color
					if (position % 7 == 0) {// sun
						tv.setTextColor(sunTextColor);
					} else if ((position % 7) == 6) {// sat
						tv.setTextColor(satTextColor);
					} else {
						tv.setTextColor(thisMonthTextColor);
					}
					tvEvent1.setBackgroundColor(thisMonthColor);
					tvEvent2.setBackgroundColor(thisMonthColor);
				} else {// prevMonth preMonth
					layout.setBackgroundColor(preMonthColor);
					tv.setTextColor(prevMonthTextColor);
					tvEvent1.setBackgroundColor(preMonthColor);
					tvEvent2.setBackgroundColor(preMonthColor);
				}
			
			// Parsing drops the leading zero of the day, e.g. "05" becomes "5".
			tv.setText(String.valueOf(Integer.parseInt(mDayList.get(position)
					.substring(6, 8))));
			// day events
			if (Integer.valueOf(date.substring(4, 6)).intValue() == mMonth) {
				// Event rows are filled only for days of the shown month; the else branch below
				// clears the texts of cells from other months.
				List<CalendarEvent> dayEvents = mEvents.get(date);
				Collections.sort(dayEvents);
				if (dayEvents != null) {
					// event more than two.
					if (dayEvents.size() > 2) {
						// Two events fit in the cell, so the count shows the rest: with 5 events
						// it reads "+3".
						tvCount.setText("+" + (dayEvents.size() - 2));
					} else {
						tvCount.setText("");
					}
					Style style;

					if (dayEvents.size() == 0) {
						tvEvent1.setText("");
						tvEvent2.setText("");
					} else if (dayEvents.size() == 1) {
						// Calendar, Android calendar and photo events are styled by their app; any
						// other type is styled by the app joined with the calendar id. Calendar
						// and Android calendar events show their content, and the other types show
						// a label from getEventTypeCalendarFormat.
						if ("EVENT_TYPE_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(0)
										.getEventType())) {
							tvEvent1.setText(dayEvents.get(0).getContent());
							style = getStyle(mStyleConfig, dayEvents.get(0)
									.getApp());
						} else if ("EVENT_TYPE_ANDROID_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(0)
										.getEventType())) {
							tvEvent1.setText(dayEvents.get(0).getContent());
							style = getStyle(mStyleConfig, dayEvents.get(0)
									.getApp());
						} else if ("EVENT_TYPE_PHOTO"
								.equalsIgnoreCase(dayEvents.get(0)
										.getEventType())) {
							tvEvent1.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(0).getEventType(),
											true));
							style = getStyle(mStyleConfig, dayEvents.get(0)
									.getApp());
						} else {
							tvEvent1.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(0).getEventType(),
											true));
							style = getStyle(mStyleConfig,
									dayEvents.get(0).getApp()
											+ dayEvents.get(0).getCalendarId());
						}
						tvEvent1.setBackgroundColor(UIUtils
								.getColorOfHexString(style.getBgColor()));
						tvEvent1.setTextColor(UIUtils.getColorOfHexString(style
								.getFontColor()));

						// Clears the second row, which a recycled cell may still show from another
						// date.
						tvEvent2.setText("");

					} else {
						// With two or more events, the last event of the sorted list goes in the
						// first row and the second-to-last in the second row, using the same type
						// rules as the single-event case.
						if ("EVENT_TYPE_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 1).getEventType())) {
							tvEvent1.setText(dayEvents.get(dayEvents.size() - 1)
									.getContent());
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 1).getApp());
						} else if ("EVENT_TYPE_ANDROID_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 1).getEventType())) {
							tvEvent1.setText(dayEvents.get(dayEvents.size() - 1)
									.getContent());
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 1).getApp());
						} else if ("EVENT_TYPE_PHOTO"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 1).getEventType())) {
							tvEvent1.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(dayEvents.size() - 1)
													.getEventType(), true));
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 1).getApp());
						} else {
							tvEvent1.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(dayEvents.size() - 1)
													.getEventType(), true));
							style = getStyle(
									mStyleConfig,
									dayEvents.get(dayEvents.size() - 1).getApp()
											+ dayEvents.get(
													dayEvents.size() - 1)
													.getCalendarId());
						}
						tvEvent1.setBackgroundColor(UIUtils
								.getColorOfHexString(style.getBgColor()));
						tvEvent1.setTextColor(UIUtils.getColorOfHexString(style
								.getFontColor()));

						if ("EVENT_TYPE_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 2).getEventType())) {
							tvEvent2.setText(dayEvents.get(dayEvents.size() - 2)
									.getContent());
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 2).getApp());
						} else if ("EVENT_TYPE_ANDROID_CALENDAR"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 2).getEventType())) {
							tvEvent2.setText(dayEvents.get(dayEvents.size() - 2)
									.getContent());
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 2).getApp());
						} else if ("EVENT_TYPE_PHOTO"
								.equalsIgnoreCase(dayEvents.get(
										dayEvents.size() - 2).getEventType())) {
							tvEvent2.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(dayEvents.size() - 2)
													.getEventType(), true));
							style = getStyle(mStyleConfig, dayEvents.get(
									dayEvents.size() - 2).getApp());
						} else {
							tvEvent2.setText(CalendarEvent
									.getEventTypeCalendarFormat(mContext,
											dayEvents.get(dayEvents.size() - 2)
													.getEventType(), true));
							style = getStyle(
									mStyleConfig,
									dayEvents.get(dayEvents.size() - 2).getApp()
											+ dayEvents.get(
													dayEvents.size() - 2)
													.getCalendarId());
						}
						tvEvent2.setBackgroundColor(UIUtils
								.getColorOfHexString(style.getBgColor()));
						tvEvent2.setTextColor(UIUtils.getColorOfHexString(style
								.getFontColor()));
					}
				}
			} else {
				tvCount.setText("");
				tvEvent1.setText("");
				tvEvent2.setText("");
			}

			// --set the height of every textview
			int height = parent.getHeight();
			height -= 2 * 10;
			height /= 6;
			tv.setHeight(height / 2);
			tvCount.setHeight(height / 2);

			tvEvent1.setHeight(height / 4);
			tvEvent2.setHeight(height / 4);

			layout.setMinimumHeight(height);

			return layout;
		}

		/**
		 * Falls back to black text on white when the config has no style for the id, so the
		 * callers above always get a non-null Style to read colors from.
		 */
		private Style getStyle(StyleConfig cfg, String appId) {
			Style style = cfg.getStyleById(appId);
			if (style == null) {
				style = new Style();
				style.setFontColor("000000");
				style.setBgColor("ffffff");
			}
			return style;
		}
	}

	/**
	 * Returns the map the grid reads, so changes the caller makes show in the day grid when it is
	 * next drawn.
	 */
	public Map<String, List<CalendarEvent>> getmEvents() {
		return mEvents;
	}

	/**
	 * Replaces the map that the grid and the tap listener read; the next setMonth refills it with
	 * put.
	 */
	public void setmEvents(Map<String, List<CalendarEvent>> mEvents) {
		this.mEvents = mEvents;
	}

	/**
	 * Builds a key of the form used by mDayList from a date-time with year, month and day at
	 * indices 0-3, 5-6 and 8-9, e.g. "YYYY-MM-DD hh:mm" becomes "YYYYMMDD"; strings shorter than
	 * 10 characters give an empty string.
	 */
	private String getRegisteDate(String date) {
		if (date.length() >= 10) {
			return date.substring(0, 4) + date.substring(5, 7)
					+ date.substring(8, 10);
		}
		return "";
	}
}
