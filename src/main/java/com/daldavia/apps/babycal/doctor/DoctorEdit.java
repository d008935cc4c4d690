/*
 * Edits one hospital appointment for a baby: a date-time, a hospital picked from the stored
 * hospital profile with its phone number, a memo, an optional photo and one of three focus levels
 * kept in mMind, and stores it through HospitalAppointDao. newInstance packs the appointment, its
 * list index (-1 for a new one) and an action mode into arguments, which onCreateView reads before
 * wiring the views. onResume fills the form through setupData only once per view, unless a
 * photo-dialog snapshot is pending, in which case that snapshot is restored. Saving in "calendar"
 * mode updates the record in the folder of the child named by calId and patches the matching
 * CalendarDataManager event in place; any other mode adds to or updates the current child's
 * appointment list.
 */
package com.daldavia.apps.babycal.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.hospital.HospitalDao;
import com.daldavia.apps.babycal.hospital.HospitalEdit;
import com.daldavia.apps.babycal.hospital.HospitalProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.DoctorHospitalTelDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class DoctorEdit extends BabyCalBaseFragment {

    private static final String TAG = "DoctorEdit";
    /**
     * Argument keys used by newInstance; each value is stored as a Serializable and cast back to
     * its own type in onCreateView.
     */
    private static final String APPOINT_KEY = "apoint_key";
    private static final String APPOINT_INDEX = "apoint_index";
    private static final String APPOINT_ACTION_MODE = "action_mode";
    /**
     * Compared case-insensitively with "calendar" to pick the calendar-mode action bar,
     * hospital-button target and save path; any other value, null included, takes the non-calendar
     * path.
     */
    private String mActionMode;

    public DoctorEdit() {
        super();
        Log.v(TAG, "constructor");
    }

    /**
     * An index of -1 makes the fragment treat the appointment as new (see isNewHospitalAppoint);
     * any other index is later passed to updateHospitalAppoint.
     */
    public static DoctorEdit newInstance(
            HospitalAppoint hospitalAppoint, int index, String actionMode) {
        DoctorEdit fragment = new DoctorEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable(APPOINT_KEY, hospitalAppoint);
        bundle.putSerializable(APPOINT_INDEX, index);
        bundle.putSerializable(APPOINT_ACTION_MODE,actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The appointment being edited; the save code creates one if it is null, but calendar mode
     * reads its baby name in onCreateView, so there it must be non-null.
     */
    private HospitalAppoint mHospitalAppoint;
    /**
     * Snapshot of the form taken when the photo dialog calls back; setFormDataAfterTakePhoto
     * copies it back into the views on the next resume and then sets it to null.
     */
    private HospitalAppoint mHospitalAppointForPhotoTake;
    /**
     * -1 means a new appointment; otherwise it is the position in the appointment list to
     * overwrite on save.
     */
    private int mAppointIndex;
    /**
     * Set by the photo dialog callback; it makes setupData restore the snapshot even when the form
     * was already filled.
     */
    private boolean mIsTakingPhoto;
    /**
     * Becomes true after the first setupData, so later onResume calls do not overwrite what the
     * user has typed with reset or stored values.
     */
    private boolean mFormFilled;

    private ImageButton mDoctorMenu1, mDoctorMenu2, mDoctorMenu3, mDoctorMenu4;
    private TextView mBabycalDoctorTimeInput, mBabycalDoctorHospitalNameInput, mBabycalDoctorHospitalTelInput;
    private EditText mBabycalDoctorMemoInput;
    private ImageButton mBabycalDoctorPhoto;
    private ImageButton mDoctorBottomMenu1, mDoctorBottomMenu2, mDoctorBottomMenu3;
    private Button mBabycalDoctorFormSubmit;
    /**
     * Appointment list of the current child, reloaded on each resume; the non-calendar save adds
     * to or updates it, and the list button hands it to DoctorList.
     */
    private HospitalAppointEvent mHospitalAppointEvent;
    /**
     * Id and wheel position of the chosen hospital; the index keeps its previous value (0 at
     * first) when a stored id matches no hospital in the profile.
     */
    private String mHospitalId;
    private int mHospitalIndex;
    /**
     * Focus level as text: "0", "1" and "2" match bottom buttons 1, 2 and 3, and "0" is the
     * default.
     */
    private String mMind = "0";
    /**
     * File name of the appointment photo, resolved against BabyCalUtils.getPicturesSmallFolder()
     * for display and written into the appointment on save.
     */
    private String imgHostpitalAppointName = "";
    private HospitalProfile mHospitalProfile;

    /**
     * Set only in calendar mode from the appointment's baby name; it chooses the child data folder
     * on save and is written back as the baby name.
     */
    private String calId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // Relies on the arguments bundle from newInstance; the index is unboxed from an Integer,
        // so a bundle without it would throw here.
        mHospitalAppoint = (HospitalAppoint) getArguments().getSerializable(APPOINT_KEY);
        Log.v(TAG, "onCreateView" + mHospitalAppoint);

        mAppointIndex = (Integer) getArguments().getSerializable(APPOINT_INDEX);

        mActionMode = (String) getArguments().getSerializable(APPOINT_ACTION_MODE);
        // Read once at view creation so saveHospitalAppoint can address that child's folder even
        // if the current child differs.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            calId = mHospitalAppoint.getBabyName();
        }

        Log.v(TAG, "onCreateView" + mAppointIndex);

        // Resetting these for each new view means the first onResume after it fills the form
        // again.
        mIsTakingPhoto = false;
        mHospitalAppointForPhotoTake = null;
        mFormFilled = false;

        View view = inflater.inflate(R.layout.babycal_doctor_edit, container, false);
        // setupMenus looks its buttons up itself, and the shared click listener only reads the
        // fields that setupViews assigns, which happens before any click can arrive.
        setupMenus(view);
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {
        mDoctorMenu1 = (ImageButton) view.findViewById(R.id.DoctorMenu1);
        mDoctorMenu2 = (ImageButton) view.findViewById(R.id.DoctorMenu2);
        mDoctorMenu3 = (ImageButton) view.findViewById(R.id.DoctorMenu3);
        mDoctorMenu4 = (ImageButton) view.findViewById(R.id.DoctorMenu4);

        mBabycalDoctorTimeInput = (TextView) view.findViewById(R.id.babycalDoctorTimeInput);
        mBabycalDoctorMemoInput = (EditText) view.findViewById(R.id.babycalDoctorMemoInput);
        mBabycalDoctorPhoto = (ImageButton) view.findViewById(R.id.babycalDoctorPhotoInput);

        mDoctorBottomMenu1 = (ImageButton) view.findViewById(R.id.DoctorBottomMenu1);
        mDoctorBottomMenu2 = (ImageButton) view.findViewById(R.id.DoctorBottomMenu2);
        mDoctorBottomMenu3 = (ImageButton) view.findViewById(R.id.DoctorBottomMenu3);

        mBabycalDoctorFormSubmit = (Button) view.findViewById(R.id.babycalDoctorFormSubmit);
        mBabycalDoctorHospitalNameInput = (TextView) view.findViewById(R.id.babycalDoctorHospitalNameInput);
        mBabycalDoctorHospitalTelInput = (TextView) view.findViewById(R.id.babycalDoctorHospitalTelInput);

        // The current text, in the yyyy-MM-dd HH:mm form the form writes, is turned into a
        // Calendar by getDatetime so the picker opens at the time already shown.
        mBabycalDoctorTimeInput.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                String timeString = mBabycalDoctorTimeInput.getText().toString();
                Calendar c = getDatetime(timeString);
                showDateTimePicker( c);
            }
        });

        // Once the memo gains focus its text is left-aligned; setFormData does the same for a
        // non-empty stored memo.
        mBabycalDoctorMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mBabycalDoctorMemoInput.hasFocus()) {
                    mBabycalDoctorMemoInput.setGravity(Gravity.LEFT);
                }
            }
        });

        mBabycalDoctorPhoto.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                showPhotosDialogPicker();
            }
        });

        mBabycalDoctorFormSubmit.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                saveHospitalAppoint();
            }
        });

        mBabycalDoctorHospitalNameInput.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                showDoctorHospitalNamePicker();
            }
        });

        // The call dialog is offered only when the trimmed phone text is non-empty, so an empty
        // field does nothing when tapped.
        mBabycalDoctorHospitalTelInput.setOnClickListener( new OnClickListener() {
            public void onClick(View v) {
                String tel = mBabycalDoctorHospitalTelInput.getText().toString().trim();
                if (!"".equals(tel)){
                    showDoctorHospitalTelPicker(tel);
                }
            }
        });

        // Any touch on the root layout hides the soft keyboard; returning false leaves the event
        // unconsumed so normal touch handling still runs.
        view.findViewById(R.id.babycalDoctor).setOnTouchListener( new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    private void showDoctorHospitalTelPicker(String tel){
        DoctorHospitalTelDialogFragment dhtdf = DoctorHospitalTelDialogFragment.newInstance(getActivity(),tel);
        dhtdf.setDoctorHospitalTelDialogFragmentListener(
                new DoctorHospitalTelDialogFragment.DoctorHospitalTelDialogFragmentListener() {
                    @Override
                    public void positiveButtonClicked() {
                        // Builds a standard call intent with a tel: URI from the phone field as
                        // currently shown; only the positive button reaches this, and the negative
                        // button does nothing.
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mBabycalDoctorHospitalTelInput.getText().toString()));
                        startActivity(intent);
                    }

                    @Override
                    public void negativeButtonClicked() {

                    }
        });
        dhtdf.show(getFragmentManager(), "DoctorHospitalTelDialogFragment");
    }

    private void showDateTimePicker( Calendar date){
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance
                (date,null);
        dtdf.setDateTimeDialogFragmentListener(
                new DateTimeDialogFragment.DateTimeDialogFragmentListener() {

                    @Override
                    public void dateDialogFragmentDateSet(Calendar date) {
                        // Writes the picked time with the same pattern resetForm uses, for example
                        // nine minutes past eight in the morning becomes "08:09" after the date,
                        // so getDatetime can parse it back on the next tap.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        mBabycalDoctorTimeInput.setText(df.format(date.getTime()));
                    }
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
    }

    /**
     * With no stored hospitals the picker cannot offer a choice, so a warning is shown and nothing
     * opens.
     */
    private void showDoctorHospitalNamePicker() {
        if (mHospitalProfile == null || mHospitalProfile.getHospitalCount()==0){
            showWarning(R.string.babycal_doctor_alertNoHospital);
            return;
        }

        List<String[]> mDoctorHospitalNamelist = new ArrayList<String[]>();
        // The wheel takes a list of columns; here there is one column of hospital names in profile
        // order, so wheel position i is getHospitalList().get(i).
        final String[] nameList = new String[mHospitalProfile.getHospitalCount()];
        for (int i=0 ; i < mHospitalProfile.getHospitalCount(); i++) {
            nameList[i] = mHospitalProfile.getHospitalList().get(i).getName();
        }
        mDoctorHospitalNamelist.add(nameList);
        // The wheel opens at the last chosen hospital, or at 0 before any choice.
        int[] value = new int[]{ mHospitalIndex };

        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(),mDoctorHospitalNamelist,value);
        wdf.setWheelDialogFragmentListener(
                new WheelDialogFragment.WheelDialogFragmentListener () {
                    @Override
                    public void dataIsSelected(int[] result) {
                        // The single column's result is the hospital position; id, name and phone
                        // are all taken from that same profile entry so they stay consistent.
                        mHospitalIndex = result[0];
                        mHospitalId = mHospitalProfile.getHospitalList().get(mHospitalIndex).getId();
                        mBabycalDoctorHospitalNameInput.setText(nameList[mHospitalIndex]);
                        mBabycalDoctorHospitalTelInput.setText(mHospitalProfile.getHospitalList().get(mHospitalIndex).getTel());
                    }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    /**
     * The dialog is opened in BABYCAL_PHOTO_MODE; its callback records the form and tells the
     * application how to name the image, and the form is rebuilt from that record on the next
     * resume.
     */
    private void showPhotosDialogPicker(){
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(
                    BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE );
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(
                new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {


            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                // The flag is set first so that setupData's next run takes the restore branch
                // rather than resetting or reloading the form.
                mIsTakingPhoto = true;
                mHospitalAppointForPhotoTake = new HospitalAppoint();
                mHospitalAppointForPhotoTake.setRegisteDateTime( mBabycalDoctorTimeInput.getText().toString().trim()) ;
                mHospitalAppointForPhotoTake.setAppointDateTime( mBabycalDoctorTimeInput.getText().toString().trim()) ;
                mHospitalAppointForPhotoTake.setHospitalId(mHospitalId) ;
                mHospitalAppointForPhotoTake.setHospitalName(mBabycalDoctorHospitalNameInput.getText().toString().trim());
                mHospitalAppointForPhotoTake.setTel(mBabycalDoctorHospitalTelInput.getText().toString().trim()) ;
                mHospitalAppointForPhotoTake.setMemo(mBabycalDoctorMemoInput.getText().toString().trim());
                mHospitalAppointForPhotoTake.setMind(mMind);
                //a new appointment has no image name to reuse yet.
                if ( isNewHospitalAppoint()){
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                }else if (!"".equalsIgnoreCase(mHospitalAppoint.getImageName()) &&
                        mHospitalAppoint.getImageName()!= null ) {
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(false);
                    ((BabyCalApplication)getActivity().getApplication()).setTmpImgName(mHospitalAppoint.getImageName());
                }else{
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                }
            }
        });
        bbpdf.show(getFragmentManager(), "BabycalDoctorPhotosDialogFragment");
    }

    /**
     * Two top buttons get their label drawn under-style by bitmapWithText and three bottom buttons
     * by bitmapDownWithText; all five share doctorMenuClicked, which tells them apart by view id.
     */
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.DoctorMenu1,  R.drawable.cbtn_doctor_f, R.string.babycal_doctor);
        setupMenuItem(view, R.id.babycalDoctorHospitalButton, R.drawable.cbtn_hospital_f, R.string.babycal_vaccinate_hospital_information);
        setdownMenuItem(view, R.id.DoctorBottomMenu1,  R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.DoctorBottomMenu2,  R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.DoctorBottomMenu3,  R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
    }

    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton item = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(doctorMenuClicked);
    }

    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(doctorMenuClicked);
    }

    /**
     * Dispatches on the clicked view's id; the three bottom buttons act as a radio group, with
     * exactly one selected after each click and mMind set to match.
     */
    private OnClickListener doctorMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.DoctorMenu1:
                    mDoctorMenu1.setSelected(true);
                    mDoctorMenu2.setSelected(false);
                    mDoctorMenu3.setSelected(false);
                    mDoctorMenu4.setSelected(false);
                    break;
                // Opens hospital editing in the container of the current mode, passing a page tag
                // that names where it was opened from.
                case R.id.babycalDoctorHospitalButton:
                    if ("calendar".equalsIgnoreCase(mActionMode)) {
                        pushFragment(R.id.calendar_content_fragment, HospitalEdit.newInstance("page_calendar",null));
                    } else {
                        pushFragment(R.id.babycal_content_fragment, HospitalEdit.newInstance("page_hospitalappoint", null));
                    }
                    break;
                // For example, tapping the second bottom button selects only it and sets mMind to
                // "1", which saveHospitalAppoint stores.
                case R.id.DoctorBottomMenu1:
                    mDoctorBottomMenu1.setSelected(true);
                    mDoctorBottomMenu2.setSelected(false);
                    mDoctorBottomMenu3.setSelected(false);
                    mMind = "0";
                    break;
                case R.id.DoctorBottomMenu2:
                    mDoctorBottomMenu1.setSelected(false);
                    mDoctorBottomMenu2.setSelected(true);
                    mDoctorBottomMenu3.setSelected(false);
                    mMind = "1";
                    break;
                case R.id.DoctorBottomMenu3:
                    mDoctorBottomMenu1.setSelected(false);
                    mDoctorBottomMenu2.setSelected(false);
                    mDoctorBottomMenu3.setSelected(true);
                    mMind = "2";
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The action bar is set up on each resume, and setupData reloads stored data each time while
     * filling the form only as mFormFilled and mIsTakingPhoto allow.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        setupActionBar();
        setupData();
    }

    /**
     * Calendar mode always shows a detail bar with a back button; otherwise a new appointment gets
     * an image button and a list button that opens DoctorList, and an existing one gets a back
     * button.
     */
    private void setupActionBar(){
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            if (isNewHospitalAppoint()) {
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, DoctorListButtonClicked);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }

    /**
     * Both loads fall back to empty objects, so the code after them and the pickers can call
     * methods on them without null checks.
     */
    private void setupData(){
        String path = getCurrentChildFolder();

        HospitalAppointDao dao = new HospitalAppointDao(getActivity(),path);
        mHospitalAppointEvent = dao.getHospitalAppointEvent();
        if ( mHospitalAppointEvent == null) {
            mHospitalAppointEvent = new HospitalAppointEvent();
        }

        // The hospital profile is loaded before the form is filled because setFormData and
        // setFormDataAfterTakePhoto search it for the hospital's wheel position.
        HospitalDao hospitalDao = new HospitalDao( getActivity());
        mHospitalProfile = hospitalDao.getHospitalProfile();
        if ( mHospitalProfile == null ){
            mHospitalProfile = new HospitalProfile();
        }

        // A pending photo snapshot wins over the mFormFilled guard; otherwise a new appointment
        // gets an empty form and an existing one gets its stored values, both only on the first
        // fill.
        if ( mIsTakingPhoto ){
            setFormDataAfterTakePhoto();
        }else  if ( !mFormFilled && isNewHospitalAppoint()){
            resetForm();
        }else if ( !mFormFilled ){
            //this is an existing, set the form data with the hospital object.
            setFormData();
        }
        mFormFilled = true;
    }

    /**
     * Empties every field for a new record; mHospitalIndex is left as it was, so the hospital
     * wheel still opens at the last position used.
     */
    private void resetForm(){
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);

        // The default appointment time is the current moment in the yyyy-MM-dd HH:mm form that the
        // time picker and getDatetime also use.
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalDoctorTimeInput.setText(nowTimeStr);

        // An empty id and name mean no hospital is chosen, and saveHospitalAppoint refuses to save
        // while the name is empty.
        mHospitalId = "";
        mBabycalDoctorHospitalNameInput.setText("");
        mBabycalDoctorHospitalNameInput.setHint(R.string.babycal_doctor_hospital_hint);

        mBabycalDoctorHospitalTelInput.setText("");
        mBabycalDoctorHospitalTelInput.setHint(R.string.babycal_doctor_tel_hint);

        mBabycalDoctorMemoInput.setText("");
        mBabycalDoctorMemoInput.setHint(R.string.babycal_memo);

        // Clearing the image name as well as the picture keeps a later save from storing a photo
        // left over from a previous record.
        mBabycalDoctorPhoto.setImageBitmap(null);
        imgHostpitalAppointName="";

        mMind = "0";
        mDoctorBottomMenu1.setSelected(true);
        mDoctorBottomMenu2.setSelected(false);
        mDoctorBottomMenu3.setSelected(false);

        mBabycalDoctorFormSubmit.setText(R.string.save);
    }

    /**
     * Loads the stored appointment into the views; the time field shows the registration time,
     * while save writes the same text into both the registration and the appointment time.
     */
    private void setFormData(){
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);

        mBabycalDoctorTimeInput.setText( mHospitalAppoint.getRegisteDateTime());

        // The wheel position is found by a case-insensitive id match; with no match mHospitalIndex
        // keeps its previous value.
        mHospitalId= mHospitalAppoint.getHospitalId();
        for ( int i=0; i< mHospitalProfile.getHospitalCount(); i++ ){
            if (mHospitalId.equalsIgnoreCase(mHospitalProfile.getHospitalList().get(i).getId()) ) {
                mHospitalIndex = i;
                break;
            }
        }
        mBabycalDoctorHospitalNameInput.setText(mHospitalAppoint.getHospitalName());
        mBabycalDoctorHospitalTelInput.setText(mHospitalAppoint.getTel());

        // An empty memo shows the hint instead of text; a non-empty memo is left-aligned like the
        // focus listener does.
        if ("".equals(mHospitalAppoint.getMemo())) {
            mBabycalDoctorMemoInput.setText("");
            mBabycalDoctorMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalDoctorMemoInput.setText(mHospitalAppoint.getMemo());
            mBabycalDoctorMemoInput.setGravity(Gravity.LEFT);
        }

        // The image name is kept whenever it is non-empty, even when decoding fails, so saving
        // again does not drop the photo reference.
        if ("".equalsIgnoreCase(mHospitalAppoint.getImageName())) {
            mBabycalDoctorPhoto.setImageBitmap(null);
        } else {
            imgHostpitalAppointName= mHospitalAppoint.getImageName();
            //get the image from local
            String path = BabyCalUtils.getPicturesSmallFolder() + mHospitalAppoint.getImageName() ;
            // Decoding returns null when the file is missing or unreadable, and the button is then
            // shown without a picture.
            Bitmap bitmap = BitmapFactory.decodeFile(path,null);
            if ( bitmap != null ) {
                mBabycalDoctorPhoto.setImageBitmap(bitmap);
            }else{
                mBabycalDoctorPhoto.setImageBitmap(null);
            }
        }

        // A value other than "0", "1" or "2" leaves the bottom buttons' selection as it was.
        mMind = mHospitalAppoint.getMind();
        if ("0".equals(mMind)){
            mDoctorBottomMenu1.setSelected(true);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(false);
        }else if ("1".equals(mMind)){
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(true);
            mDoctorBottomMenu3.setSelected(false);
        }else if ("2".equals(mMind)){
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(true);
        }
        // The button reads modify because this path only runs for an existing appointment.
        mBabycalDoctorFormSubmit.setText(R.string.modify);
    }

    /**
     * Restores the form from the snapshot taken before the photo dialog. Both fields are cleared
     * at the end so the next resume keeps the restored form.
     */
    private void setFormDataAfterTakePhoto(){
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);

        mBabycalDoctorTimeInput.setText( mHospitalAppointForPhotoTake.getRegisteDateTime());

        mHospitalId= mHospitalAppointForPhotoTake.getHospitalId();
        for ( int i=0; i< mHospitalProfile.getHospitalCount(); i++ ){
            if (mHospitalId.equalsIgnoreCase(mHospitalProfile.getHospitalList().get(i).getId()) ) {
                mHospitalIndex = i;
                break;
            }
        }
        mBabycalDoctorHospitalNameInput.setText(mHospitalAppointForPhotoTake.getHospitalName());
        mBabycalDoctorHospitalTelInput.setText(mHospitalAppointForPhotoTake.getTel());

        if ("".equals(mHospitalAppointForPhotoTake.getMemo())) {
            mBabycalDoctorMemoInput.setText("");
            mBabycalDoctorMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalDoctorMemoInput.setText(mHospitalAppointForPhotoTake.getMemo());
            mBabycalDoctorMemoInput.setGravity(Gravity.LEFT);
        }

        if ("".equalsIgnoreCase(mHospitalAppointForPhotoTake.getImageName())) {
            mBabycalDoctorPhoto.setImageBitmap(null);
        } else {
            // The image name comes from the application's temporary name, set by the photo flow or
            // by the dialog callback for reuse, and is cleared right away so a later photo does
            // not pick it up.
            imgHostpitalAppointName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
            ((BabyCalApplication)getActivity().getApplication()).setTmpImgName("");
            //get the image from local
            String path = BabyCalUtils.getPicturesSmallFolder() + imgHostpitalAppointName ;
            Bitmap bitmap = BitmapFactory.decodeFile(path,null);
            if ( bitmap != null ) {
                mBabycalDoctorPhoto.setImageBitmap(bitmap);
            }else{
                mBabycalDoctorPhoto.setImageBitmap(null);
            }
        }

        mMind = mHospitalAppointForPhotoTake.getMind();
        if ("0".equals(mMind)){
            mDoctorBottomMenu1.setSelected(true);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(false);
        }else if ("1".equals(mMind)){
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(true);
            mDoctorBottomMenu3.setSelected(false);
        }else if ("2".equals(mMind)){
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(true);
        }

        // The button label follows the record type, save for a new appointment and modify for an
        // existing one.
        if ( ! isNewHospitalAppoint() ) {
            mBabycalDoctorFormSubmit.setText(R.string.modify);
        }else{
            mBabycalDoctorFormSubmit.setText(R.string.save);
        }

        mHospitalAppointForPhotoTake = null;
        mIsTakingPhoto = false;
    }

    /**
     * The index given to newInstance decides this for the whole life of the fragment.
     */
    private boolean isNewHospitalAppoint(){
        return mAppointIndex==-1;
    }

    /**
     * Nothing is saved until a hospital is chosen; the name field is only filled through the
     * hospital picker or stored data.
     */
    private void saveHospitalAppoint(){
        if ( mBabycalDoctorHospitalNameInput.getText().toString().trim().length() == 0 ) {
            showWarning(R.string.babycal_doctor_alertHospitalName);
        } else {

            if ("calendar".equalsIgnoreCase(mActionMode)) {

                // Calendar mode reloads the appointment list from the folder of the child named by
                // calId rather than using mHospitalAppointEvent, which belongs to the current
                // child.
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
                HospitalAppointDao calDao = new HospitalAppointDao(getActivity(), path);
                HospitalAppointEvent calEvent = calDao.getHospitalAppointEvent();
                if (calEvent == null) {
                    calEvent = new HospitalAppointEvent();
                }
                // Every form field is copied into the appointment, and the baby name is set back
                // to calId so the record stays tied to that child.
                if ( mHospitalAppoint == null) {
                    mHospitalAppoint = new HospitalAppoint();
                }
                mHospitalAppoint.setRegisteDateTime(mBabycalDoctorTimeInput.getText().toString().trim());
                mHospitalAppoint.setAppointDateTime(mBabycalDoctorTimeInput.getText().toString().trim());
                mHospitalAppoint.setHospitalId(mHospitalId);
                mHospitalAppoint.setHospitalName(mBabycalDoctorHospitalNameInput.getText().toString().trim());
                mHospitalAppoint.setTel(mBabycalDoctorHospitalTelInput.getText().toString().trim());
                mHospitalAppoint.setMemo(mBabycalDoctorMemoInput.getText().toString().trim());
                mHospitalAppoint.setImageName(imgHostpitalAppointName);
                mHospitalAppoint.setMind(mMind);
                mHospitalAppoint.setBabyName(calId);

                // Calendar mode always updates at mAppointIndex and never adds a new record.
                calEvent.updateHospitalAppoint(mHospitalAppoint, mAppointIndex);
                HospitalAppointDao dao = new HospitalAppointDao(getActivity(), path);
                // Only a successful write updates the in-memory calendar event and shows a toast;
                // on failure nothing else changes.
                if (dao.saveHospitalAppointEvent(calEvent)) {
                    CalendarDataManager manager =
                            ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                    // The event to patch is found at the calendar position held by the
                    // application, so that position must point at this appointment's event.
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    event.setEventType("EVENT_TYPE_HOSPITAL_APPOINT");
                    event.setRegisteDateTime(mHospitalAppoint.getRegisteDateTime());
                    event.setMemo(mHospitalAppoint.getMemo());
                    event.setImgName(mHospitalAppoint.getImageName());
                    // Content is the hospital-name label, the name, two spaces, the phone label
                    // and the number, then three spaces and the focus text for mMind.
                    String content = new StringBuilder(
                            getActivity().getString(R.string.babycal_doctor_hospital_name))
                            .append(mHospitalAppoint.getHospitalName()).append("  ")
                            .append(getActivity().getString(R.string.babycal_doctor_hospital_phone_number))
                            .append(mHospitalAppoint.getTel()).toString();
                    event.setContent(new StringBuilder(content).append("   ").append(manager.getEventFocusString(mHospitalAppoint.getMind())).toString());
                    event.setPosition(mAppointIndex);
                    event.setObject(mHospitalAppoint);
                    // A full refresh of the calendar data runs only when the registered time
                    // changed; otherwise the in-place edits above are kept as they are.
                    if (!oldTime.equalsIgnoreCase(mHospitalAppoint.getRegisteDateTime())) {
                        manager.refreshAllData();
                    }
                    showToast(getString(R.string.modify_ok));
                }
            } else {
                // The non-calendar path copies the same fields but sets the baby id only for a new
                // record, taken from the current child.
                if ( mHospitalAppoint == null) {
                    mHospitalAppoint = new HospitalAppoint();
                }
                mHospitalAppoint.setRegisteDateTime(mBabycalDoctorTimeInput.getText().toString().trim());
                mHospitalAppoint.setAppointDateTime(mBabycalDoctorTimeInput.getText().toString().trim());
                mHospitalAppoint.setHospitalId(mHospitalId);
                mHospitalAppoint.setHospitalName(mBabycalDoctorHospitalNameInput.getText().toString().trim());
                mHospitalAppoint.setTel(mBabycalDoctorHospitalTelInput.getText().toString().trim());
                mHospitalAppoint.setMemo(mBabycalDoctorMemoInput.getText().toString().trim());
                mHospitalAppoint.setImageName(imgHostpitalAppointName);
                mHospitalAppoint.setMind(mMind);

                // The result is cached because mHospitalAppoint is replaced after a successful
                // add, while the toast and retry branches still need to know what kind of save
                // this was.
                boolean isNew = isNewHospitalAppoint();
                if ( isNew ) {
                    mHospitalAppoint.setBabyName( getCurrentChild().getBabyId());
                    mHospitalAppointEvent.addHospitalAppoint(mHospitalAppoint);
                }else{
                    mHospitalAppointEvent.updateHospitalAppoint(mHospitalAppoint,mAppointIndex);
                }

                String path = getCurrentChildFolder();
                HospitalAppointDao dao = new HospitalAppointDao(getActivity(),path);
                // The whole list is written to the current child's folder, the same folder
                // setupData read it from.
                if ( dao.saveHospitalAppointEvent(mHospitalAppointEvent)){
                    if ( isNew ){
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        // A fresh object is started so the next save adds a separate record
                        // instead of changing the one just added to the list.
                        mHospitalAppoint = new HospitalAppoint();
                    }else {
                        showToast(getString(R.string.modify_ok));
                    }
                }else if ( isNew ){
                    // The stored event is read again so that the record is added only once on the
                    // next save.
                    mHospitalAppointEvent = dao.getHospitalAppointEvent();
                    if ( mHospitalAppointEvent == null) {
                        mHospitalAppointEvent = new HospitalAppointEvent();
                    }
                }
            }
        }
        Log.v(TAG, "HospitalAppoint=" + mHospitalAppoint);
    }

    /**
     * Left-pads a one-character string with a zero, for example "7" becomes "07" while "12" and ""
     * come back unchanged; a null argument throws on length().
     */
    public String setDateFormat(String va) {
        if (va.length() == 1) {
            String value = "0" + va;
            va = value;
        }
        return va;
    }

    /**
     * Hands DoctorList the list as held in memory, including changes made by saves in this
     * fragment.
     */
    private OnClickListener DoctorListButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            pushFragment(R.id.babycal_content_fragment,
                    DoctorList.newInstance(mHospitalAppointEvent));
        }
    };
}
