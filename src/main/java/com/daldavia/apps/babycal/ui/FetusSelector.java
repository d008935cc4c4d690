/*
 * Screen that shows the fetus list inside the shared selector layout, in a mode passed in through
 * newInstance. "fetus_manage" opens the list in manage mode and any other value opens plain
 * selector mode. The list is added under a fixed tag only when that tag is not already present.
 */
package com.daldavia.apps.babycal.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.fetus.FetusList;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.base.ui.BaseModuleFragment;

import jp.co.daldavia.fw.R;

public class FetusSelector extends BaseModuleFragment {
	private static final String ACTION_MODE_KEY = "mode";
	private static final String TAG = "FetusSelector";
	private static final String BABYCAL_SELECTOR_TAG = "BABYCAL_SELECTOR_FRAGMENT";
	private String mActionMode;

	public FetusSelector() {
		Log.v(TAG, "constructor");
	}

	/**
	 * Use this factory rather than the bare constructor, because onCreateView reads the mode from
	 * the arguments bundle it sets.
	 */
	public static FetusSelector newInstance(String actionMode) {
		FetusSelector fragment = new FetusSelector();

		Bundle bundle = new Bundle();
		bundle.putSerializable(ACTION_MODE_KEY, actionMode);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		FragmentManager fm;
		// The literal "mode" is the same key as ACTION_MODE_KEY used in newInstance.
		mActionMode = (String) getArguments().getSerializable("mode");
		Log.e("mode", mActionMode);

		View view = inflater.inflate(R.layout.babycal_baby_selector, container, false);

		fm = getChildFragmentManager();
		if (fm != null && fm.findFragmentByTag(BABYCAL_SELECTOR_TAG) == null) {
			FragmentTransaction ft = fm.beginTransaction();

			FetusProfile fetusList = new FetusProfile();

			// The comparison ignores case, so "FETUS_MANAGE" also selects manage mode; any other
			// value falls through to "mode_selector".
			if ("fetus_manage".equalsIgnoreCase(mActionMode)) {
				ft.add(R.id.babycal_selector_content_fragment,
						FetusList.newInstance("mode_selector_manage", fetusList),
						BABYCAL_SELECTOR_TAG);
			} else {
				ft.add(R.id.babycal_selector_content_fragment,
						FetusList.newInstance("mode_selector", fetusList), BABYCAL_SELECTOR_TAG);
			}

			ft.commit();
		}
		return view;
	}

	@Override
	protected int getActionBarId() {
		return R.id.babycal_selector_actionbar_fragment;
	}

}
