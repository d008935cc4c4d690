/*
 * Builds the settings menu from three table sections and turns row taps into new screens pushed
 * into the settings content container. onCreateView fills each section through an overridable
 * create method and then commits it. The click listeners map a row's position to the screen to
 * open, so their index constants must follow the order in which the rows are added. On every
 * resume the shared action bar is reset to this menu's look, with the app version shown on the
 * right.
 */
package com.daldavia.base.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.dina.ui.widget.UITableView;

import com.daldavia.base.calendar.CalendarSelect;
import com.daldavia.base.settings.color.ColorSetting;
import com.daldavia.base.settings.faq.FAQFragment;
import com.daldavia.base.settings.language.LanguageSetting;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;

import jp.co.daldavia.fw.R;

public class SettingsList extends BaseFragment {
    private static final String TAG = "SettingsList";

    /**
     * Position of the FAQ row in the about section; it shares the value 0 with SETTING_CALENDAR
     * because each listener numbers its own section's rows from zero.
     */
    private static final int SETTING_FAQ = 0;

    /**
     * Row positions in the common section, matching the order of the addBasicItem calls in
     * createSectionCommon: calendar, color, language.
     */
    private static final int SETTING_CALENDAR = 0;
    private static final int SETTING_COLOR = 1;
    private static final int SETTING_LANGUAGE = 2;

    protected UITableView settingsSectionAbout;
    protected UITableView settingsSectionApp;
    protected UITableView settingsSectionCommon;

    public SettingsList() {
        Log.v(TAG, "constructor");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.settings_list, container, false);

        settingsSectionAbout = (UITableView) view.findViewById(R.id.settings_about);
        createSectionAbout();
        settingsSectionAbout.commit();

        settingsSectionApp = (UITableView) view.findViewById(R.id.settings_app);
        createSectionApp();
        settingsSectionApp.commit();

        settingsSectionCommon = (UITableView) view.findViewById(R.id.settings_common);
        createSectionCommon();
        settingsSectionCommon.commit();

        return view;
    }

    protected void createSectionAbout() {
        settingsSectionAbout.setClickListener(new CustomClickListenerAbout());
        settingsSectionAbout.addBasicItem(getString(R.string.settings_FAQ));
    }

    /**
     * Adds no rows here, so the app section is committed empty unless a subclass overrides this to
     * fill it.
     */
    protected void createSectionApp() {
    }

    protected void createSectionCommon() {
        settingsSectionCommon.setClickListener(new CustomClickListenerCommon());
        settingsSectionCommon.addBasicItem(getString(R.string.settings_calendarDisp));
        settingsSectionCommon.addBasicItem(getString(R.string.settings_calendarColor));
        settingsSectionCommon.addBasicItem(getString(R.string.settings_language));
    }

    private String getVersion() {

        // Starts as "v", so a failed lookup still returns that prefix alone, with the error logged
        // as a warning; on success the result is "v" followed by the versionName.
        String version = "v";
        try {
            version += getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.w(TAG, "Get Version Error", e);
        }
        return version;
    }

    private class CustomClickListenerAbout implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            Log.v(TAG, "common settings item clicked: " + index);

            switch (index) {
                // Only row 0 (FAQ) opens a screen; any other index is ignored.
                case SETTING_FAQ: {
                    pushFragment(R.id.settings_content_fragment, new FAQFragment());
                    break;
                }
                default:
                    break;
            }
        }
    }

    private class CustomClickListenerCommon implements UITableView.ClickListener {

        @Override
        public void onClick(int index) {
            Log.v(TAG, "common settings item clicked: " + index);

            switch (index) {
                // A tap on row 1, for example, matches SETTING_COLOR and passes a new color screen
                // to pushFragment with the same content container id that SettingsFragment seeds.
                case SETTING_CALENDAR: {
                    pushFragment(R.id.settings_content_fragment, new CalendarSelect());
                    break;
                }
                case SETTING_COLOR: {
                    pushFragment(R.id.settings_content_fragment, new ColorSetting());
                    break;
                }
                case SETTING_LANGUAGE: {
                    pushFragment(R.id.settings_content_fragment, new LanguageSetting());
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Re-run on each resume because the FAQ and language screens turn the same action bar's
        // left item into a back button; returning here hides the left item again and restores the
        // version text and title.
        setupActionBar();
    }

    private void setupActionBar() {
        // The cast requires the host's action bar fragment to be a SettingsActionBar.
        SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_NONE);
        actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_TEXT);
        actionBar.getRightText().setText(getVersion());
        actionBar.setTitleText(getString(R.string.settings_actionbar_title), 1);
    }
}
