/*
 * Creates a diary, a hospital appointment, an outing, a lesson and an anniversary on one day, each
 * through its own menu. It then opens that day in the calendar tab and edits each record from
 * there. Every edit is checked against the XML file kept in the child's folder. The hospital and
 * school lists reached from the editors must show one row, with its delete button visible after a
 * second right tap. Rows are addressed by index, so the day list's time order is what ties each
 * edit to its record.
 */
package com.daldavia.apps.babycal.ui;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Diary, appointment, outing, lesson and anniversary records opened from their day in the
 * calendar tab and edited there (the editors' "calendar" mode), with the hospital and school
 * lists reached from them.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarRecordsTest {

	/** In the day's list: the row's detail, then its Edit. */
	private static void edit(int row) {
		// Tapping a row opens its detail, and the right action bar button switches to the editor;
		// callers come back with two left taps per level.
		tapRow(row);
		tapRight();
	}

	/**
	 * Reads a whole record file from the child folder as text, so an assertion can search it for
	 * the saved XML element.
	 */
	private static String kept(String file) {
		return read(new File(childFolder(), file));
	}

	@Test
	public void recordsAreEditedFromTheirDayInTheCalendar() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu4);
		// the 15th of this month, whose day the calendar tab shows first
		String day = text(R.id.babycalDiaryTimeInput).substring(0, 8) + "15";
		type(R.id.babycalDiaryTimeInput, day + " 09:00");
		type(R.id.babycalDiaryMemoInput, "Park day");
		tap(R.id.babycalDiaryFormSubmit);
		home();
		tap(R.id.MainMenu7);
		// The appointment needs a hospital, so one is registered first; after the save, a left tap
		// returns to the appointment form, where OK accepts the picker's entry.
		tap(R.id.babycalDoctorHospitalButton);
		type(R.id.babycalHospitalNameInput, "Green Clinic");
		type(R.id.babycalHospitalPhoneNumberInput, "0312345678");
		tap(R.id.babycalHospitalFormSubmit);
		tapLeft();
		tap(R.id.babycalDoctorHospitalNameInput);
		ok();
		type(R.id.babycalDoctorTimeInput, day + " 10:30");
		tap(R.id.babycalDoctorFormSubmit);
		home();
		tap(R.id.MainMenu9);
		type(R.id.babycalPlayTimeInput, day + " 11:00");
		type(R.id.babycalPlayAddressInput, "Zoo");
		tap(R.id.babycalPalyFormSubmit);
		home();
		tap(R.id.MainMenu11);
		addSchoolAndPickIt();
		type(R.id.babycalLessonDateInput, day);
		tap(R.id.babycalLessonFormSubmit);
		home();
		tap(R.id.MainMenu13);
		tap(R.id.CakeMenu3);
		type(R.id.babycalCakeTimeInput, day);
		type(R.id.babycalCakeMemoInput, "Half birthday");
		tap(R.id.babycalCakeFormSubmit);

		// the day lists them by time: the anniversary (00:00) first, the lesson (13:00) last
		openDayInCalendar(day);
		// Five rows are expected, one for each kind of record created above.
		assertEquals(5, rows());
		edit(0);
		assertEquals(View.VISIBLE, visible(R.id.babycalCakeTimeInputSection).getVisibility());
		typeShown(R.id.babycalCakeMemoInput, "Half birthday cake");
		tapShown(R.id.babycalCakeFormSubmit);
		assertTrue(kept("AnnivEvent.xml").contains("<Memo>Half birthday cake</Memo>"));
		tapLeft();
		// Two left taps leave the editor and then the detail, returning to the day's list for the
		// next row.
		tapLeft();

		edit(1);
		assertEquals("Park day", shownText(R.id.babycalDiaryMemoInput));
		typeShown(R.id.babycalDiaryMemoInput, "Park day with grandma");
		tapShown(R.id.babycalDiaryFormSubmit);
		assertTrue(kept("DiaryEvent.xml").contains("Park day with grandma"));
		tapLeft();
		tapLeft();

		// The third row is the 10:30 appointment; its editor shows the hospital chosen when it was
		// created.
		edit(2);
		assertEquals("Green Clinic", shownText(R.id.babycalDoctorHospitalNameInput));
		typeShown(R.id.babycalDoctorMemoInput, "Vaccination talk");
		tapShown(R.id.babycalDoctorFormSubmit);
		assertTrue(kept("HospitalAppoint.xml").contains("<Memo>Vaccination talk</Memo>"));
		// From the appointment editor the hospital list opens; the first right tap shows its
		// single row and the second shows the row's delete button, and four left taps then return
		// to the day's list.
		tapShown(R.id.babycalDoctorHospitalButton);
		tapRight();
		assertEquals(1, rows());
		tapRight();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.hospitalListDelete).getVisibility());
		tapLeft();
		tapLeft();
		tapLeft();
		tapLeft();

		// The fourth row is the 11:00 outing; its place is stored as the PlaceName element.
		edit(3);
		assertEquals("Zoo", shownText(R.id.babycalPlayAddressInput));
		typeShown(R.id.babycalPlayAddressInput, "City Zoo");
		tapShown(R.id.babycalPalyFormSubmit);
		assertTrue(kept("OutDoorEvent.xml").contains("<PlaceName>City Zoo</PlaceName>"));
		tapLeft();
		tapLeft();

		edit(4);
		assertEquals("Piano", shownText(R.id.babycalLessonSelectInput));
		// Marking the lesson absent is stored as Attendance 1.
		tapShown(R.id.babycalLessonAbsent);
		tapShown(R.id.babycalLessonFormSubmit);
		assertTrue(kept("Lesson.xml").contains("<Attendance>1</Attendance>"));
		// LessonMenu4 opens the school list, which is checked the same way as the hospital list.
		tapShown(R.id.LessonMenu4);
		tapRight();
		assertEquals(1, rows());
		tapRight();
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.lessonInfoListDelete).getVisibility());
	}
}
