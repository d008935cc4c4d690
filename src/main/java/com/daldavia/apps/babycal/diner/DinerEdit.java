/*
 * Builds the form for creating or editing a single feeding record of one of three kinds (breast,
 * milk, food) and writes it to that kind's stored list. onCreateView reads the record, its kind
 * and its list index from the arguments and binds the widgets. onResume loads the three lists and
 * fills the form once: with defaults, with the record, or with a snapshot taken before the photo
 * dialog. The top menu picks the kind that will be saved and the bottom menu picks the mind value.
 * The wheel and date dialogs write their picks back into text views, which saveDiner later strips
 * and stores. saveDiner writes either to the data folder named by calId, then patches the matching
 * calendar entry, or to the lists cached for the current child.
 */
package com.daldavia.apps.babycal.diner;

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
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Widget fields are assigned in setupViews, so every method that touches them assumes onCreateView
 * has already run for the current view.
 */
public class DinerEdit extends BabyCalBaseFragment {
    private static final String TAG = "DinerEdit";

    /**
     * Argument keys written by newInstance and read back in onCreateView; both sides must use the
     * same four keys.
     */
    private static final String DINER_TAB_KEY = "diner_tab_key";
    private static final String DINER_KEY = "diner_key";
    private static final String DINER_INDEX = "diner_index";
    private static final String DINER_MODE = "diner_mode";

    /**
     * Kind the record was opened as, one of the DinerListItem tab constants. saveDiner compares it
     * with mSelectedTab to choose between updating in place and moving the record to another
     * kind's list.
     */
    private int mTab;
    /**
     * "calendar" (case ignored) switches the action bar style and makes saveDiner write into the
     * folder named by calId and patch the calendar entry. Any other value, including null, uses
     * the current child's lists.
     */
    private String mActionMode;
    /**
     * Position of the record in its kind's list, or -1 for a new record (see isNewDiner).
     * saveDiner points it at the end of the new list when the kind changes.
     */
    private int mDinerIndex;

    /**
     * Kind currently chosen in the top menu; it starts as breast and resetForm sets it back to
     * breast.
     */
    private int mSelectedTab = DinerListItem.TAB_BREAST;

    /**
     * Set in the photo dialog callback; the next setupData restores the form from the matching
     * snapshot below instead of from the record or the defaults.
     */
    private boolean mIsTakingPhoto;
    /**
     * Becomes true after the first setupData of a view, so later resumes keep what the user has
     * typed.
     */
    private boolean mFormFilled;
    /**
     * Snapshots of the form, one per kind. Only the one for mSelectedTab is filled, and
     * setFormDataAfterTakePhoto clears it after use.
     */
    private BreastFeed mBreastFeedForPhotoTake;
    private MilkFeed mMilkFeedForPhotoTake;
    private FoodFeed mFoodFeedForPhotoTake;

    /**
     * Top menu buttons; setupMenus gives the first three their image and click listener.
     */
    private ImageButton mDinerMenu1;
    private ImageButton mDinerMenu2;
    private ImageButton mDinerMenu3;
    private ImageButton mDinerMenu4;
    
    /**
     * Breast section; left and right minutes are shown as the number followed by the minute
     * string.
     */
    private LinearLayout mBabycalDinerBreastMilkTopCenterInputSection;
    private TextView mBabyCalDinerDreastMilkLeft;
    private TextView mBabyCalDinerDreastMilkRight;
    
    /**
     * Milk section; the quantity is shown as a multiple of 10 followed by "ml".
     */
    private LinearLayout mbabycalDinerMilkTopCenterInputSection;
    private TextView mBabycalDinerMilk;
    
    /**
     * Food category radio group; its checked id maps to one of the FOOD_CATEGORY_ codes.
     */
    private LinearLayout mBabycalDinerDinerEtcTopCenterInputSection;
    private RadioGroup mBabycalDinerEtcUPInput;
    private RadioButton mBabycalDinerEtcUPFood;
    private RadioButton mBabycalDinerEtcUPSnacks;
    private RadioButton mBabycalDinerEtcUPDrink;
    
    /**
     * Food amount radio group; its checked id maps to one of the FOOD_TYPE_ codes.
     */
    private LinearLayout mBabycalDinerDinerEtcDottomCenterInputSection;
    private RadioGroup mBabycalDinerEtcDottomInput;
    private RadioButton mBabycalDinerEtcDottomMany;
    private RadioButton mBabycalDinerEtcDottomCommon;
    private RadioButton mBabycalDinerEtcDottomLittle;
    
    /**
     * Holds text in the "yyyy-MM-dd HH:mm" pattern written by resetForm and the date dialog;
     * saveDiner stores it trimmed, as shown.
     */
    private TextView mBabycalDinerTimeInput;
    private EditText mBabycalDinerMemoInput;
    private ImageButton mBabycalDinerPhoto;
    
    /**
     * Bottom menu buttons; clicking one sets mMind.
     */
    private ImageButton mDinerBottomMenu1;
    private ImageButton mDinerBottomMenu2;
    private ImageButton mDinerBottomMenu3;
    private Button mBabycalDinerFormSubmit;

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * Lists of all three kinds, loaded for the current child in setupData. List mode saves through
     * these, and DinerListButtonClicked hands them to DinerList.
     */
    private BreastFeedEvent mBreastFeedEvent;
    private MilkFeedEvent mMilkFeedEvent;
    private FoodFeedEvent mFoodFeedEvent;
    private DinerEvent mDinerEvent;
    
    /**
     * Baby name read from the record when editing, empty for a new record. Calendar mode uses it
     * to find the data folder and stamps it onto the saved record.
     */
    private String calId="";

    /**
     * The record of the kind in mTab is read from the arguments. The other two stay null until
     * saveDiner creates one because the user switched kinds.
     */
    private BreastFeed mBreastFeed;
    private MilkFeed mMilkFeed;
    private FoodFeed mFoodFeed;

    /**
     * Mind value stored on records: "0", "1" or "2" for bottom buttons 1 to 3. getEventFocusString
     * shows "0" as the good string and any other value as the focus string.
     */
    private String mMind = "0";
    /**
     * File name of the attached photo, empty for none. It is set by setupBitmapImage and
     * setFormDataAfterTakePhoto, and saveDiner copies it onto the record.
     */
    private String imgDinerName ="";

    // Food feed category
    private static final String FOOD_CATEGORY_FOOD = "0";
    private static final String FOOD_CATEGORY_SNACKS = "1";
    private static final String FOOD_CATEGORY_DRINK = "2";

    // Food feed type
    private static final String FOOD_TYPE_MANY = "0";
    private static final String FOOD_TYPE_COMMON = "1";
    private static final String FOOD_TYPE_LITTLE = "2";

    // Selected wheel picker positions
    private int mBreastMilkLeftIndex;
    private int mBreastMilkRightIndex;
    private int mMilkIndex;

    /**
     * Only logs; all inputs come from the argument bundle. Create the fragment through
     * newInstance, since onCreateView reads getArguments() without a null check.
     */
    public DinerEdit() {
        super();
        Log.v(TAG, "constructor");
    }

    /**
     * Packs the four inputs into the argument bundle. The int tab and index are boxed to Integer
     * by putSerializable and cast back in onCreateView. diner must be the class matching tab
     * (BreastFeed, MilkFeed or FoodFeed) because onCreateView casts by tab. Pass -1 as index for a
     * new record.
     */
    public static DinerEdit newInstance(int tab, Serializable diner, int index, String actionMode) {
        DinerEdit fragment = new DinerEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable(DINER_TAB_KEY, tab);
        bundle.putSerializable(DINER_KEY, diner);
        bundle.putSerializable(DINER_INDEX, index);
        bundle.putSerializable(DINER_MODE, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments before binding the form, because setupData later relies on mTab,
     * mDinerIndex and the record. For a tab value outside the three constants, no record is read
     * and calId stays empty. The photo flags are cleared here, so a freshly created view starts
     * without a pending snapshot.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.babycal_diner_edit, container, false);

        // Casts back the Integer values boxed by newInstance; a missing key would fail the
        // unboxing.
        mTab = (Integer) getArguments().getSerializable(DINER_TAB_KEY);
        mDinerIndex = (Integer) getArguments().getSerializable(DINER_INDEX);
        
        if (mTab == DinerListItem.TAB_BREAST) {
            mBreastFeed = (BreastFeed) getArguments().getSerializable(DINER_KEY);
            // For a new record (index -1), calId keeps its empty default and the record object is
            // not read.
            if (!isNewDiner()) {
                calId = mBreastFeed.getBabyName();
            }
        } else if (mTab == DinerListItem.TAB_MILK) {
            mMilkFeed = (MilkFeed) getArguments().getSerializable(DINER_KEY);
            if (!isNewDiner()) {
                calId = mMilkFeed.getBabyName();
            }
        }else if (mTab == DinerListItem.TAB_FOOD) {
            mFoodFeed = (FoodFeed) getArguments().getSerializable(DINER_KEY);
            if (!isNewDiner()) {
                calId = mFoodFeed.getBabyName();
            }
        }
        Log.e("calId","" + calId);    
        // The mode is read as a plain String; setupActionBar and saveDiner compare it with
        // "calendar" ignoring case.
        mActionMode = (String) getArguments().getSerializable(DINER_MODE);
        mIsTakingPhoto = false;
        mBreastFeedForPhotoTake = null;
        mMilkFeedForPhotoTake = null;
        mFoodFeedForPhotoTake = null;
        mFormFilled = false;
        // setupMenus runs first and sets images and the shared click listener directly on the
        // views. setupViews then stores the widget fields that the listener uses, and these are in
        // place before any click can arrive.
        setupMenus(view);
        setupViews(view);
        return view;
    }

    /**
     * Binds the widget fields and attaches listeners for the time, breast minutes, milk, memo,
     * photo and submit views. Each picker listener passes the view's current text, so the dialog
     * opens at the value already shown.
     */
    private void setupViews(View view) {
        mDinerMenu1 = (ImageButton) view.findViewById(R.id.DinerMenu1);
        mDinerMenu2 = (ImageButton) view.findViewById(R.id.DinerMenu2);
        mDinerMenu3 = (ImageButton) view.findViewById(R.id.DinerMenu3);
        mDinerMenu4 = (ImageButton) view.findViewById(R.id.DinerMenu4);
      
        mBabycalDinerTimeInput = (TextView) view.findViewById(R.id.babycalDinerTimeInput);
        mBabycalDinerMemoInput = (EditText) view.findViewById(R.id.babycalDinerMemoInput);
        mBabycalDinerPhoto = (ImageButton) view.findViewById(R.id.babycalDinerPhotoInput);
        mDinerBottomMenu1 = (ImageButton) view.findViewById(R.id.DinerBottomMenu1);
        mDinerBottomMenu2 = (ImageButton) view.findViewById(R.id.DinerBottomMenu2);
        mDinerBottomMenu3 = (ImageButton) view.findViewById(R.id.DinerBottomMenu3);
        mBabycalDinerFormSubmit = (Button) view.findViewById(R.id.babycalDinerFormSubmit);
        
        mBabycalDinerBreastMilkTopCenterInputSection =(LinearLayout) view.findViewById(R.id.babycalDinerBreastMilkTopCenterInputSection);
        mBabyCalDinerDreastMilkLeft = (TextView) view.findViewById(R.id.BabyCalDinerDreastMilkLeft);
        mBabyCalDinerDreastMilkRight = (TextView) view.findViewById(R.id.BabyCalDinerDreastMilkRight);
        
        mbabycalDinerMilkTopCenterInputSection = (LinearLayout) view.findViewById(R.id.babycalDinerMilkTopCenterInputSection);
        mBabycalDinerMilk = (TextView) view.findViewById(R.id.babycalDinerMilk);
        
        mBabycalDinerDinerEtcTopCenterInputSection = (LinearLayout) view.findViewById(R.id.babycalDinerDinerEtcTopCenterInputSection);
        mBabycalDinerEtcUPInput = (RadioGroup) view.findViewById(R.id.babycalDinerEtcUPInput);
        mBabycalDinerEtcUPFood = (RadioButton) view.findViewById(R.id.babycalDinerEtcUPFood);
        mBabycalDinerEtcUPSnacks = (RadioButton) view.findViewById(R.id.babycalDinerEtcUPSnacks);
        mBabycalDinerEtcUPDrink = (RadioButton) view.findViewById(R.id.babycalDinerEtcUPDrink);
        
        mBabycalDinerDinerEtcDottomCenterInputSection = (LinearLayout) view.findViewById(R.id.babycalDinerDinerEtcDottomCenterInputSection);
        mBabycalDinerEtcDottomInput = (RadioGroup) view.findViewById(R.id.babycalDinerEtcDottomInput);
        mBabycalDinerEtcDottomMany = (RadioButton) view.findViewById(R.id.babycalDinerEtcDottomMany);
        mBabycalDinerEtcDottomCommon = (RadioButton) view.findViewById(R.id.babycalDinerEtcDottomCommon);
        mBabycalDinerEtcDottomLittle = (RadioButton) view.findViewById(R.id.babycalDinerEtcDottomLittle);
       
        mBabycalDinerTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Parses the shown time into a Calendar that becomes the dialog's start value.
                String timeString = mBabycalDinerTimeInput.getText().toString();
                Calendar calendar = getDatetime(timeString);
                showDateTimePicker(calendar);
            }
        });
        
        // Right and left minutes each open their own wheel and keep their own index field.
        mBabyCalDinerDreastMilkRight.setOnClickListener(new View.OnClickListener() {  
          @Override  
          public void onClick(View v) {  
              String sBabyCalDinerDreastMilkRight = mBabyCalDinerDreastMilkRight.getText().toString();
              showDinerDreastMilkRightPicker(sBabyCalDinerDreastMilkRight);
          }  
        });
      
        mBabyCalDinerDreastMilkLeft.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                String sBabyCalDinerDreastMilkLeft = mBabyCalDinerDreastMilkLeft.getText().toString();
                showDinerDreastMilkLeftPicker(sBabyCalDinerDreastMilkLeft);
            }  
        });
        
        mBabycalDinerMilk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String sBabyCalDinerMilk = mBabycalDinerMilk.getText().toString();
                showDinerMilkPicker(sBabyCalDinerMilk); 
            }
        });
        
        // Switches the memo to left gravity once it is focused. The tab setters also set it when
        // loading a non-empty memo.
        mBabycalDinerMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {  
            @Override  
            public void onFocusChange(View v, boolean hasFocus) {  
                  
                if (mBabycalDinerMemoInput.hasFocus()) {   
                    mBabycalDinerMemoInput.setGravity(Gravity.LEFT);  
                }  
            }  
        });
        
        // The photo dialog's callback snapshots the form before the user leaves this screen.
        mBabycalDinerPhoto.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                 showPhotosDialogPicker();  
            }  
        });

        // Submitting saves straight away; the fields are read as they stand.
        mBabycalDinerFormSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                saveDiner();
            }
        });

        // Touching the root hides the soft keyboard. Returning false lets the touch continue to
        // child views and other handlers.
        view.findViewById(R.id.babycalDiner).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }
 
    /**
     * Opens the date and time dialog at the given Calendar. On confirm, the chosen moment is
     * formatted with the same "yyyy-MM-dd HH:mm" pattern resetForm uses, so the field keeps one
     * format whichever way it was set.
     */
    private void showDateTimePicker(Calendar date){
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
                mBabycalDinerTimeInput.setText(df.format(date.getTime()));
            }             
        });
        // The fragment manager shows the dialog under this tag.
        dtdf.show(getFragmentManager() , "DateTimePickerDialogFragment");
    }
    
    /**
     * Opens a one-column wheel for the right side's minutes. The column shown comes from the
     * babycal_diner_basemalk array, but the text written back comes from a local list of 60
     * entries, 0 to 59, each followed by the minute string. The wheel's index is read against that
     * local list, so it must lie in 0..59.
     */
    private void showDinerDreastMilkRightPicker(String selectedValue){
        final List<String[]> mBreastMilklist = new ArrayList<String[]>();
        mBreastMilklist.add(getResources().getStringArray(R.array.babycal_diner_basemalk));
        List<String> list = new ArrayList<String>();
        for(int i=0;i<60;i++){
        list.add(""+i+getString(R.string.babycal_diner_minute));
        }
        // Looks up the shown text in the list. The loop keeps the last match, and when nothing
        // matches the index keeps the value from the last pick. Example: "5" plus the minute
        // string, as resetForm writes it, gives index 5.
        for(int j=0;j<list.size();j++){
           if(list.get(j).equals(selectedValue)){
               mBreastMilkRightIndex = j;
           }
        }
        // One initial row per column; there is a single column here.
        int[] value = new int[]{mBreastMilkRightIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), mBreastMilklist, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {       
            @Override
            public void dataIsSelected(int[] result) {
                // result[0] is the picked row of the only column. It is stored so a later opening
                // can fall back on it when the shown text matches nothing.
                mBreastMilkRightIndex = result[0];
                mBabyCalDinerDreastMilkRight.setText((""+list.get(mBreastMilkRightIndex)).toString());
            }
        });
        wdf.show(getFragmentManager() , "WheelPickerDialogFragment");
    }
    
    /**
     * Same as the right-side picker, but reads and writes the left minutes and
     * mBreastMilkLeftIndex.
     */
    private void showDinerDreastMilkLeftPicker(String selectedValue){
        final List<String[]> mBreastMilklist = new ArrayList<String[]>();
        mBreastMilklist.add(getResources().getStringArray(R.array.babycal_diner_basemalk));
        List<String> list = new ArrayList<String>();
        for(int i=0;i<60;i++){
        list.add(""+i+getString(R.string.babycal_diner_minute));
        }
        for(int j=0;j<list.size();j++){
           if(list.get(j).equals(selectedValue)){
               mBreastMilkLeftIndex = j;
           }
        }
        int[] value = new int[]{mBreastMilkLeftIndex};
        WheelDialogFragment breastMilk = WheelDialogFragment.newInstance(getActivity(), mBreastMilklist, value);
        breastMilk.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {       
            @Override
            public void dataIsSelected(int[] result) {
                mBreastMilkLeftIndex = result[0];
                mBabyCalDinerDreastMilkLeft.setText((""+list.get(mBreastMilkLeftIndex)).toString());
            }
        });
        breastMilk.show(getFragmentManager() , "WheelPickerDialogFragment");
    }
    
    /**
     * Milk quantity wheel. It shows the babycal_diner_malk array and writes back text from a local
     * list of 31 entries, 0ml to 300ml in steps of 10.
     */
    private void showDinerMilkPicker(String selectedValue){
        final List<String[]> mMilklist = new ArrayList<String[]>();
        mMilklist.add(getResources().getStringArray(R.array.babycal_diner_malk));
        List<String> list = new ArrayList<String>();
        
        // i runs 0..30 inclusive and entry i is i*10 followed by "ml". So "100ml" from resetForm
        // sits at index 10 and "300ml" at index 30.
        for(int i=0;i<=30;i++){
        list.add(i*10 + "ml");
        }
        // A quantity that is not a multiple of 10, or is above 300 (for example one loaded from a
        // record), matches no entry and leaves mMilkIndex at its previous value.
        for(int j=0;j<list.size();j++){
            if(list.get(j).equals(selectedValue)){
                mMilkIndex = j;
            }
         }
        int[] value = new int[]{mMilkIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), mMilklist, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {       
            @Override
            public void dataIsSelected(int[] result) {
                mMilkIndex = result[0];
                mBabycalDinerMilk.setText((""+list.get(mMilkIndex)).toString());
            } 
        });
        wdf.show(getFragmentManager() , "WheelPickerDialogFragment");
    }
    
    /**
     * Opens the photo dialog. Its callback does not take the photo; it copies the form into a
     * snapshot for the kind in mSelectedTab and sets mIsTakingPhoto, so setupData rebuilds the
     * form from the snapshot on the next resume. It also tells the application object whether to
     * produce a new image name or reuse an existing one.
     */
    private void showPhotosDialogPicker(){
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {  
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                mIsTakingPhoto = true;
                // The snapshot follows the kind chosen in the top menu, not the kind the record
                // was opened as, so an unsaved kind switch survives the photo dialog.
                if (mSelectedTab == DinerListItem.TAB_BREAST) {
                        mBreastFeedForPhotoTake = new BreastFeed();
                        mBreastFeedForPhotoTake.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                        // Stores minutes as bare numbers by stripping the minute string, the same
                        // shape saveDiner stores. setBreastTabData appends the string again on
                        // restore.
                        mBreastFeedForPhotoTake.setLeftTime((mBabyCalDinerDreastMilkLeft.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                        mBreastFeedForPhotoTake.setRightTime((mBabyCalDinerDreastMilkRight.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                        mBreastFeedForPhotoTake.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                        mBreastFeedForPhotoTake.setMind(mMind);
                } else if (mSelectedTab == DinerListItem.TAB_MILK) {
                    mMilkFeedForPhotoTake = new MilkFeed();
                    mMilkFeedForPhotoTake.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                    // Strips "ml" so only the number is kept; for example, "100ml" becomes "100".
                    mMilkFeedForPhotoTake.setQuantity((mBabycalDinerMilk.getText().toString().trim()).replaceAll("ml", ""));
                    mMilkFeedForPhotoTake.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                    mMilkFeedForPhotoTake.setMind(mMind);
                } else {
                        mFoodFeedForPhotoTake = new FoodFeed();
                        mFoodFeedForPhotoTake.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                        // setCategory is called only when one of the three buttons is checked; the
                        // same holds for setType below.
                        if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPFood) {
                            mFoodFeedForPhotoTake.setCategory(FOOD_CATEGORY_FOOD);
                        } else if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPSnacks) {
                            mFoodFeedForPhotoTake.setCategory(FOOD_CATEGORY_SNACKS);
                        } else if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPDrink) {
                            mFoodFeedForPhotoTake.setCategory(FOOD_CATEGORY_DRINK);
                        }
                        
                        if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomMany) {
                            mFoodFeedForPhotoTake.setType(FOOD_TYPE_MANY);
                        }
                        else if(mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomCommon ){
                            mFoodFeedForPhotoTake.setType(FOOD_TYPE_COMMON);
                        }
                        else if(mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomLittle ){
                            mFoodFeedForPhotoTake.setType(FOOD_TYPE_LITTLE);
                        }
                        
                        mFoodFeedForPhotoTake.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                        mFoodFeedForPhotoTake.setMind(mMind);
                    }

                // A new record always asks for a new image name. For an existing record, a
                // non-empty image name is handed to the application as the temporary name to
                // reuse; an empty or null name also asks for a new one.
                if (isNewDiner()) {
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                } else {
                    String imgName ;
                    if (mSelectedTab == DinerListItem.TAB_BREAST) {
                        imgName = mBreastFeedForPhotoTake.getImageName();
                    } else if (mSelectedTab == DinerListItem.TAB_MILK) {
                        imgName = mMilkFeedForPhotoTake.getImageName();
                    } else {
                        imgName = mFoodFeedForPhotoTake.getImageName();
                    }
                    // "".equalsIgnoreCase(null) returns false, so a null name passes the first
                    // test and is then stopped by the null check.
                    if(!("".equalsIgnoreCase(imgName))&&imgName!=null){
                        ((BabyCalApplication)getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication)getActivity().getApplication()).setTmpImgName(imgName);
                    }else{
                        ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                    }
                }
            }
        });
        bbpdf.show(getFragmentManager(), "BabycalDinerPhotosDialogFragment");
    }
    
    /**
     * Gives six buttons a drawable with their label drawn in, plus the shared dinerMenuClicked
     * listener. The three top buttons use bitmapWithText and the three bottom ones use
     * bitmapDownWithText.
     */
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.DinerMenu1, R.drawable.cbtn_breast_f,
                R.string.babycal_diner_breastMilk);
        setupMenuItem(view, R.id.DinerMenu2, R.drawable.cbtn_milk_f, 
                R.string.babycal_diner_milk);
        setupMenuItem(view, R.id.DinerMenu3, R.drawable.cbtn_food_f, 
                R.string.babycal_diner_dinerEtc);
        setdownMenuItem(view, R.id.DinerBottomMenu1, R.drawable.cbtn_focus1_f, 
                R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.DinerBottomMenu2, R.drawable.cbtn_focus2_f, 
                R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.DinerBottomMenu3, R.drawable.cbtn_focus3_f, 
                R.string.babycal_focus_button3_text);
    }
    
    /**
     * Renders the label string into the drawable through UIUtils.bitmapWithText, sets the result
     * as the button image, and attaches dinerMenuClicked.
     */
    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
           ImageButton item = (ImageButton) container.findViewById(itemId);
           BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
                    drawableId, getString(stringId));
                item.setImageDrawable(combinedBitmap);
                item.setOnClickListener(dinerMenuClicked);
    }
      
    /**
     * Same as setupMenuItem, but draws with UIUtils.bitmapDownWithText for the bottom row.
     */
    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
            ImageButton downItem = (ImageButton) container.findViewById(itemId);
            BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(),
                    drawableId, getString(stringId));
            downItem.setImageDrawable(combinedBitmap);
            downItem.setOnClickListener(dinerMenuClicked);
        }
    
    /**
     * Shared handler for both menus, dispatched on the clicked view id. Top buttons 1 to 3 mark
     * one button selected, show that kind's input sections and set mSelectedTab; bottom buttons
     * mark one selected and set mMind. Sections are hidden with INVISIBLE, which keeps their
     * layout space, so the rest of the form does not shift between kinds.
     */
    private View.OnClickListener dinerMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.DinerMenu1:
                mDinerMenu1.setSelected(true);
                mDinerMenu2.setSelected(false);
                mDinerMenu3.setSelected(false);
                mDinerMenu4.setSelected(false);
                mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.VISIBLE);
                mbabycalDinerMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
                mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.INVISIBLE);
                mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.INVISIBLE);
                mSelectedTab = DinerListItem.TAB_BREAST;
                break;
            case R.id.DinerMenu2:
                mDinerMenu1.setSelected(false);
                mDinerMenu2.setSelected(true);
                mDinerMenu3.setSelected(false);
                mDinerMenu4.setSelected(false);
                mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
                mbabycalDinerMilkTopCenterInputSection.setVisibility(View.VISIBLE);
                mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.INVISIBLE);
                mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.INVISIBLE);
                mSelectedTab = DinerListItem.TAB_MILK;
                break;
            case R.id.DinerMenu3:
                mDinerMenu1.setSelected(false);
                mDinerMenu2.setSelected(false);
                mDinerMenu3.setSelected(true);
                mDinerMenu4.setSelected(false);
                mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
                mbabycalDinerMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
                mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.VISIBLE);
                mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.VISIBLE);
                mSelectedTab = DinerListItem.TAB_FOOD;
                break;
            // Only changes the selected states; mSelectedTab and the visible sections keep their
            // previous values.
            case R.id.DinerMenu4:
                mDinerMenu1.setSelected(false);
                mDinerMenu2.setSelected(false);
                mDinerMenu3.setSelected(false);
                mDinerMenu4.setSelected(true);
                break;
            // mMind values "0", "1" and "2" follow bottom buttons 1, 2 and 3. These are the same
            // strings setBreastTabData, setMilkTabData and setFoodTabData compare when restoring
            // the selection.
            case R.id.DinerBottomMenu1:
                mDinerBottomMenu1.setSelected(true);
                mDinerBottomMenu2.setSelected(false);
                mDinerBottomMenu3.setSelected(false);
                mMind = "0";
                break;
            case R.id.DinerBottomMenu2:
                mDinerBottomMenu1.setSelected(false);
                mDinerBottomMenu2.setSelected(true);
                mDinerBottomMenu3.setSelected(false);
                mMind = "1";
                break;
            case R.id.DinerBottomMenu3:
                mDinerBottomMenu1.setSelected(false);
                mDinerBottomMenu2.setSelected(false);
                mDinerBottomMenu3.setSelected(true);
                mMind = "2";
                break;
            default:
                break;
            }
        }
    };
       
    /**
     * setupData runs on every resume, but fills the form only on the first one of each view.
     * The photo flow restores its own copy of the form.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // The action bar is styled before the form is filled; both run on every resume.
        setupActionBar();
        setupData();
    }

    /**
     * Calendar mode always shows a back button and hides the right one. Otherwise, a new record
     * gets the list button on the right, which opens DinerList, and an image on the left, while an
     * existing record gets a back button and no right button.
     */
    private void setupActionBar() {
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            if (isNewDiner()) {
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list,
                        DinerListButtonClicked);
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }

    /**
     * -1 is the index newInstance takes for a record that is in no list yet. In list mode,
     * saveDiner changes mDinerIndex only for existing records, so a screen opened as new stays new
     * after each save.
     */
    private boolean isNewDiner() {
        return mDinerIndex == -1;
    }

    /**
     * Reloads all three kind lists from the current child's folder on every resume and replaces a
     * missing list with an empty one, so list-mode saves work on what is currently stored.
     * mDinerEvent is rebuilt from the three fresh lists each time.
     */
    private void setupData() {
        String path = getCurrentChildFolder();
        
        BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
        mBreastFeedEvent = breastFeedDao.getBreastFeedEvent();
        if (mBreastFeedEvent == null) {
            mBreastFeedEvent = new BreastFeedEvent();
        }

        MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
        mMilkFeedEvent = milkFeedDao.getMilkFeedEvent();
        if (mMilkFeedEvent == null) {
            mMilkFeedEvent = new MilkFeedEvent();
        }
        
        FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
        mFoodFeedEvent = foodFeedDao.getFoodFeedEvent();
        if (mFoodFeedEvent == null) {
            mFoodFeedEvent = new FoodFeedEvent();
        }
        mDinerEvent = new DinerEvent(getActivity(), mBreastFeedEvent, mMilkFeedEvent, mFoodFeedEvent);
        
        // The photo test must come first: mFormFilled is already true when the user returns from
        // the photo dialog, so checking it first would skip the restore.
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled && isNewDiner()) {
            resetForm();
        } else if (!mFormFilled) {
            setFormData();
        }  
        // Set after every branch, so even the restore path counts as filled and later resumes
        // leave the form alone.
        mFormFilled = true;
    }
    
    /**
     * Puts every input back to its default and selects the breast kind: current time, 5 minutes
     * per side, 100ml, snacks with the common amount, empty memo with hint, no photo, and bottom
     * button 1 selected. mMind is not assigned here. The defaults use the same text shapes the
     * pickers build, so the wheels open at index 5 and index 10.
     */
    private void resetForm() {
        mDinerMenu1.setSelected(true);
        mDinerMenu2.setSelected(false);
        mDinerMenu3.setSelected(false);
        mDinerMenu4.setSelected(false);
        mSelectedTab = DinerListItem.TAB_BREAST;
        mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.VISIBLE);
        mbabycalDinerMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.INVISIBLE);
        // Formats the current time with the same pattern the date dialog writes.
        Date nowTime =new Date();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalDinerTimeInput.setText(nowTimeStr);
        // Written as "5" plus the minute string, the exact form the minute wheel's list contains.
        mBabyCalDinerDreastMilkLeft.setText(5+getString(R.string.babycal_diner_minute));
        mBabyCalDinerDreastMilkRight.setText(5+getString(R.string.babycal_diner_minute));
        mBabycalDinerMilk.setText(100+"ml");
        // Checking one radio button unchecks the others in its group, so each group has exactly
        // one choice after a reset.
        mBabycalDinerEtcUPSnacks.setChecked(true);
        mBabycalDinerEtcDottomCommon.setChecked(true);
        mBabycalDinerMemoInput.setText("");
        mBabycalDinerMemoInput.setHint(R.string.babycal_memo);
        mBabycalDinerPhoto.setImageBitmap(null);
        // Clears the photo name as well, so the next save carries no image from a previous record.
        imgDinerName = "";
        mDinerBottomMenu1.setSelected(true);
        mDinerBottomMenu2.setSelected(false);
        mDinerBottomMenu3.setSelected(false);
        mBabycalDinerFormSubmit.setText(R.string.save);
    }
    
    /**
     * Starts from resetForm, so inputs the kind-specific setter does not touch keep their
     * defaults; for example, a milk record still shows 5 minutes in the hidden breast fields. It
     * uses mTab, the kind the record was opened as, and then labels the submit button as modify.
     */
    private void setFormData() {
        resetForm();
        if (mTab == DinerListItem.TAB_BREAST) {
            setBreastTabData(mBreastFeed);
            // The photo name is loaded after the fields so setupBitmapImage can set imgDinerName,
            // which resetForm just cleared.
            setupBitmapImage(mBreastFeed.getImageName());
        } else if (mTab == DinerListItem.TAB_MILK) {
            setMilkTabData(mMilkFeed);
            setupBitmapImage(mMilkFeed.getImageName());
        } else if(mTab == DinerListItem.TAB_FOOD){
            setFoodTabData(mFoodFeed);
            setupBitmapImage(mFoodFeed.getImageName());
        }
        mBabycalDinerFormSubmit.setText(R.string.modify);
    }
    
    /**
     * Shows the breast section, sets mSelectedTab to breast and writes the record's fields into
     * the form. Stored minutes are bare numbers, so the minute string is appended back; "7" shows
     * as "7" plus the minute string, the shape the wheel list uses. Used both for loaded records
     * and for photo snapshots.
     */
    private void setBreastTabData(BreastFeed breast) {
        mDinerMenu1.setSelected(true);
        mDinerMenu2.setSelected(false);
        mDinerMenu3.setSelected(false);
        mDinerMenu4.setSelected(false);
        mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.VISIBLE);
        mbabycalDinerMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.INVISIBLE);
        mSelectedTab = DinerListItem.TAB_BREAST;
        mBabycalDinerTimeInput.setText(breast.getRegisteDateTime());
        mBabyCalDinerDreastMilkLeft.setText(breast.getLeftTime() + getString(R.string.babycal_diner_minute));
        mBabyCalDinerDreastMilkRight.setText(breast.getRightTime() + getString(R.string.babycal_diner_minute));
       // An empty memo shows the hint instead; any other memo is shown left-aligned.
       if ("".equals(breast.getMemo())) {
           mBabycalDinerMemoInput.setText("");
           mBabycalDinerMemoInput.setHint(R.string.babycal_memo);
       }else{
          mBabycalDinerMemoInput.setText(breast.getMemo());
          mBabycalDinerMemoInput.setGravity(Gravity.LEFT);
       }
       
       // The record's mind value sets both mMind and the bottom selection. A value other than "0",
       // "1" or "2" leaves the buttons as they were.
       mMind = breast.getMind();
       
       if ("0".equals(mMind)) {
           mDinerBottomMenu1.setSelected(true);
           mDinerBottomMenu2.setSelected(false);
           mDinerBottomMenu3.setSelected(false);
       }else if("1".equals(mMind)){
           mDinerBottomMenu1.setSelected(false);
           mDinerBottomMenu2.setSelected(true);
           mDinerBottomMenu3.setSelected(false);
       }else if("2".equals(mMind)){
           mDinerBottomMenu1.setSelected(false);
           mDinerBottomMenu2.setSelected(false);
           mDinerBottomMenu3.setSelected(true);
       }
    }
    
    /**
     * Milk counterpart of setBreastTabData. The stored quantity gets "ml" appended, so "120" shows
     * as "120ml".
     */
    private void setMilkTabData(MilkFeed milk) {
        mDinerMenu1.setSelected(false);
        mDinerMenu2.setSelected(true);
        mDinerMenu3.setSelected(false);
        mDinerMenu4.setSelected(false);
        mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
        mbabycalDinerMilkTopCenterInputSection.setVisibility(View.VISIBLE);
        mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.INVISIBLE);
        mSelectedTab = DinerListItem.TAB_MILK;
        mBabycalDinerTimeInput.setText(milk.getRegisteDateTime());
        mBabycalDinerMilk.setText((milk.getQuantity()) + "ml"); 
        if ("".equals(milk.getMemo())) {
            mBabycalDinerMemoInput.setText("");
            mBabycalDinerMemoInput.setHint(R.string.babycal_memo);
        }else{
           mBabycalDinerMemoInput.setText(milk.getMemo());
           mBabycalDinerMemoInput.setGravity(Gravity.LEFT);
        }
        
        if ("0".equals(milk.getMind())) {
            mDinerBottomMenu1.setSelected(true);
            mDinerBottomMenu2.setSelected(false);
            mDinerBottomMenu3.setSelected(false);
        }else if("1".equals(milk.getMind())){
            mDinerBottomMenu1.setSelected(false);
            mDinerBottomMenu2.setSelected(true);
            mDinerBottomMenu3.setSelected(false);
        }else if("2".equals(milk.getMind())){
            mDinerBottomMenu1.setSelected(false);
            mDinerBottomMenu2.setSelected(false);
            mDinerBottomMenu3.setSelected(true);
        }
        // mMind is taken from the record, so a later save keeps the loaded value until a bottom
        // button is clicked.
        mMind = milk.getMind();
    }
    
    /**
     * Food counterpart of setBreastTabData. Category and type codes check the matching radio
     * button. A code outside the constants leaves the group's current check, which after resetForm
     * is snacks and common.
     */
    private void setFoodTabData(FoodFeed food) {
        mDinerMenu1.setSelected(false);
        mDinerMenu2.setSelected(false);
        mDinerMenu3.setSelected(true);
        mDinerMenu4.setSelected(false);
        mBabycalDinerBreastMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
        mbabycalDinerMilkTopCenterInputSection.setVisibility(View.INVISIBLE);
        mBabycalDinerDinerEtcTopCenterInputSection.setVisibility(View.VISIBLE);
        mBabycalDinerDinerEtcDottomCenterInputSection.setVisibility(View.VISIBLE);
        mSelectedTab = DinerListItem.TAB_FOOD;
        mBabycalDinerTimeInput.setText(food.getRegisteDateTime());
        
        if (FOOD_CATEGORY_FOOD.equals(food.getCategory())) {
            mBabycalDinerEtcUPFood.setChecked(true);
        } else if (FOOD_CATEGORY_SNACKS.equals(food.getCategory())) {
            mBabycalDinerEtcUPSnacks.setChecked(true);
        } else if (FOOD_CATEGORY_DRINK.equals(food.getCategory())) {
            mBabycalDinerEtcUPDrink.setChecked(true);
        }

        if (FOOD_TYPE_MANY.equals(food.getType())) {
            mBabycalDinerEtcDottomMany.setChecked(true);
        } else if (FOOD_TYPE_COMMON.equals(food.getType())) {
            mBabycalDinerEtcDottomCommon.setChecked(true);
        } else if (FOOD_TYPE_LITTLE.equals(food.getType())) {
            mBabycalDinerEtcDottomLittle.setChecked(true);
        }
        
        if ("".equals(food.getMemo())) {
            mBabycalDinerMemoInput.setText("");
            mBabycalDinerMemoInput.setHint(R.string.babycal_memo);
        }else{
           mBabycalDinerMemoInput.setText(food.getMemo());
           mBabycalDinerMemoInput.setGravity(Gravity.LEFT);
        }
        
        if ("0".equals(food.getMind())) {
            mDinerBottomMenu1.setSelected(true);
            mDinerBottomMenu2.setSelected(false);
            mDinerBottomMenu3.setSelected(false);
        }else if("1".equals(food.getMind())){
            mDinerBottomMenu1.setSelected(false);
            mDinerBottomMenu2.setSelected(true);
            mDinerBottomMenu3.setSelected(false);
        }else if("2".equals(food.getMind())){
            mDinerBottomMenu1.setSelected(false);
            mDinerBottomMenu2.setSelected(false);
            mDinerBottomMenu3.setSelected(true);
        }
        mMind = food.getMind();
    }
    
    /**
     * Shows the stored photo named freeArea from the small pictures folder. An empty name clears
     * the image without touching imgDinerName. Any other name becomes imgDinerName even when the
     * file cannot be decoded; in that case decodeFile returns null and the image is cleared.
     */
    private void setupBitmapImage(String freeArea) {
        if ("".equalsIgnoreCase(freeArea)) {
            mBabycalDinerPhoto.setImageBitmap(null);
        } else {
            imgDinerName = freeArea;
            String path = BabyCalUtils.getPicturesSmallFolder() + freeArea;
            // Null options decode the file with default settings at full stored size.
            Bitmap bitmap = BitmapFactory.decodeFile(path, null);
            if (bitmap != null) {
                mBabycalDinerPhoto.setImageBitmap(bitmap);
            }else{
                mBabycalDinerPhoto.setImageBitmap(null);
            }
        }
    }
    
    /**
     * Restores the form from the snapshot of the kind that was active when the photo dialog was
     * used. It then takes the image name the application holds and clears it there, so that name
     * is applied only once. The submit label follows isNewDiner.
     */
    private void setFormDataAfterTakePhoto() {
        if (mSelectedTab == DinerListItem.TAB_BREAST) {
            setBreastTabData(mBreastFeedForPhotoTake);
            mBreastFeedForPhotoTake = null;
        } else if (mSelectedTab == DinerListItem.TAB_MILK) {
            setMilkTabData(mMilkFeedForPhotoTake);
            mMilkFeedForPhotoTake = null;
        } else if (mSelectedTab == DinerListItem.TAB_FOOD) {
            setFoodTabData(mFoodFeedForPhotoTake);
            mFoodFeedForPhotoTake = null;
        }   
        // Read before clearing; swapping these two lines would always load an empty name.
        imgDinerName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
        ((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
        // An empty temporary name clears the photo view while imgDinerName stays empty.
        setupBitmapImage(imgDinerName);
        if (!isNewDiner()) {
            mBabycalDinerFormSubmit.setText(R.string.modify);
        } else {
            mBabycalDinerFormSubmit.setText(R.string.save);
        }
        // Cleared last so the next onResume keeps the restored form as it is.
        mIsTakingPhoto = false;
    }
    
    /**
     * Opens the list screen with the three lists and the combined event built by the last
     * setupData.
     */
    private View.OnClickListener DinerListButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pushFragment(R.id.babycal_content_fragment,
                    DinerList.newInstance(mBreastFeedEvent, mMilkFeedEvent, mFoodFeedEvent, mDinerEvent));
        }
    };

    /**
     * Saves the form as a record of the kind picked in the top menu (mSelectedTab). Calendar mode
     * reads and writes the lists in the data folder named by calId. The other mode works on the
     * lists setupData cached for the current child. If the kind differs from the one the record
     * was opened as (mTab), the record is removed at mDinerIndex from the old kind's list, that
     * list is saved, and the record is appended to the new kind's list, where mDinerIndex then
     * points. Otherwise it is updated in place at mDinerIndex.
     */
    private void saveDiner() {
        // Calendar mode reads every list fresh from the calId folder in this call and does not
        // touch the cached lists.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
            if (mSelectedTab == DinerListItem.TAB_BREAST) {
                
                BreastFeedDao breastDao = new BreastFeedDao(getActivity(), path);
                BreastFeedEvent breastEvent = breastDao.getBreastFeedEvent();
                if (breastEvent == null) {
                    breastEvent = new BreastFeedEvent();
                }
                
                // A record with no object yet gets a new one; an existing object is changed in
                // place.
                if (mBreastFeed == null) {
                    mBreastFeed = new BreastFeed();
                } 
                mBreastFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                // Strips the minute string so only the number is stored; "5" plus the minute
                // string becomes "5".
                mBreastFeed.setLeftTime((mBabyCalDinerDreastMilkLeft.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                mBreastFeed.setRightTime((mBabyCalDinerDreastMilkRight.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                mBreastFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mBreastFeed.setImageName(imgDinerName);
                mBreastFeed.setMind(mMind);
                mBreastFeed.setBabyName(calId);
                // Same kind as opened: the entry at mDinerIndex is replaced. Different kind: the
                // entry is dropped from the old kind's list, that list is saved, and the record is
                // appended here.
                if (mSelectedTab == mTab) {
                    breastEvent.updateBreastFeed(mBreastFeed, mDinerIndex);
                } else {
                    if (mTab == DinerListItem.TAB_MILK) {
                        MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
                        MilkFeedEvent milkEvent = milkFeedDao.getMilkFeedEvent();
                        if (milkEvent == null) {
                            milkEvent = new MilkFeedEvent();
                        }
                        mBreastFeed.setBabyName(calId);
                        // mDinerIndex still points into the old kind's list at this point; it is
                        // reassigned only after the append.
                        milkEvent.removeMilkFeed(mDinerIndex);
                        milkFeedDao.saveMilkFeedEvent(milkEvent);
                    } else if (mTab == DinerListItem.TAB_FOOD) {
                        FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
                        FoodFeedEvent foodEvent = foodFeedDao.getFoodFeedEvent();
                        if (foodEvent == null) {
                            foodEvent = new FoodFeedEvent();
                        }
                        mBreastFeed.setBabyName(calId);
                        foodEvent.removeFoodFeed(mDinerIndex);
                        foodFeedDao.saveFoodFeedEvent(foodEvent);
                    }
                    breastEvent.addBreastFeed(mBreastFeed);
                    // With 4 breast entries before the append, the moved record sits at index 4
                    // and mDinerIndex becomes 4.
                    mDinerIndex = breastEvent.getBreastFeedList().size() - 1;
                }
                // The calendar entry is patched only when the list was saved successfully.
                BreastFeedDao dao = new BreastFeedDao(getActivity(), path);
                if (dao.saveBreastFeedEvent(breastEvent)) {
                    CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                    // The edited entry is the one at the application's current calendar position.
                    // It is changed in place and put back with set at the same position.
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    // The event type string is replaced too, so a record moved from another kind
                    // is shown as breast from now on.
                    event.setEventType("EVENT_TYPE_BREAST_FEED");
                    event.setRegisteDateTime(mBreastFeed.getRegisteDateTime());
                    event.setMemo(mBreastFeed.getMemo());
                    event.setImgName(mBreastFeed.getImageName());
                    // Content reads: kind label, then the left and right minutes each followed by
                    // the minute string, separated by three spaces, and then the mind text from
                    // getEventFocusString.
                    String content = getActivity().getString(R.string.babycal_diner_breastMilk)+ "   "+
                                    getActivity().getString(R.string.babycal_diner_breastMilk_left) + ": " + 
                                    mBreastFeed.getLeftTime() + getActivity().getString(R.string.babycal_diner_minute)+ "   "+
                                    getActivity().getString(R.string.babycal_diner_breastMilk_right) + ": " + 
                                    mBreastFeed.getRightTime() + getActivity().getString(R.string.babycal_diner_minute)+ "   ";
                    event.setContent( content + getEventFocusString(mBreastFeed.getMind()));
                    event.setObject(mBreastFeed);
                    // The position now names the record's index in the breast list, which may have
                    // just changed because of a move.
                    event.setPosition(mDinerIndex);
                    listTemp.set(curCalPosition, event);
                    // The whole calendar data is refreshed only when the time changed; a same-time
                    // edit relies on the in-place update alone.
                    if(!oldTime.equalsIgnoreCase(mBreastFeed.getRegisteDateTime())){
                        manager.refreshAllData();
                    }   
                    // After a new record is saved, the form returns to defaults and a fresh object
                    // is made, so the next save does not change the object just added to the list.
                    // An edited record takes the new kind as mTab, so a second save updates it in
                    // place.
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mBreastFeed = new BreastFeed();
                    } else {
                        mTab = mSelectedTab;
                        showToast(getString(R.string.modify_ok));
                    }
                }
                Log.v(TAG, "Diner=" + mBreastFeed);
            } else if (mSelectedTab == DinerListItem.TAB_MILK) {
                
                // Mirrors the breast branch: fill from the form, update or move, save, then patch
                // the calendar entry with type EVENT_TYPE_MILK_FEED.
                MilkFeedEvent milkEvent = new MilkFeedDao(getActivity(), path).getMilkFeedEvent();
                if (milkEvent == null) {
                    milkEvent = new MilkFeedEvent();
                }

                if (mMilkFeed == null) {
                    mMilkFeed = new MilkFeed();
                }
                mMilkFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                mMilkFeed.setQuantity((mBabycalDinerMilk.getText().toString().trim()).replaceAll("ml", ""));
                mMilkFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mMilkFeed.setMind(mMind);
                mMilkFeed.setImageName(imgDinerName);
                mMilkFeed.setBabyName(calId);
                if (mSelectedTab == mTab) {
                    milkEvent.updateMilkFeed(mMilkFeed, mDinerIndex);
                } else {
                    if (mTab == DinerListItem.TAB_BREAST) {
                        BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
                        BreastFeedEvent breastEvent = breastFeedDao.getBreastFeedEvent();
                        if (breastEvent == null) {
                            breastEvent = new BreastFeedEvent();
                        }
                        mMilkFeed.setBabyName(calId);
                        breastEvent.removeBreastFeed(mDinerIndex);
                        breastFeedDao.saveBreastFeedEvent(breastEvent);
                    } else if (mTab == DinerListItem.TAB_FOOD) {
                        FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
                        FoodFeedEvent foodEvent = foodFeedDao.getFoodFeedEvent();
                        if (foodEvent == null) {
                            foodEvent = new FoodFeedEvent();
                        }
                        mMilkFeed.setBabyName(calId);
                        foodEvent.removeFoodFeed(mDinerIndex);
                        foodFeedDao.saveFoodFeedEvent(foodEvent);
                    }
                    milkEvent.addMilkFeed(mMilkFeed);
                    mDinerIndex = milkEvent.getMilkFeedList().size() - 1;
                }
                MilkFeedDao dao = new MilkFeedDao(getActivity(), path);
                if (dao.saveMilkFeedEvent(milkEvent)) {
                    CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    event.setEventType("EVENT_TYPE_MILK_FEED");
                    event.setRegisteDateTime(mMilkFeed.getRegisteDateTime());
                    event.setMemo(mMilkFeed.getMemo());
                    event.setImgName(mMilkFeed.getImageName());
                    // Content reads: milk label, quantity label and a value such as "100ml",
                    // separated by three spaces, then the mind text.
                    String content = getActivity().getString(R.string.babycal_diner_milk)+ "   "+
                                    getActivity().getString(R.string.babycal_diner_quantity) + ": " + 
                                    mMilkFeed.getQuantity() + "ml" + "   ";
                    event.setContent(content + getEventFocusString(mMilkFeed.getMind()));
                    event.setPosition(mDinerIndex);
                    event.setObject(mMilkFeed);
                    listTemp.set(curCalPosition, event);
                    if(!oldTime.equalsIgnoreCase(mMilkFeed.getRegisteDateTime())){
                        manager.refreshAllData();
                    } 
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mMilkFeed = new MilkFeed();
                    } else {
                        mTab = mSelectedTab;
                        showToast(getString(R.string.modify_ok));
                    }
                }
                Log.v(TAG, "Diner=" + mMilkFeedEvent);
            } else if (mSelectedTab == DinerListItem.TAB_FOOD) {
                
                // Food branch with the same steps as breast and milk, but reading the two radio
                // groups instead of text fields.
                FoodFeedEvent foodEvent = new FoodFeedDao(getActivity(), path).getFoodFeedEvent();
                if (foodEvent == null) {
                    foodEvent = new FoodFeedEvent();
                }
                
                if (mFoodFeed == null) {
                    mFoodFeed = new FoodFeed();
                }
                mFoodFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                
                // Category and type are set only when a button in each group is checked; otherwise
                // the object keeps what it had.
                if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPFood) {
                    mFoodFeed.setCategory(FOOD_CATEGORY_FOOD);
                } else if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPSnacks) {
                    mFoodFeed.setCategory(FOOD_CATEGORY_SNACKS);
                } else if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPDrink) {
                    mFoodFeed.setCategory(FOOD_CATEGORY_DRINK);
                }
                
                if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomMany) {
                    mFoodFeed.setType(FOOD_TYPE_MANY);
                } else if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomCommon) {
                    mFoodFeed.setType(FOOD_TYPE_COMMON);
                } else if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomLittle) {
                    mFoodFeed.setType(FOOD_TYPE_LITTLE);
                }
                
                mFoodFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mFoodFeed.setImageName(imgDinerName);
                mFoodFeed.setMind(mMind);
                mFoodFeed.setBabyName(calId);
                if (mSelectedTab == mTab) {
                    foodEvent.updateFoodFeed(mFoodFeed, mDinerIndex);
                } else {
                    if (mTab == DinerListItem.TAB_BREAST) {
                        BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
                        BreastFeedEvent breastEvent = breastFeedDao.getBreastFeedEvent();
                        if (breastEvent == null) {
                            breastEvent = new BreastFeedEvent();
                        }
                        mFoodFeed.setBabyName(calId);
                        breastEvent.removeBreastFeed(mDinerIndex);
                        breastFeedDao.saveBreastFeedEvent(breastEvent);
                    } else if (mTab == DinerListItem.TAB_MILK) {
                        MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
                        MilkFeedEvent milkEvent = milkFeedDao.getMilkFeedEvent();
                        if (milkEvent == null) {
                            milkEvent = new MilkFeedEvent();
                        }
                        mFoodFeed.setBabyName(calId);
                        milkEvent.removeMilkFeed(mDinerIndex);
                        milkFeedDao.saveMilkFeedEvent(milkEvent);
                    }
                    foodEvent.addFoodFeed(mFoodFeed);
                    mDinerIndex = foodEvent.getFoodFeedList().size() - 1;
                }
                FoodFeedDao dao = new FoodFeedDao(getActivity(), path);
                if (dao.saveFoodFeedEvent(foodEvent)) {
                    CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    event.setEventType("EVENT_TYPE_FOOD_FEED");
                    event.setRegisteDateTime(mFoodFeed.getRegisteDateTime());
                    event.setMemo(mFoodFeed.getMemo());
                    event.setImgName(mFoodFeed.getImageName());
                    // Codes become display labels; an unknown code leaves the label empty in the
                    // content.
                    String category = "";
                    if (FOOD_CATEGORY_FOOD.equals(mFoodFeed.getCategory())) {
                        category = getActivity().getString(R.string.babycal_diner_food);
                    } else if (FOOD_CATEGORY_SNACKS.equals(mFoodFeed.getCategory())) {
                        category = getActivity().getString(R.string.babycal_diner_snacks);
                    } else if (FOOD_CATEGORY_DRINK.equals(mFoodFeed.getCategory())) {
                        category = getActivity().getString(R.string.babycal_diner_drink);
                    }
                    
                    String type = "";
                    if (FOOD_TYPE_MANY.equals(mFoodFeed.getType())) {
                        type = getActivity().getString(R.string.babycal_diner_many);
                    } else if (FOOD_TYPE_COMMON.equals(mFoodFeed.getType())) {
                        type = getActivity().getString(R.string.babycal_diner_common);
                    } else if (FOOD_TYPE_LITTLE.equals(mFoodFeed.getType())) {
                        type = getActivity().getString(R.string.babycal_diner_little);
                    }
                    // Content reads: food label, category label and name, then amount label and
                    // name, separated by three spaces, followed by the mind text.
                    String content = getActivity().getString(R.string.babycal_diner_dinerEtc)+ "   "+
                                    getActivity().getString(R.string.babycal_diner_category) + ": " + 
                                    category + "   " + 
                                    getActivity().getString(R.string.babycal_diner_quantity) + ": " + 
                                    type + "   ";
                    event.setPosition(mDinerIndex);
                    event.setObject(mFoodFeed);
                    event.setContent(content + getEventFocusString(mFoodFeed.getMind()));               
                    listTemp.set(curCalPosition, event);
                    if(!oldTime.equalsIgnoreCase(mFoodFeed.getRegisteDateTime())){
                        manager.refreshAllData();
                    }   
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mFoodFeed = new FoodFeed();
                    } else {
                        mTab = mSelectedTab;
                        showToast(getString(R.string.modify_ok));
                    }
                }
                Log.v(TAG, "Diner=" + mFoodFeed);
            }
        } else {
            // List mode works on the lists loaded by setupData. Each list it changes is saved
            // whole to the current child's folder.
            String path = getCurrentChildFolder();
            if (mSelectedTab == DinerListItem.TAB_BREAST) {  
                if (mBreastFeed == null) {
                    mBreastFeed = new BreastFeed();
                }
                mBreastFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                mBreastFeed.setLeftTime((mBabyCalDinerDreastMilkLeft.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                mBreastFeed.setRightTime((mBabyCalDinerDreastMilkRight.getText().toString().trim()).replaceAll(getString(R.string.babycal_diner_minute), ""));
                mBreastFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mBreastFeed.setImageName(imgDinerName);
                mBreastFeed.setMind(mMind);
                // A new record takes the current child's id as its name and is appended to the end
                // of the list.
                if (isNewDiner()) {
                    mBreastFeed.setBabyName(getCurrentChild().getBabyId());
                    mBreastFeedEvent.addBreastFeed(mBreastFeed);
                } else {
                    if (mSelectedTab == mTab) {
                        mBreastFeedEvent.updateBreastFeed(mBreastFeed, mDinerIndex);
                    } else {
                        if (mTab == DinerListItem.TAB_MILK) {
                            MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
                            // The baby name is read from the old entry before removeMilkFeed drops
                            // it; reversing these lines would read the entry that moved into its
                            // place.
                            mBreastFeed.setBabyName((mMilkFeedEvent.getMilkFeedList().get(mDinerIndex)).getBabyName());
                            mMilkFeedEvent.removeMilkFeed(mDinerIndex);
                            milkFeedDao.saveMilkFeedEvent(mMilkFeedEvent);
                        } else if (mTab == DinerListItem.TAB_FOOD) {
                            FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
                            mBreastFeed.setBabyName((mFoodFeedEvent.getFoodFeedList().get(mDinerIndex)).getBabyName());
                            mFoodFeedEvent.removeFoodFeed(mDinerIndex);
                            foodFeedDao.saveFoodFeedEvent(mFoodFeedEvent);
                        }
                        mBreastFeedEvent.addBreastFeed(mBreastFeed);
                        // The record now lives at the end of the selected kind's list.
                        mTab = mSelectedTab;
                        mDinerIndex = mBreastFeedEvent.getBreastFeedList().size() - 1;
                    }
                }
                // The toast and reset follow only a successful save; a failed save leaves the form
                // as entered.
                BreastFeedDao dao = new BreastFeedDao(getActivity(), path);
                if (dao.saveBreastFeedEvent(mBreastFeedEvent)) {
                    // mDinerIndex stays -1 for a new record, so the screen stays in new mode and
                    // each save adds another entry.
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mBreastFeed = new BreastFeed();
                    } else {
                        showToast(getString(R.string.modify_ok));
                    }
                }
                Log.v(TAG, "Diner=" + mBreastFeed);
            } else if (mSelectedTab == DinerListItem.TAB_MILK) {
                // Milk branch in list mode, with the same steps as the breast branch.
                if (mMilkFeed == null) {
                    mMilkFeed = new MilkFeed();
                }
                mMilkFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                mMilkFeed.setQuantity((mBabycalDinerMilk.getText().toString().trim()).replaceAll("ml", ""));
                mMilkFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mMilkFeed.setImageName(imgDinerName);
                mMilkFeed.setMind(mMind);
                if (isNewDiner()) {
                    mMilkFeed.setBabyName(getCurrentChild().getBabyId());
                    mMilkFeedEvent.addMilkFeed(mMilkFeed);
                } else {
                    if (mSelectedTab == mTab) {
                        mMilkFeedEvent.updateMilkFeed(mMilkFeed, mDinerIndex);
                    } else {
                        if (mTab == DinerListItem.TAB_BREAST) {
                            BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
                            // The name is copied from the old breast entry before it is removed,
                            // for the same reason as in the breast branch.
                            mMilkFeed.setBabyName((mBreastFeedEvent.getBreastFeedList().get(mDinerIndex)).getBabyName());
                            mBreastFeedEvent.removeBreastFeed(mDinerIndex);
                            breastFeedDao.saveBreastFeedEvent(mBreastFeedEvent);
                        } else if (mTab == DinerListItem.TAB_FOOD) {
                            FoodFeedDao foodFeedDao = new FoodFeedDao(getActivity(), path);
                            mMilkFeed.setBabyName((mFoodFeedEvent.getFoodFeedList().get(mDinerIndex)).getBabyName());
                            mFoodFeedEvent.removeFoodFeed(mDinerIndex);
                            foodFeedDao.saveFoodFeedEvent(mFoodFeedEvent);
                        }
                        mMilkFeedEvent.addMilkFeed(mMilkFeed);
                        // The record now lives at the end of the selected kind's list.
                        mTab = mSelectedTab;
                        mDinerIndex = mMilkFeedEvent.getMilkFeedList().size() - 1;
                    }
                }
                MilkFeedDao dao = new MilkFeedDao(getActivity(), path);
                if (dao.saveMilkFeedEvent(mMilkFeedEvent)) {
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mMilkFeed = new MilkFeed();
                    } else {
                        showToast(getString(R.string.modify_ok));
                    }
                }
                Log.v(TAG, "Diner=" + mMilkFeedEvent);
            } else if (mSelectedTab == DinerListItem.TAB_FOOD) {
                // Food branch in list mode, with the same steps as the breast branch, plus the
                // radio group mapping.
                if (mFoodFeed == null) {
                    mFoodFeed = new FoodFeed();
                }
                mFoodFeed.setRegisteDateTime(mBabycalDinerTimeInput.getText().toString().trim());
                
                if (mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPFood) {
                    mFoodFeed.setCategory(FOOD_CATEGORY_FOOD);
                } else if(mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPSnacks){
                    mFoodFeed.setCategory(FOOD_CATEGORY_SNACKS);
                }else if(mBabycalDinerEtcUPInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcUPDrink){
                    mFoodFeed.setCategory(FOOD_CATEGORY_DRINK);
                }
                
                if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomMany) {
                    mFoodFeed.setType(FOOD_TYPE_MANY);
                } else if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomCommon) {
                    mFoodFeed.setType(FOOD_TYPE_COMMON);
                } else if (mBabycalDinerEtcDottomInput.getCheckedRadioButtonId() == R.id.babycalDinerEtcDottomLittle) {
                    mFoodFeed.setType(FOOD_TYPE_LITTLE);
                }
                
                mFoodFeed.setMemo(mBabycalDinerMemoInput.getText().toString().trim());
                mFoodFeed.setImageName(imgDinerName);
                mFoodFeed.setMind(mMind);
                if (isNewDiner()) {
                    mFoodFeed.setBabyName(getCurrentChild().getBabyId());
                    mFoodFeedEvent.addFoodFeed(mFoodFeed);
                } else {
                    if (mSelectedTab == mTab) {
                        mFoodFeedEvent.updateFoodFeed(mFoodFeed, mDinerIndex);
                    } else {
                        if (mTab == DinerListItem.TAB_BREAST) {
                            BreastFeedDao breastFeedDao = new BreastFeedDao(getActivity(), path);
                            mFoodFeed.setBabyName((mBreastFeedEvent.getBreastFeedList().get(mDinerIndex)).getBabyName());
                            mBreastFeedEvent.removeBreastFeed(mDinerIndex);
                            breastFeedDao.saveBreastFeedEvent(mBreastFeedEvent);
                        } else if (mTab == DinerListItem.TAB_MILK) {
                            MilkFeedDao milkFeedDao = new MilkFeedDao(getActivity(), path);
                            mFoodFeed.setBabyName((mMilkFeedEvent.getMilkFeedList().get(mDinerIndex)).getBabyName());
                            mMilkFeedEvent.removeMilkFeed(mDinerIndex);
                            milkFeedDao.saveMilkFeedEvent(mMilkFeedEvent);
                        }
                        mFoodFeedEvent.addFoodFeed(mFoodFeed);
                        // The record now lives at the end of the selected kind's list.
                        mTab = mSelectedTab;
                        mDinerIndex = mFoodFeedEvent.getFoodFeedList().size() - 1;
                    }
                }
                FoodFeedDao dao = new FoodFeedDao(getActivity(), path);
                if (dao.saveFoodFeedEvent(mFoodFeedEvent)) {
                    if (isNewDiner()) {
                        showToast(getString(R.string.save_ok));
                        resetForm();
                        mFoodFeed = new FoodFeed();
                    } else {
                        showToast(getString(R.string.modify_ok));    
                    }
                }
                Log.v(TAG, "Diner=" + mFoodFeed);
            }
        }
    }
    
    /**
     * Pads a one-character string with a leading zero, so "7" becomes "07". Longer and empty
     * strings are returned unchanged. va must not be null.
     */
    public String setDateFormat(String va){
        if(va.length()==1){
            String value = "0"+va;
            va = value;
        }
        return va;
    }
    
    /**
     * "0" maps to the good string and any other value, including "1" and "2", maps to the focus
     * string. focus must not be null.
     */
    private String getEventFocusString(String focus) {
        return focus.equals("0") ?
                           getActivity().getString(R.string.good) : getActivity().getString(R.string.focus);
    }
    
    /**
     * Builds a yyyyMMdd-shaped key from characters 0-3, 5-6 and 8-9. This assumes the "yyyy-MM-dd
     * HH:mm" shape with separators at positions 4 and 7. A string shorter than 10 characters gives
     * "".
     */
    private String getRegisteDate(String dateTime) {
        return dateTime.length() >= 10 ? dateTime.substring(0, 4) + dateTime.substring(5, 7) + 
                dateTime.substring(8, 10) : "";
    }

}
