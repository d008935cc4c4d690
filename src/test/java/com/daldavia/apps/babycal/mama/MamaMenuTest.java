/*
 * Tests three parts of the mama menu: the week message chosen from the days left until the fetus's
 * due date, the count of today's hospital visits, and leaving mama mode for the baby menu with or
 * without a child. The first test writes its data through the DAOs and restarts, so the menu is
 * built from storage. `messageWhenDueIn` instead changes the current fetus in memory and opens and
 * closes a sub-screen so the menu shows the new message.
 */
package com.daldavia.apps.babycal.mama;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MamaMenuTest {

	@Test
	public void theMenuShowsTheWeekMessageAndTodaysVisits() {
		Activity main = pregnant();
		FetusDao fetusDao = new FetusDao(main);
		FetusProfile fetuses = fetusDao.getFetusProfile();
		// The fetus's birthday field is used as the due date, here 100 days ahead.
		fetuses.getFirstFetus().setBirthday(day(100) + " 00:00");
		fetusDao.saveFetus(fetuses);
		HospitalMamaAppoint visit = new HospitalMamaAppoint();
		// A visit dated today is what makes the count badge visible with 1.
		visit.setRegisteDateTime(day(0) + " 09:30");
		HospitalMamaAppointEvent visits = new HospitalMamaAppointEvent();
		visits.addHospitalAppoint(visit);
		new HospitalMamaAppointDao(main, BabyCalUtils.getMomFolder(main)).saveHospitalAppointEvent(visits);

		restart();
		assertTrue(screen() instanceof MamaMenu);
		// 100 days to the due date: day 179 of 280, week 26
		assertEquals(current.getResources().getStringArray(R.array.babycal_mama_message)[24], text(R.id.MamaMenuMessageLbl));
		assertEquals(View.VISIBLE, view(R.id.Mama_menu_message_count2).getVisibility());
		assertEquals("1", text(R.id.Mama_menu_message_count2));
	}

	@Test
	public void theWeekMessageFollowsTheDaysLeftToTheDueDate() {
		pregnant();
		// As these assertions fix it, the elapsed day is 280 minus the days left minus one, and
		// the week is that day divided by 7 rounded up. The message index is the week minus two,
		// so weeks 2, 26 and 40 map to indexes 0, 24 and 38.
		String[] messages = current.getResources().getStringArray(R.array.babycal_mama_message);
		assertEquals(messages[38], messageWhenDueIn(0)); // day 279: week 40
		assertEquals(messages[0], messageWhenDueIn(271)); // day 8: week 2, the first message
		assertEquals("", messageWhenDueIn(272)); // day 7: week 1 has none
		assertEquals("", messageWhenDueIn(-1)); // past the due date
	}

	private static String messageWhenDueIn(int days) {
		app().getCurrentFetus().setBirthday(day(days) + " 00:00");
		tap(R.id.MamaMenu1);
		back();
		return text(R.id.MamaMenuMessageLbl);
	}

	@Test
	public void leavingMamaModeOpensTheBabyMenu() {
		pregnant();
		tap(R.id.MamaMenu8);
		assertTrue(screen() instanceof MainMenu);
		// The placeholder child created by the pregnant first run becomes the current child.
		assertEquals("test001", app().getCurrentChild().getBabyId());
		// back to the mama menu, the tab's root: one Back asks to exit
		tap(R.id.MainMenu16);
		assertTrue(screen() instanceof MamaMenu);
		back();
		assertEquals(string(R.string.exitConfirm), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void withNoChildLeavingMamaModeAsksForTheFirstChild() {
		Activity main = pregnant();
		ChildrenDao childrenDao = new ChildrenDao(main);
		ChildrenProfile children = childrenDao.getChildrenProfile();
		// With the only child removed and the app restarted, leaving mama mode first asks for a
		// child. Saving the child form then opens the baby menu with the new child current.
		children.removeChild("test001");
		childrenDao.saveChildren(children);
		restart();
		tap(R.id.MamaMenu8);
		assertTrue(screen() instanceof BabyEdit);
		saveChildForm("Ren", 2026, 1, 5);
		assertTrue(screen() instanceof MainMenu);
		assertEquals("Ren", app().getCurrentChild().getFirstName());
	}
}
