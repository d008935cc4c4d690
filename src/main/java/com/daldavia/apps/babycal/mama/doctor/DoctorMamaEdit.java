/*
 * Shows and saves a form for one of the mother's hospital appointments. The appointment is either
 * new (index -1) or stored at a given index, and the form opens either from the mother's pages or
 * from the calendar. newInstance packs the record, index and mode into the arguments. onCreateView
 * reads them, builds the menu buttons and wires the inputs, and each onResume sets the action bar,
 * reloads the stored appointment list and hospital profile, and fills the form once per view. The
 * time, hospital, phone and photo pickers write back into the views and into fields such as
 * mHospitalId, mHospitalIndex and mMind; saveHospitalAppoint reads them all back to add or update
 * the record, writes the list to the mother's folder and, in calendar mode, also edits the
 * selected calendar event.
 */
package com.daldavia.apps.babycal.mama.doctor;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.hospital.HospitalDao;
import com.daldavia.apps.babycal.hospital.HospitalProfile;
import com.daldavia.apps.babycal.mama.hospital.HospitalMamaEdit;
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

/**
 * Keeps its working state in fields: the record, index and mode come from the arguments, while
 * mFormFilled, mIsTakingPhoto and the photo snapshot decide how each resume refills the views.
 */
public class DoctorMamaEdit extends BabyCalBaseFragment {
    private static final String TAG = "DoctorEdit";
    
    /**
     * Argument keys; all three values go in through putSerializable, so onCreateView reads them
     * back with getSerializable and a cast.
     */
    private static final String APPOINT_KEY = "apoint_key";
    
    private static final String APPOINT_INDEX = "apoint_index";
    
    private static final String APPOINT_ACTION_MODE = "action_mode";
    
    private ImageButton mDoctorMenu1;
    
    private ImageButton mDoctorMenu2;
    
    private ImageButton mDoctorMenu3;
    
    private ImageButton mDoctorMenu4;
    
    private ImageButton mDoctorBottomMenu1;
    
    private ImageButton mDoctorBottomMenu2;
    
    private ImageButton mDoctorBottomMenu3;
    
    private TextView mBabycalDoctorTimeInput;
    
    private EditText mBabycalDoctorMemoInput;
    
    private ImageButton mBabycalDoctorPhoto;
    
    private Button mBabycalDoctorFormSubmit;
    
    private TextView mBabycalDoctorHospitalNameInput;
    
    private TextView mBabycalDoctorHospitalTelInput;
    
    /**
     * Record from the arguments; save writes the form into it in place, and after a new record is
     * saved it is replaced by a fresh object.
     */
    private HospitalMamaAppoint mHospitalAppoint;
    
    /**
     * Hospital list reloaded on every resume; it is never null after setupData because an empty
     * profile is substituted.
     */
    private HospitalProfile mHospitalProfile;
    
    /**
     * Id of the chosen hospital, set by the picker and the form fillers, emptied by resetForm, and
     * stored with the record on save.
     */
    private String mHospitalId;
    
    // 关注程度（"0"/"1"/"2"）
    private String mMind = "0";
    
    /**
     * Stored list of the mother's appointments, reloaded on each resume and written back whole by
     * saveHospitalAppoint.
     */
    private HospitalMamaAppointEvent mHospitalAppointEvent;
    
    // 母亲页内调用，如果是新增调用的则为-1
    private int mAppointIndex;
    
    /**
     * Position of mHospitalId in the hospital list, used as the wheel's starting row; it keeps its
     * earlier value (0 at first) when no id matches.
     */
    private int mHospitalIndex;
    
    /**
     * True from the photo dialog's confirm until the next setupData restores the form from the
     * snapshot.
     */
    private boolean mIsTakingPhoto;
    /**
     * Set by every setupData and reset only in onCreateView, so later resumes of the same view
     * leave the user's edits alone.
     */
    private boolean mFormFilled;
    
    /**
     * File name of the record's photo, looked up under the small pictures folder; copied into the
     * record on save and empty when there is no photo.
     */
    private String imgHostpitalAppointName = "";
    
    /**
     * Copy of the form taken when a photo is chosen, used by the next setupData to put the typed
     * values back.
     */
    private HospitalMamaAppoint mHospitalAppointForPhotoTake;
    
    /**
     * Opening mode; the string "calendar" in any case switches the action bar, the hospital
     * editor's container and the save path.
     */
    private String mActionMode;
    /**
     * Holds the appointment's baby name, set only in calendar mode.
     */
    private String calId;

	/**
	 * Public no-argument constructor, which Android needs to recreate a fragment; all data arrives
	 * through the newInstance arguments.
	 */
	public DoctorMamaEdit() {
		super();
		Log.v(TAG,"constructor");
	}

    /**
     * Builds the fragment with its arguments; an index of -1 marks a record not yet stored, which
     * changes the action bar, the first fill and the save path.
     */
    public static DoctorMamaEdit newInstance(HospitalMamaAppoint mamaAppoint,
			int index,String actionMode) {
    	DoctorMamaEdit mfMa = new DoctorMamaEdit();
		// 画面遷移履歴保存
        Bundle args = new Bundle();
        args.putSerializable(APPOINT_KEY, mamaAppoint);
        // The int is boxed to Integer here, and the cast in onCreateView unboxes it.
        args.putSerializable(APPOINT_INDEX, index);
        args.putSerializable(APPOINT_ACTION_MODE, actionMode);
        mfMa.setArguments(args);
        return mfMa;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        // 作成するとき履歴から前画面のデータを取得する
        mHospitalAppoint = (HospitalMamaAppoint) getArguments().getSerializable(APPOINT_KEY);
        Log.v(TAG,"onCreateView"+ mHospitalAppoint);
        mAppointIndex = (Integer) getArguments().getSerializable(APPOINT_INDEX);
        mActionMode = (String) getArguments().getSerializable(APPOINT_ACTION_MODE);
        if("calendar".equalsIgnoreCase(mActionMode)){
        	calId = mHospitalAppoint.getBabyName();
        }
        Log.v(TAG,"onCreateView"+ mAppointIndex);
        mIsTakingPhoto = false;
        mHospitalAppointForPhotoTake = null;
        mFormFilled = false;
        
        View view = inflater.inflate(R.layout.babycal_mama_doctor_edit, container, false);
        // setupMenus can run before setupViews because the shared menu listener reads the button
        // fields only when a click arrives.
        setupMenus(view);
        setupViews(view);
        return view;
    }
    
    /**
     * Looks up the inputs and buttons and attaches their listeners; it must run before onResume,
     * since setupData writes into these views.
     */
    private void setupViews(View view) {
        mDoctorMenu1 = (ImageButton) view.findViewById(R.id.MamaDoctorMenu1);
        mDoctorMenu2 = (ImageButton) view.findViewById(R.id.MamaDoctorMenu2);
        mDoctorMenu3 = (ImageButton) view.findViewById(R.id.MamaDoctorMenu3);
        mDoctorMenu4 = (ImageButton) view.findViewById(R.id.MamaDoctorMenu4);
        mBabycalDoctorTimeInput = (TextView) view.findViewById(R.id.babycalMamaDoctorTimeInput);
        mBabycalDoctorMemoInput = (EditText) view.findViewById(R.id.babycalMamaDoctorMemoInput);
        mBabycalDoctorPhoto = (ImageButton) view.findViewById(R.id.babycalMamaDoctorPhotoInput);
        mDoctorBottomMenu1 = (ImageButton) view.findViewById(R.id.MamaDoctorBottomMenu1);
        mDoctorBottomMenu2 = (ImageButton) view.findViewById(R.id.MamaDoctorBottomMenu2);
        mDoctorBottomMenu3 = (ImageButton) view.findViewById(R.id.MamaDoctorBottomMenu3);
        mBabycalDoctorFormSubmit = (Button) view.findViewById(R.id.babycalMamaDoctorFormSubmit);
        mBabycalDoctorHospitalNameInput = (TextView) view.findViewById(R.id.babycalMamaDoctorHospitalNameInput);
        mBabycalDoctorHospitalTelInput = (TextView) view.findViewById(R.id.babycalMamaDoctorHospitalTelInput);
        
        mBabycalDoctorTimeInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // doctor时间选择
                String timeString = mBabycalDoctorTimeInput.getText().toString();
                // The shown text is turned back into a Calendar so the picker opens at the value
                // already in the field.
                Calendar calendar = getDatetime(timeString);
                showDateTimePicker(calendar);
            }
        });
        
        
        mBabycalDoctorMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View arg0, boolean hasFocus) {
                // Left alignment is applied when the memo gains focus and is not undone when it
                // loses focus.
                if (mBabycalDoctorMemoInput.hasFocus()) {
                    mBabycalDoctorMemoInput.setGravity(Gravity.LEFT);
                }
            }
        });
        mBabycalDoctorPhoto.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 选择图片或拍照
                showPhotosDialogPicker();
            }
        });
        mBabycalDoctorFormSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                saveHospitalAppoint();
            }
        });
        
        mBabycalDoctorHospitalNameInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // 选择医院
            	showDoctorHospitalNamePicker();
            }
        });
        mBabycalDoctorHospitalTelInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // A call is offered only when the phone field holds text, as filled by the
                // hospital picker or a loaded record.
                String tel = mBabycalDoctorHospitalTelInput.getText().toString().trim();
                // 电话
                if (!"".equals(tel)) {
                	showDoctorHospitalTelPicker(tel);
                
                }
            }
        });
        
        // Tapping anywhere on the form hides the keyboard; returning false leaves the touch
        // unconsumed so normal touch handling still runs.
        view.findViewById(R.id.babycalMamaDoctor).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
        
    }
    /**
     * Confirming calls the number currently in the phone field; the negative button does nothing.
     */
    private void showDoctorHospitalTelPicker(String tel) {
    	
    	DoctorHospitalTelDialogFragment dhtdf = DoctorHospitalTelDialogFragment.newInstance(getActivity(), tel);
        dhtdf.setDoctorHospitalTelDialogFragmentListener(new DoctorHospitalTelDialogFragment.DoctorHospitalTelDialogFragmentListener() {
            
            @Override
            public void positiveButtonClicked() {
            		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + mBabycalDoctorHospitalTelInput.getText().toString()));
            		startActivity(intent);
            }
            
            @Override
            public void negativeButtonClicked() {
            
            
            }
        });
        dhtdf.show(getFragmentManager(), "DoctorHospitalTelDialogFragment");
	}
    /**
     * The picked time is written back as "yyyy-MM-dd HH:mm", the same pattern resetForm uses, so
     * the time field always holds one format.
     */
    private void showDateTimePicker(Calendar date) {
    	
    	DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date,
				null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {

			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mBabycalDoctorTimeInput.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(this.getFragmentManager(), "DateTimePickerDialogFragment");
	}
    
    /**
     * Shows a one-column wheel of hospital names starting at mHospitalIndex, and with a missing or
     * empty profile only shows a warning. Example: with three hospitals, picking row 2 fills the
     * form with the id, name and phone of the third entry.
     */
    private void showDoctorHospitalNamePicker() {
        if (mHospitalProfile != null && mHospitalProfile.getHospitalCount() != 0) {
            List<String[]> mDoctorHospitalNamelist = new ArrayList<String[]>();
            final String[] nameList = new String[mHospitalProfile.getHospitalCount()];
            for(int i = 0; i < mHospitalProfile.getHospitalCount(); i++) {
            	nameList[i] = (mHospitalProfile.getHospitalList().get(i)).getName();
            }
            mDoctorHospitalNamelist.add(nameList);
            // The wheel takes one starting position per column, and this wheel has a single
            // column.
            int[] value = {mHospitalIndex};
            WheelDialogFragment wdf = WheelDialogFragment
                    .newInstance(this.getActivity(), mDoctorHospitalNamelist,value);
            wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
                
                @Override
                public void dataIsSelected(int[] result) {
                    mHospitalIndex = result[0];
                    mHospitalId = mHospitalProfile.getHospitalList().get(mHospitalIndex).getId();
                    mBabycalDoctorHospitalNameInput.setText(nameList[mHospitalIndex]);
                    // 设定电话
                    mBabycalDoctorHospitalTelInput.setText(mHospitalProfile.getHospitalList().get(mHospitalIndex).getTel());
                }
            });
            wdf.show(this.getFragmentManager(), "WheelPickerDialogFragment");
        }else{
        	showWarning(R.string.babycal_doctor_alertNoHospital);
        }
    }
    
    /**
     * On confirm, snapshots the current form and tells the application whether a new image name is
     * needed. A name is needed for a new record or a record without an image; otherwise the flag
     * is false and the record's existing name is kept as the temporary image name.
     */
    private void showPhotosDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment
                .newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
            
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                // 选择照片决定的后处理
                mIsTakingPhoto = true;
                mHospitalAppointForPhotoTake = new HospitalMamaAppoint();
                mHospitalAppointForPhotoTake.setRegisteDateTime(mBabycalDoctorTimeInput
                        .getText().toString().trim());
                mHospitalAppointForPhotoTake.setAppointDateTime(mBabycalDoctorTimeInput
                        .getText().toString().trim());
                mHospitalAppointForPhotoTake.setHospitalId(mHospitalId);
                mHospitalAppointForPhotoTake.setHospitalName(mBabycalDoctorHospitalNameInput
                        .getText().toString().trim());
                mHospitalAppointForPhotoTake.setTel(mBabycalDoctorHospitalTelInput
                        .getText().toString().trim());
                mHospitalAppointForPhotoTake.setMemo(mBabycalDoctorMemoInput.getText()
                        .toString().trim());
                mHospitalAppointForPhotoTake.setMind(mMind);
                if (isNewHospitalAppoint()) {
                    ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                } else {
                    // A null image name also counts as no image.
                    if ("".equalsIgnoreCase(mHospitalAppoint.getImageName()) ||
                            mHospitalAppoint.getImageName() == null)
                    {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                    } else {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName(mHospitalAppoint.getImageName());
                    }
                    
                }
                
            }
        });
        bbpdf.show(this.getFragmentManager(), "BabycalMomDoctorPhotosDialogFragment");
    }
    
    /**
     * The top doctor button, the hospital button and the three focus buttons all share
     * doctorMenuClicked; the focus buttons use a different image builder.
     */
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.MamaDoctorMenu1, R.drawable.cbtn_doctor_f, R.string.babycal_mama_menu_doctor);
        setupMenuItem(view, R.id.babycalMamaDoctorHospitalButton, R.drawable.cbtn_hospital_f, R.string.babycal_vaccinate_hospital_information);
        setdownMenuItem(view, R.id.MamaDoctorBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.MamaDoctorBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.MamaDoctorBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);

    }
    
    /**
     * Puts an image built from the drawable and the label string on the button.
     */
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
     * 菜单点击处理
     */
    private View.OnClickListener doctorMenuClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
            // Top menu 1 only updates the selection. The hospital button opens the hospital
            // editor, and each focus button selects itself alone and sets mMind to "0", "1" or
            // "2".
            switch (view.getId()) {
                // 顶部菜单
            	case R.id.MamaDoctorMenu1:
                    mDoctorMenu1.setSelected(true);
                    mDoctorMenu2.setSelected(false);
                    mDoctorMenu3.setSelected(false);
                    mDoctorMenu4.setSelected(false);
                    break;
                case R.id.babycalMamaDoctorHospitalButton:
                	// Calendar mode shows the hospital editor in the calendar's content area,
                	// otherwise in the app's main content area.
                	if("calendar".equalsIgnoreCase(mActionMode)){
                		pushFragment(R.id.calendar_content_fragment, HospitalMamaEdit.newInstance("page_calendar", null));
                	}else{
                		pushFragment(R.id.babycal_content_fragment, HospitalMamaEdit.newInstance("page_hospitalappoint", null));
                	}
                    
                    break;
                // 底部菜单
                case R.id.MamaDoctorBottomMenu1:
                    mDoctorBottomMenu1.setSelected(true);
                    mDoctorBottomMenu2.setSelected(false);
                    mDoctorBottomMenu3.setSelected(false);
                    mMind = "0";
                    break;
                case R.id.MamaDoctorBottomMenu2:
                    mDoctorBottomMenu1.setSelected(false);
                    mDoctorBottomMenu2.setSelected(true);
                    mDoctorBottomMenu3.setSelected(false);
                    mMind = "1";
                    break;
                case R.id.MamaDoctorBottomMenu3:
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
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // The action bar depends only on mActionMode and on whether the index is -1, both fixed by
        // the arguments.
        setupActionBar();
        // Runs on every resume. The form is filled only on the first resume of each view (also
        // after the hospital editor) and restored after the photo dialog.
        setupData();
    }
    
    /**
     * Opens the appointment list with the event loaded by the latest setupData.
     */
    private View.OnClickListener DoctorListButtonClicked = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            pushFragment(R.id.babycal_content_fragment, DoctorMamaList.newInstance(mHospitalAppointEvent));
        }
    };
    
    /**
     * Calendar mode always shows Back with no right button. Otherwise a new record gets the image
     * button and a List button, and an existing record gets Back with no right button.
     */
    private void setupActionBar() {
        if("calendar".equalsIgnoreCase(mActionMode)){
        	CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
        	actionBar.setDetailFetusStyle();
        	setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
        	setActionBarRightHidden(actionBar);
        }else{
        	BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        	actionBar.setMamaStyle();
        	if (isNewHospitalAppoint()) {
        		setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, DoctorListButtonClicked);
            } else {
                // new 时不显示Back按钮
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }
    
    /**
     * Substitutes empty objects when nothing is stored, so saving and the hospital picker never
     * see null. One fill path then runs: the snapshot after a photo choice, current-time defaults
     * for a new record, or the passed record's values. The last two run only while mFormFilled is
     * false.
     */
    private void setupData() {
        String path = getMomFolder();
        HospitalMamaAppointDao dao = new HospitalMamaAppointDao(getActivity(), path);
        mHospitalAppointEvent = dao.getHospitalAppointEvent();
        if (mHospitalAppointEvent == null) {
            mHospitalAppointEvent = new HospitalMamaAppointEvent();
        }
        HospitalDao hospitalDao = new HospitalDao(getActivity());
        mHospitalProfile = hospitalDao.getHospitalProfile();
        if (mHospitalProfile == null) {
            mHospitalProfile = new HospitalProfile();
        }
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled && isNewHospitalAppoint()) {
            // new 将当前时间设置进去
            resetForm();
        } else if (!mFormFilled) {
            // 设置画面的表单
            setFormData();
        }
        mFormFilled = true;
    }
    
    /**
     * Puts the form into new-record state: current time, empty hospital, phone, memo and photo
     * with their hints, focus "0", and the Save label; it is also used after a new record is
     * saved.
     */
    private void resetForm() {
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalDoctorTimeInput.setText(nowTimeStr);
        mHospitalId = "";
        mBabycalDoctorHospitalNameInput.setText("");
        mBabycalDoctorHospitalNameInput.setHint(R.string.babycal_doctor_hospital_hint);
        mBabycalDoctorHospitalTelInput.setText("");
        mBabycalDoctorHospitalTelInput.setHint(R.string.babycal_doctor_tel_hint);
        mBabycalDoctorMemoInput.setText("");
        mBabycalDoctorMemoInput.setHint(R.string.babycal_memo);
        mBabycalDoctorPhoto.setImageBitmap(null);
        imgHostpitalAppointName = "";
        mMind = "0";
        mDoctorBottomMenu1.setSelected(true);
        mDoctorBottomMenu2.setSelected(false);
        mDoctorBottomMenu3.setSelected(false);
        mBabycalDoctorFormSubmit.setText(R.string.save);
    }
    
    /**
     * Copies the passed record into the form. The time field takes the registered time, which save
     * always sets equal to the appointment time.
     */
    private void setFormData() {
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);
        mBabycalDoctorTimeInput.setText(mHospitalAppoint.getRegisteDateTime());
        mHospitalId = mHospitalAppoint.getHospitalId();
        // Finds the first hospital whose id matches, ignoring case, so the wheel opens on it.
        for (int i=0; i < mHospitalProfile.getHospitalCount(); i++) {
            if (mHospitalId.equalsIgnoreCase(mHospitalProfile.getHospitalList().get(i).getId())) {
                mHospitalIndex = i;
                break;
            }
        }
        mBabycalDoctorHospitalNameInput.setText(mHospitalAppoint.getHospitalName());
        mBabycalDoctorHospitalTelInput.setText(mHospitalAppoint.getTel());
        // An empty memo shows the hint instead of text.
        if ("".equals(mHospitalAppoint.getMemo())) {
            mBabycalDoctorMemoInput.setText("");
            mBabycalDoctorMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalDoctorMemoInput.setText(mHospitalAppoint.getMemo());
            mBabycalDoctorMemoInput.setGravity(Gravity.LEFT);
        }
        // Only an exactly empty name clears the photo; otherwise the small copy is decoded, and a
        // missing or unreadable file, for which decodeFile returns null, also clears it.
        if ("".equalsIgnoreCase(mHospitalAppoint.getImageName())) {
            mBabycalDoctorPhoto.setImageBitmap(null);
        } else {
            imgHostpitalAppointName = mHospitalAppoint.getImageName();
            String path = BabyCalUtils.getPicturesSmallFolder()+mHospitalAppoint.getImageName();
            Bitmap bitmap = BitmapFactory.decodeFile(path, null);
            if(bitmap != null)
            {
                mBabycalDoctorPhoto.setImageBitmap(bitmap);
            }else{
            	mBabycalDoctorPhoto.setImageBitmap(null);
            }
        }
        // mMind takes the stored value as is; a value other than "0", "1" or "2" leaves the focus
        // buttons as they were.
        mMind = mHospitalAppoint.getMind();
        if ("0".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(true);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(true);
            mDoctorBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(true);
        }
        
        mBabycalDoctorFormSubmit.setText(R.string.modify);
    }
    
    /**
     * Restores the form from the photo snapshot, mirroring setFormData. The photo name comes from
     * the application's temporary image name, and the button label follows whether the record is
     * new.
     */
    private void setFormDataAfterTakePhoto() {
        mDoctorMenu1.setSelected(true);
        mDoctorMenu2.setSelected(false);
        mDoctorMenu3.setSelected(false);
        mDoctorMenu4.setSelected(false);
        mBabycalDoctorTimeInput.setText(mHospitalAppointForPhotoTake.getRegisteDateTime());
        mHospitalId = mHospitalAppointForPhotoTake.getHospitalId();
        for (int i=0; i < mHospitalProfile.getHospitalCount(); i++) {
            if (mHospitalId.equalsIgnoreCase(mHospitalProfile.getHospitalList().get(i).getId())) {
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
            // The temporary name is read once and then emptied in the application, so a later
            // restore does not pick it up again.
            imgHostpitalAppointName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
            ((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
            String path = BabyCalUtils.getPicturesSmallFolder() +imgHostpitalAppointName;
            Bitmap bitmap = BitmapFactory.decodeFile(path, null);
            if (bitmap != null) {
                mBabycalDoctorPhoto.setImageBitmap(bitmap);
            } else {
                mBabycalDoctorPhoto.setImageBitmap(null);
            }
        }
        mMind = mHospitalAppointForPhotoTake.getMind();
        if ("0".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(true);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(true);
            mDoctorBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mDoctorBottomMenu1.setSelected(false);
            mDoctorBottomMenu2.setSelected(false);
            mDoctorBottomMenu3.setSelected(true);
        }
        if (! isNewHospitalAppoint()) {
            mBabycalDoctorFormSubmit.setText(R.string.modify);
        } else {
            mBabycalDoctorFormSubmit.setText(R.string.save);
        }
        
        // Drops the snapshot so the next resume keeps the restored form.
        mHospitalAppointForPhotoTake = null;
        mIsTakingPhoto = false;
    }
 
    /**
     * -1 is the index newInstance receives for a record not yet stored.
     */
    private boolean isNewHospitalAppoint() {
        return mAppointIndex == -1 ;
    }
    
    /**
     * Requires a hospital name and otherwise only warns. Both modes copy every form value into
     * mHospitalAppoint, store the time as both registered and appointment time, put the record
     * into the event list and write the whole list to the mother's folder.
     */
    private void saveHospitalAppoint() {
        // 将表单数据get出来
        if (mBabycalDoctorHospitalNameInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_doctor_alertHospitalName);
            
        } else {
        	// Calendar mode only updates the entry at mAppointIndex and never adds; if writing
        	// fails, nothing is shown.
        	if("calendar".equalsIgnoreCase(mActionMode)){
        		if (mHospitalAppoint == null) {
                    mHospitalAppoint = new HospitalMamaAppoint();
                }
        		mHospitalAppoint.setRegisteDateTime(mBabycalDoctorTimeInput.getText().toString()
                        .trim());
                mHospitalAppoint.setAppointDateTime(mBabycalDoctorTimeInput.getText().toString()
                        .trim());
    			mHospitalAppoint.setHospitalId(mHospitalId);
    			mHospitalAppoint.setHospitalName(mBabycalDoctorHospitalNameInput.getText().toString()
    					.trim());
    			mHospitalAppoint.setTel(mBabycalDoctorHospitalTelInput.getText().toString().trim());
    			mHospitalAppoint.setMemo(mBabycalDoctorMemoInput.getText().toString().trim());
    			mHospitalAppoint.setImageName(imgHostpitalAppointName);
    			mHospitalAppoint.setMind(mMind);
    			mHospitalAppoint.setBabyName("MomID_001");
    			mHospitalAppointEvent.updateHospitalAppoint(mHospitalAppoint, mAppointIndex);
    			 String path = getMomFolder();
    			 HospitalMamaAppointDao dao = new HospitalMamaAppointDao(getActivity(), path);
                if (dao.saveHospitalAppointEvent(mHospitalAppointEvent)) {
                    CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication())
                            .getCalendarDataManager();
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication) getActivity().getApplication())
                            .getCalPosition();
                    // The calendar event at the application's current position is edited in place
                    // and takes over the record's time, memo, image, index and object.
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    event.setEventType("EVENT_TYPE_MOM_HOSPITAL_APPOINT");
                    event.setRegisteDateTime(mHospitalAppoint.getRegisteDateTime());
                    event.setMemo(mHospitalAppoint.getMemo());
                    event.setImgName(mHospitalAppoint.getImageName());
                    // Content joins the hospital-name label and name, two spaces, the phone label
                    // and number, then three spaces and the focus text for the mind value.
                    String content = getActivity().getString(R.string.babycal_doctor_hospital_name) + mHospitalAppoint.getHospitalName()+"  "+getActivity().getString(R.string.babycal_doctor_hospital_phone_number) + mHospitalAppoint.getTel();
                    event.setContent(content + "   "
        					+ manager.getEventFocusString(mHospitalAppoint.getMind()));
                    event.setPosition(mAppointIndex);
                    event.setObject(mHospitalAppoint);
                    // A full calendar refresh runs only when the registered time changed; for
                    // example, editing just the memo leaves the event list as it is apart from
                    // this event's fields.
                    if (!oldTime.equalsIgnoreCase(mHospitalAppoint.getRegisteDateTime())) {
                        manager.refreshAllData();
                        
                    }
                    showToast(getString(R.string.modify_ok));
                }
                
        	}else{
	            if (mHospitalAppoint == null) {
	                mHospitalAppoint = new HospitalMamaAppoint();
	            }
	            mHospitalAppoint.setRegisteDateTime(mBabycalDoctorTimeInput.getText().toString()
	                    .trim());
	            mHospitalAppoint.setAppointDateTime(mBabycalDoctorTimeInput.getText().toString()
	                    .trim());
	            mHospitalAppoint.setHospitalId(mHospitalId);
	            mHospitalAppoint.setHospitalName(mBabycalDoctorHospitalNameInput.getText().toString()
	                    .trim());
	            mHospitalAppoint.setTel(mBabycalDoctorHospitalTelInput.getText().toString().trim());
	            mHospitalAppoint.setMemo(mBabycalDoctorMemoInput.getText().toString().trim());
	            mHospitalAppoint.setImageName(imgHostpitalAppointName);
	            mHospitalAppoint.setMind(mMind);
	            boolean isNew = isNewHospitalAppoint();
	            // A new record is appended with the fixed owner name, and an existing one replaces
	            // the entry at mAppointIndex.
	            if (isNew) {
	            	mHospitalAppoint.setBabyName("MomID_001");
	                mHospitalAppointEvent.addHospitalAppoint(mHospitalAppoint);
	            } else {
	                mHospitalAppointEvent.updateHospitalAppoint(mHospitalAppoint, mAppointIndex);
	            }
	            String path = getMomFolder();
	            HospitalMamaAppointDao dao = new HospitalMamaAppointDao(getActivity(), path);
	            if (dao.saveHospitalAppointEvent(mHospitalAppointEvent)) {
	                // After a successful add, the form and mHospitalAppoint are reset, so tapping
	                // Save again adds a separate record rather than the same object.
	                if (isNew) {
	                    showToast(getString(R.string.save_ok));
	                    resetForm();
	                    mHospitalAppoint = new HospitalMamaAppoint();
	                } else {
	                    showToast(getString(R.string.modify_ok));
	                }
	            } else if (isNew) {
	                // The stored event is read again so that the record is added only once on the
	                // next save.
	                mHospitalAppointEvent = dao.getHospitalAppointEvent();
	                if (mHospitalAppointEvent == null) {
	                    mHospitalAppointEvent = new HospitalMamaAppointEvent();
	                }
	            }
        	}
            
        }
        // Logged after every attempt, including one stopped by the name check.
        Log.v(TAG, "HospitalAppoint=" + mHospitalAppoint);
    }
    
    /**
     * 一位数字前补0，转化为两位
     */
    public String setDateFormat(String va) {
        String value = va;
        if (value.length() == 1) {
            value = "0" + value;
        }
        return value;
    }

}
