package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;

import jp.co.daldavia.fw.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the record screens' tests (diary, doctor, hospital, school, lesson, outing,
 * anniversary, search, backup).
 */
public final class RecordScreens {

	private RecordScreens() {
	}

	/** Types into the shown input with this id. */
	public static void typeShown(int id, String text) {
		((TextView) visible(id)).setText(text);
	}

	/** Taps the shown text (a row of the settings' tables, for one). */
	public static void tapText(String text) {
		TextView v = findText(current.getWindow().getDecorView(), text);
		assertNotNull("no shown text " + text, v);
		tap(v);
	}

	private static TextView findText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The title of the newest dialog, if it is a showing alert dialog. */
	public static String dialogTitle() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			return null;
		}
		return String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle());
	}

	/** Whether the newest toast shows this string. */
	public static boolean toastIs(int stringId) {
		return ShadowToast.getLatestToast() != null && toast().equals(string(stringId));
	}

	/** How many dialogs are showing (a progress message left up counts). */
	public static int dialogsShowing() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				n++;
			}
		}
		return n;
	}


	/** The last Facebook request uploads a photo with this message. */
	public static void assertFacebookPhoto(String message) {
		AsyncFacebookRunner.SentRequest photo = AsyncFacebookRunner.SENT_REQUESTS.get(AsyncFacebookRunner.SENT_REQUESTS.size() - 1);
		assertTrue(photo.graphPath, photo.graphPath.endsWith("/photos"));
		assertEquals(message, photo.params.getString("message"));
		assertTrue(photo.params.getByteArray("source").length > 0);
	}

	/** From the lesson screen: its school is added on the way (LessonMenu4), then picked. */
	public static void addSchoolAndPickIt() {
		tap(R.id.LessonMenu4);
		type(R.id.babycalLessonsNameInput, "Piano");
		type(R.id.babycalSchoolNameInput, "Do-Re-Mi School");
		type(R.id.babycalLessonsPhoneNumberInput, "0311112222");
		tap(R.id.babycalLessonsFormSubmit);
		tapLeft();
		tap(R.id.babycalLessonSelectInput);
		ok();
	}
}
