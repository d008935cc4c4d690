/*
 * Shows a white page with one button that either opens the main screen in baby mode or, when no
 * user is stored yet, pushes a UserInfoEdit form for a new user. This screen is the baby-mode
 * counterpart of BabyJudgeNo and uses the same flow.
 */
package com.daldavia.base.cloud;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.daldavia.apps.babycal.LoginActivity;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalSimpleActionBar;
import com.daldavia.base.ui.BaseFragment;

import jp.co.daldavia.fw.R;

public class BabyJudgeYes extends BaseFragment {

	private static final String TAG = "BabyJudgeYes";
	/**
	 * 新しいインスタンスを返します。
	 * 
	 * @return インスタンス。
	 */
	public static BabyJudgeYes newInstance() {
		BabyJudgeYes judge = new BabyJudgeYes();

		Bundle args = new Bundle();

		judge.setArguments(args);

		return judge;
	}

	private Button judgeYesBtn;

	public BabyJudgeYes() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		View view = inflater.inflate(R.layout.guidewit_baby_judge_yes, container, false);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		View v = view.findViewById(R.id.pageContainer);
		v.setBackgroundColor(Color.WHITE);

		judgeYesBtn = (Button) view.findViewById(R.id.guidewit_baby_judge_yes_btn);

		judgeYesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The host activity must be a LoginActivity, or the cast throws. If a user exists,
				// MainActivity is started with ModeAction set to action_mode_baby and the login
				// activity is finished, so it is left for good. If not, UserInfoEdit is pushed
				// into login_content_fragment with the new_user mode and the user stays in the
				// login flow.
				if (((LoginActivity)getActivity()).isUserExists()) {
					Intent intent = new Intent(getActivity(), MainActivity.class);
					intent.putExtra("ModeAction", "action_mode_baby");
					startActivity(intent);
					getActivity().finish();
				} else {
					pushFragment(R.id.login_content_fragment, UserInfoEdit.newInstance("new_user"));
				}
			}
		});
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		
		super.onResume();
	}
	
	private void setupActionBar()
	{
		BabyCalSimpleActionBar bar = (BabyCalSimpleActionBar)getActionBarFragment();
		setActionBarLeftHidden(bar);
		setActionBarRightHidden(bar);
	}
}
