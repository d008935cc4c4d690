/*
 * Shows the BabySelector fragment and hands the chosen Child back to the activity that started
 * this one. onCreate applies the stored language first, then inflates the shared selector layout
 * and adds the fragment. The fragment ends the screen by calling notifyChildSelected or
 * notifyChildSelectCancled, which set the result and finish.
 */
package com.daldavia.apps.babycal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.ui.BabySelector;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.util.Locale;

import jp.co.daldavia.fw.R;

public class BabySelectorActivity extends FragmentActivity {
    private static final String TAG = "BabySelectorActivity";

    /**
     * Extra key under which the selected Child is returned in the result intent.
     */
    public static final String SELECTED_KEY = "selected_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // Runs before setContentView so the layout and fragment resolve their resources in the
        // chosen locale.
        initLanguage();

        setContentView(R.layout.activity_selelctor);

        // On recreation the FragmentManager restores the existing fragment, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.selector_content_fragment, new BabySelector()).commit();
        }
    }

    private void initLanguage() {
        LanguageDao dao = new LanguageDao(this);
        LanguageConfig lc = dao.getLanguageConfig();
        
        // Maps the stored language to an index, records it on the Application, then applies the
        // matching locale.
        int languageIndex = Config.getLanguageIndex(lc.getConfig().getLanguage());
        ((BabyCalApplication)getApplication()).setCurrentLanguageIndex(languageIndex);
        setLanguage(languageIndex);
    }
    
    public void notifyChildSelected(Child child) {
        // Reuses the launching intent as the result data. Child must be Parcelable or Serializable
        // for this putExtra overload to compile.
        Intent i = getIntent();
        i.putExtra(SELECTED_KEY, child);
        setResult(RESULT_OK, i);
        finish();
    }

    public void notifyChildSelectCancled() {
        Intent i = getIntent();
        setResult(RESULT_CANCELED, i);
        finish();
    }
    
    private void setLanguage(int languageIndex) {
        Locale locale;
        locale = Config.getLocaleByIndex(languageIndex);
        // Sets both the JVM default locale and the base context's resource configuration, so
        // formatting and resource lookups both follow the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller gets the default RESULT_CANCELED with
        // no data.
        finish();
    }
}
