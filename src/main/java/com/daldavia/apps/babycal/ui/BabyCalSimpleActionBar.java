/*
 * Action bar variant that applies the pink babycal background, button backgrounds and title right
 * after the base class builds the view.
 */
package com.daldavia.apps.babycal.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.ActionBarFragment;

import jp.co.daldavia.fw.R;

public class BabyCalSimpleActionBar extends ActionBarFragment {
	private static final String TAG = "BabyCalSimpleActionBar";

	public BabyCalSimpleActionBar() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// Styling must come after super.onCreateView, since the getters reach views created there.
		View v = super.onCreateView(inflater, container, savedInstanceState);

		setDefaultStyle();
		return v;
	}

	public void setDefaultStyle() {
		getActionBarLayout().setBackgroundResource(R.drawable.actionbar_babycal_background);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_pink_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_pink_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_pink_button);
		getTitle().setText(getString(R.string.babycal_actionbar_title));
	}

	/**
	 * Only the bar background changes to white; the buttons keep the pink drawables set by
	 * setDefaultStyle.
	 */
	public void setNoneStyle() {
		getActionBarLayout().setBackgroundColor(Color.WHITE);
	}

}
