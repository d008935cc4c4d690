/*
 * Tests the anniversary screen in its three modes. The first turns a number of days after the
 * birth into a date, the second turns a date into a day count, and the third saves a plain date
 * with a memo. The test also checks the stored AnnivEvent.xml, the list and deletion. Two more
 * tests cover a second child's birthday reached from the calendar and a count that crosses a
 * daylight-saving change.
 */
package com.daldavia.apps.babycal.cake;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.settingsRow;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static com.daldavia.base.BaseScreens.showMonth;
import static com.daldavia.base.BaseScreens.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The child of firstRun was born on 2026-06-01. */
@RunWith(RobolectricTestRunner.class)
public class CakeTest {

	@Test
	public void anniversariesAreCountedInEachModeKeptListedAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu13);
		assertTrue(text(R.id.babycalCakeBirthTime).contains("2026") && text(R.id.babycalCakeBirthTime).contains("06"));

		// days after the birth -> the date
		tap(R.id.babycalCakeCount);
		// Counting with an empty days field shows the days alert, and 3001 days is refused with
		// the general alert, while 100 is accepted.
		assertEquals(string(R.string.babycal_cake_alert_days), dialogMessage());
		ok();
		type(R.id.babycalCakeDaysInput, "3001");
		tap(R.id.babycalCakeCount);
		assertEquals(string(R.string.babycal_cake_alert), dialogMessage());
		ok();
		type(R.id.babycalCakeDaysInput, "100");
		tap(R.id.babycalCakeCount);
		// From 2026-06-01, 29 days reach June 30, July and August add 62 to make 91, and 9 more
		// give 2026-09-09.
		assertEquals("2026-09-09", text(R.id.babycalCakeInput));
		type(R.id.babycalCakeDaysMemoInput, "100 days");
		tap(R.id.babycalCakeFormSubmit);

		// a date -> days after the birth
		tap(R.id.CakeMenu2);
		assertEquals(View.VISIBLE, view(R.id.babycalCakeDateInputSection).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.babycalCakeDaysInputSection).getVisibility());
		tap(R.id.babycalCakeDateCount);
		// Counting with no date chosen shows its own alert.
		assertEquals(string(R.string.babycal_cake_alert_cake), dialogMessage());
		ok();
		type(R.id.babycalCakeDateInputSelect, "2027-06-01");
		tap(R.id.babycalCakeDateCount);
		// 2026-06-01 to 2027-06-01 has no 29 February in between, so it is 365 days.
		assertEquals("365", text(R.id.babycalCakeDateInput));
		tap(R.id.babycalCakeFormSubmit);

		// a plain anniversary date
		tap(R.id.CakeMenu3);
		assertEquals(View.INVISIBLE, view(R.id.babycalCakeTime).getVisibility());
		type(R.id.babycalCakeTimeInput, "2026-12-24");
		type(R.id.babycalCakeMemoInput, "First Christmas");
		tap(R.id.babycalCakeFormSubmit);

		File file = new File(childFolder(), "AnnivEvent.xml");
		String xml = read(file);
		// Every mode saves its date with the time 00:00. The date-to-days entry is stored as Mode
		// 1 and the plain date as Mode 2.
		assertTrue(xml, xml.contains("<RegisteDateTime>2026-09-09 00:00</RegisteDateTime>") && xml.contains("<Memo>100 days</Memo>")
				&& xml.contains("<RegisteDateTime>2027-06-01 00:00</RegisteDateTime>") && xml.contains("<Mode>1</Mode>")
				&& xml.contains("<RegisteDateTime>2026-12-24 00:00</RegisteDateTime>") && xml.contains("<Mode>2</Mode>"));

		tapRight();
		assertEquals(3, rows());
		// newest first, each with its day count from the birth
		assertEquals(string(R.string.babycal_cake_first_left) + "365" + string(R.string.babycal_cake_day2),
				((TextView) row(0).findViewById(R.id.babycalBaby3ListItemText)).getText().toString());
		assertEquals(string(R.string.babycal_cake_first_left) + "206" + string(R.string.babycal_cake_day2),
				((TextView) row(1).findViewById(R.id.babycalBaby3ListItemText)).getText().toString());
		// Opening the plain-date entry brings back its own mode, with the time section shown and
		// its memo filled in.
		tapRow(1);
		assertEquals(View.VISIBLE, view(R.id.babycalCakeTimeInputSection).getVisibility());
		assertEquals("First Christmas", text(R.id.babycalCakeMemoInput));
		tapLeft();
		tapRight();
		// Only the Christmas row is deleted, and its memo disappears from the file.
		deleteRow(1, R.id.babycalBaby3ListDeleteButton);
		assertEquals(2, rows());
		assertFalse(read(file).contains("Christmas"));
	}

	@Test
	public void aCakeOfAnotherChildOpenedFromTheCalendarCountsFromThatChildsBirthday() {
		firstRun(true, "hana2026", "Hana");
		// Adds a second child, Mio, born a month after Hana.
		settingsRow(2);
		type(R.id.babycalBabyFirstNameInput, "Mio");
		type(R.id.babycalBabyBirthdayInput, "2026-07-01");
		type(R.id.babycalBabyHeightInput, "48.0");
		type(R.id.babycalBabyWeightInput, "2900");
		tap(R.id.babycalBabyFormSubmit);
		ok();
		// Mio's 100th day, kept while she is the current child
		home();
		tap(R.id.babycalActionBarAvatar);
		follow();
		// Row 1 of the child list is Mio, so she becomes current before the cake is saved.
		tapRow(1);
		returnResult();
		tap(R.id.MainMenu13);
		type(R.id.babycalCakeDaysInput, "100");
		tap(R.id.babycalCakeCount);
		// From 2026-07-01, July adds 30, August 31 and September 30 to make 91, and 9 more give
		// 2026-10-09.
		assertEquals("2026-10-09", text(R.id.babycalCakeInput));
		tap(R.id.babycalCakeFormSubmit);
		// Hana, a month older, is the current child when the calendar opens Mio's cake
		home();
		tap(R.id.babycalActionBarAvatar);
		follow();
		// Hana is made current again, so the calendar opens Mio's record while another child is
		// current.
		tapRow(0);
		returnResult();
		tap(R.id.calendar_tab_button);
		showMonth(2026, 10);
		tapDay("20261009");
		tapRow(0);
		tapShown(R.id.actionBarRightButtonText);
		// Counted from Mio's birthday the day is 100. Counted from Hana's it would be 130: 122
		// days to October 1 plus 8.
		assertEquals("100", shownText(R.id.babycalCakeDaysInput));
	}

	@Test
	public void theDateDaysAfterTheBirthIsRightAcrossADaylightSavingChange() {
		TimeZone before = TimeZone.getDefault();
		// The default time zone is global to the JVM, so the finally block puts it back for the
		// tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			firstRun(true, "hana2026", "Hana");
			tap(R.id.MainMenu13);
			// summer time ends on 2026-10-25, between the birth and the 200th day
			type(R.id.babycalCakeDaysInput, "200");
			tap(R.id.babycalCakeCount);
			// The expected date is the plain calendar count: 183 days to December 1 and 17 more
			// give December 18.
			assertEquals("2026-12-18", text(R.id.babycalCakeInput));
		} finally {
			TimeZone.setDefault(before);
		}
	}
}
