/*
 * Lets the user pick a date and a time in one dialog and hands the chosen Calendar to a registered
 * listener when the set button is pressed. newInstance keeps the initial and maximum dates in
 * static fields, and setDateTimeDialogFragmentListener keeps the listener in one, all read later
 * by onCreateDialog. The picker listeners write each change into mCalendar, which is the same
 * object as sDate, so the Calendar passed in is edited in place and is what the listener receives.
 */
package com.daldavia.base.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.daldavia.base.util.ConfigUtils;

import java.util.Calendar;

import jp.co.daldavia.fw.R;

/**
 * 日時選択ダイアログ
 *
 */
public class DateTimeDialogFragment extends DialogFragment {
	public static String TAG = "DateDialogFragment";
	private Calendar mCalendar;
	private DatePicker mDatePicker;
	private TimePicker mTimePicker;
	private int mHour;
	private int mMinute;
	/**
	 * リスナーを登録
	 */
	static DateTimeDialogFragmentListener sListener;
	/**
	 * 日付
	 */
	static Calendar sDate;
	/**
	 * Upper bound for the date picker; when null, no maximum is applied.
	 */
	static Calendar sMaxDate;

	/**
	 * コンストラクタ
	 */
	public DateTimeDialogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * @param date 初期日時
	 * @param maxDate 選択可能な最大日付
	 * @return このクラスのインスタンス
	 */
	public static DateTimeDialogFragment newInstance(Calendar date, Calendar maxDate) {
		DateTimeDialogFragment dialog = new DateTimeDialogFragment();
		// The date lives in a static field rather than fragment arguments, so it is shared by
		// every instance and the last newInstance call wins.
		sDate = date;
		sMaxDate = maxDate;
		return dialog;
	}
	@TargetApi(11)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no initial date the current date and time are used, and this new Calendar is also
		// stored back into sDate.
		if(sDate==null){
			sDate = Calendar.getInstance();
		}
		// mCalendar refers to sDate itself rather than a copy, so picker edits change the caller's
		// Calendar.
		mCalendar = sDate;
		mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalendar.get(Calendar.MINUTE);
		// AlertDialogの作成と表示
		AlertDialog.Builder sb;
		// The themed Builder constructor needs API 11, hence the check.
		if(ConfigUtils.hasHoneycomb()){
			sb = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			sb = new AlertDialog.Builder(getActivity());
		}
		sb.setTitle(R.string.selectDateTime)
		.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sListener.dateDialogFragmentDateSet(mCalendar);
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		final AlertDialog alert = sb.create();
		LayoutInflater layoutInflater = (LayoutInflater) alert.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.common_datetime_dialog, null);
		mDatePicker = (DatePicker) view.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker) view.findViewById(R.id.timePicker);

		// The month is Calendar's zero-based month, which DatePicker also expects; dateListener is
		// attached so each change updates mCalendar.
		mDatePicker.init(sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH), dateListener);
		// setMaxDate takes milliseconds since the epoch and is applied only on API 11 and later
		// when a maximum was given.
		if(sMaxDate!=null&&ConfigUtils.hasHoneycomb()){
			mDatePicker.setMaxDate(sMaxDate.getTime().getTime());
		}

		mTimePicker.setOnTimeChangedListener(timeListener);
		// The picker shows 24-hour time, matching HOUR_OF_DAY, so 15:30 is shown as hour 15 and
		// minute 30.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);


		alert.setView(view);
		alert.show();
		return alert;
	}
	/**
	 * リスナーを登録するためだけのメソッド
	 * @param listener リスナ
	 */
	public void setDateTimeDialogFragmentListener(DateTimeDialogFragmentListener listener) {
		sListener = listener;
	}
	/**
	 * ボタンを押された時のイベント通知を行うリスナ
	 */
	public interface DateTimeDialogFragmentListener {
		public void dateDialogFragmentDateSet(Calendar date);
	}
	private DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Only the date fields change; hour, minute and seconds already in mCalendar are kept.
			mCalendar.set(Calendar.YEAR, year);
			mCalendar.set(Calendar.MONTH, month);
			mCalendar.set(Calendar.DAY_OF_MONTH, day);

		}
	};
	private TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {


		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Only hour of day and minute change; seconds and milliseconds keep their earlier
			// values.
			mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mCalendar.set(Calendar.MINUTE, minute);
		}
	};
}
