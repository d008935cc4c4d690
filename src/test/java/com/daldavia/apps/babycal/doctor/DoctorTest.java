/*
 * Takes a doctor's appointment through its screens: with no hospital yet, picking one only shows
 * an alert. A hospital is then added through its form, which requires a phone number. The
 * appointment is saved with that hospital and is reopened from the list, where tapping the phone
 * number places a call, and it is finally deleted. Hospitals are saved in
 * ikuji/HospitalProfile.xml outside the child's folder, and appointments in the child's
 * HospitalAppoint.xml.
 */
package com.daldavia.apps.babycal.doctor;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorTest {

	@Test
	public void anAppointmentAtAHospitalAddedOnTheWayIsKeptListedCalledAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu7);
		tap(R.id.babycalDoctorHospitalNameInput);
		// Picking a hospital before any exists shows the no-hospital alert.
		assertEquals(string(R.string.babycal_doctor_alertNoHospital), dialogMessage());
		ok();

		tap(R.id.babycalDoctorHospitalButton);
		type(R.id.babycalHospitalNameInput, "Green Clinic");
		tap(R.id.babycalHospitalFormSubmit);
		// A hospital with only a name is refused until it has a phone number.
		assertEquals(string(R.string.babycal_hospital_alertTel), dialogMessage());
		ok();
		type(R.id.babycalHospitalPhoneNumberInput, "0312345678");
		tap(R.id.babycalHospitalGrade4);
		tap(R.id.babycalHospitalFormSubmit);
		String hospitals = read(new File(current.getFilesDir(), "ikuji/HospitalProfile.xml"));
		// The fourth grade button is saved as Point 4.
		assertTrue(hospitals, hospitals.contains("<Name>Green Clinic</Name>") && hospitals.contains("<Point>4</Point>"));

		tapLeft();
		tap(R.id.babycalDoctorHospitalNameInput);
		// Confirming the picker chooses the one hospital and fills in its phone number.
		ok();
		assertEquals("0312345678", text(R.id.babycalDoctorHospitalTelInput));
		type(R.id.babycalDoctorTimeInput, "2026-12-20 10:30");
		type(R.id.babycalDoctorMemoInput, "4-month checkup");
		tap(R.id.babycalDoctorFormSubmit);
		File file = new File(childFolder(), "HospitalAppoint.xml");
		String xml = read(file);
		assertTrue(xml, xml.contains("<HospitalName>Green Clinic</HospitalName>") && xml.contains("<TEL>0312345678</TEL>")
				&& xml.contains("<AppointDateTime>2026-12-20 10:30</AppointDateTime>") && xml.contains("<Memo>4-month checkup</Memo>"));

		tapRight();
		assertEquals(1, rows());
		tapRow(0);
		assertEquals("Green Clinic", text(R.id.babycalDoctorHospitalNameInput));
		tap(R.id.babycalDoctorHospitalTelInput);
		ok();
		// Tapping the phone field and confirming starts an ACTION_CALL intent to the saved number.
		Intent call = shadowOf(current.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0312345678", call.getDataString());

		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, rows());
		// Deleting the appointment removes it from the child's file.
		assertFalse(read(file).contains("Green Clinic"));
	}
}
