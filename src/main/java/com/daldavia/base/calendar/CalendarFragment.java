/*
 * Hosts the calendar screen: on first creation it places a CalendarMonth child into the content
 * container, pushes later screens onto its child back stack, and drives a smart-info banner found
 * in the enclosing fragment manager. The depth of the child back stack tells whether the month
 * screen is the one showing. On a language change a tagged placeholder fragment is swapped in, and
 * it is popped on the next onShow so the content is rebuilt. The displayed month is kept here so
 * CalendarMonth can read it back after it is recreated.
 */
package com.daldavia.base.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.smartinfo.SmartInfoBannerFragment;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.DummyFragment;

import java.util.Calendar;

import jp.co.daldavia.fw.R;

/**
 * カレンダー機能メインFragment
 * 
 */
public class CalendarFragment extends BaseModuleFragment{

    private static final String TAG = "CalendarFragment";
    private static final String CALENDAR_MONTH_TAG = "CALENDAR_MONTH_FRAGMENT";
    private static final String CALENDAR_DUMMY_TAG = "CALENDAR_DUMMY";

    private SmartInfoBannerFragment siFragment;
    /**
     * Month shown by the CalendarMonth child; it reads this in onResume and its navigation buttons
     * write it back, so the chosen month outlives recreation of the child.
     */
    private Calendar currentMonth;

    public CalendarFragment() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.calendar_fragment, container, false);

        // Reset to the current date each time the view is created, so a recreated host starts on
        // today's month.
        currentMonth = Calendar.getInstance();

        // This runs only on a fresh start; after a restore the child manager brings back its own
        // fragments, and adding here as well would place a second CalendarMonth.
        if (savedInstanceState == null) {
            FragmentManager fm = this.getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.calendar_content_fragment, new CalendarMonth(), CALENDAR_MONTH_TAG);
                ft.commit();
            }
        }

        // The banner is looked up in this fragment's own manager, not the child manager, and
        // setParent is called on the result directly, so the banner must be present there by now.
        siFragment = (SmartInfoBannerFragment) getFragmentManager().findFragmentById(R.id.calendar_smartinfo_banner_fragment);
        siFragment.setParent(this);

        FragmentManager fm = this.getChildFragmentManager();
        fm.addOnBackStackChangedListener(backStackListener);

        return view;
    }

    @Override
    protected int getActionBarId() {
        return R.id.calendar_actionbar_fragment;
    }

    @Override
    public void onShow() {
        Log.v(TAG, "onShow");

        // The main-menu test runs before the placeholder is popped, so while a placeholder entry
        // is on the stack this call does not refresh the month data.
        if( isMainMenu() ) {
            BabyCalApplication app = (BabyCalApplication) getActivity().getApplication();
            app.getCalendarDataManager();
            CalendarMonth fragment = (CalendarMonth)this.getChildFragmentManager().findFragmentByTag(CALENDAR_MONTH_TAG);
            fragment.setupData();
        }

        // ダミーFragmentがあればbackstackから消す
        Fragment fragment = this.getChildFragmentManager().findFragmentByTag(CALENDAR_DUMMY_TAG);
        if ( fragment != null ) {
            // Popping the entry that added the placeholder reverses its replace, so the previous
            // content comes back and is rebuilt with the new language.
            this.getChildFragmentManager().popBackStack();
        }

        if (siFragment != null) {
            siFragment.onShow();
        }
    }

    @Override
    public void onHide() {
        if (siFragment != null) {
            siFragment.onHide();
        }
    }

    @Override
    public void onLanguageChanged() {
        // ダミーFragmentに差し替え、表示時に戻すことで再描画させる
        Fragment fragment = this.getChildFragmentManager().findFragmentByTag(CALENDAR_DUMMY_TAG);
        // Skipping when a placeholder already exists keeps repeated language changes to one back
        // stack entry, so the single pop in onShow undoes it.
        if ( fragment == null ) {
            fragment = new DummyFragment();

            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.calendar_content_fragment, fragment, CALENDAR_DUMMY_TAG);
            // Recorded on the back stack so that popBackStack in onShow can reverse the replace.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    @Override
    public void pushFragment(Fragment fragment) {
        FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
        // Replaces whatever is in the content container and records the step, so back navigation
        // returns to it and isMainMenu becomes false.
        ft.replace(R.id.calendar_content_fragment, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void hideSmartInfoBanner(){
        // Both banner toggles dereference siFragment and its view directly, so they must run only
        // after onCreateView has found the banner.
        siFragment.getView().setVisibility(View.GONE);
    }

    @Override
    public void showSmartInfoBanner(){
        siFragment.getView().setVisibility(View.VISIBLE);
    }

    /**
     * メインメニューかどうかを返す
     * @return backstackが空ならtrue
     */
    public boolean isMainMenu() {
        Log.v(TAG, "BackStackEntryCount="+this.getChildFragmentManager().getBackStackEntryCount());
        // CalendarMonth is added without addToBackStack, so zero entries means it is the visible
        // content.
        return this.getChildFragmentManager().getBackStackEntryCount() == 0;
    }

    @Override
    public void onCountryChanged() {
        if( siFragment != null ) {
            siFragment.countryChanged();
        }
    }

    /**
     * Advances the banner whenever the child back stack changes, except while the placeholder is
     * present, so a language refresh does not move the banner on.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment fragment = CalendarFragment.this.getChildFragmentManager().findFragmentByTag(CALENDAR_DUMMY_TAG);
            if ( fragment == null ) {
                if (siFragment != null) {
                    siFragment.showNextImmediately();
                }
            }
        }
    };


    public Calendar getCurrentMonth() {
        return this.currentMonth;
    }

    public void setCurrentMonth(Calendar currentMonth) {
        this.currentMonth = currentMonth;
    }

}
