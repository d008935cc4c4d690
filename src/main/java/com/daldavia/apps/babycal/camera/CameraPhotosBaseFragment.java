package com.daldavia.apps.babycal.camera;

import com.daldavia.base.ui.BaseFragment;

/**
 * カメラ画面のベースフラグメントクラス.
 */
public class CameraPhotosBaseFragment extends BaseFragment {

}
