/*
 * Covers lessons in two ways. The single-lesson form needs a school to exist before one can be
 * picked. On the week grid, days toggled on the calendar each become one lesson on save. Both
 * tests read the child's Lesson.xml directly to check what was written. `daysBetween` rounds the
 * millisecond gap to whole days, so a daylight-saving hour still counts one week as 7.
 */
package com.daldavia.apps.babycal.lesson;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	private static long daysBetween(Date from, Date to) {
		return Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}

	@Test
	public void aLessonIsKeptListedEditedAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu11);
		tap(R.id.babycalLessonSelectInput);
		// With no school yet, picking one only raises an alert. `addSchoolAndPickIt` then creates
		// the school and comes back with it chosen, which also fills in the school's phone number.
		assertEquals(string(R.string.babycal_lesson_alertNoSchool), dialogMessage());
		ok();
		addSchoolAndPickIt();
		assertEquals("Piano", text(R.id.babycalLessonSelectInput));
		assertEquals("0311112222", text(R.id.babycalLessonTelInput));
		type(R.id.babycalLessonDateInput, "2026-11-05");
		type(R.id.babycalLessonStartTimeInput, "16:00");
		type(R.id.babycalLessonEndTimeInput, "17:00");
		// Marking the lesson absent stores Attendance 1, and tapping attend later rewrites it as
		// 0.
		tap(R.id.babycalLessonAbsent);
		type(R.id.babycalLessonMemoInput, "Had a cold");
		tap(R.id.babycalLessonFormSubmit);
		File file = new File(childFolder(), "Lesson.xml");
		String xml = read(file);
		// The date field is joined with each time field to form the stored start and end
		// timestamps.
		assertTrue(xml, xml.contains("<RegisteDateTime>2026-11-05 16:00</RegisteDateTime>") && xml.contains("<EndDateTime>2026-11-05 17:00</EndDateTime>")
				&& xml.contains("<SchoolName>Piano</SchoolName>") && xml.contains("<Attendance>1</Attendance>") && xml.contains("<Memo>Had a cold</Memo>"));

		tapRight();
		assertEquals(1, rows());
		assertEquals("Do-Re-Mi School (Piano) : " + string(R.string.babycal_lesson_absent),
				((TextView) row(0).findViewById(R.id.babycalBaby3ListItemText)).getText().toString());
		tapRow(0);
		tap(R.id.babycalLessonAttend);
		tap(R.id.babycalLessonFormSubmit);
		assertTrue(read(file).contains("<Attendance>0</Attendance>"));

		// its school deleted, the lesson still lists with the name it was kept with
		tap(R.id.LessonMenu4);
		tapRight();
		tapRight();
		deleteRow(0, R.id.lessonInfoListDelete);
		tapLeft();
		tapLeft();
		tapLeft();
		assertEquals("Piano : " + string(R.string.babycal_lesson_attend),
				((TextView) row(0).findViewById(R.id.babycalBaby3ListItemText)).getText().toString());
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, rows());
		assertFalse(read(file).contains("Piano"));
	}

	@Test
	public void lessonsAreAddedAndRemovedOnTheWeekGrid() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu11);
		// GridView creates its child views only during layout, so `layout()` must run before
		// `getChildAt` or `performItemClick` can reach a cell.
		layout();
		tap(R.id.LessonMenu2);
		// a day tapped before the school is chosen is dropped when the screen comes back from SchoolEdit
		layout();
		GridView early = view(R.id.babycalLessonCalendar);
		early.performItemClick(early.getChildAt(3), 3, 3);
		addSchoolAndPickIt();
		layout();
		GridView grid = view(R.id.babycalLessonCalendar);
		// The grid has 28 cells, four weeks of seven days.
		assertEquals(28, grid.getChildCount());
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// the grid starts on a Sunday; its buttons move it a week on and back
		Date sunday = (Date) grid.getChildAt(0).getTag();
		// The pattern "u" gives the ISO day number, where Monday is 1, so cell 1 being Monday
		// confirms cell 0 is a Sunday.
		assertEquals("1", new SimpleDateFormat("u").format(grid.getChildAt(1).getTag()));
		tap(R.id.babycalLessonCalendarDown);
		layout();
		assertEquals(7, daysBetween(sunday, (Date) grid.getChildAt(0).getTag()));
		tap(R.id.babycalLessonCalendarUP);
		layout();
		assertEquals(day.format(sunday), day.format((Date) grid.getChildAt(0).getTag()));
		String first = day.format((Date) grid.getChildAt(8).getTag());
		String second = day.format((Date) grid.getChildAt(10).getTag());
		// Cells 8 and 10 are toggled on. Cell 11 is tapped twice, on and then off, so saving
		// writes exactly two lessons: one starting on cell 8's day and one ending on cell 10's.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		grid.performItemClick(grid.getChildAt(10), 10, 10);
		grid.performItemClick(grid.getChildAt(11), 11, 11);
		grid.performItemClick(grid.getChildAt(11), 11, 11);
		type(R.id.babycalLessonCalendarStartTimeInput, "10:00");
		type(R.id.babycalLessonCalendarEndTimeInput, "11:30");
		tap(R.id.babycalLessonCalendarFormSubmit);
		File file = new File(childFolder(), "Lesson.xml");
		String xml = read(file);
		// Splitting on the opening tag yields one more piece than the number of tags, so
		// subtracting one counts the lessons.
		assertEquals(xml, 2, xml.split("<Lesson>").length - 1);
		assertTrue(xml, xml.contains("<RegisteDateTime>" + first + " 10:00</RegisteDateTime>")
				&& xml.contains("<EndDateTime>" + second + " 11:30</EndDateTime>") && xml.contains("<Attendance>0</Attendance>"));

		// picking the school again greys its days; a grey day tapped turns white and goes on save
		layout();
		tap(R.id.babycalLessonSelectInput);
		ok();
		// Tapping cell 8 again unmarks that saved day, so saving removes its lesson and leaves
		// only cell 10's.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		tap(R.id.babycalLessonCalendarFormSubmit);
		xml = read(file);
		assertEquals(xml, 1, xml.split("<Lesson>").length - 1);
		assertFalse(xml, xml.contains(first + " 10:00"));
		assertTrue(xml, xml.contains(second + " 10:00"));
	}
}
