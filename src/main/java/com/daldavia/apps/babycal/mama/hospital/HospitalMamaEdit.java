/*
 * Fragment form for creating or editing one hospital entry: name, phone, memo and a star rating
 * from one to five kept as a string. Its arguments supply the page the user came from and an
 * optional hospital, and an entry without an id counts as new. onCreateView binds the views, then
 * onResume sets up the action bar and loads the stored profile to fill or clear the form. Saving
 * writes the whole profile back through HospitalMamaDao. The origin page decides which action bar
 * class is used and which container the list screen is pushed into.
 */
package com.daldavia.apps.babycal.mama.hospital;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateDao;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateEvent;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import jp.co.daldavia.fw.R;

public class HospitalMamaEdit extends BabyCalBaseFragment {

	private static final String TAG = "HospitalEdit";
	/**
	 * Origin tags are compared case-insensitively; any other value, including null, falls into the
	 * BabyCal action bar branch and the babycal container.
	 */
	public static final String FROM_PAGE_SETTINGS 	= "page_settings";
	public static final String FROM_PAGE_HOSPITALAPPOINT 	= "page_hospitalappoint";
	public static final String FROM_PAGE_VACCINATE 	= "page_vaccinate";
	public static final String FROM_PAGE_CALENDAR 	= "page_calendar";

	private static final String HOSPITAL_KEY = "hospital_key";
	private static final String FROM_PAGE_KEY = "from_page_key";

	/**
	 * Reloaded from storage on each onResume; saveHospital changes this copy and writes it back
	 * whole.
	 */
	private HospitalMamaProfile mHospitalProfile;
	
	private Button mSubmit; //提交按钮
	
	private TextView mBabycalHospitalGrade1;//星标控制
	private TextView mBabycalHospitalGrade2;
	private TextView mBabycalHospitalGrade3;
	private TextView mBabycalHospitalGrade4;
	private TextView mBabycalHospitalGrade5;
	
	/**
	 * Only setHospitalPoint assigns this, so it keeps its last valid value when an unknown string
	 * is passed in.
	 */
	private String mPoint; //等级
	
	private EditText mBabycalHospitalNameInput;//医院名称
	private EditText mBabycalHospitalPhoneNumberInput;//电话
	private EditText mBabycalHospitalInformationInput;//其他信息
	
	private String mFromPage;
    /**
     * Null or id-less means a new entry; see isNewHospital.
     */
    private HospitalMama mHospital;
	private NewVaccinateEvent mNewVaccinateEvent;
	
	/**
	 * Both values travel in the arguments bundle so they survive fragment recreation; hospital may
	 * be null for a new entry.
	 */
	public static HospitalMamaEdit newInstance(String fromPage, HospitalMama hospital) {
		HospitalMamaEdit fragment = new HospitalMamaEdit();
        Bundle b = new Bundle();
        b.putSerializable(FROM_PAGE_KEY, fromPage);
        b.putSerializable(HOSPITAL_KEY, hospital);
        fragment.setArguments(b);
        return fragment;
	}

	public HospitalMamaEdit() {
    	Log.v(TAG, "constructor");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Log.v(TAG, "onCreateView");
    	
    	//接收从前一页传递过来的信息
    	this.mFromPage 	= (String)getArguments().getSerializable(FROM_PAGE_KEY);
    	// Read here, before onResume runs setupActionBar and setupData, both of which depend on
    	// these two fields.
    	this.mHospital 	= (HospitalMama)getArguments().getSerializable(HOSPITAL_KEY);
    	
    	Log.v(TAG, "onCreateView" + mHospital);
		
    	View view = inflater.inflate(R.layout.babycal_mama_hospital_edit, container, false);
        setupViews(view);
        setupStarMenus(view);
        return view;
    }
    
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		// Must run after onCreateView, because resetForm and setFormData write into the bound
		// views.
		setupData();
	}

	private void setupData() {
		HospitalMamaDao dao = new HospitalMamaDao(getActivity());
		mHospitalProfile = dao.getHospitalMamaProfile();
		if(mHospitalProfile == null){
			mHospitalProfile = new HospitalMamaProfile();
		}
		if(isNewHospital()){
			resetForm();
		}else{
			setFormData();
		}
	}
    /**
     * Hands the currently loaded profile to the list screen and pushes it into the container that
     * matches the origin, mirroring the branches in setupActionBar.
     */
    private View.OnClickListener HospitalListButtonClicked = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mHospital = null;
			if(HospitalMamaEdit.FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)){
					pushFragment(R.id.settings_content_fragment, HospitalMamaList.newInstance(mFromPage,mHospitalProfile));					
			} else if(HospitalMamaEdit.FROM_PAGE_CALENDAR.equalsIgnoreCase(mFromPage)){
					pushFragment(R.id.calendar_content_fragment, HospitalMamaList.newInstance(mFromPage,mHospitalProfile));
			} else {
					pushFragment(R.id.babycal_content_fragment, HospitalMamaList.newInstance(mFromPage,mHospitalProfile));
			}			
		}
	};
    private void resetForm(){
		mBabycalHospitalNameInput.setText("");
		mBabycalHospitalPhoneNumberInput.setText("");
		mBabycalHospitalInformationInput.setText("");
		// A new entry starts at three stars.
		setHospitalPoint("3");
		
		//将光标移动到编辑区域
		mBabycalHospitalNameInput.requestFocus();
		// The button label shows save for a new entry and modify for an existing one.
		mSubmit.setText(R.string.save);
	}
	
	private void setFormData(){
		mBabycalHospitalNameInput.setText(mHospital.getName());
		mBabycalHospitalPhoneNumberInput.setText(mHospital.getTel());
		mBabycalHospitalInformationInput.setText(mHospital.getMemo());
		setHospitalPoint(mHospital.getPoint());
		
		//将光标移动到编辑区域
		mBabycalHospitalNameInput.requestFocus();
		mSubmit.setText(R.string.modify);
	}

    private void setupViews(View view) {

    	mBabycalHospitalNameInput = (EditText)view.findViewById(R.id.babycalHospitalNameInput);//医院名称
    	mBabycalHospitalPhoneNumberInput = (EditText)view.findViewById(R.id.babycalHospitalPhoneNumberInput);//电话
    	mBabycalHospitalInformationInput = (EditText)view.findViewById(R.id.babycalHospitalInformationInput);//内容信息
    	mBabycalHospitalGrade1 = (TextView)view.findViewById(R.id.babycalHospitalGrade1);
    	mBabycalHospitalGrade2 = (TextView)view.findViewById(R.id.babycalHospitalGrade2);
    	mBabycalHospitalGrade3 = (TextView)view.findViewById(R.id.babycalHospitalGrade3);
    	mBabycalHospitalGrade4 = (TextView)view.findViewById(R.id.babycalHospitalGrade4);
    	mBabycalHospitalGrade5 = (TextView)view.findViewById(R.id.babycalHospitalGrade5);
    	mSubmit = (Button)view.findViewById(R.id.babycalHospitalFormSubmit);     //提交
    	mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveHospital();
			}
		});
    	
    	// Touching the background hides the soft keyboard; returning false leaves the event for
    	// normal handling.
    	View rootLayout = view.findViewById(R.id.babycalHospital);
    	rootLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
    }

	private void setupStarMenus(View view) {
		setupStartMenusItem(view, R.id.babycalHospitalGrade1);
		setupStartMenusItem(view, R.id.babycalHospitalGrade2);
		setupStartMenusItem(view, R.id.babycalHospitalGrade3);
		setupStartMenusItem(view, R.id.babycalHospitalGrade4);
		setupStartMenusItem(view, R.id.babycalHospitalGrade5);
	}

	private void setupStartMenusItem(View container, int itemId) {
		TextView item = (TextView)container.findViewById(itemId);
		item.setOnClickListener(bathStarMenuClicked);
	}
	/**
	 * Maps each star view to its rating. For example, tapping the fourth star calls
	 * setHospitalPoint("4"), which fills stars one to four.
	 */
	private View.OnClickListener bathStarMenuClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch(v.getId()){
			case R.id.babycalHospitalGrade1:
				setHospitalPoint("1");
				break;
			case R.id.babycalHospitalGrade2:
				setHospitalPoint("2");
				break;
			case R.id.babycalHospitalGrade3:
				setHospitalPoint("3");
				break;
			case R.id.babycalHospitalGrade4:
				setHospitalPoint("4");
				break;
			case R.id.babycalHospitalGrade5:
				setHospitalPoint("5");
				break;
			default:				
				break;
			}
		}
	};
	
	/**
	 * Fills the first n stars solid and the rest hollow for n from "1" to "5". For example, "2"
	 * gives stars one and two solid and three to five hollow. Any other value, such as null or
	 * "0", leaves both the stars and mPoint unchanged.
	 */
	private void setHospitalPoint(String etc){
		if("1".equals(etc)){
 			mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade2.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade3.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
 			mPoint = "1";
 		}else if("2".equals(etc)){
 			mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade3.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
 			mPoint = "2";
 		}else if("3".equals(etc)){
 			mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
 			mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
 			mPoint = "3";
 		}else if("4".equals(etc)){
 			mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade4.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
 			mPoint = "4";
 		}else if("5".equals(etc)){
 			mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade4.setText(R.string.babycal_hospital_solid_star);
 			mBabycalHospitalGrade5.setText(R.string.babycal_hospital_solid_star);
 			mPoint = "5";
 		}
	}

	/**
	 * The action bar fragment is cast to the class for the origin, so the origin tag must match
	 * the hosting screen or the cast fails. In every branch, the list button is shown only for a
	 * new entry and is hidden when editing.
	 */
	private void setupActionBar(){
		if(HospitalMamaEdit.FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)){
			SettingsActionBar actionBar = (SettingsActionBar)this.getActionBarFragment();
			setActionBarTitle(actionBar, R.string.babycal_hospital_information);
			if(this.isNewHospital()){
				setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list,HospitalListButtonClicked);
			}else{
				setActionBarRightHidden(actionBar);
			}
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);			
		} else if(HospitalMamaEdit.FROM_PAGE_CALENDAR.equalsIgnoreCase(mFromPage)){
			CalendarActionBar actionBar = (CalendarActionBar)this.getActionBarFragment();
			actionBar.setDetailHospitalMomStyle();
			setActionBarTitle(actionBar, R.string.babycal_hospital_information);
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			if(this.isNewHospital()){
				setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, HospitalListButtonClicked); //载入信息界面功能
			}else{
				setActionBarRightHidden(actionBar);
			}
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar)this.getActionBarFragment();
			actionBar.setMamaStyle();
			setActionBarTitle(actionBar, R.string.babycal_hospital_information);
			//判断是否是新建
			if(this.isNewHospital()){
				
				// For a new entry, only these two origins get a labelled left button; other
				// origins in this branch get none.
				if(HospitalMamaEdit.FROM_PAGE_HOSPITALAPPOINT.equalsIgnoreCase(mFromPage)){
					setActionBarLeftAsButton(actionBar, R.string.babycal_doctor);
				}else if(HospitalMamaEdit.FROM_PAGE_VACCINATE.equalsIgnoreCase(mFromPage)){
					setActionBarLeftAsButton(actionBar, R.string.babycal_vaccinate);
				}
				setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, HospitalListButtonClicked); //载入信息界面功能	
			}else{
				setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
				setActionBarRightHidden(actionBar);			
			}
		}
	}
	
	private void saveHospital(){
		// Name and phone are required after trimming. If either is blank, a warning is shown and
		// nothing is saved.
		if(this.mBabycalHospitalNameInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_hospital_alertName);
		} else if(this.mBabycalHospitalPhoneNumberInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_hospital_alertTel);
		} else {
			if(mHospital == null){
				mHospital = new HospitalMama();
			}
			mHospital.setName(this.mBabycalHospitalNameInput.getText().toString().trim());
			mHospital.setTel(this.mBabycalHospitalPhoneNumberInput.getText().toString().trim());
			mHospital.setMemo(this.mBabycalHospitalInformationInput.getText().toString().trim());
			mHospital.setPoint(mPoint);
			
			// Checked after the fields are copied but before any id is assigned, so it reflects
			// whether the entry already had an id.
			boolean isNew = isNewHospital();
			
			if(isNew){
				// New entries get a fresh UUID, the id that vaccination records match against
				// below.
				mHospital.setId(Utils.getUUID());
				mHospitalProfile.addHospital(mHospital);
			}else{
				mHospitalProfile.updateHospital(mHospital);
				// Vaccination records keep a hospital name next to the hospital id, so editing an
				// existing hospital rewrites the name in every record of the current child whose
				// hospital id matches. This is skipped when there is no current child or its baby
				// id is empty.
				if(this.getCurrentChild() != null && !"".equals(getCurrentChild().getBabyId())){
					String path = getCurrentChildFolder();
					NewVaccinateDao dao = new NewVaccinateDao(getActivity(), path);
					mNewVaccinateEvent = dao.getNewVaccinateEvent();
					if(mNewVaccinateEvent == null) {
						// A missing event object is treated as an empty list, which is then saved
						// as is.
						mNewVaccinateEvent = new NewVaccinateEvent();
					}
					
					for (int i=0;i<mNewVaccinateEvent.getNewVaccinateList().size();i++){
						if (mNewVaccinateEvent.getNewVaccinateList().get(i).getHospitalId().equals(mHospital.getId())){
							mNewVaccinateEvent.getNewVaccinateList().get(i).setHospitalName(mHospital.getName());
						}
					}

					dao.saveNewVaccinateEvent(mNewVaccinateEvent);
				}
			}
			
			HospitalMamaDao dao = new HospitalMamaDao(getActivity());
			
			// The form reset and toasts happen only when the write returns true; otherwise the
			// input stays as entered with no message.
			if(dao.saveHospitalProfile(mHospitalProfile)){
				if(isNew){
					resetForm();
					// An id-less replacement keeps the screen in new-entry mode, so the next save
					// adds another hospital instead of updating this one.
					mHospital = new HospitalMama();
					showToast(getString(R.string.save_ok));
				}else{
					showToast(getString(R.string.modify_ok));
				}
			}
		}

		Log.v(TAG, "Hospital=" + mHospital);
	}
	
	private boolean isNewHospital(){
		// New when there is no object, or its id is null or empty.
		return mHospital == null || mHospital.getId() == null || "".equals(mHospital.getId());
	}
}
