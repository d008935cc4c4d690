/*
 * Provides a search screen where the user picks a category, a date range and three include
 * toggles, then shows matching entries as a per-entry list or as totals in a child results pane.
 * onCreateView inflates the layout, setupMenus draws the text-on-image buttons and attaches the
 * shared click listener, and setupViews binds the fields and the remaining listeners. onResume
 * then resets every input to its defaults, so the form is rebuilt on each resume. The search
 * button sends control to searchMindList or searchMindListTotal depending on which top menu button
 * is selected. Each search builds a maker for the current child folder and swaps it into the
 * results container.
 */
package com.daldavia.apps.babycal.focus;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.base.ui.DateDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Keeps the form state in view fields, reading selection flags and text back out of them at search
 * time instead of in a separate model.
 */
public class FocusEdit extends BabyCalBaseFragment {
    private static final String TAG = "FocusEdit";
    /**
     * The date fields hold text in yyyy-MM-dd form; getDate parses it back when a picker opens,
     * and the searches pass it on as a trimmed string.
     */
    private TextView mBabycalFocusTimeEndInput;
    private TextView mBabycalFocusTimeStartInput;
    
    private LinearLayout mBabycalFocusSelectList;
    
    /**
     * The shown text is the category filter itself, so the searches only match when it equals one
     * of the label strings they compare against.
     */
    private TextView mBabycalSelectArrayInput;
    
    /**
     * After resetForm and after each top-menu click, exactly one of these four is selected, and
     * the search button checks only 1 and 2 to choose the search type.
     */
    private ImageButton mFocusMenu1;
    private ImageButton mFocusMenu2;
    private ImageButton mFocusMenu3;
    private ImageButton mFocusMenu4;
    
    /**
     * The selected state of each bottom toggle decides whether its code "0", "1" or "2" goes into
     * the minds filter list.
     */
    private ImageButton mFocusBottomMenu1;
    private ImageButton mFocusBottomMenu2;
    private ImageButton mFocusBottomMenu3;
    
    private Button mBabycalFocusSelect;
    
    /**
     * Each flag is the inverse of its bottom button's selected state: it is false while the button
     * is selected, and each click flips both.
     */
    private boolean mFocusMenuSelect1;
    private boolean mFocusMenuSelect2;
    private boolean mFocusMenuSelect3;
    
    /**
     * Index into the babycal_focus_select array that preselects the wheel; it survives between
     * openings and stays put when the shown text matches no entry.
     */
    private int mSelectArrayIndex;

    /**
     * Only logs; Android recreates fragments through a public no-argument constructor, so setup
     * belongs in the lifecycle methods.
     */
    public FocusEdit() {
        Log.v(TAG,"constructor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG,"onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.babycal_focus_edit, container, false);
        // setupMenus runs before the fields are bound, which is fine because focusMenuClicked
        // reads the fields only when a click arrives after both calls have finished.
        setupMenus(view);
        setupViews(view);
        
        return view;
    }
    
    private void setupViews(View view) {
        mFocusMenu1 = (ImageButton) view.findViewById(R.id.FocusMenu1);
        mFocusMenu2 = (ImageButton) view.findViewById(R.id.FocusMenu2);
        mFocusMenu3 = (ImageButton) view.findViewById(R.id.FocusMenu3);
        mFocusMenu4 = (ImageButton) view.findViewById(R.id.FocusMenu4);
        mBabycalSelectArrayInput = (TextView) view.findViewById(R.id.babycalSelectArrayInput);
        mFocusBottomMenu1 = (ImageButton) view.findViewById(R.id.FocusBottomMenu1);
        mFocusBottomMenu2 = (ImageButton) view.findViewById(R.id.FocusBottomMenu2);
        mFocusBottomMenu3 = (ImageButton) view.findViewById(R.id.FocusBottomMenu3);
        mBabycalFocusTimeStartInput = (TextView) view.findViewById(R.id.babycalFocusTimeStartInput);
        mBabycalFocusTimeEndInput = (TextView) view.findViewById(R.id.babycalFocusTimeEndInput);
        mBabycalFocusSelectList = (LinearLayout) view.findViewById(R.id.babycalFocusSelectList);
        mBabycalFocusSelect = (Button) view.findViewById(R.id.babycalFocusSelect);
        
        
        // Passes the current label so the wheel opens on the entry already shown.
        mBabycalSelectArrayInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String sBabycalSelectArrayInput = mBabycalSelectArrayInput.getText().toString();
                showSelectArrayPicker(sBabycalSelectArrayInput);
                
            }
        });
        
        // The shown date goes through getDate, so unparsable text makes the picker open on today.
        mBabycalFocusTimeStartInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String dateString = mBabycalFocusTimeStartInput.getText().toString();
                Calendar calendar = getDate(dateString);
                showStarDatePicker(calendar);

            }
        });
        
        // Same flow as the start field, but the chosen date is written to the end field.
        mBabycalFocusTimeEndInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String dateString = mBabycalFocusTimeEndInput.getText().toString();
                Calendar calendar = getDate(dateString);
                showEndDatePicker(calendar);

            }
        });
        // Menu1 runs the per-entry search and Menu2 the totals search; if neither is selected, the
        // click does nothing.
        mBabycalFocusSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(mFocusMenu1.isSelected()) {
                    searchMindList();
                } else if (mFocusMenu2.isSelected()) {
                    searchMindListTotal();
                }
                
            }
        });
        // Touches on the root hide the soft keyboard, and returning false leaves the touch
        // unconsumed so other handlers still receive it.
        view.findViewById(R.id.babycalFocus).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }
    
    /**
     * Builds a one-column wheel: the list holds a single string array, and value holds one
     * starting index. The loop keeps the last matching index. For example, text equal to entry 3
     * gives value {3}, and picking row 5 later sets mSelectArrayIndex to 5 and shows item[5]. The
     * array is declared final so the callback can index the same entries the wheel displayed.
     */
    private void showSelectArrayPicker(String string) {
        List<String[]> mSelectArraylist = new ArrayList<String[]>();
        mSelectArraylist.add(getResources().getStringArray(R.array.babycal_focus_select));
        final String[] item = getResources().getStringArray(R.array.babycal_focus_select);
        for(int j=0;j<item.length;j++) {
            if(item[j].equals(string)) {
                mSelectArrayIndex = j;
            }
        }
        // One element per wheel column, in the same order as mSelectArraylist.
        int[] value = new int[] {mSelectArrayIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), mSelectArraylist, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
            @Override
            public void dataIsSelected(int[] result) {
                mSelectArrayIndex = result[0];
                mBabycalSelectArrayInput.setText(item[mSelectArrayIndex].toString());
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }
    
    /**
     * The picker's date is written back in the yyyy-MM-dd pattern that getDate and the searches
     * expect, so the text round-trips through later openings.
     */
    @SuppressLint("SimpleDateFormat")
    private void showStarDatePicker(Calendar date) {
        DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, null, 1);
        ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                mBabycalFocusTimeStartInput.setText(df.format(date.getTime()));
            }
        });
        ddf.show(getFragmentManager(), "DatePickerDialogFragment");
    }
    
    /**
     * Mirrors showStarDatePicker but writes to the end field; neither picker looks at the other
     * field's value.
     */
    @SuppressLint("SimpleDateFormat")
    private void showEndDatePicker(Calendar date) {
        DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, null, 1);
        ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                mBabycalFocusTimeEndInput.setText(df.format(date.getTime()));
            }
        });
        ddf.show(getFragmentManager(), "DatePickerDialogFragment");
    }
    
    /**
     * Only FocusMenu1 and FocusMenu2 get images and the shared listener here, while all three
     * bottom toggles are drawn through bitmapDownWithText.
     */
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.FocusMenu1, R.drawable.cbtn_focus_search_f, R.string.babycal_focus_search);
        setupMenuItem(view, R.id.FocusMenu2, R.drawable.cbtn_focus_search1_f, R.string.babycal_focus_total);
        
        setdownMenuItem(view, R.id.FocusBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.FocusBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.FocusBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
        
    }

    /**
     * Draws the label into the drawable with UIUtils.bitmapWithText and attaches focusMenuClicked,
     * so the button id decides the action.
     */
    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton item = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(focusMenuClicked);
    }
    
    /**
     * Each call also clears all three flags, so after setupMenus they are false, which matches the
     * selected buttons set later by resetForm.
     */
    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        mFocusMenuSelect1 = false;
        mFocusMenuSelect2 = false;
        mFocusMenuSelect3 = false;
        downItem.setOnClickListener(focusMenuClicked);
        
    }

    /**
     * Shared by all five menu buttons, and dispatches on the clicked view's id.
     */
    private View.OnClickListener focusMenuClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Switching from totals to the per-entry list swaps the results pane for a
                // FocusList built from a new MindListMaker with no categories added. Clicking
                // Menu1 while it is already selected leaves the pane unchanged.
                case R.id.FocusMenu1:
                    if(mFocusMenu2.isSelected()) {
                        getParentFragment().getChildFragmentManager().beginTransaction()
                        .replace(R.id.babycalFocusSelectList, FocusList.newInstance((new MindListMaker(getCurrentChildFolder()))))
                        .commit();
                    }

                    mFocusMenu1.setSelected(true);
                    mFocusMenu2.setSelected(false);
                    mFocusMenu3.setSelected(false);
                    mFocusMenu4.setSelected(false);
                    
                    break;
                // The reverse switch works the same way: the pane gets a FocusTotalList from an
                // empty MindTotalListMaker, but only when Menu1 was the selected button.
                case R.id.FocusMenu2:
                    if(mFocusMenu1.isSelected()) {
                        getParentFragment().getChildFragmentManager().beginTransaction()
                        .replace(R.id.babycalFocusSelectList, FocusTotalList.newInstance((new MindTotalListMaker(getCurrentChildFolder()))))
                        .commit();
                    }

                    mFocusMenu1.setSelected(false);
                    mFocusMenu2.setSelected(true);
                    mFocusMenu3.setSelected(false);
                    mFocusMenu4.setSelected(false);
                    break;
                // Trace: after resetForm the button is selected and the flag is false. The first
                // click unselects it and sets the flag true, and the second click selects it again
                // and sets the flag false.
                case R.id.FocusBottomMenu1:
                    if(mFocusMenuSelect1) {
                        mFocusBottomMenu1.setSelected(true);
                        mFocusMenuSelect1 = false;
                    } else {
                        mFocusBottomMenu1.setSelected(false);
                        mFocusMenuSelect1 = true;
                    }
                    break;
                case R.id.FocusBottomMenu2:
                    if(mFocusMenuSelect2) {
                        mFocusBottomMenu2.setSelected(true);
                        mFocusMenuSelect2 = false;
                    } else {
                        mFocusBottomMenu2.setSelected(false);
                        mFocusMenuSelect2 = true;
                    }
                    break;
                case R.id.FocusBottomMenu3:
                    if(mFocusMenuSelect3) {
                        mFocusBottomMenu3.setSelected(true);
                        mFocusMenuSelect3 = false;
                    } else {
                        mFocusBottomMenu3.setSelected(false);
                        mFocusMenuSelect3 = true;
                    }
                    break;  
                default:
                    break;
            }
        }
    };

    /**
     * The form is reset on every resume, not only on first display, so values entered before
     * leaving the screen are replaced by defaults when it returns.
     */
    @Override
    public void onResume() {
        Log.v(TAG,"onResume");
        super.onResume();
        setupActionBar();
        setupData();
    }

  

    /**
     * Casts the action bar fragment to BabyCalActionBar, shows an image button on the left and
     * hides the right side.
     */
    private void setupActionBar() {
        BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
        actionBar.setDefaultStyle();
        setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
        setActionBarRightHidden(actionBar);
    }

    private void setupData() {
        resetForm();
    }

    /**
     * Defaults: Menu1 selected, category set to the "all" label, all three toggles selected with
     * their flags false to keep the inverse pairing, and a date range from one month ago to today.
     */
    private void resetForm() {
        mFocusMenu1.setSelected(true);
        mFocusMenu2.setSelected(false);
        mFocusMenu3.setSelected(false);
        mFocusMenu4.setSelected(false);
        
        mBabycalSelectArrayInput.setText(R.string.babycal_focus_all);
        
        mFocusBottomMenu1.setSelected(true);
        mFocusBottomMenu2.setSelected(true);
        mFocusBottomMenu3.setSelected(true);
        mFocusMenuSelect1 = false;
        mFocusMenuSelect2 = false;
        mFocusMenuSelect3 = false;
        
        // Both ends come from the same instant, so they cannot straddle midnight between two Date
        // reads.
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateEnd = sdf.format(nowTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowTime);
        // Calendar.add clamps the day to the shorter month, so the 31st of a month that follows a
        // 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, -1);
        String dateStart = sdf.format(calendar.getTime());
        
        mBabycalFocusTimeStartInput.setText(dateStart);
        mBabycalFocusTimeEndInput.setText(dateEnd);
    }

    /**
     * Collects the toggles into codes, for example toggles 1 and 3 selected give ["0","2"], and
     * none selected passes an empty list. The dates are passed as unparsed strings.
     */
    private void searchMindList() {
        String typeStr = mBabycalSelectArrayInput.getText().toString().trim();
        List<String> minds = new ArrayList<String>();
        if(mFocusBottomMenu1.isSelected()) {
            minds.add("0");
        }
        if(mFocusBottomMenu2.isSelected()) {
            minds.add("1");
        }
        if(mFocusBottomMenu3.isSelected()) {
            minds.add("2");
        }

        String dateStart = mBabycalFocusTimeStartInput.getText().toString().trim();
        String dateEnd = mBabycalFocusTimeEndInput.getText().toString().trim();
        String path = getCurrentChildFolder();
        MindListMaker maker = new MindListMaker(path);
        
        // Matching is case-insensitive against the localized labels. "All" calls all twelve
        // adders, one label calls its single adder, and unmatched text adds nothing and leads to
        // the empty-result warning.
        if(typeStr.equalsIgnoreCase(getString(R.string.babycal_focus_all))) {
            maker.addDinerList(minds,dateStart,dateEnd,getActivity());
            maker.addToiletList(minds,dateStart,dateEnd,getActivity());
            maker.addBathList(minds,dateStart,dateEnd,getActivity());
            maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
            maker.addSleepList(minds,dateStart,dateEnd,getActivity());
            maker.addTemperatureList(minds,dateStart,dateEnd,getActivity());
            maker.addDoctorList(minds,dateStart,dateEnd,getActivity());
            maker.addGrownList(minds,dateStart,dateEnd,getActivity());
            maker.addVaccinateList(minds,dateStart,dateEnd,getActivity());
            maker.addOutDoorList(minds,dateStart,dateEnd,getActivity());
            maker.addLessonList(minds,dateStart,dateEnd,getActivity());
            maker.addMemorialDateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_diner))) {
            maker.addDinerList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_toilet))) {
            maker.addToiletList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_bath))) {
            maker.addBathList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_diary))) {
            maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_sleep))) {
            maker.addSleepList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_temperature))) {
            maker.addTemperatureList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_doctor))) {
            maker.addDoctorList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_heightWeight))) {
            maker.addGrownList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_vaccinate))) {
            maker.addVaccinateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_play))) {
            maker.addOutDoorList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_cake_for_focus))) {
            maker.addMemorialDateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_lesson))) {
            maker.addLessonList(minds,dateStart,dateEnd,getActivity());
        }
        // A non-empty list is sorted before display. An empty result shows the warning, but the
        // pane is still replaced with a list built from the empty maker.
        if(maker.getMindList().size() > 0) {
            maker.sortMindList();
        } else {
            showWarning(R.string.babycal_focus_alertResult);
        }
        // The transaction goes through the parent fragment's child manager into this view's
        // container, matching the swaps in focusMenuClicked.
        getParentFragment().getChildFragmentManager().beginTransaction()
        .replace(R.id.babycalFocusSelectList, FocusList.newInstance(maker))
        .commit();
    }
    
    /**
     * Builds the same filters as searchMindList but fills a MindTotalListMaker, skips the sort,
     * and checks getMindTotalList for the warning.
     */
    private void searchMindListTotal() {
        String typeStr = mBabycalSelectArrayInput.getText().toString().trim();
        List<String> minds = new ArrayList<String>();
        if(mFocusBottomMenu1.isSelected()) {
            minds.add("0");
        }
        if(mFocusBottomMenu2.isSelected()) {
            minds.add("1");
        }
        if(mFocusBottomMenu3.isSelected()) {
            minds.add("2");
        }

        String dateStart = mBabycalFocusTimeStartInput.getText().toString().trim();
        String dateEnd = mBabycalFocusTimeEndInput.getText().toString().trim();
        String path = getCurrentChildFolder();
        MindTotalListMaker maker = new MindTotalListMaker(path);
        
        // Uses the same label dispatch and the same twelve adders as the per-entry search, so a
        // new category has to be added to both chains.
        if(typeStr.equalsIgnoreCase(getString(R.string.babycal_focus_all))) {
            maker.addDinerList(minds,dateStart,dateEnd,getActivity());
            maker.addToiletList(minds,dateStart,dateEnd,getActivity());
            maker.addBathList(minds,dateStart,dateEnd,getActivity());
            maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
            maker.addSleepList(minds,dateStart,dateEnd,getActivity());
            maker.addTemperatureList(minds,dateStart,dateEnd,getActivity());
            maker.addDoctorList(minds,dateStart,dateEnd,getActivity());
            maker.addGrownList(minds,dateStart,dateEnd,getActivity());
            maker.addVaccinateList(minds,dateStart,dateEnd,getActivity());
            maker.addOutDoorList(minds,dateStart,dateEnd,getActivity());
            maker.addLessonList(minds,dateStart,dateEnd,getActivity());
            maker.addMemorialDateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_diner))) {
            maker.addDinerList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_toilet))) {
            maker.addToiletList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_bath))) {
            maker.addBathList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_diary))) {
            maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_sleep))) {
            maker.addSleepList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_temperature))) {
            maker.addTemperatureList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_doctor))) {
            maker.addDoctorList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_heightWeight))) {
            maker.addGrownList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_vaccinate))) {
            maker.addVaccinateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_play))) {
            maker.addOutDoorList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_cake_for_focus))) {
            maker.addMemorialDateList(minds,dateStart,dateEnd,getActivity());
        } else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_lesson))) {
            maker.addLessonList(minds,dateStart,dateEnd,getActivity());
        }
        // An empty total still falls through to the replace below, so the pane always shows the
        // latest search.
        if(maker.getMindTotalList().size() == 0) {
            showWarning(R.string.babycal_focus_alertResult);
        }
        getParentFragment().getChildFragmentManager().beginTransaction()
        .replace(R.id.babycalFocusSelectList, FocusTotalList.newInstance(maker))
        .commit();
    }
    
    

    /**
     * Parses yyyy-MM-dd with the default lenient SimpleDateFormat, so an out-of-range month rolls
     * into the next year instead of failing. Text that cannot be parsed, including empty text,
     * falls back to the current date and time.
     */
    private Calendar getDate(String timeString) {
        Date time;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            time = format.parse(timeString);
        } catch (ParseException e) {
            time = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }

}
