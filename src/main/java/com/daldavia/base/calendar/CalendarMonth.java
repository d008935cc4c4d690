/*
 * Shows one month in a MonthView and lets the user move to the previous, next or current month
 * from the action bar, or open a day. The month lives in mCurrentMonthCalendar and is copied to
 * the parent CalendarFragment on every change. onResume reads it back, and setupData redraws the
 * grid and the three titles from it. Tapping a day pushes its list, and a long press pushes an
 * editor for a new event on that day.
 */
package com.daldavia.base.calendar;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.calendar.data.Event;

import java.util.Calendar;

import jp.co.daldavia.fw.R;

/**
 * カレンダーメイン画面
 * 
 */
public class CalendarMonth extends CalendarBaseFragment {
	private static final String TAG = "CalendarMonth";

	private MonthView mCurrentMonth;
	private MonthView mNextMonth;
	private MonthView mPreMonth;
	private int mCurrentFlipperIndex;

	private Calendar mCurrentMonthCalendar;

	public CalendarMonth() {
		super();
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.calendar_month_flipper, container, false);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		mCurrentMonth = (MonthView) view.findViewById(R.id.calendarCurrentMonth);
		mCurrentFlipperIndex = 0;

        mCurrentMonth.setDayClickedListener(dayListener);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");

		super.onResume();

		setupActionBar();

        // Taken from the parent, so the month chosen before this fragment was recreated or
        // revisited is kept; the cast assumes the parent is a CalendarFragment.
        mCurrentMonthCalendar = ((CalendarFragment)getParentFragment()).getCurrentMonth();
        if (mCurrentMonthCalendar == null) {
        	mCurrentMonthCalendar = Calendar.getInstance();
        }

		setupData();
	}

	private void setupActionBar() {
		CalendarActionBar cab = (CalendarActionBar) getActionBarFragment();

		// The left and right buttons step the month; setupData later sets their labels to the
		// names of the neighbouring months.
		setActionBarLeftAsButton(cab, R.string.calendar_month, prevMonthClicked);
		cab.setLeftButtonBackgroundAsNormal();
		setActionBarRightAsButton(cab, R.string.calendar_month, nextMonthClicked);
		cab.setTodayButtonListener(todayClicked);
	}

	public void setupData() {
		CalendarDataManager dataManager = ((BabyCalApplication)getActivity().getApplication()).getCalendarDataManager();
		// The data is refreshed on every call, including each month step and each resume.
		dataManager.refreshAllData();

		Calendar preMonthCalendar = DateUtils
				.preMonthOf(mCurrentMonthCalendar);
		Calendar nextMonthCalendar = DateUtils
				.nextMonthOf(mCurrentMonthCalendar);

		Log.v(TAG, "Set Month start");
		// Calendar.MONTH is zero-based and is passed as MONTH + 1, e.g. May 2013 has MONTH 4 and
		// is passed as (2013, 5).
		mCurrentMonth.setMonth(mCurrentMonthCalendar.get(Calendar.YEAR),
				mCurrentMonthCalendar.get(Calendar.MONTH) + 1);
		Log.v(TAG, "Set Month end");

		CalendarActionBar cab = (CalendarActionBar) getActionBarFragment();
		cab.setMonthTitleText(DateUtils.getYearMonthTitle(getActivity(), mCurrentMonthCalendar));
		// Each button is labelled with the month it leads to: on May the left reads the April
		// title and the right the June title.
		cab.getLeftButtonText().setText(DateUtils.getMonthTitle(getActivity(), preMonthCalendar));
		cab.getRightButtonText().setText(DateUtils.getMonthTitle(getActivity(), nextMonthCalendar));

        mCurrentMonth.invalidate();
		Log.v(TAG, "Set Month invalidate end");

	}

	private View.OnClickListener prevMonthClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v(TAG, "left");
			// preMonthOf returns a new Calendar, so the object handed to the parent earlier is not
			// changed; the parent is then pointed at the new one.
			mCurrentMonthCalendar = DateUtils
					.preMonthOf(mCurrentMonthCalendar);
            ((CalendarFragment)getParentFragment()).setCurrentMonth(mCurrentMonthCalendar);
			setupData();
		}

	};

	private View.OnClickListener nextMonthClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v(TAG, "right");
			mCurrentMonthCalendar = DateUtils
					.nextMonthOf(mCurrentMonthCalendar);
            ((CalendarFragment)getParentFragment()).setCurrentMonth(mCurrentMonthCalendar);
			setupData();
		}

	};

	private View.OnClickListener todayClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.v(TAG, "today");
			// Jumps to now, including today's day and time, not only the month.
			mCurrentMonthCalendar = Calendar.getInstance();
            ((CalendarFragment)getParentFragment()).setCurrentMonth(mCurrentMonthCalendar);
			setupData();
		}

	};

    private MonthView.DayClickedListener dayListener = new MonthView.DayClickedListener(){
        @Override
        public void onDayClick(View view, int position, String yyyymmdd){
            DayListView bf = DayListView.newInstance(yyyymmdd);
            pushFragment(R.id.calendar_content_fragment, bf);
        }

        @Override
        public void onDayLongClick(View view, int position, String yyyymmdd){
            Event event = new Event();
            // A long press on today starts the event at the current minute; on any other day it
            // starts at 09:00, e.g. 20130515 gives 2013-05-15 09:00.
            event.setStartDateTime(DateUtils.isToday(yyyymmdd) ? DateUtils.getCurrentDateTime() : formatDate(yyyymmdd, "0900"));

            CalendarEventEdit cf = CalendarEventEdit.newInstance("action_mode_new", event);
            pushFragment(R.id.calendar_content_fragment, cf);

        }
    };

    /**
     * Joins an eight-digit date and a four-digit time into yyyy-MM-dd HH:mm, the same form
     * getCurrentDateTime yields; shorter strings throw StringIndexOutOfBoundsException.
     */
    private String formatDate(String d, String t){
        StringBuilder sb = new StringBuilder();
        sb.append(d.substring(0, 4));
        sb.append("-");
        sb.append(d.substring(4, 6));
        sb.append("-");
        sb.append(d.substring(6, 8));
        sb.append(" ");
        sb.append(t.substring(0, 2));
        sb.append(":");
        sb.append(t.substring(2, 4));
        return sb.toString();
    }
}
