/*
 * Hosts the settings screens inside a layout that holds an action bar slot and a content
 * container. On first creation the container is seeded with the settings list, and later screens
 * are stacked into the same container. All content changes go through the child fragment manager,
 * so these screens live inside this fragment rather than directly in the activity.
 */
package com.daldavia.base.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.ui.BabyCalSettingsList;
import com.daldavia.base.ui.BaseModuleFragment;

import jp.co.daldavia.fw.R;

public class SettingsFragment extends BaseModuleFragment {
    private static final String TAG = "SettingsFragment";
    private static final String SETTINGS_LIST_TAG = "SETTINGS_LIST_FRAGMENT";

    public SettingsFragment() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        // Only done on first creation; after recreation the child fragment manager restores the
        // list itself, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fm = getChildFragmentManager();
            if (fm != null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.settings_content_fragment, new BabyCalSettingsList(), SETTINGS_LIST_TAG);
                ft.commit();
            }
        }
        return view;
    }

    @Override
    protected int getActionBarId() {
        return R.id.settings_actionbar_fragment;
    }

    @Override
    public void pushFragment(Fragment fragment) {
        // Replaces the current screen rather than adding over it, and records the step on the back
        // stack so Back brings the previous screen into the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.settings_content_fragment, fragment)
                .addToBackStack(null)
                .commit();
    }
}
