/*
 * Checks Config's mappings: the default language and country it takes from the device locale, and
 * the static conversions between stored codes, indexes, locales and display names. The first test
 * changes the JVM default locale, so it is restored after each test.
 */
package com.daldavia.base.settings.language;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the stored language and country map to indexes, locales and display names. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	private final Locale before = Locale.getDefault();

	@After
	public void localeAgain() {
		Locale.setDefault(before);
	}

	@Test
	public void theDeviceLocaleGivesTheFirstLanguageAndCountry() {
		// Each row gives the device language, the device country, the expected language and the
		// expected country. For example, zh_CN gives "zh-Hans" and "china", while zh_TW gives "en"
		// and "us", the same as en_GB and fr_FR.
		String[][] cases = {{"ja", "JP", "ja", "japan"}, {"zh", "CN", "zh-Hans", "china"}, {"zh", "TW", "en", "us"},
				{"en", "GB", "en", "us"}, {"fr", "FR", "en", "us"}};
		for (String[] c : cases) {
			Locale.setDefault(new Locale(c[0], c[1]));
			Config config = new LanguageConfig().getConfig();
			// The failure message names the device locale, and both sides are compared as
			// "language/country".
			assertEquals(c[0] + "_" + c[1], c[2] + "/" + c[3], config.getLanguage() + "/" + config.getCountry());
		}
	}

	@Test
	public void indexesLocalesAndNamesFollowTheStoredCodes() {
		// Spaces around a code are ignored: " ja " gives index 0.
		assertEquals(0, Config.getLanguageIndex(" ja "));
		assertEquals(1, Config.getLanguageIndex("zh-Hans"));
		assertEquals(2, Config.getLanguageIndex("fr"));
		assertEquals(0, Config.getCountryIndex("japan"));
		assertEquals(1, Config.getCountryIndex("china"));
		assertEquals(2, Config.getCountryIndex("france"));
		assertEquals("zh-Hans", Config.getLanguageByIndex(1));
		assertEquals("us", Config.getCountryByIndex(7));
		assertEquals("CN", Config.getCountryPrefixByIndex(1));
		// Index 1 has the prefix "CN", and index 3 has an empty prefix.
		assertEquals("", Config.getCountryPrefixByIndex(3));

		assertEquals(new Locale("ja"), Config.getLocaleByIndex(0));
		assertEquals(new Locale("zh", "CN"), Config.getLocaleByIndex(1));
		assertEquals(new Locale("en"), Config.getLocaleByIndex(2));
		// Index -1 gives the same English locale as index 2.
		assertEquals(new Locale("en"), Config.getLocaleByIndex(-1));

		assertEquals("English", Config.getDisplayLanguage(RuntimeEnvironment.getApplication(), 9));
		assertEquals("简体中文", new Config("zh-Hans", "china").getDisplayLanguage(RuntimeEnvironment.getApplication()));
		// An unknown country code shows the US country name.
		assertEquals(RuntimeEnvironment.getApplication().getString(jp.co.daldavia.fw.R.string.settings_country_us),
				new Config("ja", "nowhere").getDisplayCountry(RuntimeEnvironment.getApplication()));
	}
}
