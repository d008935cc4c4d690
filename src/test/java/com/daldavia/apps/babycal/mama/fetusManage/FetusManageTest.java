/*
 * Enters two fetus checks and one mother check on the check screen and reads them back from two
 * DAOs. Fetus records are stored in the fetus's own data folder, found by the id of the first
 * fetus, and mother records are stored in the mother's folder. The list merges both kinds newest
 * first by time. Reopening the mother's row must restore the selected option buttons. The second
 * test checks that a photo taken on the mother tab is dropped when the user switches tabs before
 * saving.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.takePhoto;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.util.BabyCalUtils;

import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetusManageTest {

	@Test
	public void fetusAndMotherChecksAreSavedListedNewestFirstAndReopened() {
		Activity main = pregnant();
		// The fetus id picks the folder that FetusRecordDao reads below.
		String fetusId = new FetusDao(main).getFetusProfile().getFirstFetus().getBabyId();
		tap(R.id.MamaMenu5);
		type(R.id.babycalFetusManageFetusTimeInput, "2026-05-01 10:00");
		type(R.id.babycalFetusManageFetusHeightInput, "40.5");
		type(R.id.babycalFetusManageFetusWeightInput, "1800");
		tap(R.id.babycalFetusManageFormSubmit);
		type(R.id.babycalFetusManageFetusTimeInput, "2026-05-03 08:00");
		type(R.id.babycalFetusManageHeadInput, "9.1");
		// The second fetus check sets only the head size and is still saved as a separate record,
		// which gives two fetus records.
		tap(R.id.babycalFetusManageFormSubmit);
		tap(R.id.babycalFetusManageMenu2);
		type(R.id.babycalFetusManageMomTimeInput, "2026-05-02 09:00");
		type(R.id.babycalFetusManageMomWeightInput, "61");
		type(R.id.babycalFetusManageMomBloodPressureUpInput, "118");
		type(R.id.babycalFetusManageMomBloodPressureDownInput, "72");
		// The second edema option is expected to be stored as "±" and the third uric protein
		// option as "+".
		tap(R.id.babycalFetusManageMomEdemaTwoInput);
		tap(R.id.babycalFetusManageMomUricProteinThreeInput);
		tap(R.id.babycalFetusManageFormSubmit);

		List<FetusRecord> fetusRecords = new FetusRecordDao(main, BabyCalUtils.getBabyCalDataFolderOfFetus(main, fetusId))
				.getFetusRecordEvent().getFetusRecordList();
		assertEquals(2, fetusRecords.size());
		MomRecord mom = new MomRecordDao(main, BabyCalUtils.getMomFolder(main)).getMomRecordEvent().getMomRecordList().get(0);
		assertEquals("61", mom.getWeight());
		assertEquals("118", mom.getBloodPressureOn());
		assertEquals("±", mom.getFloatingMethod());
		assertEquals("+", mom.getUrineProtein());
		// getUric reads "-" for the option left untouched, and reopening the record below selects
		// the first UrinarySugar button.
		assertEquals("-", mom.getUric());

		tapListButton();
		// The rows are ordered by time across both kinds, so the mother's check on the middle day
		// falls between the two fetus checks.
		assertEquals("2026-05-03 08:00 Sora", row(0));
		assertEquals("2026-05-02 09:00 Mom", row(1));
		assertEquals("2026-05-01 10:00 Sora", row(2));

		tapRow(1);
		assertEquals("61", text(R.id.babycalFetusManageMomWeightInput));
		assertTrue(view(R.id.babycalFetusManageMomEdemaTwoInput).isSelected());
		assertTrue(view(R.id.babycalFetusManageMomUricProteinThreeInput).isSelected());
		assertTrue(view(R.id.babycalFetusManageMomUrinarySugarOneInput).isSelected());
	}

	/** Time and name of the list row at this position. */
	private static String row(int position) {
		// The row view is built straight from the adapter with no view to reuse, so the check does
		// not depend on which rows the list has drawn.
		ListView list = view(android.R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.babycalFetusManageListItemTime)).getText() + " "
				+ ((TextView) row.findViewById(R.id.babycalFetusManageListItemNameInfo)).getText();
	}

	@Test
	public void aMomPhotoLeftBehindBySwitchingTabsIsNotSavedWithTheRecord() {
		Activity main = pregnant();
		tap(R.id.MamaMenu5);
		tap(R.id.babycalFetusManageMenu2);
		takePhoto(R.id.babycalFetusManageMomImgBtn);
		// switching tabs clears the mom form's photo
		tap(R.id.babycalFetusManageMenu1);
		tap(R.id.babycalFetusManageMenu2);
		type(R.id.babycalFetusManageMomTimeInput, "2026-05-02 09:00");
		type(R.id.babycalFetusManageMomWeightInput, "61");
		tap(R.id.babycalFetusManageFormSubmit);
		MomRecord mom = new MomRecordDao(main, BabyCalUtils.getMomFolder(main)).getMomRecordEvent().getMomRecordList().get(0);
		assertEquals("61", mom.getWeight());
		// The saved record has an empty image name, so the photo taken before the tab switch was
		// not stored with it.
		assertEquals("", mom.getImageName());
	}
}
