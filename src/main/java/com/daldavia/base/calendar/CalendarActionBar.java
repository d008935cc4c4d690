/*
 * Provides the action bar for the calendar screens. It places a custom title block in the base
 * bar's centre slot. It then switches between three looks: a black calendar look with a Today
 * button and month title, a pink child look, and an orange fetus look. onCreateView must run
 * first, because it looks up every view that the style methods touch. Each style method recolours
 * the bar's background and buttons, hides the base title, and calls setHid to choose which group
 * inside the title block is visible. The child and fetus styles fill their avatar, name and info
 * views from the application's current child or fetus.
 */
package com.daldavia.base.calendar;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.base.ui.ActionBarFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldavia.fw.R;

public class CalendarActionBar extends ActionBarFragment {
	private static final String TAG = "CalendarActionBar";

	/**
	 * Title block inflated in onCreateView; it and the views below stay null until then, so no
	 * style method may be called earlier.
	 */
	private RelativeLayout mCalendarTitle;
	private Button mToday;
	private TextView mMonthTitle;
	private ImageView mFetusAvatar;
	private TextView mFetusName;
	private TextView mFetusInfo;
	private ImageView mBabyAvatar;
	private TextView mBabyName;
	private TextView mBabyInfo;

	public CalendarActionBar() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// The base class builds the bar layout, and the centre frame is looked up inside it, so
		// this call must come first.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent so it can be added to the centre frame by hand below; the
		// later lookups search only this block.
		mCalendarTitle = (RelativeLayout) inflater.inflate(
				R.layout.calendar_actionbar_title, null);
		FrameLayout abCenter = (FrameLayout) v
				.findViewById(R.id.actionBarCenterItem);
		abCenter.addView(mCalendarTitle);
		mToday = (Button) mCalendarTitle
				.findViewById(R.id.calendarActionBarToday);
		mMonthTitle = (TextView) mCalendarTitle
				.findViewById(R.id.calendarActionBarMonth);
		mFetusAvatar = (ImageView) mCalendarTitle
				.findViewById(R.id.fetuscalActionBarAvatarCal);  
		mFetusName = (TextView) mCalendarTitle
				.findViewById(R.id.fetuscalActionBarNameCal);
		mFetusInfo = (TextView) mCalendarTitle
				.findViewById(R.id.fetuscalActionBarInfoCal);
		mBabyAvatar = (ImageView) mCalendarTitle
				.findViewById(R.id.babycalActionBarAvatarCal);
		mBabyName = (TextView) mCalendarTitle
				.findViewById(R.id.babycalActionBarNameCal);
		mBabyInfo = (TextView) mCalendarTitle
				.findViewById(R.id.babycalActionBarInfoCal);
		// The base bar's own title sits in the same centre frame and is hidden so it does not
		// overlap the custom block.
		View simpleTitle = abCenter.findViewById(R.id.actionBarTitle);
		simpleTitle.setVisibility(View.INVISIBLE);
		// Must come after the lookups above, because setDefaultStyle writes to mToday and
		// mCalendarTitle.
		setDefaultStyle();
		return v;
	}

	/**
	 * The base title gets the calendar title text but stays hidden, so a later
	 * setTitleAsSimpleStyle shows that text; setHid(2) at the end brings back the Today button and
	 * month title.
	 */
	public void setDefaultStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_calendar_background);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_black_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_black_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_black_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_black_button);
		getTitle().setText(getString(R.string.calendar_actionbar_title));
		mToday.setText(R.string.today);
		getTitle().setVisibility(View.INVISIBLE);
		mCalendarTitle.setVisibility(View.VISIBLE);
		setHid(2);
	}

	/**
	 * Shows one of three groups: 0 shows the child avatar, name and info; 1 shows the fetus group;
	 * any other value, such as 2 from setDefaultStyle, shows the Today button and month title.
	 * Hidden views use INVISIBLE, so they still take layout space.
	 */
	public void setHid(int i) {
		if (0 == i) {
			mBabyAvatar.setVisibility(View.VISIBLE);
			mBabyInfo.setVisibility(View.VISIBLE);
			mBabyName.setVisibility(View.VISIBLE);
			mToday.setVisibility(View.INVISIBLE);
			mMonthTitle.setVisibility(View.INVISIBLE);
			mFetusAvatar.setVisibility(View.INVISIBLE);
			mFetusInfo.setVisibility(View.INVISIBLE);
			mFetusName.setVisibility(View.INVISIBLE);
		} else if (1 == i) {
			mBabyAvatar.setVisibility(View.INVISIBLE);
			mBabyInfo.setVisibility(View.INVISIBLE);
			mBabyName.setVisibility(View.INVISIBLE);
			mToday.setVisibility(View.INVISIBLE);
			mMonthTitle.setVisibility(View.INVISIBLE);
			mFetusAvatar.setVisibility(View.VISIBLE);
			mFetusInfo.setVisibility(View.VISIBLE);
			mFetusName.setVisibility(View.VISIBLE);
		} else {
			mBabyAvatar.setVisibility(View.INVISIBLE);
			mBabyInfo.setVisibility(View.INVISIBLE);
			mBabyName.setVisibility(View.INVISIBLE);
			mToday.setVisibility(View.VISIBLE);
			mMonthTitle.setVisibility(View.VISIBLE);
			mFetusAvatar.setVisibility(View.INVISIBLE);
			mFetusInfo.setVisibility(View.INVISIBLE);
			mFetusName.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Title text goes through the base class but stays hidden. Avatar, name and age come from the
	 * application's current child; with no current child those views keep their previous content.
	 */
	public void setDetailChildStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_babycal_background);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_pink_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_pink_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_pink_button);
		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo);
		setTitleText(getString(R.string.babycal_actionbar_title),
				1);
		getTitle().setVisibility(View.INVISIBLE);
		mCalendarTitle.setVisibility(View.VISIBLE);
		BabyCalApplication application = (BabyCalApplication) getActivity()
				.getApplication();

		Child child = application.getCurrentChild();
		if (child != null) {
			mBabyAvatar.setImageBitmap(child.getAvatarImage(getActivity()));
			mBabyName.setText(child.getFirstName());
			mBabyInfo.setText(child.getAgeString(getActivity()));
		}
		setHid(0);
	}
	/**
	 * Same pink look as setDetailChildStyle but without reloading the child views, so the child
	 * group shows whatever was last written into it.
	 */
	public void setDetailHospitalChildStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_babycal_background);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_pink_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_pink_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_pink_button);
		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo);
		setTitleText(getString(R.string.babycal_actionbar_title),
				1);
		getTitle().setVisibility(View.INVISIBLE);
		mCalendarTitle.setVisibility(View.VISIBLE);
		setHid(0);
	}
	/**
	 * Orange look that shows the fetus group without refreshing it or setting title text, so the
	 * fetus views keep their last content.
	 */
	public void setDetailHospitalMomStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_babycal_background_orange);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_orange_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_orange_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_orange_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_orange_button);
		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo_orange);
		getTitle().setVisibility(View.INVISIBLE);
		mCalendarTitle.setVisibility(View.VISIBLE);
		setHid(1);
	}
	/**
	 * With no current fetus, name and info are cleared; otherwise the info line shows a day count
	 * up to the fetus birthday, or stays empty once that day has passed.
	 */
	public void setDetailFetusStyle() {
		getActionBarLayout().setBackgroundResource(
				R.drawable.actionbar_babycal_background_orange);
		getLeftButtonImage().setBackgroundResource(R.drawable.ab_orange_left);
		getLeftButtonText().setBackgroundResource(R.drawable.ab_orange_left);
		getRightButtonImage().setBackgroundResource(R.drawable.ab_orange_button);
		getRightButtonText().setBackgroundResource(R.drawable.ab_orange_button);
		setLeftItemType(ITEM_TYPE_IMAGE);
		getLeftImage().setImageResource(R.drawable.babycal_logo_orange);
		getTitle().setVisibility(View.INVISIBLE);
		mCalendarTitle.setVisibility(View.VISIBLE);
		BabyCalApplication application = (BabyCalApplication) getActivity()
				.getApplication();
		Fetus fetus = application.getCurrentFetus();
		if (fetus != null) {
			mFetusAvatar.setImageBitmap(fetus.getAvatarImage(getActivity()));
			// An id equal to MomID_001, ignoring case, blanks the info line and replaces the
			// avatar set above with a fixed drawable.
			if ("MomID_001".equalsIgnoreCase(fetus.getBabyId())){
				mFetusName.setText(fetus.getFirstName());
				mFetusInfo.setText("");
				mFetusAvatar.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.cbtn_mama_f)).getBitmap());
			}else{
				// The birthday is read again through the application rather than from fetus; its
				// first ten characters must be a yyyy-MM-dd date, and a shorter string makes
				// substring throw.
				String dateEnd =((BabyCalApplication) getActivity()
				.getApplication()).getCurrentFetus().getBirthday()
				.substring(0,10);
		        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		        try {
					Date date1 = df.parse(dateEnd);
					Date date2 = new Date(System.currentTimeMillis());
					// Formatting and reparsing drops the time of day, so both dates sit at local
					// midnight.
					date2 = df.parse(df.format(date2));
					// Both dates are midnight, so the difference is in days. Rounding absorbs a
					// daylight-saving hour: 47 or 49 hours gives 2.
					double time = Math.round((date1.getTime() - date2.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);
					Log.e("time",time+"");
					// A birthday three days ahead gives time 3 and shows 3; today gives 0 and
					// still shows a count; a past date gives a negative value and an empty info
					// line.
					if (time>=0){
						// Language index 2 puts the number before the first label; every other
						// index places it between the first and second labels.
						if (2==((BabyCalApplication) getActivity()
								.getApplication()).getCurrentLanguageIndex()){
							mFetusInfo.setText((int)StrictMath.ceil(time) + " " + getString(R.string.babycal_mama_menu_title1));
							mFetusName.setText(fetus.getFirstName());
						}else{
							mFetusInfo.setText(getString(R.string.babycal_mama_menu_title1) 
									+ (int)StrictMath.ceil(time) + getString(R.string.babycal_mama_menu_title2));
							mFetusName.setText(fetus.getFirstName());
						}
					}else{
						mFetusInfo.setText("");
						mFetusName.setText(fetus.getFirstName());
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}       
		}else {
			mFetusInfo.setText("");
			mFetusName.setText("");
		}
		setHid(1);
	}

	/**
	 * Undoes the title swap made by the style methods: the base title shows with the text it last
	 * got, and the custom block hides.
	 */
	public void setTitleAsSimpleStyle() {
		getTitle().setVisibility(View.VISIBLE);
		mCalendarTitle.setVisibility(View.INVISIBLE);
	}

	public void setTodayButtonListener(View.OnClickListener listener) {
		mToday.setOnClickListener(listener);
	}

	public void setMonthTitleText(String text) {
		mMonthTitle.setText(text);
	}

	/**
	 * Only the left text button changes, not the image button; ab_black_left is the same
	 * background setDefaultStyle gives it.
	 */
	public void setLeftButtonBackgroundAsNormal() {
		getLeftButtonText().setBackgroundResource(R.drawable.ab_black_button);
	}

	public void setLeftButtonBackgroundAsBack() {
		getLeftButtonText().setBackgroundResource(R.drawable.ab_black_left);
	}
}
