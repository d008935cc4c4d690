/*
 * Covers the diary screen: an empty memo is refused, a saved entry keeps its mood, and entries can
 * be edited from the list and deleted. The two sharing tests turn on both posting flags in the
 * default preferences, then read what the Weibo and Facebook classes or the test server recorded.
 * The last test fills the list with 21 entries and checks that it shows them one page at a time.
 */
package com.daldavia.apps.babycal.diary;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.takePhoto;
import static com.daldavia.apps.babycal.RecordScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.weibo.sdk.android.net.HttpManager;

import java.io.File;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

	@Test
	public void aDiaryIsWrittenEditedFromItsListAndDeleted() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.MainMenu4);
		tap(R.id.babycalDiaryFormSubmit);
		// Submitting with no memo shows the content alert and saves nothing.
		assertEquals(string(R.string.babycal_diary_alertContent), dialogMessage());
		ok();
		type(R.id.babycalDiaryMemoInput, "First smile");
		// The third bottom-menu choice is stored as Mind 2.
		tap(R.id.DiaryBottomMenu3);
		tap(R.id.babycalDiaryFormSubmit);
		File file = new File(childFolder(), "DiaryEvent.xml");
		String xml = read(file);
		assertTrue(xml, xml.contains("<Memo>First smile</Memo>") && xml.contains("<Mind>2</Mind>"));

		tapRight();
		assertEquals(1, rows());
		tapRow(0);
		assertEquals("First smile", text(R.id.babycalDiaryMemoInput));
		type(R.id.babycalDiaryMemoInput, "First real smile");
		tap(R.id.babycalDiaryFormSubmit);
		xml = read(file);
		// The edit replaces the old memo in the file instead of adding a second entry.
		assertTrue(xml, xml.contains("First real smile") && !xml.contains("<Memo>First smile</Memo>"));

		tap(visible(R.id.actionBarLeftButtonText));
		tapRight();
		deleteRow(0, R.id.babycalBaby2ListItemDeleteButton);
		assertEquals(0, rows());
		assertFalse(read(file).contains("smile"));
	}

	@Test
	public void aDiaryIsSharedToWeiboAndFacebook() {
		firstRun(true, "hana2026", "Hana");
		// The flags are set before the diary screen opens, so it starts with both share toggles
		// selected.
		PreferenceManager.getDefaultSharedPreferences(current).edit()
				.putBoolean("fbOpenFlg", true).putBoolean("wbOpenFlg", true).commit();
		// Both SENT_REQUESTS lists are static, so they are cleared to drop requests left by
		// earlier tests.
		AsyncFacebookRunner.SENT_REQUESTS.clear();
		HttpManager.SENT_REQUESTS.clear();
		tap(R.id.MainMenu4);
		assertTrue(view(R.id.DiaryMenu3).isSelected() && view(R.id.DiaryMenu4).isSelected());
		type(R.id.babycalDiaryMemoInput, "Walked today");
		tap(R.id.babycalDiaryFormSubmit);
		// The Weibo prompt comes first and the Facebook prompt follows once the Weibo post has
		// succeeded.
		assertEquals(string(R.string.babycal_weibo_dialog_title), dialogTitle());
		ok();
		waitFor(() -> toastIs(R.string.babycal_weibo_post_success));
		// The last Weibo request must carry the memo as its status.
		assertEquals("Walked today", HttpManager.SENT_REQUESTS.get(HttpManager.SENT_REQUESTS.size() - 1).params.getValue("status"));

		assertEquals(string(R.string.babycal_facebook_dialog_title), dialogTitle());
		ok();
		waitFor(() -> toastIs(R.string.babycal_facebook_post_success));
		AsyncFacebookRunner.SentRequest post = AsyncFacebookRunner.SENT_REQUESTS.get(0);
		assertEquals("me/feed", post.graphPath);
		assertEquals("Walked today", post.params.getString("message"));
		// Exactly one request goes to Facebook, to me/feed with the memo as its message.
		assertEquals(1, AsyncFacebookRunner.SENT_REQUESTS.size());
	}

	@Test
	public void aDiaryWithItsPhotoIsSharedToWeiboAndFacebook() {
		firstRun(true, "hana2026", "Hana");
		PreferenceManager.getDefaultSharedPreferences(current).edit()
				.putBoolean("fbOpenFlg", true).putBoolean("wbOpenFlg", true).commit();
		AsyncFacebookRunner.SENT_REQUESTS.clear();
		tap(R.id.MainMenu4);
		type(R.id.babycalDiaryMemoInput, "At the beach");
		takePhoto(R.id.babycalDiaryPhotoInput);
		tap(R.id.babycalDiaryFormSubmit);
		// With a photo, the saved diary has a non-empty ImageName.
		assertTrue(read(new File(childFolder(), "DiaryEvent.xml")).matches("(?s).*<ImageName>[^<]+</ImageName>.*"));

		assertEquals(string(R.string.babycal_weibo_dialog_title), dialogTitle());
		ok();
		waitFor(() -> toastIs(R.string.babycal_weibo_post_success));
		assertEquals(1, server().weiboPosts.size());
		assertEquals("At the beach", server().weiboPosts.get(0).get("status"));
		// The photo reaches Weibo as non-empty bytes in the pic field.
		assertTrue(((byte[]) server().weiboPosts.get(0).get("pic")).length > 0);

		// This ok answers the Facebook prompt that follows the Weibo post.
		ok();
		waitFor(() -> toastIs(R.string.babycal_facebook_post_success));
		assertFacebookPhoto("At the beach");
	}

	@Test
	public void theListShowsAPageAtATime() {
		firstRun(true, "hana2026", "Hana");
		DiaryEvent diaries = new DiaryEvent();
		for (int day = 1; day <= 21; day++) {
			// Entries for 1 to 21 July are written straight through DiaryDao, with the newest on
			// 21 July.
			diaries.addDiary(new Diary(childFolder().getName(), "0", String.format("2026-07-%02d 10:00", day), "day " + day, ""));
		}
		new DiaryDao(current, childFolder() + "/").saveDiaryEvent(diaries);
		tap(R.id.MainMenu4);
		tapRight();
		// The test scrolls down, opens row 12 and goes back, and the list must then start again at
		// its first page.
		scrollListTo(4);
		tapRow(12);
		tap(visible(R.id.actionBarLeftButtonText));
		layout();
		// The first page holds 20 diaries, newest first, and row 20 after them is the load-more
		// footer.
		assertEquals(20, rows());
		assertEquals("2026-07-21 10:00", ((TextView) row(0).findViewById(R.id.babycalBaby2ListItemDate)).getText().toString());
		View more = row(20);
		assertEquals(View.VISIBLE, more.getVisibility());
		tap(more.findViewById(R.id.loadMoreButton));
		// Loading more adds the 21st diary and hides the footer.
		assertEquals(21, rows());
		assertEquals(View.GONE, more.getVisibility());
	}
}
