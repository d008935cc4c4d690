/*
 * Records one entry of each of five baby record kinds (toilet, sleep, temperature, height and
 * weight, feeding) on the 15th of the current month through the main menu. It then opens that day
 * in the calendar and edits each entry from there. After each edit it reads the record back
 * through its kind's DAO in the current child's folder. editMemo leaves the screen on the day's
 * list, so each later call can pick its row by index. The last entry, the bottle feed, has its
 * kind switched and is saved twice.
 */
package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.daldavia.apps.babycal.diner.BreastFeedDao;
import com.daldavia.apps.babycal.diner.MilkFeedDao;
import com.daldavia.apps.babycal.heightWeight.GrownDao;
import com.daldavia.apps.babycal.sleep.SleepDao;
import com.daldavia.apps.babycal.temperature.TemperatureDao;
import com.daldavia.apps.babycal.toilet.ToiletDao;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baby records' editors in their calendar mode: reached from a day's record detail. */
@RunWith(RobolectricTestRunner.class)
public class RecordsFromCalendarTest {

	/** The 15th of this month: its day shows in the calendar tab's first month. */
	private static final String DAY = new SimpleDateFormat("yyyy-MM-15").format(new Date());

	/** In the day's list: the row's detail, Edit, a new memo, save; then back to the list. */
	private static void editMemo(int row, int memoId, int submitId) {
		tapRow(row);
		tapRight();
		((TextView) visible(memoId)).setText("from the calendar");
		tap(visible(submitId));
		// The toast is checked before leaving, so a failed save stops the test here rather than at
		// the DAO assertion.
		assertEquals(string(R.string.modify_ok), toast());
		// Two steps back, from the editor to the detail and from the detail to the day's list, so
		// the next row index is counted in the same list.
		tapLeft();
		tapLeft();
	}

	/**
	 * The DAOs below are built with the child's folder path ending in a slash.
	 */
	private static String folder() {
		return childFolder() + "/";
	}

	@Test
	public void eachKindOfRecordIsEditedFromItsDayInTheCalendar() {
		// With true, the first run ends on the baby menu; StartTest shows false leading to the
		// mama menu.
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu2);
		// The five entries are one hour apart on the same day, 08:00 to 12:00, and the row indexes
		// 0 to 4 used below follow that order.
		type(R.id.babycalToiletTimeInput, DAY + " 08:00");
		tap(R.id.babycalToiletFormSubmit);
		home();
		tap(R.id.MainMenu5);
		type(R.id.babycalSleepRetireTimeInput, DAY + " 09:00");
		tap(R.id.babycalSleepFormSubmit);
		home();
		tap(R.id.MainMenu6);
		type(R.id.babycalTemperatureTimeInput, DAY + " 10:00");
		tap(R.id.babycalTemperatureFormSubmit);
		home();
		tap(R.id.MainMenu8);
		type(R.id.babycalHeightWeightTimeInput, DAY + " 11:00");
		// Only this form is given values besides its time.
		type(R.id.babycalHeightInput, "60");
		type(R.id.babycalWeightInput, "6000");
		tap(R.id.babycalHeightWeightFormSubmit);
		home();
		tap(R.id.MainMenu1);
		// The 12:00 entry is the bottle feed that row 4 later turns into breast feeding.
		tap(R.id.DinerMenu2);
		type(R.id.babycalDinerTimeInput, DAY + " 12:00");
		tap(R.id.babycalDinerFormSubmit);

		openDayInCalendar(DAY);
		editMemo(0, R.id.babycalToiletMemoInput, R.id.babycalToiletFormSubmit);
		// Each kind holds a single entry, so the edited record is always at index 0.
		assertEquals("from the calendar", new ToiletDao(current, folder()).getToiletEvent().getToiletList().get(0).getMemo());
		editMemo(1, R.id.babycalSleepMemoInput, R.id.babycalSleepFormSubmit);
		assertEquals("from the calendar", new SleepDao(current, folder()).getSleepEvent().getSleepList().get(0).getMemo());
		editMemo(2, R.id.babycalTemperatureMemoInput, R.id.babycalTemperatureFormSubmit);
		assertEquals("from the calendar", new TemperatureDao(current, folder()).getTemperatureEvent().getTemperatureList().get(0).getMemo());
		editMemo(3, R.id.babycalHeightWeightMemoInput, R.id.babycalHeightWeightFormSubmit);
		assertEquals("from the calendar", new GrownDao(current, folder()).getGrownRecord().getGrownList().get(0).getMemo());

		// the bottle was breast feeding: the kind changes once, however often it is saved
		tapRow(4);
		tapRight();
		// DinerMenu1 switches the open entry's kind to breast feeding inside the editor.
		tap(visible(R.id.DinerMenu1));
		tap(visible(R.id.babycalDinerFormSubmit));
		// The second save must not add a second breast feeding record or bring back the milk feed,
		// as the counts 0 and 1 below check.
		tap(visible(R.id.babycalDinerFormSubmit));
		assertEquals(0, new MilkFeedDao(current, folder()).getMilkFeedEvent().getMilkFeedList().size());
		assertEquals(1, new BreastFeedDao(current, folder()).getBreastFeedEvent().getBreastFeedList().size());
		// The time typed at creation survives the kind change.
		assertEquals(DAY + " 12:00", new BreastFeedDao(current, folder()).getBreastFeedEvent().getBreastFeedList().get(0).getRegisteDateTime());
	}
}
