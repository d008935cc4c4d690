/*
 * Base for smart info screens that are plain fragments. It gives subclasses thin accessors to the
 * application-wide SmartInfoManager, reached through the hosting activity: the ordered entry list
 * (read and replace), the recommend profile and the bookmark list. On resume it resets the action
 * bar to its default style, but only when nested in a BaseModuleFragment whose action bar is a
 * SmartInfoActionBar.
 */
package com.daldavia.base.smartinfo;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.smartinfo.SmartInfoManager.BookReadEntity;
import com.daldavia.base.smartinfo.SmartInfoManager.ReadEntity;
import com.daldavia.base.smartinfo.data.RecommendProfile;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.BaseModuleFragment;

import java.util.List;

public class SmartInfoBaseFragment extends BaseFragment {

    @Override
    public void onResume() {
        super.onResume();

        // set the action bar style
        if (getParentFragment() instanceof BaseModuleFragment
                && getActionBarFragment() instanceof SmartInfoActionBar) {
            ((SmartInfoActionBar)getActionBarFragment()).setDefaultStyle();
        }
    }

	public List<ReadEntity> getNumberingSmartList() {
		return getSmartInfoManager().getNumberingSmartList();
	}

	public void setNumberingSmartList(List<ReadEntity> list) {
		getSmartInfoManager().setNumberingSmartList(list);
	}

	public RecommendProfile getRecommendProfile() {
		return getSmartInfoManager().getRecommendProfile();
	}

	public List<BookReadEntity> getBookList() {
		return getSmartInfoManager().getBookMartList();
	}

	private SmartInfoManager getSmartInfoManager() {
		return ((BabyCalApplication)getActivity().getApplication()).getSmartInfoManager();
	}

}
