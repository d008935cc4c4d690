/*
 * Drives the app under Robolectric through its calendar tab and checks the month grid, a day's
 * list, a record's detail and editor, the choice of sources and their colours. Each test calls
 * firstRun for the same child, adds records, taps through screens and checks both the class of the
 * screen shown and what the DAOs kept. Day cells are found by yyyyMMdd keys and read by their
 * first event line. The private helpers either fill in the bath form as a user would or write
 * straight to the stores the month reads: CalendarEventDao and the camera's folders on external
 * storage.
 */
package com.daldavia.base.calendar;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.base.BaseScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.bath.BathDao;
import com.daldavia.apps.babycal.bath.BathEdit;
import com.daldavia.apps.babycal.camera.PhotoReader;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.App;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.CalendarEventDao;
import com.daldavia.base.calendar.data.Event;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.calendar.data.Style;
import com.daldavia.base.calendar.data.StyleConfigDao;
import com.daldavia.base.settings.color.ColorSetting;
import com.daldavia.base.util.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 48, 49, 15 and 16: the month grid fed by the chosen sources, a day's list, a record's
 * detail and its editor, the choice of sources and their colours.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthTest {

	@Test
	public void aBathShowsOnItsDayAndOpensFromTheDetailInBathEdit() {
		firstRun(true, "hana2026", "Hana");
		// The bath goes through the real bath form, so it is kept exactly as a user's entry would
		// be.
		addBath("2026-12-10 19:30", "warm bath");
		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		assertEquals("Bath", cellText("20261210", R.id.dayCellEvent1));
		// The empty 9th shows that the bath lands only on its own day's cell.
		assertEquals("", cellText("20261209", R.id.dayCellEvent1));

		tapDay("20261210");
		assertTrue(shown() instanceof DayListView);
		assertEquals("2026-12-10", shownText(R.id.actionBarTitle));
		assertEquals(1, rows());
		String title = ((TextView) row(0).findViewById(R.id.calendarEventTitle)).getText().toString();
		// Only the two ends of the row title are pinned: the time and child's name at the start
		// and the source in brackets at the end.
		assertTrue(title, title.startsWith("19:30  Hana") && title.endsWith("[Bath]"));

		tapRow(0);
		assertTrue(shown() instanceof EventDetailView);
		assertEquals("warm bath", shownText(R.id.calendarEventMemo));
		// On a detail screen, the action bar's right button opens the source's own editor, filled
		// from the kept record.
		tapShown(R.id.actionBarRightButtonText);
		assertTrue(shown() instanceof BathEdit);
		assertEquals("2026-12-10 19:30", shownText(R.id.babycalBathTimeInput));
		assertEquals("warm bath", shownText(R.id.babycalBathMemoInput));
		((TextView) visible(R.id.babycalBathMemoInput)).setText("short bath");
		tapShown(R.id.babycalBathFormSubmit);
		// The bath is read back through BathDao in the current child's data folder, and the first
		// kept bath must carry the new memo.
		assertEquals("short bath", new BathDao(current, BabyCalUtils.getBabyCalDataFolderOfChild(current,
				((BabyCalApplication) current.getApplication()).getCurrentChild())).getBathEvent().getBathList().get(0).getMemo());

		// a day without events opens nothing
		tap(R.id.calendar_tab_button);
		tapDay("20261209");
		// A tap on a day with no records leaves the month shown.
		assertTrue(shown() instanceof CalendarMonth);
	}

	@Test
	public void onlyTheChosenSourcesFeedTheMonth() throws Exception {
		firstRun(true, "hana2026", "Hana");
		addBath("2026-12-10 19:30", "");
		// The thumbnail's name holds its time, so the photo shows on December 11th.
		takePhoto("202612111200.jpg");
		addLocalEvent("2026-12-12 09:00", "Checkup");
		// the mother's diary, kept under her fixed id
		new DiaryMamaDao(current, BabyCalUtils.getBabyCalDataFolderOfChild(current, "MomID_001"))
				.addDiary(new DiaryMama("MomID_001", "0", "2026-12-13 08:00", "first kicks", ""));
		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		assertEquals("Bath", cellText("20261210", R.id.dayCellEvent1));
		assertEquals("Photo", cellText("20261211", R.id.dayCellEvent1));
		assertEquals("Checkup", cellText("20261212", R.id.dayCellEvent1));
		String momDiary = cellText("20261213", R.id.dayCellEvent1);
		// The diary line's exact text is not pinned, only that there is one, and it is compared
		// again after the sources change.
		assertFalse(momDiary.isEmpty());

		tap(R.id.settings_tab);
		tap(settingsRow(R.string.settings_calendarDisp));
		assertTrue(shown() instanceof CalendarSelect);
		assertEquals(3, rows());
		// A tap on a row toggles that source. Turning off the child's source and the photo leaves
		// one selected app, which is checked after saving.
		for (int i = 0; i < rows(); i++) {
			String name = ((TextView) row(i).findViewById(R.id.calendarAppName)).getText().toString();
			if (name.startsWith("Hana") || name.equals(string(R.string.photo))) {
				tapRow(i);
			}
		}
		tapShown(R.id.actionBarRightButtonText);
		assertEquals(1, new SelectedAppsDao(current).getSelectedApps().getApps().size());
		assertFalse(new SelectedAppsDao(current).photoSelected());

		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		// With bath and photo turned off, their cells empty, while the local event and the
		// mother's diary keep their text.
		assertEquals("", cellText("20261210", R.id.dayCellEvent1));
		assertEquals("", cellText("20261211", R.id.dayCellEvent1));
		assertEquals("Checkup", cellText("20261212", R.id.dayCellEvent1));
		assertEquals(momDiary, cellText("20261213", R.id.dayCellEvent1));
	}

	@Test
	public void aPhotoAsWideAsTheDetailOpensFromTheDayList() throws Exception {
		firstRun(true, "hana2026", "Hana");
		// The thumbnail and the full-size copy are both written 720 by 480, so the detail's bitmap
		// must come out 720 wide.
		keepPhoto(PhotoReader.PHOTO_FOLDER_SMALL, "202612111200.jpg", 720, 480);
		keepPhoto(PhotoReader.PHOTO_FOLDER, "202612111200.jpg", 720, 480);
		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		tapDay("20261211");
		// Row 0 is the 11th's only record, the photo.
		tapRow(0);
		assertTrue(shown() instanceof EventDetailView);
		ImageView photo = visible(R.id.calendarDetailPhoto);
		Bitmap shownPhoto = ((BitmapDrawable) photo.getDrawable()).getBitmap();
		assertEquals(720, shownPhoto.getWidth());
		assertFalse("the photo shown is recycled", shownPhoto.isRecycled());
	}

	@Test
	public void eachSourceShowsInTheColoursChosenForIt() {
		firstRun(true, "hana2026", "Hana");
		addBath("2026-12-10 19:30", "");
		tap(R.id.settings_tab);
		tap(settingsRow(R.string.settings_calendarColor));
		assertTrue(shown() instanceof ColorSetting);
		tapShown(R.id.settingColorCalendarChoice);
		// the wheel lists the sources in Apps.xml's order and starts on the first
		List<App> apps = new AppsDao(current).getApps().getApps();
		// Finds the child's position in the wheel. If the child's source were third in Apps.xml,
		// row would be 2 and turnWheel(2) would select it. If no name starts with Hana, get
		// throws.
		int row = 0;
		while (!apps.get(row).getName().startsWith("Hana")) {
			row++;
		}
		turnWheel(row);
		assertTrue(shownText(R.id.settingColorCalendarChoice).startsWith("Hana"));
		touch(R.id.darkcyanText);
		// Runs layout so the swatch sizes below come from a fresh measure after the touch.
		layout();
		// a chosen swatch keeps the size of the others
		assertEquals(((View) visible(R.id.blackText)).getWidth(), ((View) visible(R.id.darkcyanText)).getWidth());
		assertEquals(((View) visible(R.id.blackText)).getHeight(), ((View) visible(R.id.darkcyanText)).getHeight());
		// White is touched as the text colour and red as the background, which matches the kept
		// Style checked below.
		touch(R.id.whiteText);
		touch(R.id.redBackground);
		tapShown(R.id.SettingsColorsFormSubmit);
		// The style is kept under the id "Ikuji_@_" followed by the current child's baby id.
		String hana = "Ikuji_@_" + ((BabyCalApplication) current.getApplication()).getCurrentChild().getBabyId();
		Style kept = new StyleConfigDao(current).getStyleConfig().getStyleById(hana);
		assertEquals(Color.RED, UIUtils.getColorOfHexString(kept.getBgColor()));
		assertEquals(Color.WHITE, UIUtils.getColorOfHexString(kept.getFontColor()));

		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		TextView event = dayCell("20261210").findViewById(R.id.dayCellEvent1);
		assertEquals(Color.RED, ((ColorDrawable) event.getBackground()).getColor());
		assertEquals(Color.WHITE, event.getCurrentTextColor());
		tapDay("20261210");
		// The day list row takes the same background as the month cell.
		assertEquals(Color.RED, ((ColorDrawable) row(0).getBackground()).getColor());
		// a source without a colour of its own stays black on white
		addLocalEvent("2026-12-12 09:00", "Checkup");
		tap(R.id.calendar_tab_button);
		// No showMonth is needed here because the calendar tab still shows December.
		TextView local = dayCell("20261212").findViewById(R.id.dayCellEvent1);
		assertEquals(Color.WHITE, ((ColorDrawable) local.getBackground()).getColor());
		assertEquals(Color.BLACK, local.getCurrentTextColor());
	}

	@Test
	public void theGridHoldsSixWeeksAndOnlyTheMonthsOwnDaysTakePart() {
		firstRun(true, "hana2026", "Hana");
		addLocalEvent("2026-11-30 09:00", "Last of November");
		addLocalEvent("2026-12-01 09:00", "First of December");
		addLocalEvent("2026-12-31 09:00", "Last of December");
		addLocalEvent("2027-01-01 09:00", "New Year");
		tap(R.id.calendar_tab_button);
		showMonth(2026, 12);
		GridView grid = visible(R.id.calendarGrid);
		// 42 cells are six weeks of seven days. December 1st, 2026 is a Tuesday, so the grid
		// starts on Sunday the 29th of November and ends 41 days later on January 9th.
		assertEquals(42, grid.getAdapter().getCount());
		assertEquals("20261129", grid.getAdapter().getItem(0));
		assertEquals("20270109", grid.getAdapter().getItem(41));
		assertEquals("First of December", cellText("20261201", R.id.dayCellEvent1));
		assertEquals("Last of December", cellText("20261231", R.id.dayCellEvent1));
		// Days from the months on either side sit in the grid but show none of their events.
		assertEquals("", cellText("20261130", R.id.dayCellEvent1));
		assertEquals("", cellText("20270101", R.id.dayCellEvent1));
		tapDay("20261130");
		longPressDay("20270101");
		// A tap on November 30th and a long press on January 1st both leave the month shown,
		// because those days belong to other months.
		assertTrue(shown() instanceof CalendarMonth);

		// The right button moves the grid to January, where January 1st is a day of its own and
		// shows its event.
		tapShown(R.id.actionBarRightButtonText);
		assertEquals("New Year", cellText("20270101", R.id.dayCellEvent1));
		// December 29th's cell held December 1st, and keeps none of its event
		assertEquals("", cellText("20261229", R.id.dayCellEvent1));
		// Two taps left go back through December to November, where the 30th shows its event.
		tapShown(R.id.actionBarLeftButtonText);
		tapShown(R.id.actionBarLeftButtonText);
		assertEquals("Last of November", cellText("20261130", R.id.dayCellEvent1));
		tapShown(R.id.calendarActionBarToday);
		// The today button returns to the current month, and the title is checked against the same
		// formatter applied to the clock's current time.
		assertEquals(DateUtils.getYearMonthTitle(current, java.util.Calendar.getInstance()), shownText(R.id.calendarActionBarMonth));
	}

	private static void addBath(String time, String memo) {
		tap(R.id.babycal_tab);
		// Opens the bath form from the babycal tab's MainMenu3 entry, then types the time before
		// the memo and submits.
		tap(R.id.MainMenu3);
		type(R.id.babycalBathTimeInput, time);
		type(R.id.babycalBathMemoInput, memo);
		tap(R.id.babycalBathFormSubmit);
	}

	/** A calendar event kept by the app (the device has no calendar), as CalendarEventEdit keeps it. */
	private static void addLocalEvent(String start, String title) {
		// The title also serves as the id. No event id is set, so this is an app-kept event of the
		// kind CalendarTest shows is never matched by event id.
		Event e = new Event();
		e.setId(title);
		e.setStartDateTime(start);
		e.setEndDateTime(start);
		e.setContent(title);
		new CalendarEventDao(current).addEvent(e);
	}

	/** A photo as the camera keeps it: its thumbnail named by the time it was taken. */
	private static void takePhoto(String name) throws Exception {
		// Only an 8-by-8 thumbnail is written, with no full-size copy.
		keepPhoto(PhotoReader.PHOTO_FOLDER_SMALL, name, 8, 8);
	}

	/** A JPEG of this size in one of the camera's folders. */
	private static void keepPhoto(String photoFolder, String name, int width, int height) throws Exception {
		// The folder constant is joined to the storage path by string concatenation, not passed as
		// a child name.
		File folder = new File(Environment.getExternalStorageDirectory() + photoFolder);
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
			// A blank bitmap is enough, because only the file name and the size matter. It is
			// compressed as a JPEG at quality 90.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** A finger on a colour swatch. */
	private static void touch(int id) {
		View swatch = visible(id);
		long now = SystemClock.uptimeMillis();
		// The down and up at (1, 1) share one down time and are 50 ms apart. idle then runs the
		// work they posted before the next check.
		swatch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		swatch.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}
}
