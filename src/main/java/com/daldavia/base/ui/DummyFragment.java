/*
 * Placeholder fragment that only inflates the common_dummy layout, logging construction and view
 * creation at verbose level.
 */
package com.daldavia.base.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.daldavia.fw.R;

/**
 * ダミーのFragment
 *
 */
public class DummyFragment extends BaseFragment {
	/**
	 * タグ
	 */
	private static final String TAG = "DummyFragment";

	/**
	 * コンストラクタ
	 */
	public DummyFragment() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.common_dummy, container, false);
		return view;
	}
}
