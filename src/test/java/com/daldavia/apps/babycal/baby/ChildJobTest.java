/*
 * Tests adding, editing and deleting children: a second child with a photo added from settings,
 * then edited and deleted from the children list; a first child added from the mama menu by a
 * mother without one; and deleting the only child while the mama menu shows. Stored state is read
 * through children(), the avatar file under the pictures folder and the calendar's app lists,
 * where each child has an entry with id Ikuji_@_ followed by its baby id. The last two tests check
 * which menu is shown and what Back does afterwards.
 */
package com.daldavia.apps.babycal.baby;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChildJobTest {

	/**
	 * A new ChildrenDao on each call, so every assertion reads the profile after the latest step.
	 */
	private static ChildrenProfile children() {
		return new ChildrenDao(current).getChildrenProfile();
	}

	@Test
	public void aSecondChildWithPhotoIsAddedFromSettingsEditedFromTheListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		// Index 2 is the child row; settingsRow taps the frame's child at position 4, since it
		// doubles the index.
		settingsRow(2);
		type(R.id.babycalBabyLastNameInput, "Sato");
		type(R.id.babycalBabyFirstNameInput, "Mio");
		tap(R.id.babycalBabyGenderInputGirl);
		// The birthday is typed as a date only and is stored with 00:00 added.
		type(R.id.babycalBabyBirthdayInput, "2025-01-10");
		type(R.id.babycalBabyHeightInput, "48.0");
		type(R.id.babycalBabyWeightInput, "2900");
		// The camera answers with a 64 by 48 bitmap, which is saved as the child's
		// customAvatar.png checked below.
		takePhoto(R.id.babycalBabyPhotoInput);
		// The form still holds the typed name after coming back from the camera.
		assertEquals("Mio", text(R.id.babycalBabyFirstNameInput));
		tap(R.id.babycalBabyFormSubmit);
		assertEquals(string(R.string.save_ok), dialogText());
		ok();

		assertEquals(2, children().getChildrenCount());
		// Hana stays at index 0, so the new child is at index 1.
		Child mio = children().getChildren().get(1);
		assertEquals("Mio", mio.getFirstName());
		assertFalse(mio.isBoy());
		assertEquals("2025-01-10 00:00", mio.getBirthday());
		assertTrue(new File(BabyCalUtils.getPicturesFolder() + mio.getBabyId() + "/customAvatar.png").exists());
		String appId = "Ikuji_@_" + mio.getBabyId();
		assertNotNull(new AppsDao(current).getApps().getAppById(appId));

		// The right action opens the children list, one row per child.
		tapRight();
		assertEquals(2, rows());
		tapRow(1);
		assertEquals("Mio", text(R.id.babycalBabyFirstNameInput));
		assertTrue(((android.widget.RadioButton) view(R.id.babycalBabyGenderInputGirl)).isChecked());
		// Only the weight changes; the unchanged count of 2 shows that the edit replaced Mio
		// rather than adding a child.
		type(R.id.babycalBabyWeightInput, "3000");
		tap(R.id.babycalBabyFormSubmit);
		assertEquals(string(R.string.modify_ok), dialogText());
		ok();
		assertEquals(2, children().getChildrenCount());
		assertEquals("3000", children().getChildById(mio.getBabyId()).getWeight());

		tapLeft();
		// Leaving and reopening the list rebuilds its rows before the delete.
		tapRight();
		deleteRow(1, R.id.listDelete);
		assertEquals(1, rows());
		assertNull(children().getChildById(mio.getBabyId()));
		assertEquals("Hana", children().getFirstChild().getFirstName());
		// the calendar no longer lists the deleted child
		assertNull(new AppsDao(current).getApps().getAppById(appId));
		// The deleted child's entry is gone from the selected apps as well as from the app list.
		assertNull(new SelectedAppsDao(current).getSelectedApps().getAppById(appId));
	}

	@Test
	public void aMotherWithoutChildAddsHerFirstChildFromTheMamaMenu() {
		firstRun(false, "momtobe1", "Sora");
		ChildrenDao dao = new ChildrenDao(current);
		// An empty profile leaves this mother with no child, and the restart makes the app read
		// it.
		dao.saveChildren(new ChildrenProfile());
		restart();
		// With no child, MamaMenu8 opens the child form here, where StartTest's user with a child
		// is taken to the baby menu.
		tap(R.id.MamaMenu8);
		type(R.id.babycalBabyFirstNameInput, "Riku");
		// No gender is tapped, and the stored child is still a boy.
		type(R.id.babycalBabyBirthdayInput, "2026-03-03");
		type(R.id.babycalBabyHeightInput, "50");
		type(R.id.babycalBabyWeightInput, "3200");
		tap(R.id.babycalBabyFormSubmit);

		assertEquals(1, children().getChildrenCount());
		assertTrue(children().getFirstChild().isBoy());
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MainMenu);
		assertTrue(text(R.id.babycalActionBarName).contains("Riku"));

		// deleting him again brings back the mama menu, whose ad callback comes after it was replaced
		settingsRow(2);
		tapRight();
		tapRight();
		// Riku is the only child, so he is row 0.
		deleteRow(0, R.id.listDelete);
		home();
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MamaMenu);
	}

	@Test
	public void afterDeletingTheOnlyChildInTheMamaMenuBackAsksToExit() {
		firstRun(true, "hana2026", "Hana");
		// The mama menu is shown before the child is deleted, unlike the previous test, which
		// deleted from the baby menu.
		tap(R.id.MainMenu16);
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MamaMenu);
		settingsRow(2);
		tapRight();
		tapRight();
		deleteRow(0, R.id.listDelete);
		assertEquals(0, children().getChildrenCount());
		home();
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MamaMenu);
		// the mama menu is now the tab's root: Back does not bring back the deleted child's menu
		current.onBackPressed();
		idle();
		// The exact class is compared, so the shown fragment must be the mama menu itself.
		assertEquals(MamaMenu.class, shown(R.id.babycal_content_fragment).getClass());
		assertEquals(string(R.string.exitConfirm), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}
}
