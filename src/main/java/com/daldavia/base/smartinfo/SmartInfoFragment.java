package com.daldavia.base.smartinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.DummyFragment;

import jp.co.daldavia.fw.R;

/**
 * Module container whose child back stack starts at SmartInfoList. An empty back stack means the
 * list is showing.
 */
public class SmartInfoFragment extends BaseModuleFragment {
	private static final String TAG = "SmartInfoFragment";
	private static final String SMARTINFO_DUMMY_TAG = "SMARTINFO_DUMMY";
	private static final String SMARTINFO_LIST_TAG = "SMARTINFO_LIST_FRAGMENT";

	public SmartInfoFragment() {
		Log.v(TAG, "constructor");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smartinfo_fragment, container, false);
		if(savedInstanceState == null) { // add the SmartInfoList only on first creation
			// On recreation the child manager restores the list itself, so adding it again would
			// stack a second copy.
			FragmentManager fm = getChildFragmentManager();
			if(fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.smartinfo_content_fragment, new SmartInfoList(), SMARTINFO_LIST_TAG);
				ft.commit();
			}
		}
		return view;
	}
	
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		
	}

	@Override
	protected int getActionBarId() {
		return R.id.smartinfo_actionbar_fragment;
	}
	
	@Override
	public void onShow() {
		Log.v(TAG, "onShow");
		
		if(isMainMenu()) {
			// Reached only while the back stack is empty, so the list added in onCreateView is the
			// current content.
			SmartInfoList smart = (SmartInfoList) getChildFragmentManager().findFragmentByTag(SMARTINFO_LIST_TAG);
			smart.refreshData();
		}
		
		// Remove the dummy fragment
		Fragment dummy = getChildFragmentManager().findFragmentByTag(SMARTINFO_DUMMY_TAG); 
		if(dummy != null) {
			getChildFragmentManager().popBackStack();
		}
	}
	
	@Override
	public void onLanguageChanged() {
		// replace the displaying content with the dummy fragment
		Fragment dummy = getChildFragmentManager().findFragmentByTag(SMARTINFO_DUMMY_TAG);
		// The check keeps repeated language changes from stacking more than one dummy.
		if(dummy == null) {
			dummy = new DummyFragment();
			getChildFragmentManager().beginTransaction()
					.replace(R.id.smartinfo_content_fragment, dummy, SMARTINFO_DUMMY_TAG)
					.addToBackStack(null)
					.commit();
		}
	}

	@Override
	public void onCountryChanged() {
	    /*
	     * If it is the main menu, refresh the ListView
	     * Else
	     *     Pop the back stack to the original state
	     */
	    if (isMainMenu()) {
	        SmartInfoList list = (SmartInfoList) getChildFragmentManager().findFragmentByTag(SMARTINFO_LIST_TAG);
	        Log.v(TAG, "refresh");
	        if (list != null) {
	            list.refreshData();
	        }
	    } else {
	        // Any pushed fragment is on the child back stack, so the main list is not showing.
	        backToMainMenu();
	    }
	}
	
	/*
	 * The main menu is shown when nothing is on the child back stack.
	 */
	public boolean isMainMenu() {
	    return getChildFragmentManager().getBackStackEntryCount() == 0;
	}
	

	/*
	 * Use this function to push a new fragment to the container 
	 */
	@Override
	public void pushFragment(Fragment fragment) {
		// The back stack entry makes isMainMenu false until it is popped. The fragment has no tag,
		// so it cannot be looked up by tag.
		getChildFragmentManager().beginTransaction()
		.replace(R.id.smartinfo_content_fragment, fragment)
		.addToBackStack(null)
		.commit();
	}
	
	
}
