/*
 * Covers the toilet form. A poo entry is saved with a hardness and a colour, shown in the list as
 * type plus hardness label, switched back to pee from that row and deleted. A second test checks
 * that an attached photo does not skip the type check. As the assertions show, poo is stored as
 * event type "1" and pee as "0", and the mild button gives hardness "2".
 */
package com.daldavia.apps.babycal.toilet;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToiletJobTest {

	/**
	 * Returns the i-th stored entry from a freshly built DAO; it fails with an exception when
	 * fewer than i+1 entries exist.
	 */
	private static Toilet stored(int i) {
		return new ToiletDao(current, childFolder() + "/").getToiletEvent().getToiletList().get(i);
	}

	@Test
	public void aPooIsAddedFromTheMenuChangedToPeeFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu2);
		// the form starts on pee; the user switches pee off and poo on
		tap(R.id.ToiletMenu1);
		// Turning poo on after pee is off leaves poo as the only selected type.
		tap(R.id.ToiletMenu2);
		type(R.id.babycalToiletTimeInput, "2024-05-01 08:10");
		tap(R.id.babycalToiletUPMild);
		type(R.id.babycalToiletColourInput, "yellow");
		tap(R.id.babycalToiletFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		assertEquals("1", stored(0).getEventType());
		assertEquals("2", stored(0).getHardness());
		assertEquals("yellow", stored(0).getColor());

		tapRight();
		// The row text joins the type label and the hardness label with one space.
		assertEquals(string(R.string.bobycal_toilet_poo) + " " + string(R.string.babycal_toilet_mild),
				rowText(0, R.id.babycalBaby3ListItemText));
		tapRow(0);
		// From the list's edit form the same two toggles run the other way, so pee is on and poo
		// off, and the saved type becomes "0".
		tap(R.id.ToiletMenu1);
		tap(R.id.ToiletMenu2);
		tap(R.id.babycalToiletFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		assertEquals("0", stored(0).getEventType());

		tapLeft();
		// A pee row carries only its type label, with no hardness part.
		assertEquals(string(R.string.bobycal_toilet_pee), rowText(0, R.id.babycalBaby3ListItemText));
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		// Both the shown rows and the stored list are checked, so a delete that changed only the
		// screen would fail.
		assertEquals(0, rows());
		assertEquals(0, new ToiletDao(current, childFolder() + "/").getToiletEvent().getToiletList().size());
	}

	@Test
	public void aPhotoTakenWithNeitherTypeSelectedStillAsksForTheType() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu2);
		// the form starts on pee; switched off, neither pee nor poo is selected
		tap(R.id.ToiletMenu1);
		takePhoto(R.id.babycalToiletPhotoInput);
		tap(R.id.babycalToiletFormSubmit);
		// When nothing was ever saved the event may be missing entirely, so both a null event and
		// an empty list count as nothing stored.
		ToiletEvent event = new ToiletDao(current, childFolder() + "/").getToiletEvent();
		assertTrue("nothing is stored", event == null || event.getToiletList().isEmpty());
		// The type alert appears even though a photo was attached.
		assertEquals(string(R.string.babycal_toilet_alertType), dialogMessage());
	}
}
