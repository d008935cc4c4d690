/*
 * Hosts the first-run profile editor. newInstance stores an action mode string in the arguments,
 * and onCreateView adds either a baby editor or a fetus editor to its child container under a
 * fixed tag. If the child fragment manager has restored that tag, nothing new is added, so
 * re-creation keeps a single editor.
 */
package com.daldavia.apps.babycal.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusEdit;
import com.daldavia.base.ui.BaseModuleFragment;

import jp.co.daldavia.fw.R;

public class SetupFragment extends BaseModuleFragment {

	private static final String TAG = "SetupFragment";
	private static final String ACTION_MODE_KEY = "action_mode_key";
	private static final String ACTION_MODE_BABY = "action_mode_baby";
	private static final String ACTION_MODE_BABY_MENU = "action_mode_baby_menu";
	private static final String ACTION_MODE_FETUS = "action_mode_fetus";
	private static final String BABYCAL_SETUP_TAG = "BABYCAL_SETUP_FRAGMENT";

	private String mActionMode;

	public SetupFragment() {
		Log.v(TAG, "constructor");
	}

	/**
	 * The mode is stored as a Serializable String and read back in onCreateView, so a fragment
	 * created without newInstance has null getArguments() and fails there.
	 */
	public static SetupFragment newInstance(String actionMode) {
		SetupFragment fragment = new SetupFragment();

		// Supply the action mode as an argument.
		Bundle args = new Bundle();
		args.putSerializable(ACTION_MODE_KEY, actionMode);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// 嬰児か胎児か判定する
		mActionMode = (String) this.getArguments().getSerializable(
				ACTION_MODE_KEY);

		View view = inflater.inflate(R.layout.babycal_setup_fragment,
				container, false);

		// After re-creation the child fragment manager has already restored the editor.

		if (getChildFragmentManager().findFragmentByTag(BABYCAL_SETUP_TAG) != null) {
			return view;
		}

		// The comparison ignores case, so any other mode, including null, ACTION_MODE_FETUS or
		// ACTION_MODE_BABY_MENU, gets the fetus editor with a newly constructed Fetus.
		if (ACTION_MODE_BABY.equalsIgnoreCase(mActionMode)) {
			getChildFragmentManager().beginTransaction()
					.add(R.id.setup_content_fragment, BabyEdit.newInstance("setup_child", new Child() , null),
							BABYCAL_SETUP_TAG).commit();
		} else {
			getChildFragmentManager().beginTransaction()
					.add(R.id.setup_content_fragment, FetusEdit.newInstance("setup_fetus", new Fetus()),
							BABYCAL_SETUP_TAG).commit();
		}

		return view;
	}

	@Override
	protected int getActionBarId() {
		// Tells the base class which container holds this screen's action bar.
		return R.id.setup_actionbar_fragment;
	}

}
