package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.concurrent.TimeUnit;

import jp.co.daldavia.fw.R;

import kankan.wheel.widget.WheelView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers of the children, fetus and baby record tests: the tabs keep their own action bars and
 * lists, so views are looked up among the shown ones.
 */
public final class BabyScreens {

	private BabyScreens() {
	}

	/** Taps row index of the settings tab's app section (user, fetus, child, hospital, lesson). */
	public static void settingsRow(int index) {
		tap(R.id.settings_tab);
		ViewGroup frame = (ViewGroup) ((ViewGroup) visible(R.id.settings_app)).getChildAt(0);
		tap(frame.getChildAt(index * 2));
	}

	public static ListView list() {
		return visible(android.R.id.list);
	}

	public static String rowText(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/** Sets the newest date and time dialog to this moment (month 1 to 12) and accepts it. */
	public static void pickDateTime(int year, int month, int day, int hour, int minute) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) d.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		TimePicker time = d.findViewById(R.id.timePicker);
		time.setHour(hour);
		time.setMinute(minute);
		ok();
	}

	/** In the newest wheel dialog, turns wheel number wheel to the item at index. */
	public static void turnWheel(int wheel, int index) {
		turnWheel(R.id.wheelPicker, wheel, index);
	}

	/**
	 * In the newest dialog's wheel group pickerId, turns wheel number wheel to the item at index as
	 * a user does, by tapping the rows above or below the middle one (at most two rows away), and
	 * waits for it to settle.
	 */
	public static void turnWheel(int pickerId, int wheel, int index) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		WheelView w = (WheelView) ((ViewGroup) d.findViewById(pickerId)).getChildAt(wheel);
		while (w.getCurrentItem() != index) {
			int rows = Math.max(-2, Math.min(2, index - w.getCurrentItem()));
			float y = w.getHeight() / 2f + rows * w.getHeight() / 5f;
			long t = SystemClock.uptimeMillis();
			w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w.getWidth() / 2f, y, 0));
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, w.getWidth() / 2f, y, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	/** The message of the newest dialog. */
	public static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/**
	 * Taps the photo button, chooses "take a photo" and lets the camera app answer with its
	 * picture in the "data" extra, as a camera without an output file does.
	 */
	public static void takePhoto(int photoButtonId) {
		tap(photoButtonId);
		tap(((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.babycalBabyTakePhotos));
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff336699);
		AppTestSupport.answerOutsideApp(Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}
}
