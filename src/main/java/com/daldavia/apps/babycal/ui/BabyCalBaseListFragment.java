/*
 * Plays the role of BabyCalBaseFragment for list fragments: each resume resets the BabyCal action
 * bar to its default style with the avatars never highlighted, then asks a parent BabyCalFragment
 * to show its info banner. It also reads the application's current child and fetus and builds data
 * folder paths from their ids.
 */
package com.daldavia.apps.babycal.ui;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseListFragment;

public abstract class BabyCalBaseListFragment extends BaseListFragment {
	@Override
	public void onResume() {
		super.onResume();
		if(getActionBarFragment() instanceof BabyCalActionBar){

			((BabyCalActionBar)getActionBarFragment()).setDefaultStyle();			
			((BabyCalActionBar)getActionBarFragment()).setAvatarClickable(false);
		}
		if(getParentFragment() instanceof BabyCalFragment){

			((BabyCalFragment)getParentFragment()).showSmartInfoBanner();
		}
	}
	
	protected Child getCurrentChild() {
		return ((BabyCalApplication) getActivity().getApplication())
				.getCurrentChild();
	}
	protected Fetus getCurrentFetus(){
		return ((BabyCalApplication) getActivity().getApplication())
				.getCurrentFetus();
	}
	
	protected void setCurrentChild(Child child) {
		((BabyCalApplication) getActivity().getApplication())
				.setCurrentChild(child);
	}

	protected String getCurrentChildFolder() {
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ getCurrentChild().getBabyId() + "/";
	}
	
	protected String getCurrentFetusFolder() {
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ getCurrentFetus().getBabyId() + "/";
	}
	
	protected String getFetusFolderById(String fetusId) {
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ fetusId + "/";
	}
	
	protected String getMomFolder() {
		// Fixed folder id for the mother's data, matching BabyCalBaseFragment.
		String MomID = "MomID_001";
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity())
				+ MomID + "/";
	}

	
	@Override
	public void setActionBarTitle(ActionBarFragment actionBar, int stringId) {
		// Setting any title through these methods switches BabyCalActionBar to its plain text
		// title.
		actionBar.setTitleText(getString(stringId), 1);
	}

	@Override
	public void setActionBarTitle(ActionBarFragment actionBar, String title) {
		actionBar.setTitleText(title, 1);
	}
}
