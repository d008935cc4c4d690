/*
 * Tests of the app's start: first registration as a user with a child or as a pregnant user, a
 * later restart, choosing the current child and fetus from the action bars, a typed id kept across
 * going to the background, an id refused by the server, and the unreadable-data dialog kept across
 * a recreation. Screens are checked through the fragment shown in babycal_content_fragment and
 * stored data through the DAOs, the server() maps and files under the app's files folder.
 */
package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.base.cloud.data.UserInfoDao;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.co.daldavia.fw.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newUserWithBabyRegistersAndReachesTheBabyMenu() {
		Activity main = firstRun(true, "hana2026", "Hana");
		assertTrue(main instanceof MainActivity);
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MainMenu);
		assertEquals("Hana", new ChildrenDao(main).getChildrenProfile().getFirstChild().getFirstName());
		// Registration is checked in three places: the local user DAO, the server's user map and
		// the action bar's name.
		assertEquals("hana2026", new UserInfoDao(main).getUserInfoEvent().getUsers().get(0).getAppUserId());
		assertTrue(server().users.containsKey("hana2026"));
		assertTrue(text(R.id.babycalActionBarName).contains("Hana"));
	}

	@Test
	public void newPregnantUserReachesTheMamaMenu() {
		Activity main = firstRun(false, "momtobe1", "Sora");
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MamaMenu);
		assertEquals("Sora", new FetusDao(main).getFetusProfile().getFirstFetus().getFirstName());
	}

	@Test
	public void returningUserStartsOnTheMainScreenWithTheSameChild() {
		firstRun(true, "hana2026", "Hana");
		Activity again = restart();
		assertTrue(again instanceof MainActivity);
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MainMenu);
		assertTrue(text(R.id.babycalActionBarName).contains("Hana"));
	}

	@Test
	public void theCurrentChildAndFetusAreChosenFromTheActionBar() {
		Activity main = firstRun(true, "hana2026", "Hana");
		// A second child, kid2, is written straight through the DAO, and the restart lets the app
		// read it.
		new ChildrenDao(main).addChild(new Child("2024-02-03 00:00", "50", "3000", "girl", "kid2", "Mio", "", "", null));
		restart();
		tap(R.id.babycalActionBarAvatar);
		follow();
		assertTrue(current instanceof BabySelectorActivity);
		// Row 1 is the child added above; the id check below confirms kid2 was picked.
		tapRow(1);
		returnResult();
		assertTrue(text(R.id.babycalActionBarName).contains("Mio"));
		assertEquals("kid2", ((BabyCalApplication) current.getApplication()).getCurrentChild().getBabyId());

		// MainMenu16 switches to the mama menu, where the fetus selector is reached from its own
		// action bar.
		tap(R.id.MainMenu16);
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MamaMenu);
		tap(R.id.fetuscalActionBarAvatar);
		follow();
		assertTrue(current instanceof FetusSelectorActivity);
		tapRow(0);
		returnResult();
		assertEquals("MomID_001", ((BabyCalApplication) current.getApplication()).getCurrentFetus().getBabyId());
		// After a restart both choices are still current, so they are kept beyond the running
		// application object.
		restart();
		assertEquals("MomID_001", ((BabyCalApplication) current.getApplication()).getCurrentFetus().getBabyId());
		assertEquals("kid2", ((BabyCalApplication) current.getApplication()).getCurrentChild().getBabyId());

		// to the mama menu and back to the baby menu, the tab's root: one Back asks to exit
		tap(R.id.MainMenu16);
		// MamaMenu8 leads back to the baby menu, which is now the tab's root.
		tap(R.id.MamaMenu8);
		assertTrue(shown(R.id.babycal_content_fragment) instanceof MainMenu);
		current.onBackPressed();
		// Idling lets the back press show its dialog before the title is read.
		idle();
		assertEquals(string(R.string.exitConfirm), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void theTypedUserIdIsKeptWhenTheAppComesBackFromTheBackground() {
		userForm(true);
		type(R.id.guidewitUserIdInput, "hana2026");
		background();
		assertEquals("hana2026", text(R.id.guidewitUserIdInput));
	}

	@Test
	public void anIdTakenOnAnotherTerminalIsRefused() throws Exception {
		// The id is already on the server with a different CarrierId, so it belongs to another
		// terminal.
		server().users.put("taken001", new JSONObject().put("AppUserId", "taken001").put("CarrierId", "another-phone"));
		userForm(true);
		type(R.id.guidewitUserIdInput, "taken001");
		tap(R.id.guidewitUserEditFormSubmit);
		// the server's answer, not the progress message shown while it is asked
		waitFor(() -> dialogMessage() != null && !string(R.string.operating).equals(dialogMessage()));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.guidewit_save_user_error_1), dialogMessage());
		// No next screen was started and no user file was written, so nothing was registered
		// locally.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Azure/UserInfo.xml").exists());
	}

	@Test
	public void theUnreadableDataDialogComesBackAfterARotation() throws Exception {
		firstRun(true, "hana2026", "Hana");
		File toilets = new File(childFolder(), "ToiletEvent.xml");
		// Both the file and its .bak copy are overwritten with text that is not XML, so neither
		// copy can be read.
		Files.write(toilets.toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(toilets.getPath() + ".bak").toPath(), "not xml".getBytes(StandardCharsets.UTF_8));
		tap(R.id.MainMenu2);
		tapRight();
		assertEquals(string(R.string.xml_load_error), dialogMessage());
		// the app ends only from the dialog's button, which is not tapped here
		recreate();
		assertEquals(string(R.string.xml_load_error), dialogMessage());
	}
}
