/*
 * Builds a search screen that filters saved records by category, date range and three toggle
 * buttons, then shows the matches in a child list fragment. onCreateView draws the menu button
 * images through setupMenus and binds the views and their listeners through setupViews; onResume
 * then styles the action bar and calls resetForm to restore the defaults. Pressing the search
 * button runs searchMindList only while the first top menu is selected. That method reads the
 * category text, the two date fields and the bottom toggles, and hands them to a list maker. It
 * then puts a fresh FocusMamaList into the result container through the parent fragment's child
 * fragment manager.
 */
package com.daldavia.apps.babycal.mama.focus;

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

public class FocusMamaEdit extends BabyCalBaseFragment {

	
	
	private static final String TAG = "MamaFocusEdit";

	public FocusMamaEdit() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.babycal_mama_focus_edit,
				container, false);
		// setupMenus only looks buttons up through the view, so it can run before setupViews
		// assigns the fields; focusMenuClicked is a field initializer and already exists by this
		// point.
		setupMenus(view);

		setupViews(view);
		return view;
	}

	
	/**
	 * Every view field must be assigned here before onResume, because resetForm and the click
	 * handlers use them without null checks.
	 */
	private void setupViews(View view) {
		mFocusMenu1 = (ImageButton) view.findViewById(R.id.MamaFocusMenu1);
		mFocusMenu2 = (ImageButton) view.findViewById(R.id.MamaFocusMenu2);
		mFocusMenu3 = (ImageButton) view.findViewById(R.id.MamaFocusMenu3);
		mFocusMenu4 = (ImageButton) view.findViewById(R.id.MamaFocusMenu4);
		mBabycalSelectArrayInput = (TextView) view.findViewById(R.id.babycalMamaSelectArrayInput);
		mFocusBottomMenu1 = (ImageButton) view.findViewById(R.id.MamaFocusBottomMenu1);
		mFocusBottomMenu2 = (ImageButton) view.findViewById(R.id.MamaFocusBottomMenu2);
		mFocusBottomMenu3 = (ImageButton) view.findViewById(R.id.MamaFocusBottomMenu3);
		mBabycalFocusTimeStartInput = (TextView) view.findViewById(R.id.babycalMamaFocusTimeStartInput);
		mBabycalFocusTimeEndInput = (TextView) view.findViewById(R.id.babycalMamaFocusTimeEndInput);
		mBabycalFocusSelectList = (LinearLayout) view.findViewById(R.id.babycalMamaFocusSelectList);
		mBabycalFocusSelect = (Button) view.findViewById(R.id.babycalMamaFocusSelect);
		
		mBabycalSelectArrayInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String sBabycalSelectArrayInput = mBabycalSelectArrayInput
						.getText().toString();
				// The current label is passed so the wheel can open on the matching entry.
				showSelectArrayPicker(sBabycalSelectArrayInput);
			}
		});
		mBabycalFocusTimeStartInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String dateString = mBabycalFocusTimeStartInput.getText().toString();

				// getDate turns the shown yyyy-MM-dd text into the dialog's starting day and falls
				// back to the current date if the text does not parse.
				Calendar calendar = getDate(dateString);
				
				showStarDatePicker(calendar);
			}
		}
		);

		mBabycalFocusTimeEndInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String dateString = mBabycalFocusTimeEndInput.getText().toString();

				Calendar calendar = getDate(dateString);
				
				showEndDatePicker(calendar);
			}
		}
		);
		
		mBabycalFocusSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mFocusMenu1.isSelected()){
					searchMindList();
				}
				
			}
		});
		// Returning false leaves the touch unconsumed, so views under the root still get it after
		// the soft keyboard is hidden.
		view.findViewById(R.id.babycalMamaFocus).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
	}
	
    /**
     * The wheel gets a list with one column, the category string array, plus a one-element array
     * holding the start position. The loop below keeps the last entry equal to the given text. If
     * no entry matches, mSelectArrayIndex keeps its earlier value, which is 0 before any pick.
     */
    private void showSelectArrayPicker(String string) {
		List<String[]> mSelectArraylist = new ArrayList<String[]>();
		mSelectArraylist.add(getResources()
				.getStringArray(R.array.babycal_mama_focus_select));
		final String[] item = getResources().getStringArray(
				R.array.babycal_mama_focus_select);
		for (int j = 0; j < item.length; j++) {
			if (item[j].equals(string)) {
				mSelectArrayIndex = j;
			}
		}
		final int[] value = new int[] { mSelectArrayIndex };
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(
				getActivity(), mSelectArraylist, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				// result[0] is the index picked in the single column, so it maps straight back
				// into item for the label.
				mSelectArrayIndex = result[0];
				mBabycalSelectArrayInput.setText(item[mSelectArrayIndex]
						.toString());
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
    
    @SuppressLint("SimpleDateFormat")
	private void showStarDatePicker(Calendar date) {
		DateDialogFragment ddf = DateDialogFragment.newInstance(
				getActivity(), date, null, 1);
		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {

			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				
				mBabycalFocusTimeStartInput.setText(df.format(date.getTime()));
			}
		});
		ddf.show(getFragmentManager(), "DatePickerDialogFragment");
	}
    
	@SuppressLint("SimpleDateFormat")
	private void showEndDatePicker(Calendar date) {
		DateDialogFragment ddf = DateDialogFragment.newInstance(
				getActivity(), date, null, 1);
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
	 * Only the first top menu gets an image and a listener here; the other three top buttons stay
	 * as the layout defines them. The three bottom toggles get images drawn by bitmapDownWithText.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.MamaFocusMenu1,
				R.drawable.cbtn_focus_search_f, R.string.babycal_focus_search);
		setdownMenuItem(view, R.id.MamaFocusBottomMenu1,
				R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
		setdownMenuItem(view, R.id.MamaFocusBottomMenu2,
				R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
		setdownMenuItem(view, R.id.MamaFocusBottomMenu3,
				R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
	}

	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(focusMenuClicked);
	}
	
	/**
	 * Each call clears all three toggle flags, not just the flag for this button; a false flag
	 * goes with a selected button, the state resetForm sets later.
	 */
	private void setdownMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton downItem = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(),
				drawableId, getString(stringId));
		downItem.setImageDrawable(combinedBitmap);
		mFocusMenuSelect1 = false;
		mFocusMenuSelect2 = false;
		mFocusMenuSelect3 = false;
		downItem.setOnClickListener(focusMenuClicked);
	}
	
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Both run on every resume, so returning to this fragment discards any category, dates or
		// toggles entered earlier and shows the defaults again.
		setupActionBar();
		setupData();
	}

	private void setupActionBar() {
		// Assumes the action bar fragment is a BabyCalActionBar; any other type fails the cast.
		BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
		actionBar.setMamaStyle();
		setActionBarLeftAsImageButton(actionBar,
				R.drawable.tb_babycal_b);
		setActionBarRightHidden(actionBar);
	}
	
	private void setupData() {
		resetForm();
	
	}

	private void resetForm() {
		
		// The first top menu must be selected, or the search button handler does nothing.
		mFocusMenu1.setSelected(true);
		mFocusMenu2.setSelected(false);
		mFocusMenu3.setSelected(false);
		mFocusMenu4.setSelected(false);
	
	
		mBabycalSelectArrayInput.setText(R.string.babycal_focus_all);
		
		// Each toggle starts selected with its flag false, so all three codes "0", "1" and "2" go
		// into the first search.
		mFocusBottomMenu1.setSelected(true);
		mFocusBottomMenu2.setSelected(true);
		mFocusBottomMenu3.setSelected(true);
		mFocusMenuSelect1 = false;
		mFocusMenuSelect2 = false;
		mFocusMenuSelect3 = false;
		
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

       
        // The default range runs from one month before today up to today, both as yyyy-MM-dd text.
        // Calendar.add clamps to a valid day, so from the 31st of a month the start becomes the
        // last day of the previous month.
        String dateEnd = sdf.format(nowTime);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(nowTime);
        calendar.add(Calendar.MONTH, -1);   // 得到前一个月
        String dateStart = sdf.format(calendar.getTime());
		mBabycalFocusTimeStartInput.setText(dateStart);
		mBabycalFocusTimeEndInput.setText(dateEnd);    
	}
	/**
	 * Each selected bottom toggle adds its code to minds; with none selected the list is empty and
	 * is passed on that way.
	 */
	private void searchMindList(){
		String typeStr = mBabycalSelectArrayInput.getText().toString().trim();
		List<String> minds = new ArrayList<String>();
		if (mFocusBottomMenu1.isSelected()){
			minds.add("0");
		}
		if (mFocusBottomMenu2.isSelected()){
			minds.add("1");
		}
		if (mFocusBottomMenu3.isSelected()){
			minds.add("2");
		}
		String dateStart = mBabycalFocusTimeStartInput.getText().toString().trim();
		String dateEnd = mBabycalFocusTimeEndInput.getText().toString().trim();
		String pathFetus = getCurrentFetusFolder();
		String pathMom = getMomFolder();
		MindMamaListMaker maker = new MindMamaListMaker(pathMom,pathFetus);
		// Category labels are matched without regard to case against resource strings. The "all"
		// label pulls diary, doctor, mom and fetus records in that order. A label that matches
		// none of the five strings adds nothing, so the result is empty.
		if(typeStr.equalsIgnoreCase(getString(R.string.babycal_mama_focus_all))){
			maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
			maker.addDoctorList(minds, dateStart, dateEnd,getActivity());
			maker.addMomRecordList(minds, dateStart, dateEnd,getActivity());
			maker.addFetusRecordList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_mama_focus_diary))){
			maker.addDiaryList(minds,dateStart,dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_doctor))){
			maker.addDoctorList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_fetus_manage_menu_item_one))){
			maker.addFetusRecordList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_fetus_manage_menu_item_two))){
			maker.addMomRecordList(minds, dateStart, dateEnd,getActivity());
		}
		// Sorting runs only when there are results; an empty result shows the warning instead.
		if(maker.getMindMamaList().size()>0){
			maker.sortMindMamaList();
		} else {
			showWarning(R.string.babycal_focus_alertResult);
		}
		// The replace runs even when nothing was found, so results from an earlier search are
		// always cleared from the container.
		getParentFragment().getChildFragmentManager().beginTransaction()
		.replace(R.id.babycalMamaFocusSelectList, FocusMamaList.newInstance(maker)).commit();
	}
	
	/**
	 * Works like searchMindList but reads from the current child folder and offers twelve
	 * categories. The "all" label adds each of them in turn. Its result is not sorted here, and
	 * the empty warning does not stop the list fragment from being replaced.
	 */
	private void searchMindListTotal(){
		String typeStr = mBabycalSelectArrayInput.getText().toString().trim();
		List<String> minds = new ArrayList<String>();
		if (mFocusBottomMenu1.isSelected()){
			minds.add("0");
		}
		if (mFocusBottomMenu2.isSelected()){
			minds.add("1");
		}
		if (mFocusBottomMenu3.isSelected()){
			minds.add("2");
		}
		String dateStart = mBabycalFocusTimeStartInput.getText().toString().trim();
		String dateEnd = mBabycalFocusTimeEndInput.getText().toString().trim();
		String path = getCurrentChildFolder();
		MindMamaTotalListMaker maker = new MindMamaTotalListMaker(path);
		if(typeStr.equalsIgnoreCase(getString(R.string.babycal_focus_all))){
			maker.addDinerList(minds,dateStart,dateEnd,getActivity());
			maker.addToiletList(minds, dateStart, dateEnd,getActivity());
			maker.addBathList(minds, dateStart, dateEnd,getActivity());
			maker.addDiaryList(minds, dateStart, dateEnd,getActivity());
			maker.addSleepList(minds, dateStart, dateEnd,getActivity());
			maker.addTemperatureList(minds, dateStart, dateEnd,getActivity());
			maker.addDoctorList(minds, dateStart, dateEnd,getActivity());
			maker.addGrownList(minds, dateStart, dateEnd,getActivity());
			maker.addVaccinateList(minds, dateStart, dateEnd,getActivity());
			maker.addOutDoorList(minds, dateStart, dateEnd,getActivity());
			maker.addLessonList(minds, dateStart, dateEnd,getActivity());
			maker.addMemorialDateList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_diner))){
			maker.addDinerList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_toilet))){
			maker.addToiletList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_bath))){
			maker.addBathList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_diary))){
			maker.addDiaryList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_sleep))){
			maker.addSleepList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_temperature))){
			maker.addTemperatureList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_doctor))){
			maker.addDoctorList(minds, dateStart, dateEnd,getActivity());
		}else if(typeStr.equalsIgnoreCase(getString(R.string.babycal_heightWeight))){
			maker.addGrownList(minds, dateStart, dateEnd,getActivity());
		}else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_vaccinate))){
			maker.addVaccinateList(minds, dateStart, dateEnd,getActivity());
		}else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_play))){
			maker.addOutDoorList(minds, dateStart, dateEnd,getActivity());
		}else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_cake_for_focus))){
			maker.addMemorialDateList(minds, dateStart, dateEnd,getActivity());
		}else if (typeStr.equalsIgnoreCase(getString(R.string.babycal_lesson))){
			maker.addLessonList(minds, dateStart, dateEnd,getActivity());
		}
		if(maker.getMindMamaTotalList().size()==0){
			showWarning(R.string.babycal_focus_alertResult);
		}
		getParentFragment().getChildFragmentManager().beginTransaction()
		.replace(R.id.babycalMamaFocusSelectList, FocusMamaTotalList.newInstance(maker)).commit();
	}
	

	
	/**
	 * One listener serves the first top menu and the three bottom toggles. The top menu case
	 * selects only the first of the four top buttons. Each toggle's flag holds the opposite of its
	 * button's selected state. For example, a selected button with a false flag becomes unselected
	 * with a true flag on a click, and goes back on the next click. Other ids fall through and
	 * change nothing.
	 */
	private View.OnClickListener focusMenuClicked = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.MamaFocusMenu1:
				mFocusMenu1.setSelected(true);
				mFocusMenu2.setSelected(false);
				mFocusMenu3.setSelected(false);
				mFocusMenu4.setSelected(false);
				
				break;
			case R.id.MamaFocusBottomMenu1:
				if (mFocusMenuSelect1) {
					mFocusBottomMenu1.setSelected(true);
					mFocusMenuSelect1 = false;
				} else {
					mFocusBottomMenu1.setSelected(false);
					mFocusMenuSelect1 = true;
				}
				break;
			case R.id.MamaFocusBottomMenu2:
				if (mFocusMenuSelect2) {
					mFocusBottomMenu2.setSelected(true);
					mFocusMenuSelect2 = false;
				} else {
					mFocusBottomMenu2.setSelected(false);
					mFocusMenuSelect2 = true;
				}
				break;
			case R.id.MamaFocusBottomMenu3:
				if (mFocusMenuSelect3) {
					mFocusBottomMenu3.setSelected(true);
					mFocusMenuSelect3 = false;
				} else {
					mFocusBottomMenu3.setSelected(false);
					mFocusMenuSelect3 = true;
				}
				break;
			}

		}
	};
	

	
	/**
	 * Parsing uses the default lenient mode, so text such as a month 13 rolls over into the next
	 * year instead of failing. Only a ParseException falls back to the current time. A null
	 * argument is not caught here.
	 */
	private Calendar getDate(String timeString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date time = null;
        try {
			time = format.parse(timeString);
		} catch (ParseException e) {
			time = new Date();
		}
		Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }
	
	private ImageButton mFocusMenu1;
	private ImageButton mFocusMenu2;
	private ImageButton mFocusMenu3;
	private ImageButton mFocusMenu4;
	private ImageButton mFocusBottomMenu1;
	private ImageButton mFocusBottomMenu2;
	private ImageButton mFocusBottomMenu3;
	/**
	 * Keeps the last wheel pick between openings of the picker; it is the start position whenever
	 * the shown label matches no array entry.
	 */
	private int mSelectArrayIndex;
	/**
	 * Each flag is true while its bottom toggle is deselected; only the shared click listener and
	 * the reset code change them.
	 */
	private boolean mFocusMenuSelect1;
	private boolean mFocusMenuSelect2;
	private boolean mFocusMenuSelect3;
	/**
	 * Assigned in setupViews but not read in this class; results go into the same container
	 * through a fragment transaction.
	 */
	private LinearLayout mBabycalFocusSelectList;
	private Button mBabycalFocusSelect;
	private TextView mBabycalFocusTimeStartInput;
	private TextView mBabycalFocusTimeEndInput;
	private TextView mBabycalSelectArrayInput;
	
}
