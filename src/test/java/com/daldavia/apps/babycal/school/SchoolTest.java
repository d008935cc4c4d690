/*
 * Adds two lesson schools from the settings tab and checks the form's required fields in order:
 * lesson name, school name and phone number. Each missing field shows its own alert. The test then
 * lists the schools, edits the second one, deletes the first one and checks the school profile XML
 * file in the app's internal data folder.
 */
package com.daldavia.apps.babycal.school;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {

	@Test
	public void lessonSchoolsAreAddedListedEditedAndDeletedFromTheSettingsTab() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.settings_tab);
		tapText(string(R.string.babycal_settings_lesson));
		// An empty form stops at the first alert. Each later submit fills one more field, so the
		// next alert is shown in turn.
		tap(R.id.babycalLessonsFormSubmit);
		assertEquals(string(R.string.babycal_lesson_school_alert), dialogMessage());
		ok();
		type(R.id.babycalLessonsNameInput, "Swimming");
		tap(R.id.babycalLessonsFormSubmit);
		assertEquals(string(R.string.babycal_lesson_school_alertName), dialogMessage());
		ok();
		type(R.id.babycalSchoolNameInput, "Aqua Kids");
		tap(R.id.babycalLessonsFormSubmit);
		assertEquals(string(R.string.babycal_lesson_school_alertTel), dialogMessage());
		ok();
		type(R.id.babycalLessonsPhoneNumberInput, "0322223333");
		// The second grade button is shown in the list as two filled stars out of five.
		tap(R.id.babycalLessonsGrade2);
		tap(R.id.babycalLessonsFormSubmit);
		type(R.id.babycalLessonsNameInput, "English");
		type(R.id.babycalSchoolNameInput, "Hello Club");
		type(R.id.babycalLessonsPhoneNumberInput, "0344445555");
		tap(R.id.babycalLessonsFormSubmit);

		tapRight();
		assertEquals(2, rows());
		TextView info = row(0).findViewById(R.id.babycalLessonSchoolInfo);
		assertTrue(info.getText().toString(), info.getText().toString().contains("Aqua Kids") && info.getText().toString().contains("★★☆☆☆"));
		tapRow(1);
		assertEquals("Hello Club", text(R.id.babycalSchoolNameInput));
		type(R.id.babycalSchoolNameInput, "Hello English Club");
		tap(R.id.babycalLessonsFormSubmit);
		// Going left and then right again rebuilds the list after the edit, before the delete.
		tapLeft();
		tapRight();
		// Row 0 is the first school added, so deleting it leaves only the edited school.
		deleteRow(0, R.id.lessonInfoListDelete);
		assertEquals(1, rows());
		String xml = read(new File(current.getFilesDir(), "ikuji/SchoolProfile.xml"));
		// The file must no longer contain the deleted school and must hold the edited school name
		// next to its lesson.
		assertTrue(xml, !xml.contains("Aqua Kids") && xml.contains("<SchoolName>Hello English Club</SchoolName>")
				&& xml.contains("<LessonName>English</LessonName>"));
	}
}
