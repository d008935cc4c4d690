/*
 * Edits one height and weight entry for a child, either a new one or an existing one opened from a
 * list or from the calendar, and saves it through GrownDao. newInstance supplies the entry, its
 * list index (-1 for new) and the action mode. onCreateView builds the menus and listeners. Each
 * onResume then rebuilds the action bar and fills the form once per view, or restores it after the
 * photo picker. Weight can be typed in grams or kilograms, but saves store whole grams with unit
 * g, and height with unit cm. The standard error check parks the built entry on the parent
 * BaseModuleFragment, and setupData takes it back on the next resume.
 */
package com.daldavia.apps.babycal.heightWeight;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Babycal Growth editor Fragment.
 */
public class HeightWeightEdit extends BabyCalBaseFragment {

    private static final String TAG = "HeightWeightEdit";
    /**
     * GROWN_INDEX holds an int that putSerializable boxes to Integer; onCreateView casts it back
     * to Integer and unboxes it, so the key must be present.
     */
    private static final String GROWN_KEY = "grown_key";
    private static final String GROWN_INDEX = "grown_index";
    private static final String GROWN_ACTION_MODE = "action_mode";

    /**
     * These units go into every saved entry; weight is converted to grams before saving, so kg
     * only ever appears in the input field and the toggle's tag.
     */
    private static final String HEIGHT_UNIT = "cm";
    private static final String WEIGHT_UNIT = "g";

    /**
     * Focus code of the selected bottom button, as a string: "0", "1" or "2" for bottom menus 1, 2
     * and 3. It is saved with the entry and read back when the form is filled.
     */
    private String mMind = "0"; 

    /**
     * Used only in calendar mode: copied from the entry's baby name in onCreateView and used by
     * saveGrown to find the child folder to write into.
     */
    private String calId;
    /**
     * Compared case-insensitively with "calendar" to pick the container, the action bar layout and
     * the save path; this class itself passes "calendar" or "normal" on to the check screen.
     */
    private String mActionMode;
    private ImageButton mHeightWeightMenu1, mHeightWeightMenu2, mHeightWeightMenu3, mHeightWeightMenu4;
    private TextView mBabycalHeightWeightTimeInput;
    private EditText mBabycalHeightWeightMemoInput;
    private ImageButton mBabycalHeightWeightPhoto;
    private ImageButton mHeightWeightBottomMenu1, mHeightWeightBottomMenu2, mHeightWeightBottomMenu3;
    private Button mBabycalHeightWeightFormSubmit;
    private EditText mBabycalHeightInput;
    private EditText mBabycalWeightInput;
    private Button mBabycalHeightWeightErrorButton;
    private Button mBabycalWeightChangeBtn;


    /**
     * Entry being edited; it may be null for a new one until a save or an error check builds it
     * from the form, and it is replaced from the parent fragment when the error check handed one
     * over.
     */
    private Grown mGrown;
    /**
     * Position of mGrown in the record list, or -1 for a new entry (see isNewGrown); it is also
     * passed to updateGrown and stored on the calendar event.
     */
    private int mGrownIndex;
    /**
     * All entries of the current child, reloaded from its folder on each resume; saveGrown in
     * normal mode adds or updates an entry here and writes it back.
     */
    private GrownRecord mGrownRecord;

    /**
     * Snapshot of the typed form, taken when the photo picker reports its result, so
     * setFormDataAfterTakePhoto can rebuild the form on the next resume; it is cleared again
     * there.
     */
    private Grown mGrownForPhotoTake;
    /**
     * When true, the next setupData restores the form from the snapshot instead of filling it from
     * stored data.
     */
    private boolean mIsTakingPhoto;
    /**
     * Set once setupData has filled the form and cleared in onCreateView, so resuming an existing
     * view does not overwrite what the user typed.
     */
    private boolean mFormFilled;

    /**
     * Image file name written into saved entries; it comes from the entry being edited or from the
     * application after the photo picker, and resetForm empties it.
     */
    private String imgHeightWeightName = "";

    /**
     * Weight toggle tag ("g" or "kg") at snapshot time, needed because the snapshot keeps the raw
     * weight text, which means nothing without its unit.
     */
    private String tmpWeightUnit;

    public HeightWeightEdit() {
        Log.v(TAG, "constructor");
    }

    /**
     * Creates an editor for the given growth record, its index in the list and the action mode.
     */
    public static HeightWeightEdit newInstance(Grown grown, int index, String actionMode) {
        // All three values go into the argument bundle so they survive fragment re-creation and
        // are read back in onCreateView.
        HeightWeightEdit fragment = new HeightWeightEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GROWN_KEY, grown);
        bundle.putSerializable(GROWN_INDEX, index);
        bundle.putSerializable(GROWN_ACTION_MODE, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView" );
        // Arguments are read on every view creation, so a rebuilt view starts again from the
        // entry, index and mode it was created with.
        mGrown = (Grown) getArguments().getSerializable(GROWN_KEY);
        Log.v(TAG, "onCreateView" + mGrown );
        mGrownIndex = (Integer) getArguments().getSerializable(GROWN_INDEX);
        mActionMode = (String) getArguments().getSerializable(GROWN_ACTION_MODE);
        // Only in calendar mode does the entry's baby name become the folder key; otherwise calId
        // is not set here.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            calId = mGrown.getBabyName();
            
        }
        
        Log.v(TAG, "onCreateView" + mGrownIndex );
        
        // Every new view starts with no pending photo restore and an unfilled form, so the first
        // onResume fills it from data.
        mIsTakingPhoto = false;
        mGrownForPhotoTake = null;
        mFormFilled = false;
        
        View view = inflater.inflate(R.layout.babycal_heightweight_edit, container, false);
        // Menus are set up before setupViews assigns the menu fields; this works because the
        // shared click listener reads those fields only on a click, after both have run.
        setupMenus(view);
        
        setupViews(view);
        
        // Only attaches the error-check click listener; the returned view is the same one passed
        // in and is not used.
        showHeightWeightError(view);
        
        return view;
    }
    
    /**
     * Setup Views.
     */
    private void setupViews(View view) {
        mHeightWeightMenu1 = (ImageButton) view.findViewById(R.id.HeightWeightMenu1);
        mHeightWeightMenu2 = (ImageButton) view.findViewById(R.id.HeightWeightMenu2);
        mHeightWeightMenu3 = (ImageButton) view.findViewById(R.id.HeightWeightMenu3);
        mHeightWeightMenu4 = (ImageButton) view.findViewById(R.id.HeightWeightMenu4);
        
        mBabycalHeightWeightTimeInput = (TextView) view.findViewById(R.id.babycalHeightWeightTimeInput);
        
        mBabycalHeightWeightMemoInput = (EditText) view.findViewById(R.id.babycalHeightWeightMemoInput);
        
        mBabycalHeightWeightPhoto = (ImageButton) view.findViewById(R.id.babycalHeightWeightPhotoInput);
        mHeightWeightBottomMenu1 = (ImageButton) view.findViewById(R.id.HeightWeightBottomMenu1);
        mHeightWeightBottomMenu2 = (ImageButton) view.findViewById(R.id.HeightWeightBottomMenu2);
        mHeightWeightBottomMenu3 = (ImageButton) view.findViewById(R.id.HeightWeightBottomMenu3);
        mBabycalHeightWeightFormSubmit= (Button) view.findViewById(R.id.babycalHeightWeightFormSubmit);
        
        
        mBabycalHeightInput = (EditText) view.findViewById(R.id.babycalHeightInput);
        mBabycalWeightInput = (EditText) view.findViewById(R.id.babycalWeightInput);
        mBabycalHeightWeightErrorButton = (Button) view.findViewById(R.id.babycalHeightWeightErrorButton);
        mBabycalWeightChangeBtn = (Button) view.findViewById(R.id.babycalWeightChangeBtn);
        
        // The tag holds the unit currently shown for the weight field, and both save paths read it
        // to convert the text; it starts as grams.
        mBabycalWeightChangeBtn.setTag("g");
        mBabycalWeightChangeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                String tempStr = String.valueOf(mBabycalWeightChangeBtn.getTag());
                
                if ("g".equals(tempStr)) {
                    //change into kg
                    
                    mBabycalWeightChangeBtn.setTag("kg");
                    mBabycalWeightChangeBtn.setText(getString(R.string.babycal_baby_weight_kg));
                    
                    // Switching to kg divides the typed value by 1000: "3250" becomes 3.25 and
                    // shows as "3.25". An empty field or a lone "." is cleared instead of parsed;
                    // other text that is not a number makes parseDouble throw
                    // NumberFormatException.
                    String tempG =  mBabycalWeightInput.getText().toString().trim();
                    if ("".equals(tempG) || ".".equals(tempG)) {
                        mBabycalWeightInput.setText("");
                    } else {
                        double tempKGD = Double.parseDouble(tempG)/1000; //kg

                        mBabycalWeightInput.setText(String.valueOf(tempKGD));
                        
                    }
                    
                } else {
                    //change into g
                    
                    mBabycalWeightChangeBtn.setTag("g");
                    mBabycalWeightChangeBtn.setText(getString(R.string.babycal_baby_weight_g));

                    String tempKG =  mBabycalWeightInput.getText().toString().trim();
                    if ("".equals(tempKG) || ".".equals(tempKG)) {
                        mBabycalWeightInput.setText("");
                    } else {
                        // Switching back multiplies by 1000 and shows the double form: "3.25"
                        // becomes "3250.0", which the save paths later parse and cut down to 3250.
                        double tempGLong = Double.parseDouble(tempKG)* 1000; //g

                        mBabycalWeightInput.setText(String.valueOf(tempGLong));
                        
                    }
                    
                }
            }
        });
        
        mBabycalHeightWeightTimeInput.setOnClickListener(new View.OnClickListener() {
           
            public void onClick(View view) {
                // The picker starts from the time already shown, turned into a Calendar by the
                // inherited getDatetime.
                String timeString = mBabycalHeightWeightTimeInput.getText().toString();
                Calendar calendar = getDatetime(timeString);

                showDateTimePicker(calendar);
            }
            
        });
        
        mBabycalHeightWeightMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
           public void onFocusChange(View v, boolean hasFocus) {
               if (mBabycalHeightWeightMemoInput.hasFocus()) {
                   // 3 = Gravity.LEFT
                   mBabycalHeightWeightMemoInput.setGravity(3);
               }
           }
       });
        
        mBabycalHeightWeightPhoto.setOnClickListener(new View.OnClickListener() {
            
           public void onClick(View v) {
               showPhotosDialogPicker();
           }
       });
        
        mBabycalHeightWeightFormSubmit.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View arg0) {
                saveGrown();
            }
        });
        
        view.findViewById(R.id.babycalHeightWeight).setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                // Any touch on the form's root hides the keyboard; returning false lets the touch
                // go on to the views underneath.
                return false;
            }
        });
        
    }
    
    /**
     * Sets up the standard error check button.
     */
    private View showHeightWeightError(View view) {
        mBabycalHeightWeightErrorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The error check builds the entry from the form the same way a save does, but
                // writes nothing to storage.
                if (mGrown == null) {
                    mGrown = new Grown();
                }
                
                mGrown.setRegisteDateTime(mBabycalHeightWeightTimeInput.getText().toString().trim());
                // Only a lone "." is rejected here; an empty height passes and is stored as an
                // empty string.
                if (".".equalsIgnoreCase(mBabycalHeightInput.getText().toString().trim())) {
                    showWarning(R.string.babycal_heightWeight_alertHeight);
                } else {
                    mGrown.setHeight(mBabycalHeightInput.getText().toString().trim());
                    mGrown.setHeightUnit(HEIGHT_UNIT);
                    if (".".equalsIgnoreCase(mBabycalWeightInput.getText().toString().trim())) {
                        showWarning(R.string.babycal_heightWeight_alertWeight);
                    } else {
                        // Unlike saveGrown, an empty weight is accepted here and becomes 0 grams.
                        // In g mode the value is truncated, so "3250.7" gives 3250.
                        int tempWeight = 0;
                        String tempTag = mBabycalWeightChangeBtn.getTag().toString();
                        if ("g".equals(tempTag)) {
                            //g
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            double tempWeightDouble = 0d;
                            if ("".equals(tempWeightStr)) {
                                tempWeightDouble = 0d;
                            } else {
                                tempWeightDouble = Double.parseDouble(tempWeightStr);
                            }
                            
                            tempWeight = (int) tempWeightDouble;
                        } else {
                            //kg
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            double tempWeightDouble = 0d;
                            if ("".equals(tempWeightStr)) {
                                tempWeightDouble = 0d;
                            } else {
                                tempWeightDouble = Double.parseDouble(tempWeightStr);
                            }
                            // In kg mode the value is scaled before truncation: "3.25" gives 3250
                            // and "2.9999" gives 2999.
                            tempWeight = (int) (tempWeightDouble * 1000);//g
                        }
                        
                        
                        mGrown.setWeight(String.valueOf(tempWeight));
                        mGrown.setWeightUnit(WEIGHT_UNIT);

                        mGrown.setMemo(mBabycalHeightWeightMemoInput.getText().toString().trim());
                        mGrown.setImageName(imgHeightWeightName);
                        mGrown.setMind(mMind);

                        // The entry and index are parked on the parent with the checked flag set;
                        // setupData takes them back and clears the flag on the next resume of this
                        // fragment.
                        BaseModuleFragment parent = (BaseModuleFragment)getParentFragment();
                        parent.setGrown(mGrown);
                        parent.setGrownIndex(mGrownIndex);
                        parent.setGrownChecked(true);
                        
                        // The check screen is pushed into the same container this editor lives in,
                        // with the matching mode.
                        if ("calendar".equalsIgnoreCase(mActionMode)) {
                            pushFragment(R.id.calendar_content_fragment, 
                                         HeightWeightStandardErrorCheckEdit.newInstance(mGrown, mGrownIndex, "calendar"));
                        } else {
                            pushFragment(R.id.babycal_content_fragment, 
                                         HeightWeightStandardErrorCheckEdit.newInstance(mGrown, mGrownIndex, "normal"));
                        }
                            
                    }
                }
                
                
            }
            
        });
        return view;
    }
    
    /**
     * Shows a date and time picker for the registered time.
     */
    private void showDateTimePicker(Calendar date) {
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
            
            public void dateDialogFragmentDateSet(Calendar date) {
                // The chosen time is written back as text in the same pattern resetForm uses, and
                // saves store that text unchanged.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                mBabycalHeightWeightTimeInput.setText(df.format(date.getTime()));
            }
            
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
        
    }
    
    /**
     * Shows the photo picker and keeps the current form input for after the photo is taken.
     */
    private void showPhotosDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
            
            public void babycalBabyPhotosDialogFragmentSet() {
                // Runs when the picker dialog reports its result; the flag makes the next
                // setupData restore from this snapshot instead of refilling from stored data.
                mIsTakingPhoto = true;
                
                mGrownForPhotoTake = new Grown();
                
                mGrownForPhotoTake.setRegisteDateTime(mBabycalHeightWeightTimeInput.getText().toString().trim());
                mGrownForPhotoTake.setHeight(mBabycalHeightInput.getText().toString().trim());
                mGrownForPhotoTake.setHeightUnit(HEIGHT_UNIT);
                // The weight is kept exactly as typed and its unit tag goes to tmpWeightUnit; the
                // snapshot's own unit field is set to g whatever the tag says.
                tmpWeightUnit = mBabycalWeightChangeBtn.getTag().toString();
                mGrownForPhotoTake.setWeight(mBabycalWeightInput.getText().toString().trim());
                mGrownForPhotoTake.setWeightUnit(WEIGHT_UNIT);
                mGrownForPhotoTake.setMemo(mBabycalHeightWeightMemoInput.getText().toString().trim());
                mGrownForPhotoTake.setMind(mMind);

                // A new entry, or an existing one whose image name is empty or null, sets the
                // application's get-name flag to true. An existing image name instead sets it to
                // false and is put in the temporary image name that setFormDataAfterTakePhoto
                // reads back.
                if (isNewGrown()) {
                    ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                } else {
                    // The empty check comes first but cannot throw, since
                    // "".equalsIgnoreCase(null) returns false before the null check is reached.
                    if ("".equalsIgnoreCase(mGrown.getImageName()) || mGrown.getImageName() == null) {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                    } else {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName(mGrown.getImageName());
                    }
                }
                
            }
            
        });
        bbpdf.show(getFragmentManager(), "BabycalHeightWeightPhotosDialogFragment");
        
    }
    
    /**
     * Setup top and bottom menus.
     * 
     * @param view
     */
    private void setupMenus(View view) {
        // Only the first top button gets an image and listener here; top buttons 2 to 4 are only
        // ever deselected.
        setupMenuItem(view, R.id.HeightWeightMenu1, R.drawable.cbtn_body_f, R.string.babycal_heightWeight);
        setdownMenuItem(view, R.id.HeightWeightBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.HeightWeightBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.HeightWeightBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
    }

    /**
     * set up top menu item
     */
    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton item = (ImageButton) container.findViewById(itemId);
        
        // UIUtils draws the label onto the drawable; the top and bottom rows use different drawing
        // helpers but share one click listener.
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), 
                                                               drawableId, 
                                                               getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(heightWeightMenuClicked);
    }
    
    /**
     * set up bottom menu items
     */
    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), 
                                                               drawableId, 
                                                               getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(heightWeightMenuClicked);
    }
    
    /**
     * Height/weight menu click listener.
     */
    private View.OnClickListener heightWeightMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection is exclusive within each row. Top button 1 only selects itself; each
            // bottom button selects itself, deselects the other two and stores its focus code in
            // mMind. Any other view id falls to default and changes nothing.
            switch (view.getId()) {
            case R.id.HeightWeightMenu1:
                mHeightWeightMenu1.setSelected(true);
                mHeightWeightMenu2.setSelected(false);
                mHeightWeightMenu3.setSelected(false);
                mHeightWeightMenu4.setSelected(false);
                break;
                
            //mind 
            case R.id.HeightWeightBottomMenu1:
                mHeightWeightBottomMenu1.setSelected(true);
                mHeightWeightBottomMenu2.setSelected(false);
                mHeightWeightBottomMenu3.setSelected(false);
                mMind = "0";
                break;
                
            case R.id.HeightWeightBottomMenu2:
                mHeightWeightBottomMenu1.setSelected(false);
                mHeightWeightBottomMenu2.setSelected(true);
                mHeightWeightBottomMenu3.setSelected(false);
                mMind = "1";
                break;
                
            case R.id.HeightWeightBottomMenu3:
                mHeightWeightBottomMenu1.setSelected(false);
                mHeightWeightBottomMenu2.setSelected(false);
                mHeightWeightBottomMenu3.setSelected(true);
                mMind = "2";
                break;
                
            default:
                break;
            }
        }
    };
    
    /**
     * Right Action on ActionMenu Listener.
     */
    private View.OnClickListener HeightWeightListButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the list screen with the record loaded by the last setupData.
            pushFragment(R.id.babycal_content_fragment, HeightWeightList.newInstance(mGrownRecord));
        }
    };

    /**
     * Left Action on ActionMenu Listener.
     */
    private View.OnClickListener HeightWeightBackButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            String buttonText = actionBar.getLeftButtonText().getText().toString();
            // The left button's visible text decides the action: if it reads as the back label the
            // list screen is pushed, otherwise the parent's child back stack is popped.
            if (buttonText.equalsIgnoreCase(getString(R.string.guidewit_actionbar_button_back))) {
            	pushFragment(R.id.babycal_content_fragment, HeightWeightList.newInstance(mGrownRecord));
            } else {
            	// 1 = pop back stack inclusive
            	getParentFragment().getChildFragmentManager().popBackStack(null, 1);
            }
            
        }
    };
    
    @Override
    public void onResume() {
        Log.v(TAG, "onResume" );
        super.onResume();
        // The action bar is rebuilt on every resume, the form only on the first one of each view.
        // The record list is reloaded from the child's folder each time.
        setupActionBar();
        setupData();
    }
    
    /**
     * Setup Action Bar.
     */
    private void setupActionBar() {
        // In calendar mode the bar always shows back on the left with the right side hidden,
        // whether the entry is new or not.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            // Outside the calendar, a new entry gets the list button on the right, while editing
            // an existing one shows back and hides the right side.
            if (isNewGrown()) {
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, HeightWeightListButtonClicked);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }
    
    /**
     * Setup data .
     */
    private void setupData() {
        
        // The record is reread from the current child's folder on each resume, and a new
        // GrownRecord is used when nothing is stored, so later getGrownList and addGrown calls
        // always have a record.
        String path = getCurrentChildFolder();
        GrownDao dao = new GrownDao(getActivity(), path);
        mGrownRecord = dao.getGrownRecord();
        if (mGrownRecord == null) {
        	mGrownRecord = new GrownRecord();
        }

        // If the error check left an entry on the parent, it replaces mGrown and mGrownIndex here.
        // The parent's copy is then reset to null, -1 and false so it is taken over only once.
        BaseModuleFragment parent = (BaseModuleFragment)getParentFragment();
        if (parent.isGrownChecked()) {
            mGrown = parent.getGrown();
            mGrownIndex = parent.getGrownIndex();
            parent.setGrown(null);
            parent.setGrownIndex(-1);
            parent.setGrownChecked(false);
        }
        
        // A pending photo restore wins over everything else; otherwise the form is filled only
        // once per view. A new entry is first reset and then overwritten with mGrown's data if
        // that has a non-empty time; an existing entry is filled from mGrown and the button shows
        // modify.
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled) {
            if (isNewGrown()) {
                resetForm();
                if (mGrown != null && mGrown.getRegisteDateTime() != null && !"".equals(mGrown.getRegisteDateTime())) {
                    setFormData();
                }
            } else {
                setFormData();
                mBabycalHeightWeightFormSubmit.setText(R.string.modify);
            }
        }
        // Set even after a photo restore, so later resumes of this view keep the form as the user
        // left it.
        mFormFilled = true;
    }
    
    /**
     * Reset form.
     */
    private void resetForm() {
    	mHeightWeightMenu1.setSelected(true);
        mHeightWeightMenu2.setSelected(false);
        mHeightWeightMenu3.setSelected(false);
        mHeightWeightMenu4.setSelected(false);
        
        
        // A reset form gets the current time in the pattern the time field and the picker use.
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String nowTimeStr = sdf.format(nowTime);
        mBabycalHeightWeightTimeInput.setText(nowTimeStr);
        
        // With stored entries, the first one in the list supplies height, weight, memo and focus
        // code as starting values, and the toggle goes to grams to match stored weights. With
        // none, the fields are emptied and show hints.
        if (mGrownRecord != null && mGrownRecord.getGrownList().size() > 0) {

        	mBabycalHeightInput.setText(mGrownRecord.getGrownList().get(0).getHeight());
        	mBabycalWeightInput.setText(mGrownRecord.getGrownList().get(0).getWeight());
        	
        	if ("".equals(mGrownRecord.getGrownList().get(0).getMemo())) {
                mBabycalHeightWeightMemoInput.setText("");
                mBabycalHeightWeightMemoInput.setHint(R.string.babycal_memo);
            } else {
            	mBabycalHeightWeightMemoInput.setText(mGrownRecord.getGrownList().get(0).getMemo());
            	mBabycalHeightWeightMemoInput.setGravity(3);
            }

            mMind = mGrownRecord.getGrownList().get(0).getMind();

            mBabycalWeightChangeBtn.setText(getString(R.string.babycal_baby_weight_g));
            mBabycalWeightChangeBtn.setTag("g");
            
        } else {
        	mBabycalHeightInput.setText("");
        	mBabycalHeightInput.setHint(R.string.babycal_heightWeight_heihgt);
            mBabycalWeightChangeBtn.setText(getString(R.string.babycal_baby_weight_g));
            mBabycalWeightChangeBtn.setTag("g");
            mBabycalWeightInput.setText("");
            mBabycalWeightInput.setHint(R.string.babycal_heightWeight_weihgt);
            mBabycalHeightWeightErrorButton.setText(R.string.babycal_heightWeight_standard_error_check);

            mBabycalHeightWeightMemoInput.setText("");
            mBabycalHeightWeightMemoInput.setHint(R.string.babycal_memo);

            mMind = "0";
        }
        
        // The photo is never carried over from another entry, so the image and its name are
        // cleared for the new one.
        mBabycalHeightWeightPhoto.setImageBitmap(null);
        imgHeightWeightName = "";
        // A focus code other than "0", "1" or "2" leaves the bottom buttons as they were;
        // setFormData and setFormDataAfterTakePhoto follow the same rule.
        if ("0".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(true);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(true);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(true);
        }
        
        // The save label marks a new entry; setupData and setFormDataAfterTakePhoto switch it to
        // modify for existing entries.
        mBabycalHeightWeightFormSubmit.setText(R.string.save);
    }
    
    /**
     * Set form data.
     */
    private void setFormData() {
        mHeightWeightMenu1.setSelected(true);
        mHeightWeightMenu2.setSelected(false);
        mHeightWeightMenu3.setSelected(false);
        mHeightWeightMenu4.setSelected(false);
        
        // Stored text goes back into the fields as is; the weight is in grams because both save
        // paths store grams.
        mBabycalHeightWeightTimeInput.setText(mGrown.getRegisteDateTime());
        mBabycalHeightInput.setText(mGrown.getHeight());
        mBabycalWeightInput.setText(mGrown.getWeight());
        mBabycalHeightWeightErrorButton.setText(R.string.babycal_heightWeight_standard_error_check);
        if ("".equals(mGrown.getMemo())) {
            mBabycalHeightWeightMemoInput.setText("");
            mBabycalHeightWeightMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalHeightWeightMemoInput.setText(mGrown.getMemo());
            mBabycalHeightWeightMemoInput.setGravity(3);
        }
        // The thumbnail is loaded by file name from the small pictures folder. If the name is set
        // but the file cannot be decoded, the button is cleared while the name is still kept for
        // saving.
        if (mGrown.getImageName() != null && !"".equalsIgnoreCase(mGrown.getImageName())) {
            imgHeightWeightName = mGrown.getImageName();
            String path = BabyCalUtils.getPicturesSmallFolder() + mGrown.getImageName();
            
            //getting a file within the dir.
            Bitmap bitmap = BitmapFactory.decodeFile(path, null); 
            
            if (bitmap != null) {
                mBabycalHeightWeightPhoto.setImageBitmap(bitmap);
            } else {
                mBabycalHeightWeightPhoto.setImageBitmap(null);
            }
        } else {
            mBabycalHeightWeightPhoto.setImageBitmap(null);
        }
        
        // mMind follows the stored entry, so saving without touching the bottom row keeps its
        // focus code.
        mMind = mGrown.getMind();
        if ("0".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(true);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(true);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(true);
        }

    }
    
    /**
     * Set form data after take photo .
     */
    private void setFormDataAfterTakePhoto() {
        mHeightWeightMenu1.setSelected(true);
        mHeightWeightMenu2.setSelected(false);
        mHeightWeightMenu3.setSelected(false);
        mHeightWeightMenu4.setSelected(false);
        
        // Rebuilds the form from the snapshot taken by the photo listener, putting the weight text
        // back exactly as it was typed.
        mBabycalHeightWeightTimeInput.setText(mGrownForPhotoTake.getRegisteDateTime());
        mBabycalHeightInput.setText(mGrownForPhotoTake.getHeight());
        mBabycalWeightInput.setText(mGrownForPhotoTake.getWeight());
        // The tag decides how the save paths read the weight text, so it has to match the unit
        // that text was typed in.
        mBabycalWeightChangeBtn.setTag(tmpWeightUnit);
        mBabycalHeightWeightErrorButton.setText(R.string.babycal_heightWeight_standard_error_check);
        if ("".equals(mGrownForPhotoTake.getMemo())) {
            mBabycalHeightWeightMemoInput.setText("");
            mBabycalHeightWeightMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalHeightWeightMemoInput.setText(mGrownForPhotoTake.getMemo());
            mBabycalHeightWeightMemoInput.setGravity(3);
        }
        
        mMind = mGrownForPhotoTake.getMind();
        if ("0".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(true);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(true);
            mHeightWeightBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mHeightWeightBottomMenu1.setSelected(false);
            mHeightWeightBottomMenu2.setSelected(false);
            mHeightWeightBottomMenu3.setSelected(true);
        }
        
        // The image name comes from the application's temporary name and is emptied there after
        // reading, so a later restore does not pick up the same name again.
        imgHeightWeightName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
        // With an empty temporary name the path is just the folder, decodeFile returns null and
        // the photo button is cleared.
        String path = BabyCalUtils.getPicturesSmallFolder() + imgHeightWeightName;
        
        //getting a file within the dir.
        Bitmap bitmap = BitmapFactory.decodeFile(path, null); 
        
        if (bitmap != null) {
            mBabycalHeightWeightPhoto.setImageBitmap(bitmap);
        } else {
            mBabycalHeightWeightPhoto.setImageBitmap(null);
        }
        
        if (!isNewGrown()) {
            mBabycalHeightWeightFormSubmit.setText(R.string.modify);
        } else {
            mBabycalHeightWeightFormSubmit.setText(R.string.save);
        }
        
        // Clearing both makes the restore happen only once; setupData then marks the form filled,
        // so later resumes leave it alone.
        mGrownForPhotoTake = null;
        mIsTakingPhoto = false;

    }
    
    /**
     * Checking for new Grown.
     */
    private boolean isNewGrown() {
        // -1 marks a new entry; setupData also writes -1 to the parent when it clears the
        // handed-over index.
        return mGrownIndex == -1;
    }
    
    /**
     * Save grown data.
     */
    private void saveGrown() {
        // Checks run in order: a lone "." height, an empty weight, a lone "." weight; each shows a
        // warning and saves nothing. An empty height is allowed. Any other non-numeric weight text
        // reaches parseDouble below and throws NumberFormatException.
        if (".".equalsIgnoreCase(mBabycalHeightInput.getText().toString().trim())) {
            showWarning(R.string.babycal_heightWeight_alertHeight);
        } else {
            if (mBabycalWeightInput.getText().toString().trim().length() == 0) {
                showWarning(R.string.babycal_heightWeight_alertWeight);
            } else {
                if (".".equalsIgnoreCase(mBabycalWeightInput.getText().toString().trim())) {
                    showWarning(R.string.babycal_heightWeight_alertWeight);
                } else {
                    // Calendar mode saves into the folder of the child named by calId, not the
                    // current child, and always updates at mGrownIndex rather than adding.
                    if ("calendar".equalsIgnoreCase(mActionMode)) {
                        String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
                        GrownDao calDao = new GrownDao(getActivity(), path);
                        GrownRecord calRecord = calDao.getGrownRecord();
                        if (calRecord == null) {
                            calRecord = new GrownRecord();
                        }
                        
                        if (mGrown == null) {
                            mGrown = new Grown();
                        }
                        
                        mGrown.setRegisteDateTime(mBabycalHeightWeightTimeInput.getText().toString().trim());
                        mGrown.setHeight(mBabycalHeightInput.getText().toString().trim());
                        mGrown.setHeightUnit(HEIGHT_UNIT);
                        
                        // Weight becomes whole grams: in g mode "3250.0" gives 3250, and in kg
                        // mode "3.25" gives 3250; fractions of a gram are cut off.
                        int tempWeight = 0;
                        String tempTag = mBabycalWeightChangeBtn.getTag().toString();
                        if ("g".equals(tempTag)) {
                            //g
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            double tempWeightDouble = Double.parseDouble(tempWeightStr);
                            tempWeight = (int) tempWeightDouble;
                        } else {
                            //kg
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            tempWeight = (int) (Double.parseDouble(tempWeightStr) * 1000);//g
                        }
                        mGrown.setWeight(String.valueOf(tempWeight));

                        mGrown.setWeightUnit(WEIGHT_UNIT);
                        mGrown.setMemo(mBabycalHeightWeightMemoInput.getText().toString().trim());
                        mGrown.setImageName(imgHeightWeightName);
                        mGrown.setMind(mMind);
                        
                        mGrown.setBabyName(calId);
                        
                        calRecord.updateGrown(mGrown, mGrownIndex);
                        
                        GrownDao dao = new GrownDao(getActivity(), path);
                        // The open calendar event is updated only after a successful write; if the
                        // write fails, nothing is shown.
                        if (dao.saveGrownRecord(calRecord)) {
                            CalendarDataManager manager = ((BabyCalApplication)getActivity().getApplication() ).getCalendarDataManager();
                        	List<CalendarEvent> listTemp = manager.getmEventsList();
                            int curCalPosition = ((BabyCalApplication)getActivity().getApplication() ).getCalPosition();
                            // The event at the application's current calendar position is the one
                            // edited; its old time is kept to decide afterwards whether all data
                            // must be refreshed.
                            CalendarEvent calEvent = listTemp.get(curCalPosition);
                            String oldTime = calEvent.getRegisteDateTime();
                            
                            calEvent.setEventType("EVENT_TYPE_GROW");
                            calEvent.setRegisteDateTime(mGrown.getRegisteDateTime());
                            calEvent.setMemo(mGrown.getMemo());
                            calEvent.setImgName(mGrown.getImageName());

                            // The event text lists height then weight, or weight alone when height
                            // is empty, followed by the focus label. With height 75.5 and weight
                            // 9800 it is the height label, ":75.5 cm", two spaces, the weight
                            // label, ":9800 g", three spaces, then the focus string for mMind.
                            String content = "";
                            if ("".equalsIgnoreCase(mGrown.getHeight())) {
                                content = getActivity().getString(R.string.babycal_heightWeight_weihgt) + ":" +
                                mGrown.getWeight() + " " +
                                mGrown.getWeightUnit();

                            } else {
                                content = getActivity().getString(R.string.babycal_heightWeight_heihgt) + ":" +
                                mGrown.getHeight() + " " +
                                mGrown.getHeightUnit() + "  " +
                                getActivity().getString(R.string.babycal_heightWeight_weihgt) + ":" +
                                mGrown.getWeight() + " " +
                                mGrown.getWeightUnit();
                            }
                            calEvent.setContent(content + "   " + manager.getEventFocusString(mGrown.getMind()));
                            
                            calEvent.setPosition(mGrownIndex);

                            calEvent.setObject(mGrown);
                            
                            // Only a changed time triggers refreshAllData; with the same time, the
                            // event edited in place above is left as it is.
                            if (!oldTime.equalsIgnoreCase(mGrown.getRegisteDateTime())) {
                            	manager.refreshAllData();
                            }
                            showToast(getString(R.string.modify_ok));
                        }
                    } else {
                        if (mGrown == null) {
                            mGrown = new Grown();
                        }
                        
                        mGrown.setRegisteDateTime(mBabycalHeightWeightTimeInput.getText().toString().trim());
                        mGrown.setHeight(mBabycalHeightInput.getText().toString().trim());
                        mGrown.setHeightUnit(HEIGHT_UNIT);
                        
                        int tempWeight = 0;
                        String tempTag = mBabycalWeightChangeBtn.getTag().toString();
                        if ("g".equals(tempTag)) {
                            //g
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            double tempWeightDouble = Double.parseDouble(tempWeightStr);
                            tempWeight = (int) tempWeightDouble;
                        } else {
                            //kg
                            String tempWeightStr =  mBabycalWeightInput.getText().toString().trim();
                            tempWeight = (int) (Double.parseDouble(tempWeightStr) * 1000);//g
                        }
                        mGrown.setWeight(String.valueOf(tempWeight));

                        mGrown.setWeightUnit(WEIGHT_UNIT);
                        
                        mGrown.setMemo(mBabycalHeightWeightMemoInput.getText().toString().trim());
                        mGrown.setImageName(imgHeightWeightName);
                        mGrown.setMind(mMind);
                        
                        // The new-or-existing decision is taken once and used twice: to add or
                        // update the record, and to choose what follows a successful write.
                        boolean isNew = isNewGrown();
                        
                        // A new entry is tagged with the current child's baby id and added to the
                        // record; an existing one is passed to updateGrown with mGrownIndex.
                        if (isNew) {
                            mGrown.setBabyName(getCurrentChild().getBabyId());
                            mGrownRecord.addGrown(mGrown);
                        } else {
                            mGrownRecord.updateGrown(mGrown, mGrownIndex);
                        } 

                        String path = getCurrentChildFolder();
                        GrownDao dao = new GrownDao(getActivity(), path);
                        if (dao.saveGrownRecord(mGrownRecord)) {
                            if (isNew) {
                                showToast(getString(R.string.save_ok));
                                // After a successful add the form is reset for the next entry, and
                                // mGrown gets a fresh Grown so the next save does not reuse the
                                // object just added. mGrownIndex stays -1, so the editor stays in
                                // new mode.
                                resetForm();
                                mGrown = new Grown();
                            } else {
                                showToast(getString(R.string.modify_ok));
                            }
                            
                        } else if (isNew) {
                            // The stored record is read again so that the entry is added only once
                            // on the next save.
                            mGrownRecord = dao.getGrownRecord();
                            if (mGrownRecord == null) {
                                mGrownRecord = new GrownRecord();
                            }
                        }
                    }
                }
            }
        }
        // Logged on every path, including those that only showed a warning and saved nothing.
        Log.v(TAG, "Grown=" + mGrown);
    }
}
