/*
 * Screen that shows the list of children in selector mode inside the shared selector layout, under
 * the selector action bar id. It builds a new ChildrenProfile for that list and adds the list to
 * its child container once.
 */
package com.daldavia.apps.babycal.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.baby.BabyList;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.base.ui.BaseModuleFragment;

import jp.co.daldavia.fw.R;

public class BabySelector extends BaseModuleFragment {

	private static final String TAG = "BabySelector";
	private static final String BABYCAL_SELECTOR_TAG = "BABYCAL_SELECTOR_FRAGMENT";

	public BabySelector() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.babycal_baby_selector, container, false);
		FragmentManager fm = getChildFragmentManager();
		// The tag lookup stops a second list from being added when the view is recreated, because
		// the child manager has already restored the earlier one under the same tag.
		if (fm != null && fm.findFragmentByTag(BABYCAL_SELECTOR_TAG) == null) {
			FragmentTransaction ft = fm.beginTransaction();

			// A new profile is created and the list is added only when no list is already
			// present in the child fragment manager.
			ChildrenProfile childPro = new ChildrenProfile();
			ft.add(R.id.babycal_selector_content_fragment,
					BabyList.newInstance("mode_selector", childPro), BABYCAL_SELECTOR_TAG);
			ft.commit();
		}
		return view;
	}

	@Override
	protected int getActionBarId() {
		return R.id.babycal_selector_actionbar_fragment;
	}

}
