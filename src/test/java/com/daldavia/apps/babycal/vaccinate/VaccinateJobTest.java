/*
 * Records one vaccine dose through the form and follows it into the schedule. Submitting without a
 * hospital raises the hospital alert, so a hospital is registered from the form first. The vaccine
 * and dose are then picked on wheels and saved with a time and memo. The record is found in the
 * schedule by master id and dose and reopened so its date can be cleared. Stored records are
 * re-read after every step and matched on master id and dose, both compared as strings.
 */
package com.daldavia.apps.babycal.vaccinate;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaccinateJobTest {

	/** The stored record of this vaccine (master id) and dose. */
	private static NewVaccinate stored(String imId, String rate) {
		// Scans the stored list for the matching id and dose and throws an AssertionError naming
		// id@rate when none matches, so a missing record fails with a message instead of a null.
		for (NewVaccinate v : new NewVaccinateDao(current, childFolder() + "/").getNewVaccinateEvent().getNewVaccinateList()) {
			if (v.getImId().equals(imId) && v.getRate().equals(rate)) {
				return v;
			}
		}
		throw new AssertionError("no record " + imId + "@" + rate);
	}

	/** From the vaccination form: registers a hospital and comes back to the (new) form. */
	private static void registerHospital(String name) {
		// VaccinateMenu4 leads to the hospital form; after it is submitted, a left tap returns to
		// the vaccination form.
		tap(R.id.VaccinateMenu4);
		type(R.id.babycalHospitalNameInput, name);
		type(R.id.babycalHospitalPhoneNumberInput, "03-1234-5678");
		tap(R.id.babycalHospitalFormSubmit);
		tapLeft();
	}

	@Test
	public void aDoseIsRecordedWithItsHospitalShownInTheScheduleAndItsDateCleared() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu10);
		// the form opens on the first routine vaccine's first dose
		assertEquals("Hepatitis B (HepB)", text(R.id.babyCalVaccinateTypeInput));
		assertEquals("1st", text(R.id.babyCalVaccinateRateInput));
		tap(R.id.babycalVaccinateFormSubmit);
		assertEquals(string(R.string.babycal_doctor_alertHospitalName), dialogText());
		ok();
		registerHospital("Sakura Clinic");
		// the second dose of the third routine vaccine
		tap(R.id.babyCalVaccinateTypeInput);
		// Two steps on the type wheel move from the first vaccine to the third, stored with master
		// id "03"; one step on the dose wheel gives the second dose, stored as rate "2".
		turnWheel(0, 2);
		ok();
		assertEquals("Diphtheria, tetanus, pertussis (DTaP)", text(R.id.babyCalVaccinateTypeInput));
		tap(R.id.babyCalVaccinateRateInput);
		turnWheel(0, 1);
		ok();
		assertEquals("2nd", text(R.id.babyCalVaccinateRateInput));
		// OK accepts the picker's shown entry, which is the only hospital registered.
		tap(R.id.babycalVaccinateHospitalInput);
		ok();
		assertEquals("Sakura Clinic", text(R.id.babycalVaccinateHospitalInput));
		type(R.id.babycalVaccinateTimeInput, "2026-10-02 13:00");
		type(R.id.babycalVaccinateMemoInput, "no fever");
		tap(R.id.babycalVaccinateFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		assertEquals("2026-10-02 13:00", stored("03", "2").getRegisteDateTime());
		assertEquals("Sakura Clinic", stored("03", "2").getHospitalName());
		assertEquals("no fever", stored("03", "2").getMemo());

		tapRight();
		// Walks the adapter rows until it finds id 03 with dose 2; the loop has no bound of its
		// own and depends on that row being present.
		int row = 0;
		while (!("03".equals(((VaccinateListItem) list().getAdapter().getItem(row)).getImId())
				&& "2".equals(((VaccinateListItem) list().getAdapter().getItem(row)).getRate()))) {
			row++;
		}
		// The schedule shows the date as year/month/day without zero padding, so 2026-10-02
		// becomes 2026/10/2.
		assertEquals("2026/10/2", rowText(row, R.id.babycalVaccinateTime));
		tapRow(row);
		assertEquals("2026-10-02 13:00", text(R.id.babycalVaccinateTimeInput));
		// Clearing asks for confirmation; after OK the record remains but its date is the empty
		// string.
		tap(R.id.babycalVaccinateTimeClearBtn);
		ok();
		assertEquals("", stored("03", "2").getRegisteDateTime());
	}
}
