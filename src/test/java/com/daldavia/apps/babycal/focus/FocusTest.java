/*
 * Tests the search screen over stored records. `recordsAndSearch` writes three diaries and two
 * baths for the current child straight through the DAOs, opens the search and sets a one-month
 * date range. Each test then taps search and reads the result rows. The first test narrows the
 * results with the bottom-menu buttons, the kind drop-down and the start date. The second switches
 * to the totals view, where each kind gets a header row followed by one row per day. In the plain
 * list the rows come out newest first.
 */
package com.daldavia.apps.babycal.focus;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.daldavia.apps.babycal.bath.Bath;
import com.daldavia.apps.babycal.bath.BathDao;
import com.daldavia.apps.babycal.bath.BathEvent;
import com.daldavia.apps.babycal.diary.Diary;
import com.daldavia.apps.babycal.diary.DiaryDao;
import com.daldavia.apps.babycal.diary.DiaryEvent;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusTest {

	/** November's diaries and baths of the child, and one diary of October; then the search. */
	private static void recordsAndSearch() {
		firstRun(true, "hana2026", "Hana");
		// The DAOs take the child folder's path with a trailing slash, while the folder's bare
		// name is the id stored on each record.
		String folder = childFolder() + "/";
		String id = childFolder().getName();
		DiaryEvent diaries = new DiaryEvent();
		diaries.addDiary(new Diary(id, "0", "2026-11-02 09:00", "a", ""));
		diaries.addDiary(new Diary(id, "2", "2026-11-20 20:00", "b", ""));
		// This diary lies outside the searched month, so it never appears in any row or count
		// below.
		diaries.addDiary(new Diary(id, "0", "2026-10-15 08:00", "c", ""));
		new DiaryDao(current, folder).saveDiaryEvent(diaries);
		BathEvent baths = new BathEvent();
		baths.addBath(new Bath(id, "1", "2026-11-10 19:00", "", ""));
		baths.addBath(new Bath(id, "0", "2026-11-10 20:00", "", ""));
		new BathDao(current, folder).saveBathEvent(baths);
		tap(R.id.MainMenu12);
		type(R.id.babycalFocusTimeStartInput, "2026-11-01");
		type(R.id.babycalFocusTimeEndInput, "2026-11-30");
	}

	private static String cell(int row, int id) {
		return ((TextView) row(row).findViewById(id)).getText().toString();
	}

	@Test
	public void recordsAreFoundByMoodKindAndDates() {
		recordsAndSearch();
		assertEquals(string(R.string.babycal_focus_all), text(R.id.babycalSelectArrayInput));
		tap(R.id.babycalFocusSelect);
		// Four rows hold both in-range diaries and both baths, newest first: the latest diary is
		// row 0, a bath is row 1, and the earliest diary is last.
		assertEquals(4, rows());
		assertEquals("2026-11-20 20:00", cell(0, R.id.babycalFocusSelectTime));
		assertEquals(string(R.string.babycal_bath), cell(1, R.id.babycalFocusSelectText));
		assertEquals("2026-11-02 09:00", cell(3, R.id.babycalFocusSelectTime));

		// Each bottom-menu button narrows the results further. This one leaves three of the four,
		// the diary kind then leaves two, and a later start date leaves only the latest diary.
		tap(R.id.FocusBottomMenu2);
		tap(R.id.babycalFocusSelect);
		assertEquals(3, rows());
		type(R.id.babycalSelectArrayInput, string(R.string.babycal_diary));
		tap(R.id.babycalFocusSelect);
		assertEquals(2, rows());
		type(R.id.babycalFocusTimeStartInput, "2026-11-15");
		tap(R.id.babycalFocusSelect);
		assertEquals(1, rows());
		assertEquals("2026-11-20 20:00", cell(0, R.id.babycalFocusSelectTime));
		// No stored record passes this bottom-menu filter, so the search shows the no-result alert
		// and the list ends up empty.
		tap(R.id.FocusBottomMenu3);
		tap(R.id.babycalFocusSelect);
		assertEquals(string(R.string.babycal_focus_alertResult), dialogMessage());
		ok();
		assertEquals(0, rows());
	}

	@Test
	public void totalsAreCountedPerKindAndDay() {
		recordsAndSearch();
		tap(R.id.FocusMenu2);
		tap(R.id.babycalFocusSelect);
		// diner, toilet, bath, diary ... in that order: the bath header, its one day, the diary
		// header, its two days
		assertEquals(5, rows());
		assertEquals(string(R.string.babycal_bath), cell(0, R.id.babycalFocusSelect1Name));
		assertEquals("2" + string(R.string.babycal_focus_count), cell(0, R.id.babycalFocusSelect1Number));
		assertEquals("2026-11-10", cell(1, R.id.babycalFocusSelect1Time));
		assertEquals("2" + string(R.string.babycal_focus_count), cell(1, R.id.babycalFocusSelect1Number));
		assertEquals(string(R.string.babycal_diary), cell(2, R.id.babycalFocusSelect1Name));
		assertEquals("2" + string(R.string.babycal_focus_count), cell(2, R.id.babycalFocusSelect1Number));
		assertEquals("1" + string(R.string.babycal_focus_count), cell(3, R.id.babycalFocusSelect1Number));

		// With FocusBottomMenu1 applied, the totals view shrinks to four rows and the first header
		// counts one record.
		tap(R.id.FocusBottomMenu1);
		tap(R.id.babycalFocusSelect);
		assertEquals(4, rows());
		assertEquals("1" + string(R.string.babycal_focus_count), cell(0, R.id.babycalFocusSelect1Number));
	}
}
