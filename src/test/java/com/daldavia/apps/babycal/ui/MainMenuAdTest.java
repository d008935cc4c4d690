/*
 * Checks the home menu's inline ad under two language settings. With Japanese language and country
 * Japan saved before the first run, the ad view becomes visible with an image child. The first
 * request seen by the test server then carries the asserted parameters, and tapping the image
 * starts a view intent. With no language saved, the view turns invisible and no request arrives,
 * even after an extra second of idle time.
 */
package com.daldavia.apps.babycal.ui;

import static com.daldavia.apps.babycal.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.Map;

import jp.co.daldavia.fw.R;
import jp.ne.telrabex.atadkit.view.InlineView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inline ad of the home menu, shown (for Japan only) as the ad SDK and its service decide. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuAdTest {

	/**
	 * Application used both to save the language setting and to read the activities the app
	 * starts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void inJapanTheHomeMenuShowsTheBannerAndATapOpensItsPage() {
		LanguageConfig japan = new LanguageConfig();
		japan.getConfig().setLanguage("ja");
		japan.getConfig().setCountry("japan");
		// Saved before firstRun, so the home menu is built with this language already in place.
		new LanguageDao(app).saveLanguageConfig(japan);
		firstRun(true, "hana2026", "Hana");

		InlineView ad = view(R.id.MainMenuAtadkit);
		// Waits until the ad is fully loaded: the view is visible, has a child, and that image
		// child has a drawable, because the request and the image arrive only after the looper
		// runs.
		waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getChildCount() > 0
				&& ((ImageView) ad.getChildAt(0)).getDrawable() != null);
		// The server keeps each ad request as a map from parameter name to value; only the first
		// request is checked.
		Map<String, String> asked = server().adRequests.get(0);
		assertEquals("babycal", asked.get("pt"));
		assertEquals("1", asked.get("fn"));

		tap(ad.getChildAt(0));
		// The tap starts the page activity later, so the test waits with peek before consuming it
		// with getNextStartedActivity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://store.example/apps/jp.example.adsample", page.getDataString());
		ad.stopAd();
	}

	@Test
	public void elsewhereTheAdStaysHiddenAndNothingIsAsked() {
		firstRun(true, "hana2026", "Hana");
		InlineView ad = view(R.id.MainMenuAtadkit);
		waitFor(() -> ad.getVisibility() == View.INVISIBLE);
		// The extra idle second gives a late request time to reach the server before the assertion
		// that none was made.
		idleFor(1000);
		assertTrue(server().adRequests.isEmpty());
		assertFalse(ad.getChildCount() > 0);
	}
}
