/*
 * Container for the camera tab. It places a SmartInfoList in its content area through the child
 * fragment manager, and later screens replace it through pushFragment with back-stack entries.
 * isMainMenu is true only when that back stack is empty. A language change swaps in a
 * DummyFragment on the back stack, and onShow pops it once it is found by tag. A country change
 * refreshes the list when at the main menu; otherwise it returns there.
 */
package com.daldavia.apps.babycal.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.smartinfo.SmartInfoList;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.DummyFragment;

import jp.co.daldavia.fw.R;

/**
 * カメラタブのベースフラグメントクラス.
 */
public class CameraPhotosFragment extends BaseModuleFragment {
	private static final String TAG = "CameraPhotosFragment";
	private static final String CAMERAPHOTOS_LIST_TAG = "CAMERAPHOTOS_LIST_FRAGMENT";
	private static final String CAMERAPHOTOS_DUMMY_TAG = "CAMERAPHOTOS_DUMMY";

	/**
	 * デフォルトコンストラクタ.
	 */
	public CameraPhotosFragment() {
		super();
		Log.v(TAG, "constructor");
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.babycal_camera_photos_fragment, container, false);
		FragmentManager fm = getChildFragmentManager();
		
		if (fm != null) {
			FragmentTransaction ft = fm.beginTransaction();
			// The list is added without a back-stack entry, so it is the base state that
			// isMainMenu counts from.
			ft.add(R.id.camera_content_fragment, new SmartInfoList(), CAMERAPHOTOS_LIST_TAG);	// スマートインフォリストフラグメントを追加する.
			ft.commit();
		}
		
		return view;
	}
	
	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
	}

	/**
	 * 使用するアクションバーのID
	 * @return 実際に表示するActionbar
	 */
	@Override
	protected int getActionBarId() {
		return R.id.camera_actionbar_fragment;
	}

    /**
     * ダミーを消す
     */
	@Override
	public void onShow() {
    	Log.v(TAG, "onShow");
    	Fragment dummy = getChildFragmentManager().findFragmentByTag(CAMERAPHOTOS_DUMMY_TAG);
    	
    	if (dummy != null) {
    		// Pops the top entry, restoring the content that the dummy replaced.
    		getChildFragmentManager().popBackStack();
    	}
	}

    /**
     * ダミーを追加する
     */
    @Override
	public void onLanguageChanged() {
    	DummyFragment dummy = new DummyFragment();
    	// Pushed onto the back stack so that onShow can pop it and bring back the previous
    	// content.
    	getChildFragmentManager().beginTransaction().replace(R.id.camera_content_fragment, dummy, CAMERAPHOTOS_DUMMY_TAG).addToBackStack(null).commit();
	}
    
    /**
     * メインメニューならリストを更新し、そうでなければメインメニューに戻る
     */
	@Override
	public void onCountryChanged() {
		if (isMainMenu()) {
			// Found by the tag given in onCreateView; at the main menu nothing has replaced it.
			SmartInfoList list = (SmartInfoList)getChildFragmentManager().findFragmentByTag(CAMERAPHOTOS_LIST_TAG);
			Log.v(TAG, "refresh");
			list.refreshData();
		} else {
			backToMainMenu();
		}
	}

    /**
     * メインメニューかどうかを評価する
     */
	public boolean isMainMenu() {
		return (getChildFragmentManager().getBackStackEntryCount() == 0);
	}
	
    /**
     * フラグメントを差し替えてバックスタックに積む
     */
	@Override
	public void pushFragment(Fragment fragment) {
		// Each pushed screen adds one back-stack entry, so isMainMenu turns false until the entry
		// is popped.
		getChildFragmentManager().beginTransaction().replace(R.id.camera_content_fragment, fragment).addToBackStack(null).commit();
	}
}
