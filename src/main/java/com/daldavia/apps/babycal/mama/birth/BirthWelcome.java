/*
 * Shows a message naming one stored fetus and offers a choice. OK opens BabyEdit for a new empty
 * Child tied to that fetus id, and No pops the back stack. Build it with newInstance so the fetus
 * id is in its arguments. onCreateView reads that id before setupViews looks the fetus up, and
 * onResume restyles the action bar whenever the fragment becomes active.
 */
package com.daldavia.apps.babycal.mama.birth;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daldavia.apps.babycal.baby.BabyEdit;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;

import jp.co.daldavia.fw.R;

public class BirthWelcome extends BabyCalBaseFragment {

	private TextView mMsgLbl;
	private Button okBtn;
	private Button noBtn;
	private static final String BIRTH_FETUS_ID = "fetus_id";
	private String mFetusId;

	private static final String TAG = "BirthWelcome";

	public BirthWelcome() {
		Log.v(TAG, "constructor");
	}

	public static BirthWelcome newInstance(String fetusId) {
		BirthWelcome fragment = new BirthWelcome();
		Bundle bundle = new Bundle();
		// The id goes in under BIRTH_FETUS_ID and is read back with the same key in onCreateView.
		bundle.putSerializable(BIRTH_FETUS_ID, fetusId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// The constructor sets no arguments, so this only works for fragments built by
		// newInstance; otherwise getArguments() returns null.
		mFetusId = (String) getArguments().getSerializable(BIRTH_FETUS_ID);
		Log.v(TAG, "onCreateView" + mFetusId);

		View view = inflater.inflate(R.layout.babycal_birth_welcom, container,
				false);
		// Must run after mFetusId is assigned, because setupViews looks the fetus up by that id.
		setupViews(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not once at view creation, so the shared action bar is styled
		// again each time this fragment is shown.
		setupActionBar();
	}

	/**
	 * Setup the views
	 */
	public void setupViews(View v) {
		mMsgLbl = (TextView) v.findViewById(R.id.babycalBirthWelcomeLbl);
		okBtn = (Button) v.findViewById(R.id.babycalBirthWelcomeOkBtn);
		noBtn = (Button) v.findViewById(R.id.babycalBirthWelcomeNoBtn);

		// Reads the stored fetus profile each time the views are built, so the name shown reflects
		// the current saved data.
		FetusDao fDao = new FetusDao(getActivity());
		FetusProfile fProfile = fDao.getFetusProfile();
		Fetus mFetus = fProfile.getFetusById(mFetusId);
		mMsgLbl.setText(getString(R.string.babycal_birth_message_one,
				mFetus.getFirstName()));

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes a fresh Child together with the fetus id, so the edit screen starts empty
				// but stays linked to the fetus.
				pushFragment(R.id.babycal_content_fragment,
						BabyEdit.newInstance("new_child_birth", new Child(), mFetusId));
			}
		});
		noBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
	}

	/**
	 * Setup the Action Bar at the top of the screen
	 */
	private void setupActionBar() {
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setMamaStyle();
		setActionBarLeftAsButton(actionBar, R.string.babycal_birth_menu_item_one);
		setActionBarRightHidden(actionBar);
	}
}
