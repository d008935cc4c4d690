package com.daldavia.apps.babycal;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** At start the app asks the server for a newer version and shows the update notice, at most once a week. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anOlderVersionShowsTheUpdateNoticeOnceAWeek() throws Exception {
		firstRun(true, "hana2026", "Hana");
		// the server's latest version is 1.0: this installation becomes an older one
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";

		restart();
		follow(VersionUpdatePopupWindow.class);
		assertEquals(app.getString(R.string.versionupdatewit_menu_content2), text(R.id.tv_versionupdatewit_menu_content));
		tap(R.id.imagebutton_versionupdatewit);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://market.android.com/details?id=jp.co.daldavia.fw", store.getDataString());
		assertTrue(current.isFinishing());

		// asked again within the week: no notice
		restart();
		idleFor(1500);
		AppTestSupport.follow();
		assertTrue(current instanceof MainActivity);

		// eight days on
		app.getSharedPreferences("VersionCheckDate", 0).edit().putString("check_date",
				new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000))).commit();
		restart();
		follow(VersionUpdatePopupWindow.class);
	}

	/** Follows the app until it shows this screen (the notice comes a moment after the start). */
	private void follow(Class<?> screen) {
		waitFor(() -> screen.isInstance(current) || shadowOf(app).peekNextStartedActivity() != null);
		AppTestSupport.follow();
		assertTrue(String.valueOf(current), screen.isInstance(current));
	}
}
