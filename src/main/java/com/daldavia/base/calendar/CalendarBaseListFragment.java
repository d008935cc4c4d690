/*
 * Gives calendar list screens the same resume behaviour as CalendarBaseFragment: default calendar
 * bar style plus the parent's banner.
 */
package com.daldavia.base.calendar;

import com.daldavia.base.ui.BaseListFragment;

public class CalendarBaseListFragment extends BaseListFragment {
	@Override
	public void onResume() {
		super.onResume();
		if (getActionBarFragment() instanceof CalendarActionBar ) {
			((CalendarActionBar)getActionBarFragment()).setDefaultStyle();
		}
		if (getParentFragment() instanceof CalendarFragment ) {
			((CalendarFragment)getParentFragment()).showSmartInfoBanner();
		}
	}
}
