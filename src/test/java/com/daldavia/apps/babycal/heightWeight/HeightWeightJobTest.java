/*
 * Tests the height and weight screen in three areas: saving a measurement, the unit toggle that
 * converts the weight field, and the standard check that compares a measurement with the range for
 * the child's age and gender. `stored` reloads the grown record from the child's folder after each
 * save. `childAged` rewrites the first child's birthday and gender and then restarts, so the
 * screens start again from the changed profile.
 */
package com.daldavia.apps.babycal.heightWeight;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeightWeightJobTest {

	private static GrownRecord stored() {
		return new GrownDao(current, childFolder() + "/").getGrownRecord();
	}

	/** Makes the current child this old (in months) and of this gender, and starts the app again. */
	private static void childAged(int months, String gender) {
		ChildrenDao dao = new ChildrenDao(current);
		ChildrenProfile children = dao.getChildrenProfile();
		Child child = children.getFirstChild();
		Calendar birthday = Calendar.getInstance();
		// Setting day 1 before subtracting whole months does two things. It avoids the month-end
		// clamping that `add` applies on the 29th to 31st, and it keeps the age at the requested
		// number of full months whatever today is.
		birthday.set(Calendar.DAY_OF_MONTH, 1);
		birthday.add(Calendar.MONTH, -months);
		child.setBirthday(new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime()) + " 00:00");
		child.setGender(gender);
		children.updateChild(child);
		dao.saveChildren(children);
		restart();
	}

	@Test
	public void aMeasurementIsAddedInGramsEditedInKilogramsFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu8);
		type(R.id.babycalHeightWeightTimeInput, "2024-05-01 10:00");
		type(R.id.babycalHeightInput, "65.5");
		type(R.id.babycalWeightInput, "7200");
		tap(R.id.babycalHeightWeightFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		// Weight is stored as the gram string typed, with no conversion.
		assertEquals("65.5", stored().getGrownList().get(0).getHeight());
		assertEquals("7200", stored().getGrownList().get(0).getWeight());

		tapRight();
		assertEquals(string(R.string.babycal_heightWeight_heihgt) + ":65.5 cm  " + string(R.string.babycal_heightWeight_weihgt) + ":7200 g",
				rowText(0, R.id.babycalBaby3ListItemText));
		tapRow(0);
		// Switching to kilograms shows the gram value divided by 1000 (7200 becomes 7.2). Saving
		// 7.25 kg stores 7250 g, and the edit replaces the entry rather than adding one, so the
		// list still holds one.
		tap(R.id.babycalWeightChangeBtn);
		assertEquals("7.2", text(R.id.babycalWeightInput));
		type(R.id.babycalWeightInput, "7.25");
		tap(R.id.babycalHeightWeightFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		assertEquals(1, stored().getGrownList().size());
		assertEquals("7250", stored().getGrownList().get(0).getWeight());

		tapLeft();
		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, stored().getGrownList().size());
	}

	@Test
	public void aLoneDotInTheWeightIsClearedWhenTheUnitIsSwitched() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu8);
		// A lone dot has no numeric value, so the unit switch clears the field, and the button
		// then reads the kilogram label.
		type(R.id.babycalWeightInput, ".");
		tap(R.id.babycalWeightChangeBtn);
		assertEquals("", text(R.id.babycalWeightInput));
		assertEquals(string(R.string.babycal_baby_weight_kg), text(R.id.babycalWeightChangeBtn));
	}

	@Test
	public void theStandardCheckPicksTheRangeOfTheChildsAgeAndGender() {
		firstRun(true, "hana2026", "Hana");
		childAged(12, string(R.string.babycal_baby_gender_boy));
		tap(R.id.MainMenu8);
		type(R.id.babycalHeightInput, "70.0");
		type(R.id.babycalWeightInput, "12500");
		tap(R.id.babycalHeightWeightErrorButton);
		// a boy of 12 months: WHO -2 SD to +2 SD
		assertEquals("71~80.5", text(R.id.babycalHeightStandardInput));
		// The error is the distance outside the range. A height of 70.0 against the lower bound 71
		// gives -1, and a weight of 12500 over the upper bound 12000 gives 500.
		assertEquals("-1", text(R.id.babycalHeightErrorInput));
		assertEquals("7700~12000", text(R.id.babycalWeightStandardInput));
		assertEquals("500", text(R.id.babycalWeightErrorInput));
		tap(R.id.babycalHeightWeightStandardErrorFormBack);
		// the form keeps what was entered
		assertEquals("70.0", text(R.id.babycalHeightInput));

		// An 11-month girl gets another range. A height of 70.0 falls inside 67.7~77.8, so the
		// in-standard text shows, while 12500 g exceeds 11200 g by 1300.
		childAged(11, string(R.string.babycal_baby_gender_girl));
		tap(R.id.MainMenu8);
		type(R.id.babycalHeightInput, "70.0");
		type(R.id.babycalWeightInput, "12500");
		tap(R.id.babycalHeightWeightErrorButton);
		assertEquals("67.7~77.8", text(R.id.babycalHeightStandardInput));
		assertEquals(string(R.string.babycal_heightWeight_standard), text(R.id.babycalHeightErrorInput));
		assertEquals("6900~11200", text(R.id.babycalWeightStandardInput));
		assertEquals("1300", text(R.id.babycalWeightErrorInput));
	}
}
