/*
 * Tests registering a birth from mama mode. `registerTheBirthOf` goes from the birth form through
 * the welcome screen and the child form to the confirmation, and each test answers that
 * confirmation differently. OK deletes the placeholder child made by the pregnant first run, and
 * No keeps it. In both tests the new child becomes current and a BornFetus link is stored.
 */
package com.daldavia.apps.babycal.mama.birth;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.ui.MainMenu;

import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BirthTest {

	@Test
	public void aBirthRegistersTheBabyLinksTheFetusAndDropsThePlaceholderChild() {
		Activity main = pregnant();
		// The fetus id is captured before the birth so the stored link can be matched against it.
		String fetusId = new FetusDao(main).getFetusProfile().getFirstFetus().getBabyId();
		registerTheBirthOf("Hikari");
		tap(R.id.babycalBirthWelcomeOkBtn); // delete the placeholder child

		assertTrue(screen() instanceof MainMenu);
		Child child = app().getCurrentChild();
		assertEquals("Hikari", child.getFirstName());
		List<Child> children = new ChildrenDao(main).getChildrenProfile().getChildren();
		assertEquals(1, children.size());
		assertEquals(child.getBabyId(), children.get(0).getBabyId());
		BornFetus link = new BornFetusDao(main).getFetusProfile().getFetus().get(0);
		assertEquals(fetusId, link.getFetusId());
		assertEquals(child.getBabyId(), link.getBabyId());
		// The fetus record takes the new child's first name.
		assertEquals("Hikari", new FetusDao(main).getFetusProfile().getFetusById(fetusId).getFirstName());

		// the born fetus is not offered for a birth again
		tap(R.id.MainMenu16);
		tap(R.id.MamaMenu6);
		// The birth form offers no fetus, and submitting it empty shows the birth alert.
		assertEquals("", text(R.id.babycalBirthFetusInput));
		tap(R.id.babycalBirthFormSubmit);
		assertEquals(string(R.string.babycal_birth_alert), dialogMessage());
	}

	@Test
	public void answeringNoKeepsThePlaceholderChild() {
		Activity main = pregnant();
		registerTheBirthOf("Hikari");
		tap(R.id.babycalBirthWelcomeNoBtn);
		assertTrue(screen() instanceof MainMenu);
		assertEquals("Hikari", app().getCurrentChild().getFirstName());
		List<Child> children = new ChildrenDao(main).getChildrenProfile().getChildren();
		// The placeholder stays first in the children list, and the new child is added after it.
		assertEquals(2, children.size());
		assertEquals("test001", children.get(0).getBabyId());
		assertEquals(1, new BornFetusDao(main).getFetusProfile().getFetus().size());
	}

	/** From the mama menu: the birth form, the welcome, the child form; ends on BirthConfirm. */
	private static void registerTheBirthOf(String name) {
		tap(R.id.MamaMenu6);
		// The pregnant run's only fetus is preselected on the birth form.
		assertEquals("Sora", text(R.id.babycalBirthFetusInput));
		tap(R.id.babycalBirthFormSubmit);
		assertTrue(screen() instanceof BirthWelcome);
		tap(R.id.babycalBirthWelcomeOkBtn);
		saveChildForm(name, 2026, 12, 10);
		assertTrue(screen() instanceof BirthConfirm);
	}
}
