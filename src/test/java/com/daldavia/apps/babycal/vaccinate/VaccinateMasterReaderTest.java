/*
 * Loads the bundled vaccination master under three languages and checks it row by row. For each
 * vaccine id, doses must run 1, 2, 3 in list order and stay within the number of dose labels in
 * the rate array, and ids must have two characters. The type of each row marks which form tab has
 * entries, and type 1 must appear in every language except English.
 */
package com.daldavia.apps.babycal.vaccinate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled vaccination schedules as the reader sees them in each language. */
@RunWith(RobolectricTestRunner.class)
public class VaccinateMasterReaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Saves a language config the same way the app stores it, so a reader created afterwards uses
	 * that language.
	 */
	private void use(String language, String country) {
		LanguageConfig config = new LanguageConfig();
		config.getConfig().setLanguage(language);
		config.getConfig().setCountry(country);
		new LanguageDao(context).saveLanguageConfig(config);
	}

	@Test
	public void eachLanguagesScheduleHasNumberedDosesAndTheTypesItsFormShows() {
		for (String language : new String[] { "ja", "zh-Hans", "en" }) {
			use(language, "us");
			VaccinateMasterReader reader = new VaccinateMasterReader(context);
			reader.readVaccinateMaster();
			List<VaccinateMaster> rows = reader.getVaccinateMasterList();
			assertTrue(language, rows.size() > 10);
			// Remembers the last dose seen per id; an unseen id counts as 0, so the first row of
			// every id must have dose 1.
			Map<String, Integer> lastRate = new HashMap<String, Integer>();
			boolean[] types = new boolean[2];
			for (VaccinateMaster row : rows) {
				// doses of a vaccine come in order 1, 2, 3, ... and have a label
				int last = lastRate.containsKey(row.getImId()) ? lastRate.get(row.getImId()) : 0;
				assertEquals(language + " " + row.getImId(), last + 1, row.getRate());
				assertTrue(row.getRate() <= context.getResources().getStringArray(jp.co.daldavia.fw.R.array.babycal_vaccinate_rate).length);
				lastRate.put(row.getImId(), row.getRate());
				assertEquals(2, row.getImId().length());
				// The type indexes a two-element array, so any type other than 0 or 1 fails with
				// an ArrayIndexOutOfBoundsException.
				types[row.getType()] = true;
				// The planned age in months must not be negative; for example, 1 year and 3 months
				// gives 15.
				assertTrue(row.getYear() * 12 + row.getMonth() >= 0);
			}
			// the form's second tab (optional vaccines) is offered in every language but English
			assertTrue(types[0]);
			assertEquals(!"en".equals(language), types[1]);
		}
	}
}
