/*
 * Fragment where the user picks a fetus that is not yet born and continues to BirthWelcome with
 * its id. Each onResume reloads the fetus list and removes the placeholder MomID_001 and any fetus
 * already linked in the BornFetus profile. If the name field is still empty, it then fills the
 * form from the first remaining fetus. Tapping the name opens a wheel picker over the same
 * filtered list, and submit requires name, id and date to be filled.
 */
package com.daldavia.apps.babycal.mama.birth;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

public class BirthEdit extends BabyCalBaseFragment {
	private static final String TAG = "BirthEdit";
	private Button mBabycalBirthFormBtn;
	private TextView mBabycalBirthNameInput;
	private TextView mBabycalBirthTimeInput;
	private TextView mBabycalBirthIdLbl;

	private ImageButton mBirthMenu1;
	private ImageButton mBirthMenu2;
	private ImageButton mBirthMenu3;
	private ImageButton mBirthMenu4;
	private boolean pauseFlg = false;

	private FetusProfile fetusProfile;
	private List<Fetus> tempList;
	/**
	 * Position in tempList of the current pick; it starts at 0, seeds the wheel's start position
	 * and is not reset by resetForm.
	 */
	private int mFetusIndex;

	public BirthEdit() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.babycal_birth_edit, container,
				false);
		setupMenus(view);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		mBirthMenu1 = (ImageButton) view.findViewById(R.id.BirthMenu1);
		mBirthMenu2 = (ImageButton) view.findViewById(R.id.BirthMenu2);
		mBirthMenu3 = (ImageButton) view.findViewById(R.id.BirthMenu3);
		mBirthMenu4 = (ImageButton) view.findViewById(R.id.BirthMenu4);

		mBabycalBirthNameInput = (TextView) view
				.findViewById(R.id.babycalBirthFetusInput);
		mBabycalBirthTimeInput = (TextView) view
				.findViewById(R.id.babycaBirthTimeInput);

		mBabycalBirthFormBtn = (Button) view
				.findViewById(R.id.babycalBirthFormSubmit);
		mBabycalBirthIdLbl = (TextView) view
				.findViewById(R.id.babycaBirthFetusIdInput);

		mBabycalBirthFormBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				bornBtn();
			}
		});

		mBabycalBirthNameInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showFetusNamePicker();
			}
		});
	}

	/**
	 * Builds a single wheel column of first names in list order, so wheel index i matches
	 * tempList.get(i).
	 */
	private void showFetusNamePicker() {
		List<String[]> mFetusNameList = new ArrayList<String[]>();
		// 未出生宝宝列表
		List<Fetus> listTemp = tempList;

		// With no eligible fetus, a warning is shown instead of the picker.
		if (listTemp.size() != 0) {
			// 宝宝姓名列表
			final String[] nameList = new String[listTemp.size()];
			for (int i = 0; i < listTemp.size(); i++) {
				nameList[i] = listTemp.get(i).getFirstName();
			}
			mFetusNameList.add(nameList);

			int[] value = { mFetusIndex };
			WheelDialogFragment wdf = WheelDialogFragment.newInstance(
					getActivity(), mFetusNameList, value);
			wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
				@Override
				public void dataIsSelected(int[] result) {
					mFetusIndex = result[0];
					mBabycalBirthNameInput.setText(nameList[mFetusIndex]);
					mBabycalBirthIdLbl.setText(listTemp.get(mFetusIndex)
							.getBabyId());
					
					// Takes the first ten characters of the birthday and turns each dash into a
					// slash; a birthday shorter than ten characters would throw
					// StringIndexOutOfBoundsException here.
					String strTemp = listTemp.get(mFetusIndex).getBirthday().substring(0, 10)
							.replace("-", "/");
					mBabycalBirthTimeInput.setText(strTemp);
				}
			});
			wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
		} else {
			showWarning(R.string.babycal_birth_alert_no_fetus);
		}
	}

	/**
	 * Only BirthMenu1 gets a text-on-image drawable and the click listener; the other three
	 * buttons keep their layout settings.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.BirthMenu1, R.drawable.cbtn_birth_f,
				R.string.babycal_birth_menu_item_one);
	}

	/**
	 * Draws the string onto the drawable through UIUtils.bitmapWithText and uses the result as the
	 * button image.
	 */
	private void setupMenuItem(View container, int id, int drawableId,
			int staringId) {
		ImageButton item = (ImageButton) container.findViewById(id);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(staringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(birthMenuClicked);
	}

	private void setdownMenuItem(View container, int id, int drawableId,
			int staringId) {
		ImageButton item = (ImageButton) container.findViewById(id);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(
				getActivity(), drawableId, getString(staringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(birthMenuClicked);
	}

	private View.OnClickListener birthMenuClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Only BirthMenu1 is handled: it becomes selected and the other three are deselected.
			switch (id) {
			case R.id.BirthMenu1:
				mBirthMenu1.setSelected(true);
				mBirthMenu2.setSelected(false);
				mBirthMenu3.setSelected(false);
				mBirthMenu4.setSelected(false);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		setupData();
	}

	private void setupActionBar() {
		// The left button uses the action bar's default back action.
		ActionBarFragment actionTemp = getActionBarFragment();
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setMamaStyle();
		setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b,
				actionTemp.defaultBackAction);
		setActionBarRightHidden(actionBar);
	}

	private void setupData() {
		FetusDao fetusDao = new FetusDao(getActivity());
		fetusProfile = fetusDao.getFetusProfile();
		if (fetusProfile == null) {
			fetusProfile = new FetusProfile();
		}
		
		// The empty list made here is replaced at once; tempList becomes the list returned by
		// getFetus.
		tempList = new ArrayList<Fetus>();
		tempList = fetusProfile.getFetus();
		
		//已产生过出生的胎儿列表
		BornFetusDao bDao = new BornFetusDao(getActivity());
		BornFetusProfile bprofile = bDao.getFetusProfile();
		if (bprofile == null) {
			bprofile = new BornFetusProfile();
		}
		List<BornFetus> bornList = bprofile.getFetus(); 
		List<Fetus> delList = new ArrayList<Fetus>();
		// Marks the placeholder MomID_001 (case-insensitive) and every fetus whose id matches a
		// BornFetus fetusId, then removes them after the loop. Example: fetuses A, B and MomID_001
		// with born list {A} give delList {MomID_001, A}, which leaves {B}.
		for(int j=0 ; j < tempList.size() ; j++){
			//去除虚拟宝宝
			if("MomID_001".equalsIgnoreCase(tempList.get(j).getBabyId())){
				delList.add(tempList.get(j));
			}else{
				for(int k=0 ; k < bornList.size() ; k++){
					//去除已生成的
					if(tempList.get(j).getBabyId().equalsIgnoreCase(bornList.get(k).getFetusId())){
						delList.add(tempList.get(j));
					}
				}
			}
		}
		tempList.removeAll(delList);
		
		// The form is reset only when the name is blank, so a pick made earlier survives returning
		// to this screen.
		if (mBabycalBirthNameInput.getText().toString().trim().length() == 0) {
			resetForm();
		}
	}

	/** 
	 * onPause 事件
	 */
	@Override
	public void onPause() {
		super.onPause();
		pauseFlg = true;
	}


	/****
	 * 重置页面初始值
	 * 
	 ****/
	private void resetForm() {
		// Reset Menu
		mBirthMenu1.setSelected(true);
		mBirthMenu2.setSelected(false);
		mBirthMenu3.setSelected(false);
		mBirthMenu4.setSelected(false);
		// When the activity reports that only the temp fetus exists, the fields stay blank with a
		// hint; otherwise the first filtered fetus is prefilled.
		if (((MainActivity)getActivity()).isOnlyTempFetus()) {
			mBabycalBirthNameInput.setText("");
			mBabycalBirthNameInput.setHint(R.string.babycal_birth_name_hint);
			mBabycalBirthTimeInput.setText("");
		} else {
			if (tempList != null && tempList.size() != 0) {
				mBabycalBirthNameInput.setText(tempList.get(0).getFirstName());
				String strTemp = tempList.get(0).getBirthday().substring(0, 10)
						.replace("-", "/");
				mBabycalBirthTimeInput.setText(strTemp);
				mBabycalBirthIdLbl.setText(tempList.get(0).getBabyId());
			} else {
				mBabycalBirthNameInput.setText("");
				mBabycalBirthNameInput.setHint(R.string.babycal_birth_name_hint);
				mBabycalBirthTimeInput.setText("");
			}
		}
		mBabycalBirthFormBtn.setText(R.string.babycal_birth_sub_btn);
	}

	/****
	 * 提交按钮 动作
	 * 
	 ****/
	private void bornBtn() {
		if (mBabycalBirthNameInput.getText().toString().trim().length() == 0
				|| mBabycalBirthIdLbl.getText().toString().trim().length() == 0
				|| mBabycalBirthTimeInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_birth_alert);
		} else {
			pushFragment(R.id.babycal_content_fragment, BirthWelcome
					.newInstance(mBabycalBirthIdLbl.getText().toString().trim()));
		}
	}

	/**
	 * Pads a one-character string with a leading zero, so "7" becomes "07", while "12" is returned
	 * unchanged.
	 */
	public String setDateFormat(String va) {
		if (va.length() == 1) {
			String value = "0" + va;
			va = value;
		}
		return va;
	}
}
