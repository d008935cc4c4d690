package com.daldavia.base;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.base.calendar.DateUtils;

import java.time.Duration;
import java.util.Calendar;

import jp.co.daldavia.fw.R;

import kankan.wheel.widget.WheelView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the calendar and smart info tests: each tab keeps its own action bar, so views are
 * found among the shown ones.
 */
public final class BaseScreens {

	private BaseScreens() {
	}

	/** In the calendar tab: goes month by month with the action bar's buttons to this month. */
	public static void showMonth(int year, int month) {
		Calendar target = Calendar.getInstance();
		target.set(year, month - 1, 1);
		String title = DateUtils.getYearMonthTitle(current, target);
		boolean back = Calendar.getInstance().after(target);
		for (int i = 0; i < 240 && !title.equals(shownText(R.id.calendarActionBarMonth)); i++) {
			tapShown(back ? R.id.actionBarLeftButtonText : R.id.actionBarRightButtonText);
		}
		layout();
	}

	/** The month grid's cell of this day (yyyyMMdd). */
	public static View dayCell(String day) {
		GridView grid = visible(R.id.calendarGrid);
		layout();
		return grid.getChildAt(dayPosition(grid, day));
	}

	private static int dayPosition(GridView grid, String day) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (day.equals(grid.getAdapter().getItem(i))) {
				return i;
			}
		}
		throw new AssertionError("no cell " + day);
	}

	public static void tapDay(String day) {
		GridView grid = visible(R.id.calendarGrid);
		int position = dayPosition(grid, day);
		grid.performItemClick(dayCell(day), position, position);
		idle();
	}

	public static void longPressDay(String day) {
		GridView grid = visible(R.id.calendarGrid);
		int position = dayPosition(grid, day);
		grid.getOnItemLongClickListener().onItemLongClick(grid, dayCell(day), position, position);
		idle();
	}

	public static String cellText(String day, int id) {
		return ((TextView) dayCell(day).findViewById(id)).getText().toString();
	}

	/** The page shown in the current tab (its module's content). */
	public static Fragment shown() {
		Fragment module = ((MainActivity) current).getCurrentFragment();
		for (int id : CONTENT) {
			Fragment page = module.getChildFragmentManager().findFragmentById(id);
			if (page != null) {
				return page;
			}
		}
		return null;
	}

	private static final int[] CONTENT = { R.id.calendar_content_fragment, R.id.smartinfo_content_fragment,
			R.id.babycal_content_fragment, R.id.settings_content_fragment };

	/** In the open wheel dialog: turns the wheel a row at a time, by taps on the row above (steps below 0) or below the middle one, then sets it. */
	public static void turnWheel(int steps) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		WheelView wheel = wheelIn(dialog.getWindow().getDecorView());
		wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
		// five rows are shown; the middle one is the current item
		float y = wheel.getHeight() / 2f + Math.signum(steps) * wheel.getHeight() / 5f;
		for (int i = 0; i < Math.abs(steps); i++) {
			long now = SystemClock.uptimeMillis();
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 150, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static WheelView wheelIn(View v) {
		if (v instanceof WheelView) {
			return (WheelView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WheelView found = wheelIn(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A row of the settings list: the text view with this label. */
	public static View settingsRow(int label) {
		return withText(visible(R.id.settings_common), string(label));
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
