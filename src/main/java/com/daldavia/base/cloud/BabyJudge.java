/*
 * Shows a white page with two choice buttons, and a tap pushes the matching follow-up screen into
 * the login_content_fragment container through pushFragment. The first button leads to
 * BabyJudgeYes and the second to BabyJudgeNo. The view is inflated and wired in onCreateView,
 * while the action bar is restyled in onResume each time the fragment returns to the foreground.
 */
package com.daldavia.base.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldavia.apps.babycal.ui.BabyCalSimpleActionBar;
import com.daldavia.base.ui.BaseFragment;

import jp.co.daldavia.fw.R;

public class BabyJudge extends BaseFragment {

	private static final String TAG = "BabyJudge";
	/**
	 * 新しいインスタンスを返します。
	 * 
	 * @return インスタンス。
	 */
	public static BabyJudge newInstance() {
		BabyJudge judge = new BabyJudge();

		Bundle args = new Bundle();

		judge.setArguments(args);

		return judge;
	}

	private Button judgeYesBtn;
	private Button judgeNoBtn;

	public BabyJudge() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.guidewit_baby_judge, container, false);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		View v = view.findViewById(R.id.pageContainer);
		v.setBackgroundColor(Color.WHITE);

		// Both buttons come from the layout inflated in onCreateView, so setupViews must run after
		// inflation and before the view is returned.
		judgeYesBtn = (Button) view.findViewById(R.id.guidewit_baby_judge_btn_first);
		judgeNoBtn = (Button) view.findViewById(R.id.guidewit_baby_judge_btn_second);

		judgeYesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pushFragment(R.id.login_content_fragment, BabyJudgeYes.newInstance());
			}
		});

		judgeNoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pushFragment(R.id.login_content_fragment, BabyJudgeNo.newInstance());
			}
		});
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		
		super.onResume();
		
		setupActionBar();
	}
	
	private void setupActionBar()
	{
		// The cast requires the host's action bar fragment to be a BabyCalSimpleActionBar, or it
		// throws ClassCastException. Because this runs on every resume, the none style is applied
		// again after coming back from a pushed screen.
		BabyCalSimpleActionBar bar = (BabyCalSimpleActionBar)getActionBarFragment();
		bar.setNoneStyle();
	}
}
