/*
 * Checks the bundled height and weight growth tables for each supported country. `use` saves a
 * language config naming the country, and new readers are built afterwards so they load that
 * country's tables. For both genders and each month below 1200, exactly one height row and one
 * weight row must cover the month, and each matching row must have its start below its end.
 */
package com.daldavia.apps.babycal.heightWeight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bundled growth standards as the readers see them for each country. */
@RunWith(RobolectricTestRunner.class)
public class GrowthMasterReaderTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The readers choose their tables from the saved config, so it has to be saved before they are
	 * constructed.
	 */
	private void use(String country) {
		LanguageConfig config = new LanguageConfig();
		config.getConfig().setLanguage("en");
		config.getConfig().setCountry(country);
		new LanguageDao(context).saveLanguageConfig(config);
	}

	@Test
	public void eachCountrysGrowthTablesCoverEveryAgeForBothGenders() {
		for (String country : new String[] { "japan", "china", "us" }) {
			use(country);
			List<Height> heights = new HeightMasterReader(context).getHeightMaster();
			List<Weight> weights = new WeightMasterReader(context).getWeightMaster();
			for (int gender = 0; gender <= 1; gender++) {
				for (int month = 0; month < 1200; month++) {
					int h = 0;
					for (Height row : heights) {
						// Month ranges are half-open, with the begin month included and the end
						// month excluded. For example, rows 0–12 and 12–24 cover month 12 exactly
						// once, so touching rows are not counted twice.
						if (row.getGender() == gender && row.getMonthBegin() <= month && month < row.getMonthEnd()) {
							assertTrue(row.getHeightStart() < row.getHeightEnd());
							h++;
						}
					}
					int w = 0;
					for (Weight row : weights) {
						if (row.getGender() == gender && row.getMonthBegin() <= month && month < row.getMonthEnd()) {
							assertTrue(row.getWeightStart() < row.getWeightEnd());
							w++;
						}
					}
					// The message names the country, gender and month, so a gap or an overlap
					// points straight at the failing cell.
					assertEquals(country + " " + gender + " " + month, 1, h);
					assertEquals(country + " " + gender + " " + month, 1, w);
				}
			}
		}
	}
}
