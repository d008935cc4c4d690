/*
 * Checks the mother's search screen against records written straight through the DAOs. Two recent
 * diaries, one diary 40 days old and a hospital visit from yesterday are stored, and then the test
 * narrows the search step by step, first by mood and then by kind. Each step is checked by
 * counting the rows in the result list's adapter.
 */
package com.daldavia.apps.babycal.mama.focus;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusMamaTest {

	@Test
	public void theSearchFindsTheMothersRecordsByKindAndMood() {
		Activity main = pregnant();
		String mom = BabyCalUtils.getMomFolder(main);
		DiaryMamaEvent diaries = new DiaryMamaEvent();
		diaries.addDiary(new DiaryMama("MomID_001", "0", day(-3) + " 08:00", "Calm morning", ""));
		diaries.addDiary(new DiaryMama("MomID_001", "2", day(-2) + " 21:00", "Sleepless", ""));
		// This entry lies outside the default search range of the last month, so no search below
		// should find it.
		diaries.addDiary(new DiaryMama("MomID_001", "0", day(-40) + " 21:00", "Long ago", ""));
		new DiaryMamaDao(main, mom).saveDiaryEvent(diaries);
		HospitalMamaAppoint visit = new HospitalMamaAppoint();
		visit.setRegisteDateTime(day(-1) + " 10:00");
		visit.setMind("1");
		HospitalMamaAppointEvent visits = new HospitalMamaAppointEvent();
		visits.addHospitalAppoint(visit);
		new HospitalMamaAppointDao(main, mom).saveHospitalAppointEvent(visits);

		tap(R.id.MamaMenu4);
		tap(R.id.babycalMamaFocusSelect); // all kinds and moods, the last month
		// The three rows are the two recent diaries and the visit; the 40-day-old diary is
		// excluded.
		assertEquals(3, rows());
		// The first row is the doctor visit. It is the newest record, at one day ago.
		assertEquals(string(R.string.babycal_mama_menu_doctor), text(R.id.babycalFocusSelectText));

		tap(R.id.MamaFocusBottomMenu3); // without the third mood
		tap(R.id.babycalMamaFocusSelect);
		// Leaving out the third mood removes the diary "Sleepless", which has mood "2".
		assertEquals(2, rows());

		type(R.id.babycalMamaSelectArrayInput, string(R.string.babycal_mama_focus_diary));
		tap(R.id.babycalMamaFocusSelect);
		// Limiting the kind to diaries leaves only the calm diary from three days ago.
		assertEquals(1, rows());
		assertEquals(day(-3) + " 08:00", text(R.id.babycalFocusSelectTime));
	}

	/**
	 * Counts the adapter's rows rather than the visible child views, so rows scrolled off screen
	 * are counted too.
	 */
	private static int rows() {
		return ((ListView) view(android.R.id.list)).getAdapter().getCount();
	}
}
