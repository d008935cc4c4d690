/*
 * Shows a child's recorded height and weight next to the standard range for the child's age in
 * months and gender, along with how far each value falls outside that range. onCreateView reads a
 * Grown record, an index and an action mode from the arguments set by newInstance. It then
 * inflates the layout and wires the menu, the views and the back button. onResume rebuilds the
 * action bar and the form each time, so the comparison is computed again whenever the screen
 * returns. The ranges come from the height and weight master readers, and a link text gets a URL
 * chosen by the configured country.
 */
package com.daldavia.apps.babycal.heightWeight;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.util.UIUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import jp.co.daldavia.fw.R;

public class HeightWeightStandardErrorCheckEdit extends BabyCalBaseFragment {
	private final static String TAG = "HeightWeightStandardErrorCheckEdit";
	private ImageButton mHeightWeightStandardErrorMenu1;
	private ImageButton mHeightWeightStandardErrorMenu2;
	private ImageButton mHeightWeightStandardErrorMenu3;
	private ImageButton mHeightWeightStandardErrorMenu4;
	private Button mBabycalHeightWeightStandardErrorFormBack;
	private TextView mBabycalHeightWeightLink;
	private TextView mBabycalHeightErrorInput;
	private TextView mBabycalHeightStandardInput;
	private TextView mBabycalWeightErrorInput;
	private TextView mBabycalWeightStandardInput;

	private final static String GROWN_KEY = "grown_key";
	private final static String GROWN_INDEX = "grown_index";
	private final static String GROWN_ACTION_MODE = "action_mode";
	private Grown mGrown;
	private int mGrownIndex;
	private String mActionMode;
	private SpannableString mLink;

	/**
	 * Packs the record, index and mode into the arguments bundle under the three keys that
	 * onCreateView reads back, so onCreateView expects all three entries to be present.
	 */
	public static HeightWeightStandardErrorCheckEdit newInstance(Grown grown,
			int grownIndex, String mode) {
		HeightWeightStandardErrorCheckEdit fragment = new HeightWeightStandardErrorCheckEdit();
		Bundle bundle = new Bundle();
		bundle.putSerializable(GROWN_KEY, grown);
		bundle.putSerializable(GROWN_INDEX, grownIndex);
		bundle.putSerializable(GROWN_ACTION_MODE, mode);
		fragment.setArguments(bundle);
		return fragment;
	}

	public HeightWeightStandardErrorCheckEdit() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mGrown = (Grown) getArguments().getSerializable(GROWN_KEY);
		Log.v(TAG, "onCreateView" + mGrown);
		// putSerializable boxed the index into an Integer, so it is cast back before being unboxed
		// to int.
		mGrownIndex = (Integer) getArguments().getSerializable(GROWN_INDEX);
		mActionMode = (String) getArguments().getSerializable(GROWN_ACTION_MODE);
		Log.v(TAG, "onCreateView" + mGrownIndex);
		View view = inflater.inflate(
				R.layout.babycal_heightweight_standard_error_check_edit,
				container, false);
		// setupMenus looks up its button directly from the view. setupViews then stores all four
		// menu buttons and the text fields in the fields that setFormData and the menu listener
		// use later.
		setupMenus(view);
		setupViews(view);
		showHeightWeightEdit(view);
		return view;
	}

	private void setupViews(View view) {
		mHeightWeightStandardErrorMenu1 = (ImageButton) view
				.findViewById(R.id.HeightWeightStandardErrorMenu1);
		mHeightWeightStandardErrorMenu2 = (ImageButton) view
				.findViewById(R.id.HeightWeightStandardErrorMenu2);
		mHeightWeightStandardErrorMenu3 = (ImageButton) view
				.findViewById(R.id.HeightWeightStandardErrorMenu3);
		mHeightWeightStandardErrorMenu4 = (ImageButton) view
				.findViewById(R.id.HeightWeightStandardErrorMenu4);

		mBabycalHeightErrorInput = (TextView) view.findViewById(R.id.babycalHeightErrorInput);
		mBabycalHeightStandardInput = (TextView) view.findViewById(R.id.babycalHeightStandardInput);
		mBabycalWeightErrorInput = (TextView) view.findViewById(R.id.babycalWeightErrorInput);
		mBabycalWeightStandardInput = (TextView) view.findViewById(R.id.babycalWeightStandardInput);
		mBabycalHeightWeightLink = (TextView) view.findViewById(R.id.babycalHeightWeightLink);

		mBabycalHeightWeightStandardErrorFormBack = (Button) view
				.findViewById(R.id.babycalHeightWeightStandardErrorFormBack);

		// Any touch on this area hides the soft keyboard. Returning false leaves the event
		// unconsumed, so the view's normal touch handling still runs.
		view.findViewById(R.id.babycalHeightWeightError).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						UIUtils.hideSoftKeyboard(getActivity());
						return false;
					}
				});
	}

	/**
	 * Wires the back button to pop the fragment back stack, which returns to the previous screen;
	 * the view is returned unchanged.
	 */
	private View showHeightWeightEdit(View view) {
		mBabycalHeightWeightStandardErrorFormBack
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getFragmentManager().popBackStack();
					}
				});
		return view;
	}

	/**
	 * Only the first menu item gets an image and a click listener.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.HeightWeightStandardErrorMenu1,
				R.drawable.cbtn_body_f, R.string.babycal_heightWeight);
	}

	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {

		ImageButton item = (ImageButton) container.findViewById(itemId);

		// The button image is one bitmap that combines the drawable with the localized label text.
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);

		item.setOnClickListener(standardErrorCheckMenuClicked);
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		// Both steps run on every resume, so the action bar state and the computed ranges are
		// rebuilt each time the screen is shown.
		setupActionBar();
		setupData();
	}

	private void setupActionBar() {
		// In calendar mode the action bar fragment is cast to CalendarActionBar and given the
		// detail-child style; otherwise it is cast to BabyCalActionBar. Both branches hide the
		// left and right action bar items.
		if("calendar".equalsIgnoreCase(mActionMode)){
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			actionBar.setDetailChildStyle();
			setActionBarLeftHidden(actionBar);
			setActionBarRightHidden(actionBar);
		}else{
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			setActionBarLeftHidden(actionBar);
			setActionBarRightHidden(actionBar);
		}
	}

	private void setupData() {
		setFormData();
	}

	private void setFormData() {
		// Menu 1 is made the only selected item, the same state its click handler sets.
		mHeightWeightStandardErrorMenu1.setSelected(true);
		mHeightWeightStandardErrorMenu2.setSelected(false);
		mHeightWeightStandardErrorMenu3.setSelected(false);
		mHeightWeightStandardErrorMenu4.setSelected(false);
		
		this.setHeightStandardForm();
		this.setWeightStandardForm();
		
		// Three spans cover the whole link text: a URLSpan carrying the country URL, a blue
		// foreground colour, and a NoLineClickSpan that removes the underline. LinkMovementMethod
		// makes the TextView pass taps to its spans.
		mLink = new SpannableString(getString(R.string.babycal_heihtWeihgt_link));
		mLink.setSpan(new URLSpan(getLinkUrl()), 0, mLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mLink.setSpan(new ForegroundColorSpan(Color.BLUE), 0, mLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ClickableSpan clickSpan = new NoLineClickSpan(getString(R.string.babycal_heihtWeihgt_link));
		mLink.setSpan(clickSpan, 0, mLink.length(), Spanned.SPAN_MARK_MARK);
		mBabycalHeightWeightLink.setText(mLink);
		mBabycalHeightWeightLink.setMovementMethod(LinkMovementMethod.getInstance());
		mBabycalHeightWeightStandardErrorFormBack.setText(R.string.back);
	}
	
	/**
	 * Takes the first height master row that matches the gender code and whose month range
	 * contains the child's age, with the begin month included and the end month excluded. It then
	 * shows the range and the deviation.
	 */
	private void setHeightStandardForm(){
		int month = getCurrentChildMonth();
		int gender = getCurrentChildGendar();		
		HeightMasterReader heightMasterReader = new HeightMasterReader(getActivity());				
		List<Height> heightList = heightMasterReader.getHeightMaster();
		Height heightStandard = null;
		
		for(int i=0;i<heightList.size();i++){
			if(gender == heightList.get(i).getGender()){
				if(month >= heightList.get(i).getMonthBegin() && month < heightList.get(i).getMonthEnd()){
					heightStandard = heightList.get(i);
					break;
				}
			}
		}
		// The pattern "###.#" shows at most one decimal place and drops a trailing zero, so 49.0
		// prints as "49" and 49.34 as "49.3".
		DecimalFormat df = new DecimalFormat("###.#");
		mBabycalHeightStandardInput.setText(df.format(heightStandard.getHeightStart())+"~"+df.format(heightStandard.getHeightEnd()));
		
		// An empty height string counts as 0, which lies below any positive start and shows as a
		// negative deviation.
		float height = 0;
		if (!"".equals(mGrown.getHeight())) {
			height = Float.parseFloat(mGrown.getHeight());
		}
		
		// Inside the inclusive range the standard label is shown; otherwise the signed distance to
		// the nearer bound. With a range of 46.1~55.6, a height of 58 shows 2.4 and a height of 45
		// shows -1.1.
		if(height >= heightStandard.getHeightStart() && height <= heightStandard.getHeightEnd()){
			mBabycalHeightErrorInput.setText(R.string.babycal_heightWeight_standard);
		}else if(height < heightStandard.getHeightStart()){
			mBabycalHeightErrorInput.setText(df.format(height - heightStandard.getHeightStart()));				
		}else if(height > heightStandard.getHeightEnd()){
			mBabycalHeightErrorInput.setText(df.format(height - heightStandard.getHeightEnd()));
		}
	}
	
	/**
	 * Same lookup and comparison as for height, but in whole units: the weight bounds are scaled
	 * by 1000 and the recorded weight is parsed as an integer.
	 */
	private void setWeightStandardForm(){
		int month = getCurrentChildMonth();
		int gender = getCurrentChildGendar();	
		WeightMasterReader weightMasterReader = new WeightMasterReader(getActivity());
		List<Weight> weightList = weightMasterReader.getWeightMaster();		
		Weight weightStandard = null;
		
		for(int i=0;i<weightList.size();i++){
			if(gender == weightList.get(i).getGender()){
				if(month >= weightList.get(i).getMonthBegin() && month < weightList.get(i).getMonthEnd()){
					weightStandard = weightList.get(i);
					break;
				}
			}
		}
		// Each bound is multiplied by 1000 and truncated to int, so a start of 2.5 becomes 2500
		// both on screen and in the comparison below.
		int weightStart = (int)(weightStandard.getWeightStart() * 1000);
		int weightEnd = (int)(weightStandard.getWeightEnd() * 1000);
		mBabycalWeightStandardInput.setText(new StringBuilder(
				String.valueOf(weightStart)).append("~").append(
				String.valueOf(weightEnd)).toString());
		
		int weight = 0;
		if (!"".equals(mGrown.getWeight())) {
			weight = Integer.parseInt(mGrown.getWeight());
		}
		
		// The range is inclusive. With 2500~4000, a weight of 4200 shows 200, a weight of 2300
		// shows -200, and 3000 shows the standard label.
		if(weight >= weightStart && weight <= weightEnd){
			mBabycalWeightErrorInput.setText(R.string.babycal_heightWeight_standard);
		}else if(weight < weightStart){
			mBabycalWeightErrorInput.setText(String.valueOf(weight - weightStart));				
		}else if(weight > weightEnd){
			mBabycalWeightErrorInput.setText(String.valueOf(weight - weightEnd));
		}
	}
	
	/**
	 * get the baby month
	 */
	private int getCurrentChildMonth(){
		Calendar rightNow = Calendar.getInstance(); 
		int nowYear = rightNow.get(Calendar.YEAR); 
		int nowMonth = rightNow.get(Calendar.MONTH) + 1; 
		// The birthday string is read with the year in characters 0-3 and the month in characters
		// 5-6. Surrounding spaces are trimmed first, and the day of month is ignored.
		int bYear = Integer.parseInt(getCurrentChild().getBirthday().trim().substring(0, 4));
		int bMonth = Integer.parseInt(getCurrentChild().getBirthday().trim().substring(5, 7));
		// Borrows a year when the current month comes before the birth month. For a birth in month
		// 10 and a current month of 3 in the next year, nowMonth becomes 15, the year difference
		// becomes 0 and the month difference 5, which gives an age of 5 months.
		if(nowMonth < bMonth){
			nowYear = nowYear -1;
			nowMonth = nowMonth + 12;			
		}
		nowYear = nowYear - bYear;
		nowMonth = nowMonth - bMonth;
		// A birth month later than today gives a negative year difference, which is clamped to age
		// 0.
		if(nowYear < 0 ){
			nowYear = 0;
			nowMonth = 0;
		}
		return nowYear * 12 + nowMonth;
	}
	
	/**
	 * Maps the child's boy flag to the gender code compared with the master rows: 1 for a boy, 0
	 * otherwise.
	 */
	private int getCurrentChildGendar(){
		return getCurrentChild().isBoy() ? 1:0;
	}
	
	private String getLinkUrl(){
		LanguageDao dao = new LanguageDao(getActivity());
		LanguageConfig lc = dao.getLanguageConfig();

		// Compares the configured country with china, japan and us, ignoring case; any other
		// country gets an empty string as the URL.
		if ("china".equalsIgnoreCase(lc.getConfig().getCountry())) {
			return getString(R.string.babycal_heightWeight_standard_url_china);
		} else if("japan".equalsIgnoreCase(lc.getConfig().getCountry())) {
			return getString(R.string.babycal_heightWeight_standard_url_japan);
		} else if("us".equalsIgnoreCase(lc.getConfig().getCountry())) {
			return getString(R.string.babycal_heightWeight_standard_url_us);
		}
		return "";
	}

	/**
	 * A clickable span that draws its text without an underline and does nothing when clicked.
	 */
	class NoLineClickSpan extends ClickableSpan {
		String text;
		public NoLineClickSpan(String text) {
			this.text = text;
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
		}
		@Override
		public void onClick(View widget) {
		}
	}

	/**
	 * Handles taps on the menu buttons. Only menu 1 has a case, and it makes menu 1 the single
	 * selected item.
	 */
	private View.OnClickListener standardErrorCheckMenuClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.HeightWeightStandardErrorMenu1:
				mHeightWeightStandardErrorMenu1.setSelected(true);
				mHeightWeightStandardErrorMenu2.setSelected(false);
				mHeightWeightStandardErrorMenu3.setSelected(false);
				mHeightWeightStandardErrorMenu4.setSelected(false);
				break;
			}
		}
	};
}
