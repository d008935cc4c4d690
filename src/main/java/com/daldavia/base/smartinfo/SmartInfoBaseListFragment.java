/*
 * List-fragment counterpart of the smart info base. It gives subclasses the same manager accessors
 * through the hosting activity, plus the manager's numberingSmartInfo list and a sorted bookmark
 * list. On resume it resets a SmartInfoActionBar to its default style without the parent-module
 * check that the plain fragment base applies. Every accessor needs an attached activity.
 */
package com.daldavia.base.smartinfo;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.smartinfo.SmartInfoManager.BookReadEntity;
import com.daldavia.base.smartinfo.SmartInfoManager.ReadEntity;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.ui.BaseListFragment;

import java.util.List;

public class SmartInfoBaseListFragment extends BaseListFragment {
	
    @Override
    public void onResume() {
        super.onResume();

        // set the action bar style
        if (getActionBarFragment() instanceof SmartInfoActionBar) {
            ((SmartInfoActionBar)getActionBarFragment()).setDefaultStyle();
        }
    }

	public List<ReadEntity> getNumberingSmartList() {
		return getSmartInfoManager().getNumberingSmartList();
	}
	
	public List<ReadEntity> getNumberingSmartListDynamic() {
		return getSmartInfoManager().numberingSmartInfo();
	}
	
	public List<BookReadEntity> getBookMarkListDynamic() {
		return getSmartInfoManager().getBookMartSortList();
	}
	
	public RecommendProfile getRecommendProfile() {
		return getSmartInfoManager().getRecommendProfile();
	}

	private SmartInfoManager getSmartInfoManager() {
		return ((BabyCalApplication)getActivity().getApplication()).getSmartInfoManager();
	}

}
