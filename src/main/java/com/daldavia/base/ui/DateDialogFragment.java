package com.daldavia.base.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.daldavia.base.util.ConfigUtils;

import java.util.Calendar;

/**
 * 日付選択ダイアログ
 * Shows a date picker that starts at the date given to newInstance. The date the user sets goes
 * to the static sListener, which must be set before then.
 */
public class DateDialogFragment extends DialogFragment {

	/**
	 * fragment TAG
	 */
	public static String TAG = "DateDialogFragment";

	/**
	 * Listener
	 */
	static DateDialogFragmentListener sListener;

	/**
	 * 日付
	 */
	static Calendar sDate;

	/**
	 * When null, the date picker gets no upper limit.
	 */
	static Calendar sMaxDate;

	/**
	 * Mode given by the caller (0 from the fetus due date, 1 elsewhere). It is only kept here.
	 */
	static int sMode;

	/**
	 * ボタンを押された時のイベント通知を行うリスナ
	 */
	public interface DateDialogFragmentListener {
		public void dateDialogFragmentDateSet(Calendar date);
	}

	/**
	 * コンストラクタ
	 */
	public DateDialogFragment() {
	}

	/**
	 * 外部からインスタンス生成をしてもらうためのスタティックメソッド
	 * Arguments are kept in static fields, so the latest newInstance call applies to every
	 * instance.
	 * @param context context
	 * @param date 初期日付
	 * @param maxDate 選択可能な最大日付 (null: no limit)
	 * @param mode mode
	 * @return このクラスのインスタンス
	 */
	public static DateDialogFragment newInstance(Context context, Calendar date, Calendar maxDate, int mode) {
		DateDialogFragment dialog = new DateDialogFragment();
		sDate = date;
		sMaxDate = maxDate;
		sMode = mode;
		return dialog;
	}

	/*
	 * ダイアログを生成する
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no date given, the dialog opens at the current date.
		if (sDate == null) {
			sDate = Calendar.getInstance();
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar,
				dateSetListener, sDate.get(Calendar.YEAR), sDate.get(Calendar.MONTH), sDate.get(Calendar.DAY_OF_MONTH));
		if (sMaxDate != null && ConfigUtils.hasHoneycomb()) {
			// setMaxDate takes epoch milliseconds and exists only from API 11.
			dialog.getDatePicker().setMaxDate(sMaxDate.getTimeInMillis());
		}
		return dialog;
	}

	/**
	 * リスナーを登録するためだけのメソッド
	 * @param listener リスナ
	 */
	public void setDateDialogFragmentListener(DateDialogFragmentListener listener) {
		sListener = listener;
	}

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The result keeps the time of day of the given date; only the date changes.
			Calendar date = (Calendar) sDate.clone();
			date.set(year, monthOfYear, dayOfMonth);
			sListener.dateDialogFragmentDateSet(date);
		}
	};
}
