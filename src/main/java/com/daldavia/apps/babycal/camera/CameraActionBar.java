/*
 * Fragment for the camera screen's action bar. It lets the base class build the view, then applies
 * a fixed black-button look and the camera title. CameraPhotosBaseListFragment calls
 * setDefaultStyle again on resume to restore this look.
 */
package com.daldavia.apps.babycal.camera;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.ActionBarFragment;

import jp.co.daldavia.fw.R;

/**
 * カメラ画面のアクションバー.
 */
public class CameraActionBar extends ActionBarFragment {

    private static final String TAG = "CameraActionBar";

    /**
     * コンストラクタ.
     */
    public CameraActionBar() {
        Log.v(TAG, "constructor");
    }
    
    /**
     * @see com.daldavia.base.ui.ActionBarFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Called after super.onCreateView, so the styling is applied to the view the base class
        // has just built.
        setDefaultStyle();
        return view;
    }
    
	/**
	 * デフォルトスタイルのActionBar設定.
	 */
	public void setDefaultStyle() {
        getActionBarLayout().setBackgroundResource(R.drawable.actionbar_smartinfo_background);
        // The image and text variants of each side button get the same background, so both item
        // types look the same.
        getLeftButtonImage().setBackgroundResource(R.drawable.ab_black_left);
        getLeftButtonText().setBackgroundResource(R.drawable.ab_black_left);
        getRightButtonImage().setBackgroundResource(R.drawable.ab_black_button);
        getRightButtonText().setBackgroundResource(R.drawable.ab_black_button);
        getTitle().setText(getString(R.string.babycal_camera));
	}
}
