/*
 * Takes one bath record through the whole interface: it is added from the main menu with a time, a
 * memo and a photo, edited from its list and then deleted. After each step the test reads the
 * child's folder with a fresh BathDao, so it checks what was saved and not only what the screen
 * shows.
 */
package com.daldavia.apps.babycal.bath;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BathJobTest {

	@Test
	public void aBathWithPhotoIsAddedFromTheMenuEditedFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu3);
		type(R.id.babycalBathTimeInput, "2024-05-01 19:30");
		type(R.id.babycalBathMemoInput, "warm water");
		// The second bottom-menu choice is what is later read back as mind "1".
		tap(R.id.BathBottomMenu2);
		takePhoto(R.id.babycalBathPhotoInput);
		// Taking the photo must not clear the memo typed before it.
		assertEquals("warm water", text(R.id.babycalBathMemoInput));
		tap(R.id.babycalBathFormSubmit);
		assertEquals(string(R.string.save_ok), toast());

		Bath saved = new BathDao(current, childFolder() + "/").getBathEvent().getBathList().get(0);
		assertEquals("2024-05-01 19:30", saved.getRegisteDateTime());
		assertEquals("1", saved.getMind());
		// The photo must exist both as a full picture and in the small-pictures folder, under the
		// same name.
		assertTrue(new File(BabyCalUtils.getPicturesFolder() + saved.getImageName()).exists());
		assertTrue(new File(BabyCalUtils.getPicturesSmallFolder() + saved.getImageName()).exists());

		// tapRight opens the list of saved baths.
		tapRight();
		assertEquals(1, rows());
		assertEquals("warm water", rowText(0, R.id.babycalBaby2ListItemMemo));
		tapRow(0);
		assertEquals("2024-05-01 19:30", text(R.id.babycalBathTimeInput));
		type(R.id.babycalBathMemoInput, "bath with dad");
		tap(R.id.babycalBathFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		BathEvent event = new BathDao(current, childFolder() + "/").getBathEvent();
		// Editing replaces the record instead of adding one, and keeps the image name of the first
		// save.
		assertEquals(1, event.getBathList().size());
		assertEquals("bath with dad", event.getBathList().get(0).getMemo());
		assertEquals(saved.getImageName(), event.getBathList().get(0).getImageName());

		// Leaving the list and coming back reloads it, so the row that gets deleted is the edited
		// record.
		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby2ListItemDeleteButton);
		assertEquals(0, rows());
		// Deleting the row also removes the record from the saved file.
		assertEquals(0, new BathDao(current, childFolder() + "/").getBathEvent().getBathList().size());
	}
}
