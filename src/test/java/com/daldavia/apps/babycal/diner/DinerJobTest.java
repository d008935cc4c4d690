/*
 * Adds one feed of each kind through the feeding screen: a breast feed, a bottle and a meal. Each
 * kind is saved by its own DAO in the child's folder. The tests check the combined list and
 * deletion, and they check that changing a feed's kind moves it from one DAO to the other once,
 * whether it is opened from the list or from the calendar. The count helpers build a new DAO on
 * every call, so they report what is in the files.
 */
package com.daldavia.apps.babycal.diner;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static com.daldavia.base.BaseScreens.showMonth;
import static com.daldavia.base.BaseScreens.tapDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DinerJobTest {

	private static String folder() {
		return childFolder() + "/";
	}

	private static int breasts() {
		return new BreastFeedDao(current, folder()).getBreastFeedEvent().getBreastFeedList().size();
	}

	private static int milks() {
		return new MilkFeedDao(current, folder()).getMilkFeedEvent().getMilkFeedList().size();
	}

	private static int foods() {
		return new FoodFeedDao(current, folder()).getFoodFeedEvent().getFoodFeedList().size();
	}

	/** From the menu: a breast feed, a bottle and a meal, shown newest first in one list. */
	private static void addThreeFeeds() {
		tap(R.id.MainMenu1);
		type(R.id.babycalDinerTimeInput, "2024-05-01 06:00");
		tap(R.id.BabyCalDinerDreastMilkLeft);
		// The left-side wheel is set to 12 minutes; the right side is never set and is read back
		// as "5".
		turnWheel(0, 12);
		ok();
		assertEquals("12" + string(R.string.babycal_diner_minute), text(R.id.BabyCalDinerDreastMilkLeft));
		tap(R.id.babycalDinerFormSubmit);
		assertEquals(string(R.string.save_ok), toast());
		tap(R.id.DinerMenu2);
		type(R.id.babycalDinerTimeInput, "2024-05-01 10:00");
		tap(R.id.babycalDinerMilk);
		// A wheel value of 16 is saved as the quantity "160".
		turnWheel(0, 16);
		ok();
		tap(R.id.babycalDinerFormSubmit);
		tap(R.id.DinerMenu3);
		type(R.id.babycalDinerTimeInput, "2024-05-01 12:00");
		tap(R.id.babycalDinerEtcUPFood);
		tap(R.id.babycalDinerEtcDottomMany);
		// The meal choices made here are read back as category "0" and type "0".
		tap(R.id.babycalDinerFormSubmit);
	}

	@Test
	public void feedsOfEachKindAreAddedListedTogetherAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		addThreeFeeds();
		BreastFeed breast = new BreastFeedDao(current, folder()).getBreastFeedEvent().getBreastFeedList().get(0);
		assertEquals("12", breast.getLeftTime());
		assertEquals("5", breast.getRightTime());
		assertEquals("160", new MilkFeedDao(current, folder()).getMilkFeedEvent().getMilkFeedList().get(0).getQuantity());
		FoodFeed food = new FoodFeedDao(current, folder()).getFoodFeedEvent().getFoodFeedList().get(0);
		assertEquals("0", food.getCategory());
		assertEquals("0", food.getType());

		tapRight();
		assertEquals(3, rows());
		// The combined list sorts all three kinds by time, newest first.
		assertEquals("2024-05-01 12:00", rowText(0, R.id.babycalBaby3ListItemDate));
		assertEquals("2024-05-01 10:00", rowText(1, R.id.babycalBaby3ListItemDate));
		assertEquals("2024-05-01 06:00", rowText(2, R.id.babycalBaby3ListItemDate));

		tapRight();
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(string(R.string.delete_ok), toast());
		assertEquals(2, rows());
		// The first delete removes the 12:00 meal, and only the meal DAO becomes empty.
		assertEquals(0, foods());
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		deleteRow(0, R.id.babycalBaby3ListDeleteButton);
		assertEquals(0, rows());
		assertEquals(0, breasts() + milks());
		// the emptied lists read back without the "cannot read the saved data" dialog
		tap(R.id.babycal_tab);
		tap(R.id.MainMenu1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changingAFeedsKindMovesItToTheOtherKindOnce() {
		firstRun(true, "hana2026", "Hana");
		addThreeFeeds();
		tapRight();
		// the bottle at 10:00 was breast feeding after all
		tapRow(1);
		tap(R.id.DinerMenu1);
		tap(R.id.babycalDinerFormSubmit);
		assertEquals(string(R.string.modify_ok), toast());
		assertEquals(0, milks());
		// The bottle leaves the milk list and joins the breast feed already there, making two.
		assertEquals(2, breasts());
		// saving the same form again changes nothing more
		tap(R.id.babycalDinerFormSubmit);
		assertEquals(0, milks());
		assertEquals(2, breasts());
		assertEquals(1, foods());

		tapLeft();
		assertEquals(3, rows());
		assertEquals("2024-05-01 10:00", rowText(1, R.id.babycalBaby3ListItemDate));
		// In the list the 10:00 entry keeps its place but is now labelled as breast milk.
		assertEquals(true, rowText(1, R.id.babycalBaby3ListItemText).startsWith(string(R.string.babycal_diner_breastMilk)));
	}

	@Test
	public void aFeedMovedToAnotherKindFromTheCalendarIsSavedAgainInItsNewPlace() {
		firstRun(true, "hana2026", "Hana");
		addThreeFeeds();
		tap(R.id.calendar_tab_button);
		showMonth(2024, 5);
		tapDay("20240501");
		// the bottle at 10:00, between the meal and the breast feed
		tapRow(1);
		// The right action-bar button opens the record from the calendar for editing.
		tapShown(R.id.actionBarRightButtonText);
		tapShown(R.id.DinerMenu1);
		tapShown(R.id.babycalDinerFormSubmit);
		// Submitting twice must still leave the feed in one place only.
		tapShown(R.id.babycalDinerFormSubmit);
		assertEquals(0, milks());
		BreastFeedEvent kept = new BreastFeedDao(current, folder()).getBreastFeedEvent();
		// The stored breast list keeps the 06:00 feed first and the moved 10:00 feed after it.
		assertEquals("2024-05-01 06:00", kept.getBreastFeedList().get(0).getRegisteDateTime());
		assertEquals("2024-05-01 10:00", kept.getBreastFeedList().get(1).getRegisteDateTime());
	}
}
