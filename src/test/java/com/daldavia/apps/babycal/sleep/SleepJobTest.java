/*
 * Tests the child's sleep screen. When a bed time and a rise time are set, the span shown is
 * worked out from the two, and the stored sleep time is "h:mm". A sleep with no rise time is
 * stored as "00:00" and is treated as still asleep when reopened. The last test checks that a new
 * form keeps what was typed when the app goes to the background.
 */
package com.daldavia.apps.babycal.sleep;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepJobTest {

	private static SleepEvent stored() {
		// SleepDao is given the child's folder with a trailing slash.
		return new SleepDao(current, childFolder() + "/").getSleepEvent();
	}

	@Test
	public void aNightsSleepIsAddedWithItsRiseTimeEditedFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu5);
		type(R.id.babycalSleepRetireTimeInput, "2024-05-01 22:10");
		tap(R.id.BabyCalSleepRiseTimeInput);
		pickDateTime(2024, 5, 2, 6, 45);
		assertEquals("2024-05-02 06:45", text(R.id.BabyCalSleepRiseTimeInput));
		// The span runs from 22:10 to 06:45 the next morning, which is 8 hours 35 minutes, shown
		// in hour and minute words.
		assertEquals("8" + string(R.string.babycal_sleep_hour) + "35" + string(R.string.babycal_diner_minute),
				text(R.id.BabyCalSleepTimeInput));
		tap(R.id.babycalSleepFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		// The stored sleep time uses the form "8:35", with no zero padding on the hour.
		assertEquals("8:35", stored().getSleepList().get(0).getSleepTime());

		tapRight();
		assertEquals(1, rows());
		tapRow(0);
		assertEquals("2024-05-02 06:45", text(R.id.BabyCalSleepRiseTimeInput));
		type(R.id.BabyCalSleepRiseTimeInput, "2024-05-02 07:00");
		tap(R.id.babycalSleepFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		// Moving the rise time to 07:00 makes the span 8 hours 50 minutes.
		assertEquals("8:50", stored().getSleepList().get(0).getSleepTime());

		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, stored().getSleepList().size());
	}

	@Test
	public void aSleepWithoutRiseTimeIsKeptAsStillAsleepAndShownUpToNow() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu5);
		type(R.id.babycalSleepRetireTimeInput, "2024-05-01 13:00");
		tap(R.id.babycalSleepFormSubmit);
		// Without a rise time the sleep is stored as "00:00", with two hour digits, unlike a
		// finished sleep.
		assertEquals("00:00", stored().getSleepList().get(0).getSleepTime());

		tapRight();
		tapRow(0);
		// still asleep: the rise time offered is now, and the span runs from bed time to now
		assertTrue(text(R.id.BabyCalSleepRiseTimeInput).compareTo("2024-05-02") > 0);
		// The span counts up to now, so it is more than zero hours.
		assertFalse(text(R.id.BabyCalSleepTimeInput).startsWith("0" + string(R.string.babycal_sleep_hour)));
		type(R.id.BabyCalSleepRiseTimeInput, "2024-05-01 14:30");
		tap(R.id.babycalSleepFormSubmit);
		// From 13:00 to 14:30 is 1 hour 30 minutes, stored as "1:30".
		assertEquals("1:30", stored().getSleepList().get(0).getSleepTime());
	}

	@Test
	public void aStillAsleepSleepWithAPhotoIsSavedStillAsleep() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu5);
		type(R.id.babycalSleepRetireTimeInput, "2024-05-01 13:00");
		takePhoto(R.id.babycalSleepPhotoInput);
		// Taking a photo must not fill in a rise time, so the sleep is still saved as still
		// asleep.
		assertEquals("", text(R.id.BabyCalSleepRiseTimeInput));
		tap(R.id.babycalSleepFormSubmit);
		assertEquals("00:00", stored().getSleepList().get(0).getSleepTime());
	}

	@Test
	public void whatWasTypedInANewSleepIsKeptWhenTheAppComesBackFromTheBackground() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu5);
		type(R.id.babycalSleepRetireTimeInput, "2024-05-01 22:10");
		type(R.id.babycalSleepMemoInput, "after the bath");
		// Sending the app to the background and back must keep both the bed time and the memo
		// typed into the unsaved form.
		background();
		assertEquals("2024-05-01 22:10", text(R.id.babycalSleepRetireTimeInput));
		assertEquals("after the bath", text(R.id.babycalSleepMemoInput));
	}
}
