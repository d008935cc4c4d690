/*
 * Checks the schedule list built from the child's birth date. It tests the list's length and first
 * entries, and that a month title shows only on the first row of its month. It also tests how a
 * later recorded date moves a dose. The action bar's select button steps through the list filters,
 * and a row's select toggle marks a dose as skipped, which the Planned view leaves out. Keys of
 * the form imId@rate tie shown rows to stored records.
 */
package com.daldavia.apps.babycal.vaccinate;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaccinateScheduleTest {

	/** The shown schedule as "imId@rate" keys, without the closing link row. */
	private static List<String> schedule() {
		// The adapter's last item is the closing link row, so the loop stops one short of
		// getCount(); 37 dose rows give a count of 38.
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount() - 1; i++) {
			VaccinateListItem item = (VaccinateListItem) list().getAdapter().getItem(i);
			keys.add(item.getImId() + "@" + item.getRate());
		}
		return keys;
	}

	private static String selectOf(String key) {
		// Looks up a dose's stored select value by the same imId@rate key and throws an
		// AssertionError carrying the key when no record matches.
		NewVaccinateEvent event = new NewVaccinateDao(current, childFolder() + "/").getNewVaccinateEvent();
		for (NewVaccinate v : event.getNewVaccinateList()) {
			if (key.equals(v.getImId() + "@" + v.getRate())) {
				return v.getSelect();
			}
		}
		throw new AssertionError(key);
	}

	@Test
	public void theScheduleRunsByMonthFromBirthAndItsSelectToggleFiltersIt() {
		// born 2026-06-01
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu10);
		tapRight();
		List<String> planned = schedule();
		assertEquals(37, planned.size());
		assertEquals("[01@1, 01@2, 02@1, 03@1, 04@1, 05@1, 06@1, 02@2]", planned.subList(0, 8).toString());
		assertEquals("2026/6/  " + string(R.string.babycal_vaccinate_before24h), rowText(0, R.id.title));
		// The third row opens a new month, August 2026, two months after the June birth, so its
		// title carries the age label.
		assertEquals("2026/8/  2" + string(R.string.babycal_vaccinate_agemonth), rowText(2, R.id.title));
		// one month title per month
		assertEquals(View.GONE, row(3).findViewById(R.id.title).getVisibility());

		// a dose given later than planned moves to the month it was given
		NewVaccinateDao dao = new NewVaccinateDao(current, childFolder() + "/");
		// The date is written straight through the DAO, not through the form; after the filter
		// button is tapped, the list reflects it.
		NewVaccinateEvent event = dao.getNewVaccinateEvent();
		for (NewVaccinate v : event.getNewVaccinateList()) {
			if ("02".equals(v.getImId()) && "1".equals(v.getRate())) {
				v.setRegisteDateTime("2026-09-20 13:00");
			}
		}
		dao.saveNewVaccinateEvent(event);
		// The first tap switches the label to the first filter; 02@1, given in September, now
		// sorts after 06@1 and just before 02@2.
		tap(visible(R.id.babycalActionBarSelect));
		assertEquals(string(R.string.babycal_vaccinate_Choose_type1), text(R.id.babycalActionBarSelect));
		assertEquals("[01@1, 01@2, 03@1, 04@1, 05@1, 06@1, 02@1, 02@2]", schedule().subList(0, 8).toString());

		// skipping a dose keeps it in "All" and drops it from "Planned"
		tap(row(3).findViewById(R.id.babycalVaccinateselect));
		// Row 3 is now 04@1; its toggle stores select2 as the record's value, and the row shows
		// the same label.
		assertEquals(string(R.string.babycal_vaccinate_select2), selectOf("04@1"));
		assertEquals(string(R.string.babycal_vaccinate_select2), rowText(3, R.id.babycalVaccinateselect));
		tap(visible(R.id.babycalActionBarSelect));
		assertEquals(string(R.string.babycal_vaccinate_Choose_type2), text(R.id.babycalActionBarSelect));
		// The Planned view drops the skipped dose, so 37 rows become 36.
		assertEquals(36, schedule().size());
		assertEquals("[01@1, 01@2, 03@1, 05@1, 06@1, 02@1]", schedule().subList(0, 6).toString());
		// After the next filter tap, toggling row 3 again returns 04@1 to select1, so the toggle
		// flips between the two values.
		tap(visible(R.id.babycalActionBarSelect));
		tap(row(3).findViewById(R.id.babycalVaccinateselect));
		assertEquals(string(R.string.babycal_vaccinate_select1), selectOf("04@1"));
	}
}
