/*
 * Walks the hospital settings flow in order. Two hospitals are entered, with the form clearing
 * after each save, and they are listed. The second is renamed from its list row, the first is
 * deleted, and the profile file is then read as text to check what was persisted.
 */
package com.daldavia.apps.babycal.hospital;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HospitalTest {

	@Test
	public void hospitalsAreAddedListedRenamedAndDeletedFromTheSettingsTab() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.settings_tab);
		tapText(string(R.string.babycal_settings_hospital));
		type(R.id.babycalHospitalNameInput, "Green Clinic");
		type(R.id.babycalHospitalPhoneNumberInput, "0312345678");
		tap(R.id.babycalHospitalFormSubmit);
		// An empty name field after submit shows the form was reset, ready for the second
		// hospital.
		assertEquals("", text(R.id.babycalHospitalNameInput));
		type(R.id.babycalHospitalNameInput, "Blue Hospital");
		type(R.id.babycalHospitalPhoneNumberInput, "0399999999");
		type(R.id.babycalHospitalInformationInput, "Open on Sundays");
		tap(R.id.babycalHospitalGrade5);
		tap(R.id.babycalHospitalFormSubmit);

		tapRight();
		assertEquals(2, rows());
		// Row 0 is the first hospital, saved without tapping a grade, and it lists with three of
		// five stars.
		assertEquals("★★★☆☆", ((android.widget.TextView) row(0).findViewById(R.id.babycalHospitalPoint)).getText().toString());
		tapRow(1);
		assertEquals("Open on Sundays", text(R.id.babycalHospitalInformationInput));
		type(R.id.babycalHospitalNameInput, "Blue Children's Hospital");
		tap(R.id.babycalHospitalFormSubmit);
		tapLeft();
		assertEquals("Blue Children's Hospital", ((android.widget.TextView) row(1).findViewById(R.id.babycalHospitalName)).getText().toString());

		tapRight();
		// Deleting row 0 removes the first hospital, leaving the renamed one.
		deleteRow(0, R.id.hospitalListDelete);
		assertEquals(1, rows());
		String xml = read(new File(current.getFilesDir(), "ikuji/HospitalProfile.xml"));
		assertFalse(xml, xml.contains("Green Clinic"));
		// The deleted name must be absent from the file. The new name must be present with its
		// apostrophe escaped as an XML entity, alongside the grade of 5.
		assertTrue(xml, xml.contains("<Name>Blue Children&apos;s Hospital</Name>") && xml.contains("<Point>5</Point>"));
	}
}
