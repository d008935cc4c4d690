/*
 * Restyles the shared settings action bar: once the superclass has built the view, the pink
 * default look is applied, and setMamaStyle can swap in the orange drawables instead. Both styles
 * set the backgrounds of the bar and of the left and right button image and text views, and both
 * reset the title to the settings title. Switching between them leaves nothing behind from the
 * other style.
 */
package com.daldavia.base.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.ActionBarFragment;

import jp.co.daldavia.fw.R;

public class SettingsActionBar extends ActionBarFragment {
    private static final String TAG = "SettingsActionBar";

    public SettingsActionBar() {
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Applied only after the superclass has returned the view, so each newly created bar
        // starts in the pink style.
        setDefaultStyle();
        return view;
    }

    public void setDefaultStyle() {
        this.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background);
        this.getLeftButtonImage().setBackgroundResource(R.drawable.ab_pink_left);
        this.getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
        this.getRightButtonImage().setBackgroundResource(R.drawable.ab_pink_button);
        this.getRightButtonText().setBackgroundResource(R.drawable.ab_pink_button);
        this.getTitle().setText(getString(R.string.settings_actionbar_title));
    }

    /**
     * Mirrors setDefaultStyle item for item with orange drawables; the title text is the same in
     * both styles.
     */
    public void setMamaStyle() {
        this.getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background_orange);
        this.getLeftButtonImage().setBackgroundResource(R.drawable.ab_orange_left);
        this.getLeftButtonText().setBackgroundResource(R.drawable.ab_orange_left);
        this.getRightButtonImage().setBackgroundResource(R.drawable.ab_orange_button);
        this.getRightButtonText().setBackgroundResource(R.drawable.ab_orange_button);
        this.getTitle().setText(getString(R.string.settings_actionbar_title));
    }

}
