/*
 * Records a hospital visit on the mother's doctor screen. The test first adds a hospital through
 * the form reached from that screen, then chooses it from a dialog, so the visit takes the
 * hospital's id and phone number. It checks the stored visit, the list title with its count and
 * the list row, and finally deletes the visit in edit mode and checks that the store is empty and
 * the title count is zero.
 */
package com.daldavia.apps.babycal.mama.doctor;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;

import com.daldavia.apps.babycal.mama.hospital.HospitalMama;
import com.daldavia.apps.babycal.mama.hospital.HospitalMamaDao;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorMamaTest {

	@Test
	public void aVisitIsSavedWithAHospitalAddedFromTheFormThenDeleted() {
		Activity main = pregnant();
		tap(R.id.MamaMenu2);
		tap(R.id.babycalMamaDoctorHospitalButton);
		type(R.id.babycalHospitalNameInput, "Green Clinic");
		type(R.id.babycalHospitalPhoneNumberInput, "0312345678");
		// The fourth grade button is stored as point "4" and is shown in the list as four filled
		// stars out of five.
		tap(R.id.babycalHospitalGrade4);
		tap(R.id.babycalHospitalFormSubmit);
		List<HospitalMama> hospitals = new HospitalMamaDao(main).getHospitalMamaProfile().getHospitalList();
		assertEquals(1, hospitals.size());
		assertEquals("4", hospitals.get(0).getPoint());
		tapListButton();
		assertEquals("★★★★☆", text(R.id.babycalHospitalPoint));
		// Two backs leave the hospital list and then the hospital form, which returns the test to
		// the visit form.
		back();
		back();

		tap(R.id.babycalMamaDoctorHospitalNameInput);
		// Confirming the picker fills in the chosen hospital, and its phone number is copied into
		// the visit's tel field.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0312345678", text(R.id.babycalMamaDoctorHospitalTelInput));
		type(R.id.babycalMamaDoctorTimeInput, "2026-04-02 10:30");
		type(R.id.babycalMamaDoctorMemoInput, "24 week checkup");
		tap(R.id.MamaDoctorBottomMenu3);
		tap(R.id.babycalMamaDoctorFormSubmit);
		HospitalMamaAppointDao dao = new HospitalMamaAppointDao(main, BabyCalUtils.getMomFolder(main));
		HospitalMamaAppoint visit = dao.getHospitalAppointEvent().getHospitalAppointList().get(0);
		assertEquals("2026-04-02 10:30", visit.getRegisteDateTime());
		assertEquals("Green Clinic", visit.getHospitalName());
		// The visit keeps the hospital's id as well as a copy of its name.
		assertEquals(hospitals.get(0).getId(), visit.getHospitalId());
		assertEquals("0312345678", visit.getTel());
		// The third mood button is expected to store mood "2".
		assertEquals("2", visit.getMind());

		tapListButton();
		// The list title ends with the number of visits in parentheses, so one visit gives "(1)".
		assertEquals(string(R.string.babycal_mama_menu_doctor) + "(1)", title());
		assertEquals("Green Clinic", text(R.id.babycalMamDoctorText));
		// A second tap on the same button switches the list to edit mode, which exposes the delete
		// button.
		tapListButton(); // Edit
		tap(R.id.babycalMamDoctorlistDeleteButton);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, dao.getHospitalAppointEvent().getHospitalAppointList().size());
		assertEquals(string(R.string.babycal_mama_menu_doctor) + "(0)", title());
	}
}
