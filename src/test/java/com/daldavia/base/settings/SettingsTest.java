/*
 * Drives the settings tab under Robolectric: each row must open its screen, the FAQ page must load
 * from the test server and hand mail links to a mail app, language and country must be kept and
 * followed by the tabs and the smart info, and user info must reach the server and the store.
 * Tests find rows by their shown text with tapRowText and findText, and set wheel dialogs with
 * pickWheel. The default locale is saved when each test's instance is built and restored
 * afterwards, because the language screen changes it for the whole JVM. asset reads a whole
 * bundled file so a shown title can be checked against its source.
 */
package com.daldavia.base.settings;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.fetus.FetusEdit;
import com.daldavia.apps.babycal.hospital.HospitalEdit;
import com.daldavia.apps.babycal.school.SchoolEdit;
import com.daldavia.base.calendar.CalendarSelect;
import com.daldavia.base.cloud.UserInfoEdit;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.settings.color.ColorSetting;
import com.daldavia.base.settings.faq.FAQFragment;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.settings.language.LanguageSetting;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Scanner;

import jp.co.daldavia.fw.R;
import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings tab: its lists and their screens, the FAQ, language and country, user info. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit builds a new instance for each test method, so this holds the locale from before that
	 * test.
	 */
	private final Locale before = Locale.getDefault();

	@After
	public void localeAgain() {
		// the language screen sets the JVM's default locale
		Locale.setDefault(before);
	}

	@Test
	public void everyRowOpensItsScreenAndTheFaqHandsMailLinksToAMailApp() {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.settings_tab);
		// Each pair is a row's label and the screen class it must open. FAQ is last and stays open
		// so its WebView can be checked after the loop.
		Object[][] rows = {{R.string.babycal_settings_userinfo, UserInfoEdit.class},
				{R.string.babycal_settings_fetus, FetusEdit.class}, {R.string.babycal_settings_baby, BabyEdit.class},
				{R.string.babycal_settings_hospital, HospitalEdit.class}, {R.string.babycal_settings_lesson, SchoolEdit.class},
				{R.string.settings_calendarDisp, CalendarSelect.class}, {R.string.settings_calendarColor, ColorSetting.class},
				{R.string.settings_language, LanguageSetting.class}, {R.string.settings_FAQ, FAQFragment.class}};
		for (Object[] row : rows) {
			tapRowText((Integer) row[0]);
			assertEquals(row[1], shown(R.id.settings_content_fragment).getClass());
			if (row[1] != FAQFragment.class) {
				current.onBackPressed();
				idle();
			}
		}

		WebView web = shown(R.id.settings_content_fragment).getView().findViewById(R.id.settingFAQWeb);
		// The FAQ page loads the test server's base URL followed by "/faq/".
		assertEquals(server().url() + "/faq/", shadowOf(web).getLastLoadedUrl());
		// A mailto link passed to the page's WebViewClient must start an ACTION_SEND with the
		// address, and with the subject decoded so that "%20" becomes a space.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:support@company.example?subject=BabyCal%20FAQ");
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("BabyCal FAQ", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void japaneseAndJapanAreKeptAndFollowedByTheTabsAndTheSmartInfo() throws Exception {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.settings_tab);
		tapRowText(R.string.settings_language);
		tap(R.id.settingsLanguageInput);
		// Item 0 on each wheel is the first language and first country, which ConfigTest maps to
		// "ja" and "japan".
		pickWheel(0);
		tap(R.id.settingsCountryInput);
		pickWheel(0);
		assertEquals("日本語", text(R.id.settingsLanguageInput));
		tap(R.id.babycalLanguageFormSubmit);
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		assertEquals("育児", text(R.id.babycal_tab_text));
		assertEquals("設定", text(R.id.settings_tab_text));
		assertEquals("日本", text(R.id.settingsCountryInput));
		Config saved = new LanguageDao(current).getLanguageConfig().getConfig();
		assertEquals("ja", saved.getLanguage());
		assertEquals("japan", saved.getCountry());

		tap(R.id.smartinfo_tab);
		// a row shows an article's title and, in brackets, its company
		String first = ((TextView) find(shown(R.id.smartinfo_content_fragment).getView(), R.id.listItem)).getText().toString();
		// A row reads as the title followed by the company in brackets. The text before the first
		// '(' must appear as a Title in the Japan asset, and a row with no '(' makes substring
		// throw.
		assertTrue(first, asset("xml/RecommendProfile_japan.xml").contains("<Title>" + first.substring(0, first.indexOf('(')) + "</Title>"));

		// After a restart, the tabs and the kept country index 0 must still follow the choice.
		restart();
		assertEquals("スマート情報", text(R.id.smartinfo_tab_text));
		assertEquals(0, ((BabyCalApplication) current.getApplication()).getCurrentCountryIndex());
		tap(R.id.MainMenu16);
		assertEquals("日記", view(R.id.MamaMenu1).getContentDescription());
	}

	@Test
	public void userInfoIsSentAsAnUpdateAndKept() throws Exception {
		firstRun(true, "hana2026", "Hana");
		tap(R.id.settings_tab);
		tapRowText(R.string.babycal_settings_userinfo);
		assertEquals("hana2026", text(R.id.guidewitUserIdInput));
		// The user id is shown but cannot be edited.
		assertFalse(view(R.id.guidewitUserIdInput).isEnabled());
		tap(R.id.guidewitUserSexInput);
		pickWheel(1);
		// The second entry of the sex array is chosen, and it is kept and sent as "1".
		assertEquals(current.getResources().getStringArray(R.array.guidewit_user_sex_arrays)[1], text(R.id.guidewitUserSexInput));
		// A tap on the Facebook input turns it off, which is read back from fbOpenFlg below.
		tap(R.id.guidewitFacebookInput);
		tap(R.id.guidewitUserEditFormSubmit);
		// the server's answer, not the progress message shown while it is asked
		waitFor(() -> dialogMessage() != null && !dialogMessage().equals(current.getString(R.string.operating)));
		assertEquals(current.getString(R.string.save_ok), dialogMessage());

		// The server's record for the user must hold optKbn "2" and the chosen Sex.
		assertEquals("2", server().users.get("hana2026").getString("optKbn"));
		assertEquals("1", server().users.get("hana2026").getString("Sex"));
		UserInfo kept = new UserInfoDao(current).getUserInfoEvent().getUsers().get(0);
		assertEquals("1", kept.getSex());
		// The stored terminal id must equal the CarrierId the server holds for the user.
		assertEquals(server().users.get("hana2026").getString("CarrierId"), kept.getTerminalId());
		// The default is true, so a missing key fails too.
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(current).getBoolean("fbOpenFlg", true));
	}

	/** Taps the shown row (or other text) with this text. */
	static void tapRowText(int stringId) {
		String wanted = current.getString(stringId);
		View row = findText(current.getWindow().getDecorView(), wanted);
		// Fails with the label named if no shown view has that text.
		assertNotNull("no row " + wanted, row);
		tap(row);
	}

	private static View findText(View v, String text) {
		// A hidden view and its whole subtree are skipped. Otherwise the walk is depth-first and
		// the first match in child order wins.
		if (!v.isShown()) {
			return null;
		}
		// contentEquals compares the characters of any CharSequence, so styled text still matches.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static View find(View v, int id) {
		// Unlike findText, a hidden view's children are still searched; only the match itself must
		// be shown.
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = find(((ViewGroup) v).getChildAt(i), id);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Turns the wheel of the shown wheel dialog to this item by tapping rows, then sets it. */
	static void pickWheel(int item) {
		Dialog d = ShadowDialog.getLatestDialog();
		View decor = d.getWindow().getDecorView();
		// A zero height means the dialog has not been laid out, so it is measured 480 wide and up
		// to 800 tall to give the wheel's rows heights.
		if (decor.getHeight() == 0) {
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		}
		WheelView wheel = wheel(decor);
		// Each tap lands one row above or below the centre and moves the wheel one item toward the
		// target, so going from 0 to 2 takes two taps below. After 20 tries without reaching the
		// target, the assert fails.
		for (int i = 0; i < 20 && wheel.getCurrentItem() != item; i++) {
			int rowHeight = wheel.getChildAt(0).getHeight();
			float y = wheel.getHeight() / 2f + (item < wheel.getCurrentItem() ? -rowHeight : rowHeight);
			long t = SystemClock.uptimeMillis();
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
			// Half a second of idle time lets the wheel's scroll settle before the current item is
			// read again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(item, wheel.getCurrentItem());
		// Confirms the dialog with its positive button.
		answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Returns the first WheelView found depth-first, or null if there is none, in which case
	 * pickWheel throws.
	 */
	private static WheelView wheel(View v) {
		if (v instanceof WheelView) {
			return (WheelView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WheelView w = wheel(((ViewGroup) v).getChildAt(i));
				if (w != null) {
					return w;
				}
			}
		}
		return null;
	}

	private static String asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
				Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
			// With "\A" as the delimiter, the whole stream is one token. An empty asset would make
			// next throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
