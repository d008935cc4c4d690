/*
 * Drives the fetus screens end to end under Robolectric: a fetus is entered from a settings row,
 * checked in storage and in the apps store, its gender edited from the list, and then deleted. The
 * helpers read state back in layers. `fetuses` loads the profile through a new `FetusDao` on each
 * call, `named` searches that profile by first name, and `rowOf` searches the visible list rows.
 * Because nothing is cached, each assertion sees only what the preceding taps saved.
 */
package com.daldavia.apps.babycal.fetus;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.daldavia.base.calendar.data.AppsDao;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetusJobTest {

	private static FetusProfile fetuses() {
		return new FetusDao(current).getFetusProfile();
	}

	/**
	 * Returns null rather than failing when no fetus has the name, and the deletion check relies
	 * on that.
	 */
	private static Fetus named(String firstName) {
		for (Fetus f : fetuses().getFetus()) {
			if (firstName.equals(f.getFirstName())) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Throws an AssertionError carrying the name when no row shows it, so a missing row fails here
	 * instead of passing an index on.
	 */
	private static int rowOf(String firstName) {
		for (int i = 0; i < rows(); i++) {
			if (firstName.equals(rowText(i, R.id.babycalFetusName))) {
				return i;
			}
		}
		throw new AssertionError(firstName);
	}

	@Test
	public void aFetusIsAddedFromSettingsItsGenderChangedFromTheListAndItIsDeleted() {
		firstRun(true, "hana2026", "Hana");
		settingsRow(1);
		// the gender starts unknown
		assertTrue(((RadioButton) view(R.id.babycalBabyGenderInputUnKnow)).isChecked());
		type(R.id.babycalFetusFirstNameInput, "Sato");
		type(R.id.babycalFetusSecondNameInput, "Sora");
		tap(R.id.babycalBabyGenderInputGirl);
		type(R.id.babycalFetusBirthdayInput, "2027-02-01");
		tap(R.id.babycalFetusFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		Fetus sora = named("Sora");
		assertEquals("Sato", sora.getLastName());
		assertEquals("2027-02-01 00:00", sora.getBirthday());
		// The gender radio buttons map to stored codes: girl gives 2 here, and boy gives 1 after
		// the edit below.
		assertEquals(2, sora.getGenderStr());
		// A fetus's app entry is keyed by this prefix plus its baby id, and the same key is looked
		// up again after deletion.
		String appId = "Ikuji_@_" + sora.getBabyId();
		assertNotNull(new AppsDao(current).getApps().getAppById(appId));

		tapRight();
		assertEquals(sora.getGenderBG(), rowText(rowOf("Sora"), R.id.babycalFetusSex));
		tapRow(rowOf("Sora"));
		assertTrue(((RadioButton) view(R.id.babycalBabyGenderInputGirl)).isChecked());
		tap(R.id.babycalBabyGenderInputBoy);
		tap(R.id.babycalFetusFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		assertEquals(1, named("Sora").getGenderStr());

		tapLeft();
		tapRight();
		deleteRow(rowOf("Sora"), R.id.listDelete);
		assertNull(named("Sora"));
		assertNull(new AppsDao(current).getApps().getAppById(appId));
		// the mother's own entry stays
		int mother = rows() - 1;
		assertEquals("MomID_001", fetuses().getFetus().get(mother).getBabyId());
		tap(row(mother).findViewById(R.id.listDelete));
		assertEquals(string(R.string.babycal_fetus_alert_temp_fetus), dialogText());
		ok();
		assertNotNull(fetuses().getFetusById("MomID_001"));
	}
}
