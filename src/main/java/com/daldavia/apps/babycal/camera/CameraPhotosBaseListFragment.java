/*
 * Whenever a list screen in the camera tab resumes, it reapplies the camera action bar's default
 * style, but only if the attached bar is a CameraActionBar.
 */
package com.daldavia.apps.babycal.camera;

import com.daldavia.base.ui.BaseListFragment;

/**
 * カメラ画面内のベースリストフラグメントクラス.
 */
public class CameraPhotosBaseListFragment extends BaseListFragment {

    /* (非 Javadoc)
     * @see com.daldavia.base.ui.BaseListFragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActionBarFragment() instanceof CameraActionBar) {
			((CameraActionBar)getActionBarFragment()).setDefaultStyle();
		}
    }
}
