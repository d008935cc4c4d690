/*
 * Drives the mother's diary screens through the shared step helpers and checks what the diary DAO
 * stores afterwards. The first test writes an entry, opens it from the list, edits it and checks
 * that the edit replaces the entry rather than adding one. The two sharing tests turn Weibo
 * sharing on, answer the Weibo dialog and then the Facebook dialog, and read the static request
 * recorders of both SDK classes. The last test checks that a list keeps all its rows after the
 * user scrolls it, opens a row and comes back.
 */
package com.daldavia.apps.babycal.mama.diary;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static com.daldavia.apps.babycal.BabyScreens.takePhoto;
import static com.daldavia.apps.babycal.RecordScreens.assertFacebookPhoto;
import static com.daldavia.apps.babycal.mama.MamaSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.weibo.sdk.android.net.HttpManager;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DiaryMamaTest {

	@Test
	public void aDiaryEntryIsSavedListedAndEdited() {
		Activity main = pregnant();
		DiaryMamaDao dao = new DiaryMamaDao(main, BabyCalUtils.getMomFolder(main));
		tap(R.id.MamaMenu1);
		type(R.id.babycalMamaDiaryMemoInput, "First kick");
		tap(R.id.MamaDiaryBottomMenu2);
		tap(R.id.babycalMamaDiaryFormSubmit);
		skipSharing();
		// The DAO is built before the screens run and is read from again here, so what gets
		// checked is the stored data and not the form.
		List<DiaryMama> saved = dao.getDiaryEvent().getDiaryList();
		assertEquals(1, saved.size());
		assertEquals("First kick", saved.get(0).getMemo());
		// Tapping the second mood button is expected to store mood "1".
		assertEquals("1", saved.get(0).getMind());
		// The entry is tagged with "MomID_001", the value that the fixture data in the last test
		// also uses for the mother.
		assertEquals("MomID_001", saved.get(0).getBabyName());

		tapListButton();
		assertEquals("First kick", text(R.id.babycalMamDiaryMemo));
		tapRow(0);
		type(R.id.babycalMamaDiaryMemoInput, "First kick, at night");
		tap(R.id.babycalMamaDiaryFormSubmit);
		skipSharing();
		saved = dao.getDiaryEvent().getDiaryList();
		// The count stays at one after the edit, which shows that saving an opened entry
		// overwrites it instead of appending a copy.
		assertEquals(1, saved.size());
		assertEquals("First kick, at night", saved.get(0).getMemo());
	}

	@Test
	public void withBothSharingsOnTheDiaryGoesToWeiboThenToFacebook() {
		Activity main = pregnant();
		// With this preference on, submitting asks about Weibo first and Facebook second, and the
		// waits below depend on that order.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("wbOpenFlg", true).commit();
		// Both recorders are static, so they are cleared here to keep requests from earlier tests
		// out of the counts.
		AsyncFacebookRunner.SENT_REQUESTS.clear();
		HttpManager.SENT_REQUESTS.clear();
		tap(R.id.MamaMenu1);
		type(R.id.babycalMamaDiaryMemoInput, "Sharing the news");
		tap(R.id.babycalMamaDiaryFormSubmit);
		assertEquals(string(R.string.babycal_weibo_dialog_title), dialogTitle());
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The Facebook dialog appears only after the Weibo step has finished, so the test polls
		// the title instead of asserting it at once.
		waitFor(() -> string(R.string.babycal_facebook_dialog_title).equals(dialogTitle()));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !facebookPosts().isEmpty());

		List<String> weiboStatuses = new ArrayList<String>();
		// The loop runs under the list's monitor, as facebookPosts does, so it cannot race with a
		// request being recorded at the same time.
		synchronized (HttpManager.SENT_REQUESTS) {
			for (HttpManager.SentRequest r : HttpManager.SENT_REQUESTS) {
				if (r.url.endsWith("statuses/update.json")) {
					weiboStatuses.add(r.params.getValue("status"));
				}
			}
		}
		assertEquals("[Sharing the news]", weiboStatuses.toString());
		assertEquals("[Sharing the news]", facebookPosts().toString());
	}

	@Test
	public void aDiaryWithAPhotoGoesWithItToWeiboThenToFacebook() {
		Activity main = pregnant();
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("wbOpenFlg", true).commit();
		AsyncFacebookRunner.SENT_REQUESTS.clear();
		tap(R.id.MamaMenu1);
		type(R.id.babycalMamaDiaryMemoInput, "Our scan");
		takePhoto(R.id.babycalDiaryPhotoInput);
		tap(R.id.babycalMamaDiaryFormSubmit);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> string(R.string.babycal_facebook_dialog_title).equals(dialogTitle()));
		// The Weibo post must carry the photo bytes under "pic". This is checked before Facebook
		// is answered, because by then the Weibo step is done.
		assertTrue(((byte[]) server().weiboPosts.get(0).get("pic")).length > 0);
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		// The test waits for more than one recorded Facebook request before assertFacebookPhoto
		// checks the photo post and its caption.
		waitFor(() -> AsyncFacebookRunner.SENT_REQUESTS.size() > 1);
		assertFacebookPhoto("Our scan");
	}

	@Test
	public void aScrolledListComesBackWithAllItsRows() {
		Activity main = pregnant();
		DiaryMamaEvent diaries = new DiaryMamaEvent();
		for (int day = 1; day <= 14; day++) {
			// The 14 entries get zero-padded days from 01 to 14, so "%02d" with 3 gives "03" and
			// the strings sort in day order.
			diaries.addDiary(new DiaryMama("MomID_001", "0", String.format("2026-07-%02d 10:00", day), "day " + day, ""));
		}
		new DiaryMamaDao(main, BabyCalUtils.getMomFolder(main)).saveDiaryEvent(diaries);
		tap(R.id.MamaMenu1);
		tapListButton();
		// After scrolling to position 4, opening row 12 and going back, layout() re-measures the
		// list, and all 14 rows must still be in the adapter.
		scrollListTo(4);
		tapRow(12);
		back();
		layout();
		assertEquals(14, rows());
	}

	/**
	 * Returns the "message" parameter of every "me/feed" request in the order they were recorded;
	 * other graph paths, such as photo uploads, are skipped.
	 */
	private static List<String> facebookPosts() {
		List<String> posts = new ArrayList<String>();
		synchronized (AsyncFacebookRunner.SENT_REQUESTS) {
			for (AsyncFacebookRunner.SentRequest r : AsyncFacebookRunner.SENT_REQUESTS) {
				if ("me/feed".equals(r.graphPath)) {
					posts.add(r.params.getString("message"));
				}
			}
		}
		return posts;
	}

	private static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null unless the latest dialog is an AlertDialog that is still showing, so a
		// waitFor on the title keeps polling until the next dialog is up.
		return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getTitle()) : null;
	}
}
