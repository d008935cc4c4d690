/*
 * Shows the FetusSelector fragment and returns the chosen Fetus to the activity that started this
 * one. onCreate applies the stored language, reads the "mode" extra from the launching intent, and
 * passes it to FetusSelector.newInstance. The fragment ends the screen through notifyFetusSelected
 * or notifyFetusSelectCancled.
 */
package com.daldavia.apps.babycal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.ui.FetusSelector;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.Locale;

import jp.co.daldavia.fw.R;

public class FetusSelectorActivity extends FragmentActivity {
    private static final String TAG = "FetusSelectorActivity";

    /**
     * Extra key for the returned Fetus. It is the same string BabySelectorActivity uses, so
     * callers tell the results apart by which activity they launched.
     */
    public static final String SELECTED_KEY = "selected_key";

    /**
     * Overwritten in onCreate by the intent's "mode" extra, which is forwarded unchanged to the
     * fragment.
     */
    private String actionMode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // Runs before setContentView so the layout and fragment resolve their resources in the
        // chosen locale.
        initLanguage();

        Intent intent = getIntent();
        actionMode = intent.getStringExtra("mode");
        Log.e("mode", actionMode);

        setContentView(R.layout.activity_selelctor);

        // Only on first creation: after recreation the FragmentManager restores the fragment along
        // with the mode it received.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.selector_content_fragment, FetusSelector.newInstance(actionMode)).commit();
        }
    }

    private void initLanguage() {
        LanguageDao dao = new LanguageDao(this);
        LanguageConfig lc = dao.getLanguageConfig();

        int languageIndex = Config.getLanguageIndex(lc.getConfig().getLanguage());
        ((BabyCalApplication)getApplication()).setCurrentLanguageIndex(languageIndex);
        setLanguage(languageIndex);
    }

    public void notifyFetusSelected(Fetus child) {
        // Puts the chosen Fetus into the launching intent and returns it with RESULT_OK. The
        // parameter is named child but holds a Fetus.
        Intent i = getIntent();
        i.putExtra(SELECTED_KEY, child);
        setResult(RESULT_OK, i);
        finish();
    }

    public void notifyFetusSelectCancled() {
        Intent i = getIntent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

    private void setLanguage(int languageIndex) {
        Locale locale;
        locale = Config.getLocaleByIndex(languageIndex);
        // Sets both the JVM default locale and the base context's resources, so formatting and
        // resource lookups both use the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED with no data.
        finish();
    }
}
