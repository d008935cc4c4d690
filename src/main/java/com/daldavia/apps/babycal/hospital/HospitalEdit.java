/*
 * Fragment with a form for creating or editing one hospital record: name, phone, memo and a
 * one-to-five star rating. newInstance packs the originating page and an optional Hospital into
 * the arguments, and onCreateView unpacks them and wires the views. Each onResume rebuilds the
 * action bar for that origin, reloads the hospital profile from HospitalDao, then either clears
 * the form or fills it from the given hospital, a hospital counting as new while it lacks a
 * non-empty ID. Submitting validates the inputs, adds or updates the record in the loaded profile
 * and writes the profile back; editing an existing hospital also renames it in the current child's
 * vaccination list.
 */
package com.daldavia.apps.babycal.hospital;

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

/**
 * HospitalEdit<br/>
 */
public class HospitalEdit extends BabyCalBaseFragment {

    private static final String TAG = "HospitalEdit";

    /**
     * Bundle keys and origin values; the origin decides which action bar type setupActionBar casts
     * to and which content container the list button pushes into.
     */
    private static final String FROM_PAGE_KEY = "from_page_key";
    public static final String FROM_PAGE_HOSPITALAPPOINT = "page_hospitalappoint";
    public static final String FROM_PAGE_VACCINATE = "page_vaccinate";
    public static final String FROM_PAGE_SETTINGS = "page_settings";
    public static final String FROM_PAGE_CALENDAR = "page_calendar";
    private static final String HOSPITAL_KEY = "hospital_key";
    /**
     * Origin page read from the arguments in onCreateView; any value other than settings or
     * calendar falls through to the BabyCalActionBar branch.
     */
    private String mFromPage;
    
    /**
     * Form widgets looked up in setupViews; the five grade TextViews display the solid or hollow
     * star strings chosen by setHospitalPoint.
     */
    private EditText mBabycalHospitalNameInput;
    private EditText mBabycalHospitalPhoneNumberInput;
    private EditText mBabycalHospitalInformationInput;
    private TextView mBabycalHospitalGrade1;
    private TextView mBabycalHospitalGrade2;
    private TextView mBabycalHospitalGrade3;
    private TextView mBabycalHospitalGrade4;
    private TextView mBabycalHospitalGrade5;
    private Button mSubmit;
    
    // 評価ポイント（"1"～"5"）
    private String mPoint;
    
    /**
     * 病院新規登録データ
     */
    private Hospital mHospital;
    
    /**
     * ワクチネーションリストイベント
     */
    private NewVaccinateEvent mNewVaccinateEvent;
    
    /**
     * 
     * ホスピタルプロファイル。
     */
    private HospitalProfile mHospitalProfile;

    /**
     * get HospitalEdit new instance
     * 
     * @param Hospital
     *            optional argument
     * @return
     */
    public static HospitalEdit newInstance(String fromPage,Hospital hospital) {
        // The hospital may be null, in which case the fragment opens as a blank new-hospital form,
        // since isNewHospital treats a null record as new.
        HospitalEdit instance = new HospitalEdit();

        Bundle args = new Bundle();
        args.putSerializable(FROM_PAGE_KEY, fromPage);
        args.putSerializable(HOSPITAL_KEY, hospital);
        instance.setArguments(args);

        return instance;
    }
    
    public HospitalEdit() {
        super();
        Log.v(TAG, "constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        
        // mFromPage and mHospital are reassigned from the arguments each time the view is created,
        // and both are read later by setupActionBar, setupData and saveHospital.
        mFromPage = (String)getArguments().getSerializable(FROM_PAGE_KEY);
        mHospital = (Hospital)getArguments().getSerializable(HOSPITAL_KEY);
        Log.v(TAG, "onCreateView" + mHospital);
        View view = inflater.inflate(R.layout.babycal_hospital_edit, container, false);
        setupViews(view);

        // Star listeners are attached after setupViews, so the grade TextView fields already exist
        // when a tap calls setHospitalPoint.
        setupStarMenus(view);

        return view;
    }
    
    private void setupViews(View view){
        // 病院名称
        mBabycalHospitalNameInput = (EditText) view.findViewById(R.id.babycalHospitalNameInput);
        // 病院TEL
        mBabycalHospitalPhoneNumberInput = (EditText) view.findViewById(R.id.babycalHospitalPhoneNumberInput);
        // 病院情報
        mBabycalHospitalInformationInput = (EditText) view.findViewById(R.id.babycalHospitalInformationInput);
        // 評価星
        mBabycalHospitalGrade1 = (TextView) view.findViewById(R.id.babycalHospitalGrade1);
        mBabycalHospitalGrade2 = (TextView) view.findViewById(R.id.babycalHospitalGrade2);
        mBabycalHospitalGrade3 = (TextView) view.findViewById(R.id.babycalHospitalGrade3);
        mBabycalHospitalGrade4 = (TextView) view.findViewById(R.id.babycalHospitalGrade4);
        mBabycalHospitalGrade5 = (TextView) view.findViewById(R.id.babycalHospitalGrade5);
        // 保存
        mSubmit = (Button) view.findViewById(R.id.babycalHospitalFormSubmit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit goes straight to saveHospital, which validates the inputs before changing
                // any data.
                saveHospital();
            }
        });

        // 空白touch event
        view.findViewById(R.id.babycalHospital).setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard when the background is touched; returning false leaves
                // the event unconsumed so it is still delivered as usual.
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
            
        });
    }

    /**
     * セットスターメニュー
     * 
     * @param view
     */
    private void setupStarMenus(View view) {
        // set up star listeners
        setupStartMenusItem(view, R.id.babycalHospitalGrade1);
        setupStartMenusItem(view, R.id.babycalHospitalGrade2);
        setupStartMenusItem(view, R.id.babycalHospitalGrade3);
        setupStartMenusItem(view, R.id.babycalHospitalGrade4);
        setupStartMenusItem(view, R.id.babycalHospitalGrade5);
    }

    private void setupStartMenusItem(View view, int menuItem) {
        TextView textView = (TextView) view.findViewById(menuItem);
        // All five stars share this one listener, which tells them apart by view ID.
        textView.setOnClickListener(bathStarMenuClicked);
    }

    private View.OnClickListener bathStarMenuClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Maps the tapped star to its rating, e.g. tapping the fourth star calls
            // setHospitalPoint("4"), filling stars one to four; any other ID is ignored.
            switch (v.getId()) {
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

            }
        }
    };
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // setupActionBar runs before setupData and both depend on mFromPage and mHospital; the
        // profile is reread from the file on every resume, so a list shown earlier and the saved
        // data stay in step.
        setupActionBar();
        setupData();
    }
    
    private void setupData(){
        // 病院プロファイルデータ取得
        HospitalDao dao = new HospitalDao(getActivity());
        mHospitalProfile = dao.getHospitalProfile();
        
        if(mHospitalProfile == null){
            // Keeps mHospitalProfile non-null for saveHospital and for the list button, which both
            // use it without checking.
            mHospitalProfile = new HospitalProfile();
        }
        
        // New hospital gets a blank form with a default rating of three; an existing one gets its
        // stored values.
        if(isNewHospital()){
            resetForm();
        } else {
            setFormData();
        }
    }
    
    private void resetForm(){
        mBabycalHospitalNameInput.setText("");
        mBabycalHospitalPhoneNumberInput.setText("");
        mBabycalHospitalInformationInput.setText("");
        // Default rating for a new entry: stars one to three solid, four and five hollow, and
        // mPoint becomes "3".
        setHospitalPoint("3");
        mBabycalHospitalNameInput.requestFocus();
        // The button label tells the user whether submit will add or modify; setFormData sets the
        // other label.
        mSubmit.setText(R.string.save);
    }
    
    private void setFormData(){
        mBabycalHospitalNameInput.setText(mHospital.getName());
        mBabycalHospitalPhoneNumberInput.setText(mHospital.getTel());
        mBabycalHospitalInformationInput.setText(mHospital.getMemo());
        // If the stored point is not one of "1" to "5", setHospitalPoint changes nothing, so the
        // stars and mPoint keep their previous state, which is null if no rating has been set yet.
        setHospitalPoint(mHospital.getPoint());
        
        mBabycalHospitalNameInput.requestFocus();
        mSubmit.setText(R.string.modify);
    }

    
    /**
     * 評価星
     * @param point
     */
    private void setHospitalPoint(String point) {
        // Only the exact strings "1" to "5" are handled; each branch makes that many stars from
        // the left solid, leaves the rest hollow, and records the same value in mPoint, which
        // saveHospital stores as the point. Null or any other string leaves everything unchanged.
        if("1".equals(point)) {
            mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade2.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade3.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "1";
        }else if("2".equals(point)) {
            mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade3.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "2";
        }else if("3".equals(point)) {
            mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "3";
        }else if("4".equals(point)) {
            mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade4.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "4";
        }else if("5".equals(point)) {
            mBabycalHospitalGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade4.setText(R.string.babycal_hospital_solid_star);
            mBabycalHospitalGrade5.setText(R.string.babycal_hospital_solid_star);
            mPoint = "5";
        }
    }

    /**
     * セットアクションバー
     */
    private void setupActionBar() {
        // Origin comparison ignores case. Each branch casts the action bar fragment to the type
        // used by that origin's screen, so the hosting screen must supply a bar of that type.
        if (FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)) {
            SettingsActionBar settingsActionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarTitle(settingsActionBar, R.string.babycal_hospital_information);
            // The list button appears only while adding a new hospital; when editing, the right
            // side is hidden.
            if(isNewHospital()){
                setActionBarRightAsButton(settingsActionBar, R.string.guidewit_actionbar_button_list,
                        HospitalListButtonClicked);
            }else{
                setActionBarRightHidden(settingsActionBar);
            }
            setActionBarLeftAsButton(settingsActionBar, R.string.guidewit_actionbar_button_back);
        } else if (FROM_PAGE_CALENDAR.equalsIgnoreCase(mFromPage)) {
            CalendarActionBar calendarActionBar = (CalendarActionBar) getActionBarFragment();
            
            // set actionbar
            calendarActionBar.setDetailHospitalChildStyle();
            setActionBarTitle(calendarActionBar, R.string.babycal_hospital_information);
            setActionBarLeftAsButton(calendarActionBar, R.string.guidewit_actionbar_button_back);
            if(isNewHospital()){
                setActionBarRightAsButton(calendarActionBar, R.string.guidewit_actionbar_button_list,
                        HospitalListButtonClicked);
            }else{
                setActionBarRightHidden(calendarActionBar);
            }
        }else{
            BabyCalActionBar babyCalActionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarTitle(babyCalActionBar, R.string.babycal_hospital_information);
            if(isNewHospital()){
                // For a new hospital the left button is labelled after the origin screen; an
                // origin other than appointment or vaccination sets no left button in this case.
                if(FROM_PAGE_HOSPITALAPPOINT.equalsIgnoreCase(mFromPage)){
                    setActionBarLeftAsButton(babyCalActionBar, R.string.babycal_doctor);
                } else if(FROM_PAGE_VACCINATE.equalsIgnoreCase(mFromPage)){
                    setActionBarLeftAsButton(babyCalActionBar, R.string.babycal_vaccinate);
                }
                setActionBarRightAsButton(babyCalActionBar, R.string.guidewit_actionbar_button_list,
                        HospitalListButtonClicked);
            }else{
                setActionBarLeftAsButton(babyCalActionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(babyCalActionBar);
            }
            
        }
    }

    /**
     * 病院リストボタンクリックイベント
     */
    private View.OnClickListener HospitalListButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing mHospital makes isNewHospital true, so if this fragment resumes without its
            // view being recreated, setupData shows a blank form and setupActionBar shows the list
            // button.
            mHospital = null;
            if (FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)) {
                // The list goes into the content container of the origin screen and receives the
                // profile loaded in setupData instead of a fresh read.
                pushFragment(R.id.settings_content_fragment, HospitalList.newInstance(mFromPage, mHospitalProfile));
            } else if (FROM_PAGE_CALENDAR.equalsIgnoreCase(mFromPage)) {
                pushFragment(R.id.calendar_content_fragment, HospitalList.newInstance(mFromPage, mHospitalProfile));
            }else{
                pushFragment(R.id.babycal_content_fragment, HospitalList.newInstance(mFromPage, mHospitalProfile));
            }
        }
    };
    
    /**
     * save the input hospital
     */
    private void saveHospital() {
        // バリデーション
        if(mBabycalHospitalNameInput.getText().toString().trim().length() == 0){
            // Name and then phone must be non-blank after trimming; only the first failing check
            // shows a warning, and nothing is saved.
            showWarning(R.string.babycal_hospital_alertName);
        } else if(mBabycalHospitalPhoneNumberInput.getText().toString().trim().length() == 0){
            showWarning(R.string.babycal_hospital_alertTel);
        } else {
            // A null mHospital means a new record is built; an existing object is updated in place
            // and keeps its ID.
            if(mHospital == null){
                mHospital = new Hospital();
            }
            mHospital.setName(mBabycalHospitalNameInput.getText().toString().trim());
            mHospital.setTel(mBabycalHospitalPhoneNumberInput.getText().toString().trim());
            mHospital.setMemo(mBabycalHospitalInformationInput.getText().toString().trim());
            // mPoint is whatever setHospitalPoint last recorded, possibly null if no valid rating
            // was ever applied.
            mHospital.setPoint(mPoint);
            
            // Captured before the ID is assigned below; after setId, isNewHospital would return
            // false and the success branch would show the modify message and skip the form reset.
            boolean isNew = isNewHospital();
            
            if(!isNew){
                // Editing also rewrites the hospital name held by the current child's vaccination
                // entries that reference this ID; that vaccination file is saved here, before the
                // hospital profile save below and whatever its result.
                mHospitalProfile.updateHospital(mHospital);
                
             // ワクチネーションリスト
                String path = getCurrentChildFolder();
                NewVaccinateDao dao = new NewVaccinateDao(getActivity(),path);
                mNewVaccinateEvent = dao.getNewVaccinateEvent();
                if (mNewVaccinateEvent == null) {
                    mNewVaccinateEvent = new NewVaccinateEvent();
                } 
                // Scans every entry; e.g. with three entries of which two carry this hospital ID,
                // both get the new name and the third is untouched.
                for(int i = 0;i<mNewVaccinateEvent.getNewVaccinateList().size();i++){
                    if (mNewVaccinateEvent.getNewVaccinateList().get(i).getHospitalId()
                            .equals(mHospital.getId())) {
                        mNewVaccinateEvent.getNewVaccinateList().get(i)
                                .setHospitalName(mHospital.getName());
                    }
                }
                dao.saveNewVaccinateEvent(mNewVaccinateEvent);
            }else{
                // A new record gets a fresh UUID as its ID, which is what makes isNewHospital
                // false for it from then on.
                mHospital.setId(Utils.getUUID());
                mHospitalProfile.addHospital(mHospital);
            }
            
            // 保存
            HospitalDao dao = new HospitalDao(getActivity());
            // On a failed save no message is shown and the form stays as typed, though the change
            // is already in the in-memory mHospitalProfile.
            if(dao.saveHospitalProfile(mHospitalProfile)){
                if(isNew){
                    resetForm();
                    // A fresh object so the next submit builds a separate record instead of
                    // reusing the one whose ID was just assigned and added to the profile.
                    mHospital = new Hospital();
                    
                    // 保存OKメッセージ(toast)
                    showToast(getString(R.string.save_ok));
                }else{
                    // 変更OKメッセージ(toast)
                    showToast(getString(R.string.modify_ok));
                }
            }
        }
        // Logs the current record after every submit, including ones rejected by validation.
        Log.v(TAG, "Hospital=" + mHospital);
    }

    /**
     * 新しい病院かどうかを判別する
     * @return
     */
    private boolean isNewHospital(){
        // New unless the record exists and has a non-null, non-empty ID; e.g. null hospital is
        // new, ID "" is new, an ID set from Utils.getUUID is existing.
        return !(mHospital != null && mHospital.getId() != null && !"".equals(mHospital.getId()));
    }
}
