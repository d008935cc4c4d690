/*
 * Action bar for the smart info screens that applies a blue default style once the base class has
 * built its view. setDefaultStyle runs after super.onCreateView so the layout and buttons it
 * styles already exist; screens such as the bookmark list then override parts of it.
 */
package com.daldavia.base.smartinfo;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.ActionBarFragment;

import jp.co.daldavia.fw.R;

public class SmartInfoActionBar extends ActionBarFragment {

	private static final String TAG = "SmartInfoActionBar";

	public SmartInfoActionBar() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// inflate the layout
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setDefaultStyle();

		return view;
	}

	/**
	 * Sets the blue backgrounds on every left and right button and sets the title text.
	 */
	public void setDefaultStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_smartinfo_background);

		getLeftButtonImage().setBackgroundResource(R.drawable.ab_blue_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_blue_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_blue_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_blue_button);
		getTitle().setText(getString(R.string.smartinfo_actionbar_title));
	}

}
