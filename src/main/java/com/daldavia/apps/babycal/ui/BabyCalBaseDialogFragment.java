/*
 * Gives dialog fragments access to the application's current child and to that child's data
 * folder, which is the app data folder plus the baby id and a slash.
 */
package com.daldavia.apps.babycal.ui;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.ui.BaseDialogFragment;

public class BabyCalBaseDialogFragment extends BaseDialogFragment {
	protected Child getCurrentChild(){
		return ((BabyCalApplication)getActivity().getApplication()).getCurrentChild();
	}
	
	protected void setCurrentChild(Child child){
		((BabyCalApplication)getActivity().getApplication()).setCurrentChild(child);
	}

	protected String getCurrentChildFolder(){
		// Needs a current child; with none set, getBabyId is called on null.
		return BabyCalUtils.getBabyCalDataFolder(this.getActivity()) + getCurrentChild().getBabyId() + "/";
	}
	
}
