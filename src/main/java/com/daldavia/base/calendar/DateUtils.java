/*
 * Static date helpers for the calendar screens: month stepping, localized year and month titles
 * from string resources, start and end of day, week and month bounds, the 42-cell day list for a
 * month grid, and conversions between Calendar and the yyyyMMdd or yyyy-MM-dd HH:mm strings. None
 * of the helpers modifies a Calendar passed in; those that adjust one work on a clone.
 */
package com.daldavia.base.calendar;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * カレンダーの日付処理
 * 
 */
public class DateUtils {
    private static final String TAG = "DateUtils";

	/**
	 * 前の月を取得
	 * 
	 * @param thisMonth 現在月
	 * @return 前の月
	 */
	public static Calendar preMonthOf(Calendar thisMonth) {
		// Cloning leaves the caller's Calendar intact; add clamps the day, so March 31 steps back
		// to the last day of February.
		Calendar cal = (Calendar) thisMonth.clone();
		cal.add(Calendar.MONTH, -1);
		return cal;
	}

	/**
	 * 次の月を取得
	 * 
	 * @param thisMonth 現在月
	 * @return 次の月
	 */
	public static Calendar nextMonthOf(Calendar thisMonth) {
		Calendar cal = (Calendar) thisMonth.clone();
		// Clamps the day the same way, e.g. January 31 becomes February 28 or 29.
		cal.add(Calendar.MONTH, 1);
		return cal;
	}

	/**
	 * 月のタイトルを取得(例：一月、五月）
	 * 
	 * @param context 情報取得のためのcontext
	 * @param cal 対象の月
	 * @return 月のタイトル
	 */
	public static String getMonthTitle(Context context, Calendar cal) {
        String[] monthArray = context.getResources().getStringArray(R.array.calendar_month_arrays);
	    // The resource array is indexed by the zero-based Calendar.MONTH, so it needs twelve
	    // entries starting with January.
	    return monthArray[cal.get(Calendar.MONTH)];
	}

	/**
	 * 年のタイトルを取得(例：2013年、2012年）
	 * 
	 * @param context 情報取得のためのcontext
	 * @param cal 対象の月
	 * @return 年のタイトル
	 */
    public static String getYearTitle(Context context, Calendar cal) {
        String yearString = context.getResources().getString(R.string.calendar_year);
        // The year number comes first and the localized calendar_year suffix follows it.
        return new StringBuilder().append(cal.get(Calendar.YEAR)).append(yearString).toString();
    }

	/**
	 * 年と月のタイトルを取得(例：2013年五月、2012年一月）
	 * 
	 * @param context 情報取得のためのcontext
	 * @param cal 対象の月
	 * @return 年と月のタイトル
	 */
    public static String getYearMonthTitle(Context context, Calendar cal) {
    	return new StringBuilder().append(getYearTitle(context, cal)).append(getMonthTitle(context, cal)).toString();
    }

	
	/**
	 * 引数に対して、始まり日付の000000000を取得。
	 * 
	 * @param cal 対象とする日付
	 * @return 始まりの日付
	 */
	public static Calendar getStartOfDay(Calendar cal) {
		Calendar day = (Calendar) cal.clone();

		day.set(Calendar.HOUR_OF_DAY, 0);
		// A cleared field is unset and is then treated as 0, so the result is midnight of the same
		// day.
		day.clear(Calendar.MINUTE);
		day.clear(Calendar.SECOND);
		day.clear(Calendar.MILLISECOND);

		return day;
	}

	/**
	 * 引数に対して、終わり日付の235959999を取得。
	 * 
	 * @param cal 対象とする日付
	 * @return 終わりの日付
	 */
	public static Calendar getEndOfDay(Calendar cal) {
		Calendar day = (Calendar) cal.clone();

		day.set(Calendar.HOUR_OF_DAY, 23);
		day.set(Calendar.MINUTE, 59);
		day.set(Calendar.SECOND, 59);
		// 23:59:59.999 is the last millisecond before the next day's start as given by
		// getStartOfDay.
		day.set(Calendar.MILLISECOND, 999);

		return day;
	}

	/**
	 * 引数の月に対して、月初めの日付(月の一日の日)を取得
	 * 
	 * @param cal 対象日付
	 * @return 月初めの日付
	 */
	public static Calendar getFirstDayOfMonth(Calendar cal) {
		Calendar day = (Calendar) cal.clone();

		day.set(Calendar.HOUR_OF_DAY, 0);
		day.clear(Calendar.MINUTE);
		day.clear(Calendar.SECOND);
		day.clear(Calendar.MILLISECOND);
		// Sets midnight and then the first day, e.g. 2013-05-20 14:30 becomes 2013-05-01 00:00.
		day.set(Calendar.DAY_OF_MONTH, 1);

		return day;
	}

	/**
	 * 引数に対して、週初めの日付を取得(日付は週初めの日）
	 * 
	 * @param cal 対象日付
	 * @return 週初めの日付
	 */
    public static Calendar getFirstDayOfWeek(Calendar cal){
        Calendar c1 = (Calendar) cal.clone();

        c1.set(Calendar.HOUR_OF_DAY, 0);
        c1.clear(Calendar.MINUTE);
        c1.clear(Calendar.SECOND);
        c1.clear(Calendar.MILLISECOND);

        // Uses the first weekday of the argument's own settings, so the result is, for example,
        // the Sunday or the Monday of the same week.
        c1.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());

        return c1;
    }

	/**
	 * 月の週番号配列を取得(月初めの週から6週分)
	 * 
	 * @param cal 対象日付
	 * @return 週番号配列
	 */
	public static String[] getWeekOfYearArray(Context context, Calendar cal) {
		Calendar c1 = getFirstDayOfMonth(cal);

		int weekOfYear = c1.get(Calendar.WEEK_OF_YEAR);
        // Six rows cover every month, since a month spans at most six calendar weeks.
        String[] wkArray = new String[6];
        // Six week numbers starting from the week of the month's first day, taken from the
        // Calendar so they wrap at the year end.
        for(int i=0; i<6; i++){
            wkArray[i] = Integer.toString(weekOfYear);
            c1.add(Calendar.WEEK_OF_YEAR, 1);
            weekOfYear = c1.get(Calendar.WEEK_OF_YEAR);
        }

        return wkArray;
	}

	/**
	 * 曜日ラベル配列を取得
	 * 
	 * @param context 情報取得のためのcontext
	 * @return 曜日ラベル配列
	 */
	public static String[] getWeekDayLabelArray(Context context) {
		return context.getResources().getStringArray(R.array.calendar_weekday_arrays);
	}

	/**
	 * 引数に月に対して、月の週ごとの日付を取得
	 * 
	 * @param cal 対象日付
	 * @return 月の週ごとの日付配列
	 */
	public static List<String> getMonthDayArray(Context context, Calendar cal) {
		List<String> arrayList = new ArrayList<String>();
		
        Calendar preMonth = DateUtils.preMonthOf(cal);
        Calendar nextMonth = DateUtils.nextMonthOf(cal);
        // The length of the previous month decides which of its trailing days open the grid.
        int preDays = preMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int curDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The lead-in count comes from cal's own weekday, so cal should fall on the 1st for the
        // grid to line up with the weekday columns.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        // 前月の末尾、当月、翌月の先頭の日付を並べ、
        // 合計42日分で月カレンダーを表示します。
        String yyymm = getYYYYMM(preMonth);
        // Adds dayOfWeek - 1 days, oldest first: with a 30-day previous month and the 1st on a
        // Wednesday (4), it adds days 28, 29 and 30.
        for(int ii=dayOfWeek-1; ii>0; ii--){
        	arrayList.add(yyymm+String.format("%02d", (preDays-ii+1)));
        }
        yyymm = getYYYYMM(cal);
        for(int ii=1; ii<=curDays; ii++){
            arrayList.add(yyymm+String.format("%02d", ii));
        }
        yyymm = getYYYYMM(nextMonth);
        // Fills the remainder so the list totals 42: for a 31-day month whose 1st is a Wednesday,
        // that is 3 + 31 + 8 cells.
        for(int ii=1; ii<=(42-curDays-dayOfWeek+1); ii++){
            arrayList.add(yyymm+String.format("%02d", ii));
        }

        return arrayList;
	}
	
	/**
	 * 引数の日時より年月(YYYYMM)形式の文字列を取得
	 * 
	 * @param cal 対象日付
	 * @return 年月の文字列
	 */
    public static String getYYYYMM(Calendar cal){
        // Zero-padded, with the month made one-based, e.g. May 2013 gives 201305.
        return new StringBuilder().append(String.format("%04d", cal.get(Calendar.YEAR)))
                .append(String.format("%02d", cal.get(Calendar.MONTH)+1)).toString();
    }

	/**
	 * 引数の日時より年月日(YYYYMMDD)形式の文字列を取得
	 * 
	 * @param cal 対象日付
	 * @return 年月日の文字列
	 */
    public static String getYYYYMMDD(Calendar cal){
        return new StringBuilder()
                .append(String.format("%04d", cal.get(Calendar.YEAR)))
                .append(String.format("%02d", cal.get(Calendar.MONTH)+1))
                .append(String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))).toString();
    }

	/**
	 * 引数の時間は現在日付かどうかを判断
	 * 
	 * @param yyyymmdd 対象日付
	 * @return 現在日付かどうか
	 */
    public static boolean isToday(String yyyymmdd){
        Calendar today = Calendar.getInstance();
        String cymd = DateUtils.getYYYYMMDD(today);
        // Compares plain strings, so only the exact eight-digit form of today's date matches.
        return cymd.equals(yyyymmdd);
    }
    
    public static String getCurrentDateTime(){
        // Formats now in the default time zone as yyyy-MM-dd HH:mm, the form used for event start
        // times.
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return f.format(Calendar.getInstance().getTime());
    }

    public static String formatDateTime(long t){
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // t is in milliseconds since the epoch.
        return f.format(new Date(t));
    }

    public static Calendar getDateOfYYYYMMDD(String yyyymmdd){
        DateFormat f = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(f.parse(yyyymmdd));
        } catch (Exception e) {
        }
        return cal;
    }

}
