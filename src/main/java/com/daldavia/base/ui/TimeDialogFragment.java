/*
 * Wraps a 24-hour TimePickerDialog in a fragment. newInstance copies the hour and minute of the
 * given Calendar into the fragment arguments, and onCreateDialog opens the picker at them. The
 * chosen time goes back as a Calendar to the listener stored by setTimeDialogFragmentListener.
 */
package com.daldavia.base.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeDialogFragment extends DialogFragment {

	/**
	 * fragment TAG
	 */
	public static String TAG = "TimeDialogFragment";

	/**
	 * Listener
	 */
	static TimeDialogFragmentListener sListener;

	/**
	 * Time
	 */
	static Calendar sTime;

	public interface TimeDialogFragmentListener {
		void timeDialogFragmentDateSet(Calendar calendar);
	}

	/**
	 * constructor
	 * 
	 * @param context
	 *            context
	 * @param time
	 *            time
	 */
	public static TimeDialogFragment newInstance(Context context, Calendar time) {
		TimeDialogFragment dialog = new TimeDialogFragment();
		sTime = time;
		Bundle args = new Bundle();
		args.putInt("hour", time.get(Calendar.HOUR_OF_DAY));
		args.putInt("minute", time.get(Calendar.MINUTE));
		dialog.setArguments(args);
		return dialog;
	}

	/*
	 * ダイアログを生成する
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		TimePickerDialog dialog;
		Bundle args = getArguments();
		// The hour and minute come from the arguments, which the fragment keeps across recreation;
		// the final true selects 24-hour display.
		dialog = new TimePickerDialog(getActivity(),android.R.style.Theme_Holo_Light_Dialog_NoActionBar,timeSetListener, args.getInt("hour"),
						args.getInt("minute"), true);
		return dialog;
	}

	/**
	 * リスナーへ登録する
	 */
	public void setTimeDialogFragmentListener(TimeDialogFragmentListener timeDialogFragmentListener) {
		// リスナへ登録
		sListener = timeDialogFragmentListener;
	}

	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The string is not zero-padded, for example "9:5" for 09:05; the HH:mm parser accepts
			// single-digit numeric fields.
			String timeString = hourOfDay + ":" + minute;
			// The listener must have been registered before the user confirms a time.
			sListener.timeDialogFragmentDateSet(getTime(timeString));
		}
	};
	
	private Calendar getTime(String timeString) {
    	// The result carries only the hour and minute, on the formatter's default day of 1 January
    	// 1970 rather than today. If parsing fails, the current date and time are returned
    	// instead.
    	SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
		Date timeDate;
		Calendar time;

		try {
			timeDate = mFormat.parse(timeString);
		} catch (ParseException e) {
			timeDate = new Date();
		}

		time = Calendar.getInstance();
		time.setTime(timeDate);
		return time;
	}
}
