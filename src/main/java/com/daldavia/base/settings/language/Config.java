/*
 * Holds a language code and a country key and converts between them, display names and list
 * positions. The three private arrays share one index order (0 Japan/ja, 1 China/zh-Hans, 2
 * US/en). The settings screen uses picker positions directly as these indexes, so the string
 * resource arrays must keep the same order. Unknown strings map to the last index and too-large
 * indexes are clamped to it, so lookups fall back to US English rather than failing. The
 * no-argument constructor derives its defaults from the device locale.
 */
package com.daldavia.base.settings.language;

import android.content.Context;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

import jp.co.daldavia.fw.R;

public class Config implements Serializable {
    private static final long serialVersionUID = -937817173343684615L;

    private static final String[] COUNTRY_ARRAY = {"japan", "china", "us"};
    private static final String[] LANGUAGE_ARRAY = {"ja", "zh-Hans", "en"};
    private static final String[] COUNTRY_PREFIX = {"JP", "CN", "US"};
    private String language;
    private String country;


    public Config() {
        setDefaultLanguage();
    }
    public Config(String language, String country){
        this.language = language;
        this.country = country;
    }

    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }
    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Chinese is kept only for China: for example, a device set to zh with country TW gets en and
     * us, and any language other than zh or ja also falls back to en and us.
     */
    private void setDefaultLanguage(){
        String tLanguage = Locale.getDefault().getLanguage(); // this one is the device's locale language, not the applications' language
        String tCountry = Locale.getDefault().getCountry(); // this one is the device's locale country, not the applications' country

        if (tLanguage.equalsIgnoreCase("zh")){
            if (tCountry.equalsIgnoreCase("cn")){
                this.language = "zh-Hans";
                this.country = "china";
            } else{
                this.language = "en";
                this.country = "us";
            }
        }
        else if (tLanguage.equalsIgnoreCase("ja")){
            this.language = "ja";
            this.country = "japan";
        }
        else if (tLanguage.equalsIgnoreCase("en")){
            this.language = "en";
            this.country = "us";
        }
        else{
            this.language = "en";
            this.country = "us";
        }
    }

    public String getDisplayLanguage(Context context){
        String name = "";
        // The literal is the receiver, so a null language simply falls through to the English name
        // like any unknown code.
        if ("zh-Hans".equalsIgnoreCase(language))
            name = context.getString(R.string.settings_language_zh_hans);
        else if ("ja".equalsIgnoreCase(language))
            name = context.getString(R.string.settings_language_ja);
        else if ("en".equalsIgnoreCase(language))
            name = context.getString(R.string.settings_language_en);
        else
            name = context.getString(R.string.settings_language_en);

        return name;
    }

    public String getDisplayCountry(Context context){
        String name = "";
        if ("china".equalsIgnoreCase(country))
            name = context.getString(R.string.settings_country_china);
        else if ("japan".equalsIgnoreCase(country))
            name = context.getString(R.string.settings_country_japan);
        else if ("us".equalsIgnoreCase(country))
            name = context.getString(R.string.settings_country_us);
        else
            name = context.getString(R.string.settings_country_us);

        return name;
    }

    public static String getDisplayCountry(Context context, int index){
        String[] countryList = context.getResources().getStringArray(R.array.settings_country_arrays);
        // Only indexes past the end are clamped: with three entries, index 5 shows entry 2.
        int tIndex = index > countryList.length - 1 ? countryList.length - 1 : index;

        return countryList[tIndex];
    }
    public static String getDisplayLanguage(Context context, int index){
        String[] languageList = context.getResources().getStringArray(R.array.settings_language_arrays);
        int tIndex = index > languageList.length - 1 ? languageList.length - 1 : index;

        return languageList[tIndex];
    }

    public static int getCountryIndex(String countryString){
        // Matches case-sensitively after trimming: " us " gives 2, while "US" or "france" is not
        // found and also becomes 2, the last index. The string must not be null, because trim is
        // called on it.
        int index =  Arrays.asList(COUNTRY_ARRAY).indexOf(countryString.trim());
        index = index < 0 ? COUNTRY_ARRAY.length - 1 : index;
        return index;
    }
    public static int getLanguageIndex(String languageString){
        int index = Arrays.asList(LANGUAGE_ARRAY).indexOf(languageString.trim());
        index = index < 0 ? LANGUAGE_ARRAY.length - 1 : index;
        return index;
    }

    public static String getCountryByIndex(int index){
        index = index > COUNTRY_ARRAY.length - 1 ? COUNTRY_ARRAY.length - 1 : index;
        return COUNTRY_ARRAY[index];
    }

    public static String getCountryPrefixByIndex(int index){
        // Unlike the other index lookups, a too-large index is not clamped here and yields an
        // empty string.
        return index > COUNTRY_PREFIX.length - 1 ? "" : COUNTRY_PREFIX[index];
    }

    public static String getLanguageByIndex(int index){
        index = index > LANGUAGE_ARRAY.length - 1 ? LANGUAGE_ARRAY.length - 1 : index;
        return LANGUAGE_ARRAY[index];
    }

    public static Locale getLocaleByIndex(int index){
        // Index 0 gives Japanese, 1 gives Chinese for China, and 2 or any other value gives
        // English.
        return index == 0 ? new Locale("ja") : index == 1 ? new Locale("zh", "cn") : index == 2 ? new Locale("en") : new Locale("en");
    }
}
