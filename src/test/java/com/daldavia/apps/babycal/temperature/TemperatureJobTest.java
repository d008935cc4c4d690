/*
 * Drives the temperature screen end to end with the shared test helpers. A first run sets up a
 * child, and the menu opens the form, where a reading is saved. The reading is then reopened from
 * the list, changed with the two wheels and deleted. After each submit the stored event is read
 * back through a fresh DAO, so the assertions check what was persisted and not only what the
 * screen shows.
 */
package com.daldavia.apps.babycal.temperature;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemperatureJobTest {

	/**
	 * Builds a new DAO on the current activity and the child folder, with a trailing slash, on
	 * every call, so each assertion reads the file as it is after the preceding action.
	 */
	private static TemperatureEvent stored() {
		return new TemperatureDao(current, childFolder() + "/").getTemperatureEvent();
	}

	@Test
	public void aTemperatureIsAddedFromTheMenuEditedFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu6);
		// The form opens on 37.00; tapping the input and accepting with OK keeps that value, which
		// is why 37.00 is what gets stored.
		assertEquals("37.00", text(R.id.BabyCalTemperatureInput));
		type(R.id.babycalTemperatureTimeInput, "2024-05-01 21:00");
		tap(R.id.BabyCalTemperatureInput);
		ok();
		type(R.id.babycalTemperatureMemoInput, "after the bath");
		tap(R.id.babycalTemperatureFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		assertEquals("37.00", stored().getTemperatureList().get(0).getTemperature());

		tapRight();
		assertEquals("37.00℃", rowText(0, R.id.babycalBaby3ListItemText));
		tapRow(0);
		tap(R.id.BabyCalTemperatureInput);
		turnWheel(R.id.temperatureLeftPicker, 0, 4);
		turnWheel(R.id.temperatureRightPicker, 0, 20);
		ok();
		assertEquals("38.20", text(R.id.BabyCalTemperatureInput));
		tap(R.id.babycalTemperatureFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		// Submitting from a list row replaces the entry instead of adding one, so the list still
		// holds one element and the memo typed at creation survives the edit.
		assertEquals(1, stored().getTemperatureList().size());
		assertEquals("38.20", stored().getTemperatureList().get(0).getTemperature());
		assertEquals("after the bath", stored().getTemperatureList().get(0).getMemo());

		// Leaving the form and going right again reopens the list; after the delete the stored
		// list is empty rather than absent.
		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, stored().getTemperatureList().size());
	}
}
