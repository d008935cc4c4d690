/*
 * Fragment that shows a form for adding or editing one toilet record (pee, poo or both, hardness,
 * colour, time, memo, photo and one of three bottom choices) and stores it through ToiletDao.
 * newInstance packs the record, its list index (-1 for a new one) and an action mode into the
 * arguments; onCreateView reads them and wires the widgets, and onResume sets the action bar and
 * fills the form once. Clicks keep the selection in mPeeSelected, mPooSelected and mMind, which
 * saveToilet turns into Toilet fields. A photo dialog round trip goes through a form snapshot plus
 * image names held in BabyCalApplication.
 */
package com.daldavia.apps.babycal.toilet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class ToiletEdit extends BabyCalBaseFragment {
    
    private static final String TAG = "ToiletEdit";
    
    /**
     * Argument keys; all three values are stored with putSerializable and read back with
     * getSerializable in onCreateView, so the index travels as a boxed Integer.
     */
    private static final String EVENT_ACTION_MODE = "action_mode";
    
    private static final String TOILET_KEY = "toilet_key";
    private static final String TOILET_INDEX = "toilet_index";
    
    /**
     * Event type codes written to the record: pee only, poo only, both. The form derives them from
     * mPeeSelected and mPooSelected; with neither flag set no code is assigned.
     */
    private static final String EVENT_TYPE_PEE = "0";
    private static final String EVENT_TYPE_POO = "1";
    private static final String EVENT_TYPE_PEEPOO = "2";
    
    /**
     * Top selection buttons. Only the first two get a click listener; the third and fourth are
     * just cleared whenever the form is reset, filled, restored or one of the first two is
     * clicked.
     */
    private ImageButton mToiletMenu1;
    private ImageButton mToiletMenu2;
    private ImageButton mToiletMenu3;
    private ImageButton mToiletMenu4;
    
    private TextView mBabycalToiletTimeInput;
    private EditText mBabycalToiletMemoInput;
    private ImageButton mBabycalToiletPhoto;
    /**
     * Bottom choice buttons; after each click exactly one is selected, matching mMind "0", "1" or
     * "2".
     */
    private ImageButton mToiletBottomMenu1;
    private ImageButton mToiletBottomMenu2;
    private ImageButton mToiletBottomMenu3;
    private Button mBabycalToiletFormSubmit;
    /**
     * This section and the one below hold the hardness radio group and the colour field; they are
     * made VISIBLE only while poo is selected.
     */
    private LinearLayout mBabycalToiletTopCenterInputSection;
    private RadioGroup mBabycalToiletUPInput;
    private RadioButton mBabycalToiletUPHard;
    private RadioButton mBabycalToiletUPCommon;
    private RadioButton mBabycalToiletUPMild;
    private LinearLayout mBabycalToiletDottomCenterInputSection;
    private EditText mBabycalToiletColourInput;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    
    /**
     * Record being edited as passed in the arguments; null, or an index of -1, means a new record.
     * saveToilet writes the form into this object, creating one if it is null.
     */
    private Toilet mToilet;
    /**
     * Whole stored record list of the current child, reloaded on every resume; a new record is
     * added to it or an edited one replaced at mToiletIndex before the list is saved back.
     */
    private ToiletEvent mToiletEvent;
    /**
     * Position of mToilet in the stored list, or -1 for a new record.
     */
    private int mToiletIndex;
    
    /**
     * Code of the selected bottom button, "0", "1" or "2"; "0" matches the first button that
     * resetForm selects.
     */
    private String mMind = "0";
    
    /**
     * The two flags toggle independently; at least one must be true for saveToilet to store
     * anything.
     */
    private boolean mPeeSelected;
    private boolean mPooSelected;
    
    /**
     * Action mode from the arguments; only "calendar", compared ignoring case, changes the action
     * bar and the save path.
     */
    private String mActionMode;
    /**
     * Baby name of the record, set only in calendar mode and used on save to pick the data folder
     * and to stamp the record.
     */
    private String calId;
    
    /**
     * File name of the photo attached to the form, looked up under the small pictures folder for
     * the thumbnail; empty means no photo.
     */
    private String imgToiletName = "";
    
    // TAKE PHOTOタッチ時のフォーム退避
    private boolean mIsTakingPhoto;
    /**
     * Set by the first setupData so later resumes keep what the user typed instead of filling the
     * form again.
     */
    private boolean mFormFilled;
    /**
     * Form snapshot made when the photo dialog callback fires; setFormDataAfterTakePhoto consumes
     * it and sets it back to null.
     */
    private Toilet mToiletForPhotoTake;
    
    public ToiletEdit() {
        Log.v(TAG, "constructor");
    }
    
    /**
     * Builds the fragment with its three arguments. Pass -1 as the index for a new record; in
     * calendar mode the toilet must be non-null because onCreateView reads its baby name.
     */
    public static ToiletEdit newInstance(Toilet toilet, int toiletIndex,
            String actionMode) {
        ToiletEdit fragment = new ToiletEdit();
        Bundle args = new Bundle();
        args.putSerializable(TOILET_KEY, toilet);
        args.putSerializable(TOILET_INDEX, toiletIndex);
        args.putSerializable(EVENT_ACTION_MODE, actionMode);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        Log.v(TAG, "onCreateView");
        
        mToilet = (Toilet) getArguments().getSerializable(TOILET_KEY);
        Log.v(TAG, "onCreateView" + mToilet);
        // The cast unboxes the index, so a missing argument throws here; the fragment has to be
        // made through newInstance.
        mToiletIndex = (Integer) getArguments().getSerializable(TOILET_INDEX);
        mActionMode = (String) getArguments().getSerializable(EVENT_ACTION_MODE);
        if("calendar".equalsIgnoreCase(mActionMode)){
            calId = mToilet.getBabyName();
        }
        Log.v(TAG, "onCreateView" + mToiletIndex);
        
        // These flags start over on each view creation, so a rebuilt view is filled from mToilet
        // or reset rather than from an older photo snapshot.
        mIsTakingPhoto = false;
        mToiletForPhotoTake = null;
        mFormFilled = false;
        
        View v = inflater.inflate(R.layout.babycal_toilet_edit, container,
                false);
        
        // Menus are set up before setupViews assigns the button fields; this works because
        // setupMenus looks buttons up by id and the shared listener only reads the fields when a
        // click arrives.
        setupMenus(v);
        
        setupViews(v);
        
        return v;
    }
    
    private void setupViews(View v) {
        mToiletMenu1 = (ImageButton) v.findViewById(R.id.ToiletMenu1);
        mToiletMenu2 = (ImageButton) v.findViewById(R.id.ToiletMenu2);
        mToiletMenu3 = (ImageButton) v.findViewById(R.id.ToiletMenu3);
        mToiletMenu4 = (ImageButton) v.findViewById(R.id.ToiletMenu4);
        
        mBabycalToiletTimeInput = (TextView) v.findViewById(R.id.babycalToiletTimeInput);
        mBabycalToiletMemoInput = (EditText) v.findViewById(R.id.babycalToiletMemoInput);
        mBabycalToiletPhoto = (ImageButton) v.findViewById(R.id.babycalToiletPhotoInput);
        mToiletBottomMenu1 = (ImageButton) v.findViewById(R.id.ToiletBottomMenu1);
        mToiletBottomMenu2 = (ImageButton) v.findViewById(R.id.ToiletBottomMenu2);
        mToiletBottomMenu3 = (ImageButton) v.findViewById(R.id.ToiletBottomMenu3);
        mBabycalToiletFormSubmit = (Button) v.findViewById(R.id.babycalToiletFormSubmit);
        mBabycalToiletTopCenterInputSection = (LinearLayout) v
                .findViewById(R.id.babycalToiletTopCenterInputSection);
        mBabycalToiletUPInput = (RadioGroup) v.findViewById(R.id.babycalToiletUPInput);
        mBabycalToiletUPHard = (RadioButton) v.findViewById(R.id.babycalToiletUPHard);
        mBabycalToiletUPCommon = (RadioButton) v.findViewById(R.id.babycalToiletUPCommon);
        mBabycalToiletUPMild = (RadioButton) v.findViewById(R.id.babycalToiletUPMild);
        
        mBabycalToiletDottomCenterInputSection = (LinearLayout) v
                .findViewById(R.id.babycalToiletDottomCenterInputSection);
        mBabycalToiletColourInput = (EditText) v.findViewById(R.id.babycalToiletColourInput);
        
        // Opens the date-time picker starting from the time text currently shown, so the dialog
        // begins at the value being edited.
        mBabycalToiletTimeInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String timeString = mBabycalToiletTimeInput.getText().toString();
                Calendar date = getDatetime(timeString);
                showDateTimePicker(date);
                
            }
        });
        
        // Once the memo gains focus its text is left aligned; nothing in this code sets the
        // alignment back.
        mBabycalToiletMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mBabycalToiletMemoInput.hasFocus()) {
                    mBabycalToiletMemoInput.setGravity(Gravity.LEFT);
                }
                
            }
        });
        
        mBabycalToiletPhoto.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showPhotosDialogPicker();
                
            }
        });
        
        // Same left alignment rule as the memo field, applied to the colour field.
        mBabycalToiletColourInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mBabycalToiletColourInput.hasFocus()) {
                    mBabycalToiletColourInput.setGravity(Gravity.LEFT);
                }
                
            }
        });
        
        // Save and modify share this button; saveToilet chooses between add and update.
        mBabycalToiletFormSubmit.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                saveToilet();
                
            }
        });
        
        // Touching the form background hides the keyboard; returning false lets the touch continue
        // to the normal handling.
        v.findViewById(R.id.babycalToilet).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
            
        });
    }
    
    /**
     * Shows DateTimeDialogFragment and writes the chosen moment back with the pattern yyyy-MM-dd
     * HH:mm, the same pattern resetForm uses, so both ways of setting the time produce text of one
     * shape.
     */
    private void showDateTimePicker(Calendar date) {
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(
                date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
            
            @Override
            public void dateDialogFragmentDateSet(Calendar calendar) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                mBabycalToiletTimeInput.setText(df.format(calendar.getTime()));
                
            }
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
    }
    
    /**
     * Opens the photo dialog. When its callback fires, the current form is copied into
     * mToiletForPhotoTake and mIsTakingPhoto is raised, so the next onResume restores from that
     * copy instead of keeping or reloading the form.
     */
    private void showPhotosDialogPicker() {
        
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment
                .newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
            
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                
                // Raised first so setupData takes the restore path on the next resume.
                mIsTakingPhoto = true;
                
                // 将栏目的数据 保存在mToiletForPhotoTake 中
                mToiletForPhotoTake = new Toilet();
                // Same type derivation as saveToilet; with neither flag set the snapshot gets no
                // event type, which setFormDataAfterTakePhoto treats as nothing selected.
                if (mPeeSelected && !mPooSelected) {
                    mToiletForPhotoTake.setEventType(EVENT_TYPE_PEE);
                } else if (!mPeeSelected && mPooSelected) {
                    mToiletForPhotoTake.setEventType(EVENT_TYPE_POO);
                } else if (mPeeSelected && mPooSelected) {
                    mToiletForPhotoTake.setEventType(EVENT_TYPE_PEEPOO);
                }
                // Hardness and colour are captured only when the form is not pee only, matching
                // the sections that are visible in that state.
                if (mPeeSelected && !mPooSelected) {
                    
                } else {
                    if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPHard) {
                        mToiletForPhotoTake.setHardness("0");
                    } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPCommon) {
                        mToiletForPhotoTake.setHardness("1");
                    } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPMild) {
                        mToiletForPhotoTake.setHardness("2");
                    }
                    
                    mToiletForPhotoTake.setColor(mBabycalToiletColourInput.getText().toString().trim());
                }
                
                mToiletForPhotoTake.setRegisteDateTime(mBabycalToiletTimeInput.getText().toString().trim());
                mToiletForPhotoTake.setMemo(mBabycalToiletMemoInput.getText().toString().trim());
                mToiletForPhotoTake.setMind(mMind);
                
                // Tells the application whether a new image name is needed: yes for a new record
                // or one without an image; otherwise the existing name is stored as the temporary
                // name, which setFormDataAfterTakePhoto later reads back into imgToiletName.
                if (isNewToilet()) {
                    ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                } else {
                    // 如果存在的话
                    if (mToilet.getImageName() == null || "".equalsIgnoreCase(mToilet.getImageName())) {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                    } else {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName(mToilet.getImageName());
                    }
                }
            }
        });
        bbpdf.show(getFragmentManager(), "BabycalToiletPhotosDialogFragment");
    }
    
    /**
     * Draws caption text onto the pee and poo buttons and the three bottom buttons and gives all
     * five the shared toiletMenuClicked listener.
     */
    private void setupMenus(View v) {
        setupMenuItem(v, R.id.ToiletMenu1, R.drawable.cbtn_pee_f, R.string.bobycal_toilet_pee);
        setupMenuItem(v, R.id.ToiletMenu2, R.drawable.cbtn_poo_f, R.string.bobycal_toilet_poo);
        setdownMenuItem(v, R.id.ToiletBottomMenu1, R.drawable.cbtn_focus1_f,
                R.string.babycal_focus_button1_text);
        setdownMenuItem(v, R.id.ToiletBottomMenu2, R.drawable.cbtn_focus2_f,
                R.string.babycal_focus_button2_text);
        setdownMenuItem(v, R.id.ToiletBottomMenu3, R.drawable.cbtn_focus3_f,
                R.string.babycal_focus_button3_text);
    }
    
    /**
     * toiletMenuClicked is an instance field initialised at construction, so it is already set
     * when this runs from onCreateView.
     */
    private void setupMenuItem(View v, int buttonId, int iconResourceId, int captionResourceId) {
        ImageButton button = (ImageButton) v.findViewById(buttonId);
        BitmapDrawable bd = UIUtils.bitmapWithText(
                getActivity(), iconResourceId, getString(captionResourceId));
        button.setImageDrawable(bd);
        button.setOnClickListener(toiletMenuClicked);
    }
    
    /**
     * Same as setupMenuItem except that the image is built with UIUtils.bitmapDownWithText.
     */
    private void setdownMenuItem(View v, int buttonId, int iconResourceId, int captionResourceId) {
        ImageButton button = (ImageButton) v.findViewById(buttonId);
        BitmapDrawable bd = UIUtils.bitmapDownWithText(
                getActivity(), iconResourceId, getString(captionResourceId));
        button.setImageDrawable(bd);
        button.setOnClickListener(toiletMenuClicked);
    }
    
    /**
     * Runs on every return to the fragment, including after the photo dialog; the action bar is
     * rebuilt each time and setupData decides whether the form is touched.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        
        setupActionBar();
        
        setupData();
    }
    
    /**
     * Calendar mode always shows a back button and hides the right one. Otherwise a new record
     * gets an image button on the left and a list button on the right that opens ToiletList, while
     * an edit gets only the back button.
     */
    private void setupActionBar() {
        if("calendar".equalsIgnoreCase(mActionMode)){
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        }else{
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            if (isNewToilet()) {
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list,
                        ToiletListButtonClicked);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }
    
    /**
     * Reloads the child's record list on every resume, falling back to an empty ToiletEvent when
     * nothing is stored, so saveToilet always has a list to add to.
     */
    private void setupData() {
        
        String currentChildFolder = getCurrentChildFolder();
        ToiletDao dao = new ToiletDao(getActivity(), currentChildFolder);
        mToiletEvent = dao.getToiletEvent();
        if (mToiletEvent == null) {
            mToiletEvent = new ToiletEvent();
        }
        
        // The first resume fills the form. The snapshot taken when the photo dialog fired must win
        // over both the reset and the reload from mToilet, or the edits made before opening the
        // dialog would be lost.
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled && isNewToilet()) {
            resetForm();
        } else if (!mFormFilled) {
            setFormData();
        }
        // Set after any of the three paths, so a plain later resume leaves the form as the user
        // left it.
        mFormFilled = true;
    }
    
    /**
     * Puts the form in its new-record state: pee selected, current time, poo sections hidden,
     * hardness Common, empty colour and memo with hints, no photo, first bottom choice and a Save
     * label. setFormData builds on this state.
     */
    private void resetForm() {
        mToiletMenu1.setSelected(true);
        mToiletMenu2.setSelected(false);
        mToiletMenu3.setSelected(false);
        mToiletMenu4.setSelected(false);
        
        mPeeSelected = true;
        mPooSelected = false;
        
        // Current time in the same yyyy-MM-dd HH:mm pattern the picker writes.
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalToiletTimeInput.setText(nowTimeStr);
        
        mBabycalToiletTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalToiletDottomCenterInputSection.setVisibility(View.INVISIBLE);
        
        // Common is checked even though its section is hidden, so turning poo on shows a default
        // hardness.
        mBabycalToiletUPCommon.setChecked(true);
        mBabycalToiletColourInput.setText("");
        mBabycalToiletColourInput.setHint(R.string.babycal_toilet_colour);
        
        mBabycalToiletMemoInput.setText("");
        mBabycalToiletMemoInput.setHint(R.string.babycal_memo);
        
        mBabycalToiletPhoto.setImageBitmap(null);
        imgToiletName = "";
        
        mMind = "0";
        mToiletBottomMenu1.setSelected(true);
        mToiletBottomMenu2.setSelected(false);
        mToiletBottomMenu3.setSelected(false);
        
        mBabycalToiletFormSubmit.setText(R.string.save);
    }
    
    /**
     * Fills the form from mToilet on top of resetForm. Any event type other than pee shows the poo
     * sections; poo clears the pee button and both keeps it. An unrecognised type matches neither
     * inner branch, so it ends with both selected because resetForm left pee on.
     */
    private void setFormData() {
        resetForm();
        
        if (EVENT_TYPE_PEE.equals(mToilet.getEventType())) {
            mToiletMenu1.setSelected(true);
            mToiletMenu2.setSelected(false);
            mPeeSelected = true;
            mPooSelected = false;
            mBabycalToiletTopCenterInputSection.setVisibility(View.INVISIBLE);
            mBabycalToiletDottomCenterInputSection.setVisibility(View.INVISIBLE);
        } else {
            if (EVENT_TYPE_POO.equals(mToilet.getEventType())) {
                mToiletMenu1.setSelected(false);
                mPeeSelected = false;
            } else if (EVENT_TYPE_PEEPOO.equals(mToilet.getEventType())) {
                mToiletMenu1.setSelected(true);
                mPeeSelected = true;
            }
            mToiletMenu2.setSelected(true);
            mPooSelected = true;
            mBabycalToiletTopCenterInputSection.setVisibility(View.VISIBLE);
            mBabycalToiletDottomCenterInputSection.setVisibility(View.VISIBLE);
            
            // Hardness codes map 0, 1 and 2 to Hard, Common and Mild; any other value keeps Common
            // from resetForm.
            if ("0".equals(mToilet.getHardness())) {
                mBabycalToiletUPHard.setChecked(true);
            } else if ("1".equals(mToilet.getHardness())) {
                mBabycalToiletUPCommon.setChecked(true);
            } else if ("2".equals(mToilet.getHardness())) {
                mBabycalToiletUPMild.setChecked(true);
            }
            
            // Only an exactly empty colour shows the hint; any other value is shown left aligned.
            if ("".equals(mToilet.getColor())) {
                mBabycalToiletColourInput.setText("");
                mBabycalToiletColourInput.setHint(R.string.babycal_toilet_colour);
            } else {
                mBabycalToiletColourInput.setText(mToilet.getColor());
                mBabycalToiletColourInput.setGravity(Gravity.LEFT);
            }
        }
        
        mToiletMenu3.setSelected(false);
        mToiletMenu4.setSelected(false);
        
        mBabycalToiletTimeInput.setText(mToilet.getRegisteDateTime());
        
        if ("".equals(mToilet.getMemo())) {
            mBabycalToiletMemoInput.setText("");
            mBabycalToiletMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalToiletMemoInput.setText(mToilet.getMemo());
            mBabycalToiletMemoInput.setGravity(Gravity.LEFT);
        }
        // 设置照片
        if ("".equalsIgnoreCase(mToilet.getImageName())) {
            mBabycalToiletPhoto.setImageBitmap(null);
        } else {
            // The name is kept even when the thumbnail cannot be decoded, so a later save keeps
            // the reference while only the preview stays blank.
            imgToiletName = mToilet.getImageName();
            String strThumb = BabyCalUtils.getPicturesSmallFolder() + mToilet.getImageName();
            Bitmap bitmapThunmb = BitmapFactory.decodeFile(strThumb, null);
            if (bitmapThunmb != null) {
                mBabycalToiletPhoto.setImageBitmap(bitmapThunmb);
            } else {
                mBabycalToiletPhoto.setImageBitmap(null);
            }
        }
        
        // mMind takes the stored value as it is; only "0", "1" or "2" change the bottom buttons,
        // so any other value leaves the first one selected from resetForm.
        mMind = mToilet.getMind();
        // 还原下面的内容
        if ("0".equals(mToilet.getMind())) {
            mToiletBottomMenu1.setSelected(true);
            mToiletBottomMenu2.setSelected(false);
            mToiletBottomMenu3.setSelected(false);
        } else if ("1".equals(mToilet.getMind())) {
            mToiletBottomMenu1.setSelected(false);
            mToiletBottomMenu2.setSelected(true);
            mToiletBottomMenu3.setSelected(false);
        } else if ("2".equals(mToilet.getMind())) {
            mToiletBottomMenu1.setSelected(false);
            mToiletBottomMenu2.setSelected(false);
            mToiletBottomMenu3.setSelected(true);
        }
        
        // The label becomes Modify because setupData calls this method only for an existing
        // record.
        mBabycalToiletFormSubmit.setText(R.string.modify);
    }
    
    /**
     * Restores the form from the photo snapshot without calling resetForm, so each widget is set
     * here. There are three cases: pee only; no type, because neither was selected, which clears
     * both buttons and hides the sections; and poo or both, which shows the poo sections.
     */
    private void setFormDataAfterTakePhoto() {
        
        if (EVENT_TYPE_PEE.equals(mToiletForPhotoTake.getEventType())) {
            mToiletMenu1.setSelected(true);
            mToiletMenu2.setSelected(false);
            mPeeSelected = true;
            mPooSelected = false;
            mBabycalToiletTopCenterInputSection.setVisibility(View.INVISIBLE);
            mBabycalToiletDottomCenterInputSection.setVisibility(View.INVISIBLE);
        } else if (!EVENT_TYPE_POO.equals(mToiletForPhotoTake.getEventType())
                && !EVENT_TYPE_PEEPOO.equals(mToiletForPhotoTake.getEventType())) {
            mToiletMenu1.setSelected(false);
            mToiletMenu2.setSelected(false);
            mPeeSelected = false;
            mPooSelected = false;
            mBabycalToiletTopCenterInputSection.setVisibility(View.INVISIBLE);
            mBabycalToiletDottomCenterInputSection.setVisibility(View.INVISIBLE);
        } else {
            if (EVENT_TYPE_POO.equals(mToiletForPhotoTake.getEventType())) {
                mToiletMenu1.setSelected(false);
                mPeeSelected = false;
            } else if (EVENT_TYPE_PEEPOO.equals(mToiletForPhotoTake.getEventType())) {
                mToiletMenu1.setSelected(true);
                mPeeSelected = true;
            }
            mToiletMenu2.setSelected(true);
            mPooSelected = true;
            mBabycalToiletTopCenterInputSection.setVisibility(View.VISIBLE);
            mBabycalToiletDottomCenterInputSection.setVisibility(View.VISIBLE);
            
            if ("0".equals(mToiletForPhotoTake.getHardness())) {
                mBabycalToiletUPHard.setChecked(true);
            } else if ("1".equals(mToiletForPhotoTake.getHardness())) {
                mBabycalToiletUPCommon.setChecked(true);
            } else if ("2".equals(mToiletForPhotoTake.getHardness())) {
                mBabycalToiletUPMild.setChecked(true);
            }
            
            if ("".equals(mToiletForPhotoTake.getColor())) {
                mBabycalToiletColourInput.setText("");
                mBabycalToiletColourInput.setHint(R.string.babycal_toilet_colour);
            } else {
                mBabycalToiletColourInput.setText(mToiletForPhotoTake.getColor());
                mBabycalToiletColourInput.setGravity(Gravity.LEFT);
            }
        }
        
        mToiletMenu3.setSelected(false);
        mToiletMenu4.setSelected(false);
        
        mBabycalToiletTimeInput.setText(mToiletForPhotoTake.getRegisteDateTime());
        
        if ("".equals(mToiletForPhotoTake.getMemo())) {
            mBabycalToiletMemoInput.setText("");
            mBabycalToiletMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalToiletMemoInput.setText(mToiletForPhotoTake.getMemo());
            mBabycalToiletMemoInput.setGravity(Gravity.LEFT);
        }
        // 设置照片
        imgToiletName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
        
        // imgToiletName now holds the temporary name the application kept, which has just been
        // cleared there; the thumbnail is decoded from the small pictures folder and left blank
        // when decoding returns null.
        String strThumb = BabyCalUtils.getPicturesSmallFolder() + imgToiletName;
        Bitmap bitmapThunmb = BitmapFactory.decodeFile(strThumb, null);
        if (bitmapThunmb != null) {
            mBabycalToiletPhoto.setImageBitmap(bitmapThunmb);
        } else {
            mBabycalToiletPhoto.setImageBitmap(null);
        }
        
        // The snapshot always carries a mind code because the dialog callback copied mMind into
        // it.
        mMind = mToiletForPhotoTake.getMind();
        // 还原下面的内容
        if ("0".equals(mMind)) {
            mToiletBottomMenu1.setSelected(true);
            mToiletBottomMenu2.setSelected(false);
            mToiletBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mToiletBottomMenu1.setSelected(false);
            mToiletBottomMenu2.setSelected(true);
            mToiletBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mToiletBottomMenu1.setSelected(false);
            mToiletBottomMenu2.setSelected(false);
            mToiletBottomMenu3.setSelected(true);
        }
        
        // Unlike setFormData, this path runs for both new and existing records, so the label is
        // chosen here.
        if (!isNewToilet()) {
            mBabycalToiletFormSubmit.setText(R.string.modify);
        } else {
            mBabycalToiletFormSubmit.setText(R.string.save);
        }
        
        // Clearing both makes the snapshot single use: the next resume falls through to the
        // mFormFilled check and keeps the form.
        mToiletForPhotoTake = null;
        mIsTakingPhoto = false;
    }
    
    /**
     * A record counts as new when the index is -1 or there is no record. After a successful add
     * mToilet becomes an empty Toilet while the index stays -1, so the form keeps adding.
     */
    private boolean isNewToilet() {
        return mToiletIndex == -1 || mToilet == null;
    }
    
    /**
     * Reads the widgets into mToilet and stores it. With nothing selected only a warning is shown.
     * Calendar mode updates the record at mToiletIndex in the owner's folder and patches the
     * cached calendar entry; otherwise the record is added to or updated in mToiletEvent and the
     * whole list is saved.
     */
    private void saveToilet() {
        if (!mPeeSelected && !mPooSelected) {
            showWarning(R.string.babycal_toilet_alertType);
        } else if("calendar".equalsIgnoreCase(mActionMode)){
            // 从日历进行修改
            String currentChildFolder = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
            ToiletDao calDao = new ToiletDao(getActivity(), currentChildFolder);
            ToiletEvent calEvent = calDao.getToiletEvent();
            if (calEvent == null) {
                calEvent = new ToiletEvent();
            }
            if (mToilet == null) {
                mToilet = new Toilet();
            }
            
            // Example: pee and poo both on gives "2"; poo only gives "1".
            if (mPeeSelected && !mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_PEE);
            } else if (!mPeeSelected && mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_POO);
            } else if (mPeeSelected && mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_PEEPOO);
            }
            
            // For pee only, hardness and colour are not written, so mToilet keeps whatever values
            // it already had.
            if (mPeeSelected && !mPooSelected) {
                
            } else {
                if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPHard) {
                    mToilet.setHardness("0");
                } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPCommon) {
                    mToilet.setHardness("1");
                } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPMild) {
                    mToilet.setHardness("2");
                }
                
                mToilet.setColor(mBabycalToiletColourInput.getText().toString().trim());
            }
            
            mToilet.setRegisteDateTime(mBabycalToiletTimeInput.getText().toString().trim());
            mToilet.setMemo(mBabycalToiletMemoInput.getText().toString().trim());
            mToilet.setImageName(imgToiletName);
            mToilet.setMind(mMind);
            mToilet.setBabyName(calId);
            
            // Calendar edits always go through updateToilet with the passed index, whatever
            // isNewToilet returns.
            calEvent.updateToilet(mToilet, mToiletIndex);
            ToiletDao dao = new ToiletDao(getActivity(), currentChildFolder);
            if (dao.saveToiletEvent(calEvent)) {
                CalendarDataManager calManager = ((BabyCalApplication) getActivity()
                        .getApplication()).getCalendarDataManager();
                List<CalendarEvent> list = calManager.getmEventsList();
                // The entry to patch is chosen by the position kept in the application, so that
                // position must point at the record being edited.
                int position = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                
                CalendarEvent ce = list.get(position);
                String oldToiletTime = ce.getRegisteDateTime();
                
                ce.setEventType("EVENT_TYPE_TOILET");
                ce.setRegisteDateTime(mToilet.getRegisteDateTime());
                ce.setMemo(mToilet.getMemo());
                //set image name
                ce.setImgName(mToilet.getImageName());
                
                // Builds the entry text. Example: type "1" with hardness "2" gives the poo
                // caption, a space and the mild caption; type "2" wraps the pee and poo captions
                // in parentheses joined by a middle dot before the hardness. Pee only uses just
                // the pee caption.
                String tmpContent = "";
                if (EVENT_TYPE_PEE.equals(mToilet.getEventType())) {
                    tmpContent = getActivity().getString(R.string.bobycal_toilet_pee);
                } else {
                    String hard = "";
                    if ("0".equals(mToilet.getHardness())) {
                        hard = getActivity().getString(R.string.babycal_toilet_hard);
                    } else if ("1".equals(mToilet.getHardness())) {
                        hard = getActivity().getString(R.string.babycal_toilet_common);
                    } else if ("2".equals(mToilet.getHardness())) {
                        hard = getActivity().getString(R.string.babycal_toilet_mild);
                    }
                    if (EVENT_TYPE_POO.equals(mToilet.getEventType())) {
                        tmpContent = getActivity().getString(R.string.bobycal_toilet_poo) + " "
                                + hard;
                    } else if (EVENT_TYPE_PEEPOO.equals(mToilet.getEventType())) {
                        tmpContent = "(" + getActivity().getString(R.string.bobycal_toilet_pee)
                                + "・" + getActivity().getString(R.string.bobycal_toilet_poo) + ") "
                                + hard;
                    }
                }
                ce.setPosition(mToiletIndex);
                ce.setObject(mToilet);
                // Three spaces separate the type text from the string the manager returns for the
                // mind code.
                ce.setContent(tmpContent + "   " + calManager.getEventFocusString(mToilet.getMind()));
                
                // 更新原来的数据
                list.set(position, ce);
                
                // A changed time, compared ignoring case, makes the manager reload all data;
                // otherwise the in-place patch of the list entry is the only change.
                if(!oldToiletTime.equalsIgnoreCase(mToilet.getRegisteDateTime())){
                    calManager.refreshAllData();
                }
                
                showToast(getString(R.string.modify_ok));
                
            }
            Log.v(TAG, "Toilet=" + mToilet);
        } else {
            // Current-child path: the record is written into mToiletEvent, then the list goes to
            // the current child's folder.
            if (mToilet == null) {
                mToilet = new Toilet();
            }
            
            if (mPeeSelected && !mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_PEE);
            } else if (!mPeeSelected && mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_POO);
            } else if (mPeeSelected && mPooSelected) {
                mToilet.setEventType(EVENT_TYPE_PEEPOO);
            }
            if (mPeeSelected && !mPooSelected) {
                
            } else {
                if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPHard) {
                    mToilet.setHardness("0");
                } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPCommon) {
                    mToilet.setHardness("1");
                } else if (mBabycalToiletUPInput.getCheckedRadioButtonId() == R.id.babycalToiletUPMild) {
                    mToilet.setHardness("2");
                }
                
                mToilet.setColor(mBabycalToiletColourInput.getText().toString().trim());
            }
            
            mToilet.setRegisteDateTime(mBabycalToiletTimeInput.getText().toString().trim());
            mToilet.setMemo(mBabycalToiletMemoInput.getText().toString().trim());
            mToilet.setImageName(imgToiletName);
            mToilet.setMind(mMind);
            
            // Add or update is decided once here and reused below to pick the toast and the
            // failure handling.
            boolean isNew = isNewToilet();
            // 넧규 생성의 경우
            if (isNew) {
                // Set baby name
                mToilet.setBabyName(getCurrentChild().getBabyId());
                mToiletEvent.addToilet(mToilet);
            } else {
                mToiletEvent.updateToilet(mToilet, mToiletIndex);
            }
            
            String currentChildFolder = getCurrentChildFolder();
            ToiletDao dao = new ToiletDao(getActivity(), currentChildFolder);
            // On success a new record resets the form and gets a fresh Toilet, so the next save
            // fills a new object rather than the one just added; an edit only shows the modify
            // toast.
            if (dao.saveToiletEvent(mToiletEvent)) {
                if (isNew) {
                    showToast(getString(R.string.save_ok));
                    resetForm();
                    mToilet = new Toilet();
                } else {
                    showToast(getString(R.string.modify_ok));
                }
            } else if (isNew) {
                // The stored event is read again so that the record is added only once on the
                // next save.
                mToiletEvent = dao.getToiletEvent();
                if (mToiletEvent == null) {
                    mToiletEvent = new ToiletEvent();
                }
            }
            
            Log.v(TAG, "Toilet=" + mToilet);
        }
    }
    
    /**
     * Shared by the two top buttons and the three bottom buttons. Top buttons toggle their own
     * flag and selection, and poo also shows or hides the hardness and colour sections; bottom
     * buttons act as a single choice and set mMind.
     */
    private View.OnClickListener toiletMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ToiletMenu1:
                    if (mPeeSelected) {
                        mToiletMenu1.setSelected(false);
                        mPeeSelected = false;
                    } else {
                        mToiletMenu1.setSelected(true);
                        mPeeSelected = true;
                    }
                    
                    // Menus 3 and 4 are cleared on every top button click.
                    mToiletMenu3.setSelected(false);
                    mToiletMenu4.setSelected(false);
                    break;
                
                case R.id.ToiletMenu2:
                    if (mPooSelected) {
                        mToiletMenu2.setSelected(false);
                        mBabycalToiletTopCenterInputSection.setVisibility(View.INVISIBLE);
                        mBabycalToiletDottomCenterInputSection.setVisibility(View.INVISIBLE);
                        
                        mPooSelected = false;
                    } else {
                        mToiletMenu2.setSelected(true);
                        mBabycalToiletTopCenterInputSection.setVisibility(View.VISIBLE);
                        mBabycalToiletDottomCenterInputSection.setVisibility(View.VISIBLE);
                        mPooSelected = true;
                    }
                    
                    mToiletMenu3.setSelected(false);
                    mToiletMenu4.setSelected(false);
                    break;

                case R.id.ToiletBottomMenu1:
                    mToiletBottomMenu1.setSelected(true);
                    mToiletBottomMenu2.setSelected(false);
                    mToiletBottomMenu3.setSelected(false);
                    
                    mMind = "0";
                    break;

                case R.id.ToiletBottomMenu2:
                    mToiletBottomMenu1.setSelected(false);
                    mToiletBottomMenu2.setSelected(true);
                    mToiletBottomMenu3.setSelected(false);
                    
                    mMind = "1";
                    break;

                case R.id.ToiletBottomMenu3:
                    mToiletBottomMenu1.setSelected(false);
                    mToiletBottomMenu2.setSelected(false);
                    mToiletBottomMenu3.setSelected(true);
                    
                    mMind = "2";
                    break;
            }
        }
        
    };
    
    /**
     * Opens ToiletList in the content container with the list loaded on the last resume.
     */
    private View.OnClickListener ToiletListButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            pushFragment(R.id.babycal_content_fragment,
                    ToiletList.newInstance(mToiletEvent));
        }
    };
    
    /**
     * Left pads a one-character string with "0": "7" becomes "07", while "12" or an empty string
     * come back unchanged. A null argument throws on the length call.
     */
    public String setDateFormat(String va) {
        if (va.length() == 1) {
            StringBuffer buffer = new StringBuffer();
            buffer.insert(0, "0").append(va);
            va = buffer.toString();
        }
        return va;
    }
}
