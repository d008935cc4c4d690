package com.daldavia.base.cloud;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavia.base.ui.BaseModuleFragment;

import jp.co.daldavia.fw.R;

public class LoginFragment extends BaseModuleFragment {
	private static final String TAG = "LoginFragment";
	
	private static final String GUIDEWIT_LOGIN_TAG = "GUIDEWIT_LOGIN_FRAGMENT";

	public LoginFragment() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.guidewit_login_fragment, container, false);

		// When the container holds no fragment yet, a fresh BabyJudge is added under GUIDEWIT_LOGIN_TAG. The
		// judge screens push their follow-ups into this same container.
		if (getChildFragmentManager().findFragmentById(R.id.login_content_fragment) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.login_content_fragment, BabyJudge.newInstance(), GUIDEWIT_LOGIN_TAG).commit();
		}
		return view;
	}

	@Override
	protected int getActionBarId() {
		return R.id.login_actionbar_fragment;
	}
}
