/*
 * Edits one cake entry of a child in three input modes and saves it through AnnivDao. Mode "0"
 * takes a day count and derives the date from the child's birthday. Mode "1" takes a date and
 * derives the day count. Mode "2" takes a date alone, with its own memo and photo field, and the
 * bottom buttons set a separate mind code from "0" to "2". newInstance packs the cake, its list
 * index and an action mode into the arguments, and onCreateView unpacks them and wires the views.
 * Each onResume reloads the stored AnnivEvent and fills the form in one of three ways: a reset for
 * a new cake, a copy of the passed cake, or a restore of the snapshot taken before the photo
 * dialog. saveCake writes the visible mode's fields into the Anniv, adds or updates it in the
 * AnnivEvent and stores the whole event; in "calendar" action mode it also patches the shared
 * CalendarEvent at the application's current calendar position.
 */
package com.daldavia.apps.babycal.cake;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment.ActionMode;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener;
import com.daldavia.base.ui.DateDialogFragment;
import com.daldavia.base.ui.DateDialogFragment.DateDialogFragmentListener;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import jp.co.daldavia.fw.R;

/**
 * 宝宝日历-宝宝蛋糕-蛋糕编辑界面
 * 
 */
public class CakeEdit extends BabyCalBaseFragment {
	/**
	 * Argument bundle key for the Anniv being edited; the list index and the action mode use the
	 * two keys below.
	 */
	private static final String CAKE_KEY = "cake_key";

	private static final String CAKE_INDEX = "cake_index";
	/**
	 * Key for the action mode string; only "calendar", in any letter case, changes behaviour, and
	 * every other value takes the cake-list path.
	 */
	private static final String CAKE_ACTION_MODE = "action_mode";
	private static final String TAG = "CakeEdit";
	private boolean mAllowChangePhoto = false;

	/**
	 * Cake passed in through the arguments. saveCake writes the form into it and, after a
	 * successful save of a new cake, replaces it with a fresh Anniv so the next save adds another
	 * entry.
	 */
	private Anniv mAnniv;
	/**
	 * Position of the cake within the AnnivEvent; -1 marks a new cake for isNewCake, and
	 * updateCake uses it to replace the entry in place.
	 */
	private int mAnnivIndex;
	/**
	 * Whole set of stored cakes for the child, reloaded from AnnivDao on every resume; saveCake
	 * changes it in memory and then saves it back in full.
	 */
	private AnnivEvent mAnnivEvent;
	private TextView mBabycalCakeFirstLest;
	private EditText mBabycalCakeDaysInput;
	private TextView mBabycalCakeInput;
	private Button mBabycalCakeCount;
	private TextView mBabycalCakeDateInputSelect;
	private TextView mBabycalCakeDateInput;
	private Button mBabycalCakeDateCount;
	private TextView mBabycalCakeTimeInput;
	private TextView mBabycalCakeBirthTime;
	private TextView mBabycalCakeTodayIsDays;
	private EditText mBabycalCakeMemoInput;
	private ImageButton mBabycalCakePhoto;
	private EditText mBabycalCakeDaysMemoInput;
	private ImageButton mBabycalCakeDaysPhoto;
	private Button mBabycalCakeFormSubmit;

	private LinearLayout mBabycalCakeDaysInputSection;
	private LinearLayout mBabycalCakeDateInputSection;
	private LinearLayout mBabycalCakeTimeInputSection;
	private LinearLayout mBabycalCakeMemoInputSection;
	private LinearLayout mBabycalCakeDaysMemoInputSection;
	/**
	 * Layout rows that are aligned left for languages other than zh-Hans; mBabycalCakeTime is the
	 * row shown in modes "0" and "1" and hidden in mode "2".
	 */
	private LinearLayout mBabycalDaysCakeInput, mBabycalDateCakeInput,mBabycalCakeTime;

	/**
	 * Top mode buttons: menu 1 picks mode "0", menu 2 mode "1" and menu 3 mode "2"; menu 4 is only
	 * ever deselected here.
	 */
	private ImageButton mCakeMenu1;
	private ImageButton mCakeMenu2;
	private ImageButton mCakeMenu3;
	private ImageButton mCakeMenu4;
	/**
	 * Bottom buttons choosing the mind codes "0", "1" and "2" in the same order.
	 */
	private ImageButton mCakeBottomMenu1;
	private ImageButton mCakeBottomMenu2;
	private ImageButton mCakeBottomMenu3;
	private TextView mBabycalCakeDay, mBabycalCakeDateFirstLest,
			mBabycalCakeDateDay;

	/**
	 * Snapshot of the visible form, taken when the photo dialog reports back;
	 * setFormDataAfterTakePhoto refills the form from it on the next resume and then clears it.
	 */
	private Anniv mAnnivForPhotoTake;
	/**
	 * Set together with the snapshot; while true, setupData restores the form instead of resetting
	 * or reloading it.
	 */
	private boolean mIsTakingPhoto;
	/**
	 * False until setupData first fills a newly created view, so later resumes keep what the user
	 * typed.
	 */
	private boolean mFormFilled;

	/**
	 * Mind code chosen with the bottom buttons and stored with the cake.
	 */
	private String mMind = "0";
	/**
	 * Current input mode, "0", "1" or "2"; it decides which fields saveCake and the photo snapshot
	 * read.
	 */
	private String mMode = "0";

	/**
	 * Set to true once the form has been restored after the photo dialog.
	 */
	private boolean mIsUsingTempPhoto;
	// 日历调用蛋糕新增修改的参数
	private String calId;
	/**
	 * Resolved once in onCreateView and returned by the getCurrentChild override in calendar mode.
	 */
	private Child calChild;
	/**
	 * File name of the cake's photo, saved as the Anniv image name; an empty value means no photo.
	 */
	private String imgAnnivName = "";
	private String mActionMode;

	/**
	 * Pass -1 as the index for a new cake. In "calendar" mode the cake must not be null, because
	 * onCreateView reads its baby name as the child id.
	 */
	public static CakeEdit newInstance(Anniv cake, int index, String actionMode) {
		CakeEdit cakeEdit = new CakeEdit();
		Bundle args = new Bundle();
		args.putSerializable(CAKE_KEY, cake);
		args.putSerializable(CAKE_INDEX, index);
		args.putSerializable(CAKE_ACTION_MODE, actionMode);
		cakeEdit.setArguments(args);
		return cakeEdit;
	}

	public CakeEdit() {
		super();
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		// The arguments are read again on every view creation; the Integer cast unboxes the index,
		// so the index key must be present.
		mAnniv = (Anniv) getArguments().getSerializable(CAKE_KEY);
		Log.v(TAG, "onCreateView" + mAnniv);
		mAnnivIndex = (Integer) getArguments().getSerializable(CAKE_INDEX);
		mActionMode = (String) getArguments().getSerializable(CAKE_ACTION_MODE);
		// In calendar mode the cake's baby name field carries the child's id, which selects both
		// the data folder and the child whose birthday is used.
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			calId = mAnniv.getBabyName();
			calChild = new ChildrenDao(getActivity()).getChildrenProfile().getChildById(calId);
		}
		Log.v(TAG, "onCreateView" + mAnnivIndex);

		// A new view starts with no pending photo snapshot and an unfilled form, so the first
		// onResume fills it.
		mIsTakingPhoto = false;
		mAnnivForPhotoTake = null;
		mIsUsingTempPhoto = false;
		mFormFilled = false;

		View rootView = inflater.inflate(R.layout.babycal_cake_edit, container,
				false);
		// The shared cakeMenuClicked listener attached here reads button fields that setupViews
		// assigns right after, before any click can arrive.
		setupMenus(rootView);
		setupViews(rootView);

		return rootView;
	}

	/**
	 * Looks up every view into its field, adjusts the labels for the language, then attaches the
	 * listeners; this runs once for each created view.
	 */
	private void setupViews(final View rootView) {
		mCakeMenu1 = (ImageButton) rootView.findViewById(R.id.CakeMenu1);
		mCakeMenu2 = (ImageButton) rootView.findViewById(R.id.CakeMenu2);
		mCakeMenu3 = (ImageButton) rootView.findViewById(R.id.CakeMenu3);
		mCakeMenu4 = (ImageButton) rootView.findViewById(R.id.CakeMenu4);

		mBabycalCakeDaysInputSection = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeDaysInputSection);
		mBabycalCakeFirstLest = (TextView) rootView
				.findViewById(R.id.babycalCakeFirstLest);
		mBabycalCakeDaysInput = (EditText) rootView
				.findViewById(R.id.babycalCakeDaysInput);
		mBabycalCakeDay = (TextView) rootView.findViewById(R.id.babycalCakeDay);
		mBabycalDaysCakeInput = (LinearLayout) rootView
				.findViewById(R.id.babycalDaysCakeInput);
		mBabycalCakeInput = (TextView) rootView
				.findViewById(R.id.babycalCakeInput);
		mBabycalCakeCount = (Button) rootView
				.findViewById(R.id.babycalCakeCount);

		mBabycalCakeDateInputSection = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeDateInputSection);
		mBabycalDateCakeInput = (LinearLayout) rootView
				.findViewById(R.id.babycalDateCakeInput);
		mBabycalCakeDateInputSelect = (TextView) rootView
				.findViewById(R.id.babycalCakeDateInputSelect);
		mBabycalCakeDateFirstLest = (TextView) rootView
				.findViewById(R.id.babycalCakeDateFirstLest);
		mBabycalCakeDateInput = (TextView) rootView
				.findViewById(R.id.babycalCakeDateInput);
		mBabycalCakeDateDay = (TextView) rootView
				.findViewById(R.id.babycalCakeDateDay);
		mBabycalCakeDateCount = (Button) rootView
				.findViewById(R.id.babycalCakeDateCount);

		mBabycalCakeTimeInputSection = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeTimeInputSection);
		mBabycalCakeTimeInput = (TextView) rootView
				.findViewById(R.id.babycalCakeTimeInput);
		mBabycalCakeTime = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeTime);
		mBabycalCakeBirthTime = (TextView) rootView
				.findViewById(R.id.babycalCakeBirthTime);
		mBabycalCakeTodayIsDays = (TextView) rootView
				.findViewById(R.id.babycalCakeTodayIsDays);

		mBabycalCakeMemoInputSection = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeMemoInputSection);
		mBabycalCakeMemoInput = (EditText) rootView
				.findViewById(R.id.babycalCakeMemoInput);
		mBabycalCakePhoto = (ImageButton) rootView
				.findViewById(R.id.babycalCakePhotoInput);

		mBabycalCakeDaysMemoInputSection = (LinearLayout) rootView
				.findViewById(R.id.babycalCakeDaysMemoInputSection);
		mBabycalCakeDaysMemoInput = (EditText) rootView
				.findViewById(R.id.babycalCakeDaysMemoInput);
		mBabycalCakeDaysPhoto = (ImageButton) rootView
				.findViewById(R.id.babycalCakeDaysPhotoInput);

		mCakeBottomMenu1 = (ImageButton) rootView
				.findViewById(R.id.CakeBottomMenu1);
		mCakeBottomMenu2 = (ImageButton) rootView
				.findViewById(R.id.CakeBottomMenu2);
		mCakeBottomMenu3 = (ImageButton) rootView
				.findViewById(R.id.CakeBottomMenu3);

		mBabycalCakeFormSubmit = (Button) rootView
				.findViewById(R.id.babycalCakeFormSubmit);

		// Only zh-Hans keeps the leading label. Other languages hide it by emptying it and
		// shrinking it to zero width, swap in the day labels babycal_cake_day1 and
		// babycal_cake_day2, and align the rows left.
		LanguageDao languageDao = new LanguageDao(getActivity());

		if (!"zh-Hans".equalsIgnoreCase(languageDao.getLanguageConfig()
				.getConfig().getLanguage())) {
			mBabycalCakeFirstLest.setText("");
			mBabycalCakeFirstLest.setWidth(0);

			mBabycalCakeDay.setText(getString(R.string.babycal_cake_day1));
			mBabycalCakeDay.setGravity(Gravity.LEFT);
			mBabycalCakeDay.setPadding(8, 0, 0, 0);
			// getDimension returns pixels, which is why the size is applied with COMPLEX_UNIT_PX.
			float text_size = this.getResources()
					.getDimension(R.dimen.babycal_cake_day_label_text_size);
			mBabycalCakeDay.setTextSize(TypedValue.COMPLEX_UNIT_PX,text_size);
			mBabycalDaysCakeInput.setGravity(Gravity.LEFT);

			mBabycalDateCakeInput.setGravity(Gravity.LEFT);
			mBabycalCakeDateFirstLest.setText("");
			mBabycalCakeDateFirstLest.setWidth(0);

			mBabycalCakeDateDay.setText(getString(R.string.babycal_cake_day2));
			mBabycalCakeDateDay.setPadding(8, 0, 0, 0);
		}

		// Opens the picker at the date already in the field; getDate falls back to the current
		// date when the field is empty or not in yyyy-MM-dd form.
		mBabycalCakeDateInputSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = mBabycalCakeDateInputSelect.getText().toString();
				Calendar c = CakeEdit.this.getDate(time);
				showDatePicker(c);
			}
		});
		// Works like the mode "1" date field, but for the mode "2" date.
		mBabycalCakeTimeInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = mBabycalCakeTimeInput.getText().toString();
				Calendar c = CakeEdit.this.getDate(time);
				showCakeTimePicker(c);
			}
		});

		// 天数按钮
		mBabycalCakeCount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// An empty count warns, and a count above 3000 warns. Otherwise the date is the
				// birthday plus the count, so a birthday of 2020-01-01 with 10 gives 2020-01-11.
				// The text must parse as an int for the limit check.
				if (mBabycalCakeDaysInput.getText().toString().equals("")) {

					showWarning(R.string.babycal_cake_alert_days);
				} else if (Integer.parseInt(mBabycalCakeDaysInput.getText()
						.toString()) > 3000) {
					showWarning(R.string.babycal_cake_alert);
				} else {
					mBabycalCakeInput.setText(CakeEdit.this.DateTime(
							getCurrentChild().getBirthday(), mBabycalCakeDaysInput
									.getText().toString()));
				}

			}
		});
		// 蛋糕日按钮
		mBabycalCakeDateCount.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs a picked date. The result is the day count from the birthday to that date,
				// so 2020-01-01 to 2020-03-01 gives 60, and a date before the birthday gives a
				// negative count.
				if (mBabycalCakeDateInputSelect.getText().toString().equals("")) {
					showWarning(R.string.babycal_cake_alert_cake);
				} else {
					mBabycalCakeDateInput.setText(String
							.valueOf(CakeEdit.this.DayDifference(
									getCurrentChild().getBirthday(), mBabycalCakeDateInputSelect
											.getText().toString())));
				}

			}
		});

		// Switches the memo to left alignment once it gains focus; losing focus does not switch it
		// back.
		mBabycalCakeMemoInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (mBabycalCakeMemoInput.hasFocus()) {
							mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
						}
					}
				});
		// Both photo buttons open the same dialog; its listener snapshots whichever mode is
		// active.
		mBabycalCakePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotosDialogPicker();
			}
		});

		mBabycalCakeDaysMemoInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (mBabycalCakeDaysMemoInput.hasFocus()) {
							mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
						}
					}
				});
		mBabycalCakeDaysPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotosDialogPicker();
			}
		});

		mBabycalCakeFormSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCake();

			}
		});

		// Any touch on the page background hides the soft keyboard; returning false lets the touch
		// continue to normal handling.
		rootView.findViewById(R.id.babycalBabyCake).setOnTouchListener(
				new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						UIUtils.hideSoftKeyboard(getActivity());
						return false;
					}
				});
	}

	/**
	 * Writes the picked date back as yyyy-MM-dd, the form that getDate, DayDifference and saveCake
	 * expect.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePicker(Calendar c) {
		DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(),
				c, null, 1);

		ddf.setDateDialogFragmentListener(new DateDialogFragmentListener() {
			public void dateDialogFragmentDateSet(Calendar c) {
				DateFormat dF = new SimpleDateFormat("yyyy-MM-dd");
				mBabycalCakeDateInputSelect.setText(dF.format(c.getTime()));
			}
		});
		ddf.show(getFragmentManager(), "DatePickerDialogFragment");
	}

	/**
	 * Same picker as showDatePicker, but it writes into the mode "2" date field; both pickers use
	 * the same fragment tag.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showCakeTimePicker(Calendar c) {
		DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(),
				c, null, 1);

		ddf.setDateDialogFragmentListener(new DateDialogFragmentListener() {
			public void dateDialogFragmentDateSet(Calendar c) {
				DateFormat dF = new SimpleDateFormat("yyyy-MM-dd");
				mBabycalCakeTimeInput.setText(dF.format(c.getTime()));
			}
		});
		ddf.show(getFragmentManager(), "DatePickerDialogFragment");
	}

	/**
	 * The dialog's listener stores the form in mAnnivForPhotoTake so the next onResume can restore
	 * it, and records on the application whether an existing image name is handed over.
	 */
	private void showPhotosDialogPicker() {
		BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment
				.newInstance(ActionMode.BABYCAL_PHOTO_MODE);
		bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragmentListener() {
			@Override
			public void babycalBabyPhotosDialogFragmentSet() {
				mIsTakingPhoto = true;
				mAnnivForPhotoTake = new Anniv();
				// Modes "0" and "1" share the days memo field; mode "0" keeps the computed date,
				// mode "1" the picked date, and mode "2" its own date, its own memo and the
				// current image name.
				if (mMode.equals("0")) {
					mAnnivForPhotoTake
							.setRegisteDateTime(mBabycalCakeInput.getText()
									.toString().trim());
					mAnnivForPhotoTake
							.setMemo(mBabycalCakeDaysMemoInput.getText()
									.toString().trim());
					mAnnivForPhotoTake.setMind(mMind);
					mAnnivForPhotoTake.setMode(mMode);
				} else if (mMode.equals("1")) {
					mAnnivForPhotoTake
							.setRegisteDateTime(mBabycalCakeDateInputSelect
									.getText().toString().trim());
					mAnnivForPhotoTake
							.setMemo(mBabycalCakeDaysMemoInput.getText()
									.toString().trim());
					mAnnivForPhotoTake.setMind(mMind);
					mAnnivForPhotoTake.setMode(mMode);
				} else if (mMode.equals("2")) {
					mAnnivForPhotoTake
							.setRegisteDateTime(mBabycalCakeTimeInput.getText()
									.toString().trim());
					mAnnivForPhotoTake.setMemo(mBabycalCakeMemoInput.getText()
							.toString().trim());
					mAnnivForPhotoTake.setImageName(imgAnnivName);
					mAnnivForPhotoTake.setMind(mMind);
					mAnnivForPhotoTake.setMode(mMode);
				}
				// A new cake, or an existing one without an image, gets setGetName(true). An
				// existing cake with an image gets setGetName(false) and leaves its name in the
				// application's temporary image name, which setFormDataAfterTakePhoto reads back.
				if (isNewCake()) {
					((BabyCalApplication) getActivity().getApplication())
							.setGetName(true);
				} else if (!"".equalsIgnoreCase(mAnniv.getImageName())
						&& mAnniv.getImageName() != null) {
					((BabyCalApplication) getActivity().getApplication())
							.setGetName(false);
					((BabyCalApplication) getActivity().getApplication())
							.setTmpImgName(mAnniv.getImageName());
				} else {
					((BabyCalApplication) getActivity().getApplication())
							.setGetName(true);
				}
			}
		});
		bbpdf.show(getFragmentManager(), "BabycalCakePhotosDialogFragment");
	}

	/**
	 * Three top mode buttons and three bottom mind buttons; all six share cakeMenuClicked, which
	 * tells them apart by view id.
	 */
	private void setupMenus(View rootView) {
		setupMenuItem(rootView, R.id.CakeMenu1, R.drawable.cbtn_num2cal_f,
				R.string.babycal_cake_top_fate);
		setupMenuItem(rootView, R.id.CakeMenu2, R.drawable.cbtn_cal2num_f,
				R.string.babycal_cake_date);
		setupMenuItem(rootView, R.id.CakeMenu3, R.drawable.cbtn_cake_f,
				R.string.babycal_cake_for_button3);
		setdownMenuItem(rootView, R.id.CakeBottomMenu1,
				R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
		setdownMenuItem(rootView, R.id.CakeBottomMenu2,
				R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
		setdownMenuItem(rootView, R.id.CakeBottomMenu3,
				R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);

	}

	/**
	 * Top buttons get their label drawn into the image by UIUtils.bitmapWithText; the bottom
	 * buttons use bitmapDownWithText instead.
	 */
	private void setupMenuItem(View rootView, int id, int resId, int stringId) {
		ImageButton menuItem = (ImageButton) rootView.findViewById(id);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				resId, getString(stringId));
		menuItem.setImageDrawable(combinedBitmap);
		menuItem.setOnClickListener(cakeMenuClicked);
	}

	private void setdownMenuItem(View rootView, int id, int resId, int stringId) {
		ImageButton downMenuItem = (ImageButton) rootView.findViewById(id);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(
				getActivity(), resId, getString(stringId));
		downMenuItem.setImageDrawable(combinedBitmap);
		downMenuItem.setOnClickListener(cakeMenuClicked);
	}

	/**
	 * A mode switch selects one top button, shows that mode's sections and hides the rest with
	 * INVISIBLE, so the layout keeps their space.
	 */
	private OnClickListener cakeMenuClicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.CakeMenu1:
				// Leaving mode "2" carries its memo into the memo field shared by modes "0" and
				// "1", or clears that field back to the hint when the memo is empty.
				if (mCakeMenu3.isSelected()) {
					if ("".equals(mBabycalCakeMemoInput.getText().toString())) {
						mBabycalCakeDaysMemoInput.setText("");
						mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
					} else {
						mBabycalCakeDaysMemoInput.setText(mBabycalCakeMemoInput
								.getText().toString());
						mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
					}
				}
				mCakeMenu1.setSelected(true);
				mCakeMenu2.setSelected(false);
				mCakeMenu3.setSelected(false);
				mCakeMenu4.setSelected(false);

				mBabycalCakeDaysInputSection.setVisibility(View.VISIBLE);
				mBabycalCakeTime.setVisibility(View.VISIBLE);
				mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
				mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

				mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakePhoto.setVisibility(View.INVISIBLE);

				mMode = "0";
				break;
			case R.id.CakeMenu2:
				// Same memo carry-over from mode "2" as for menu 1.
				if (mCakeMenu3.isSelected()) {
					if ("".equals(mBabycalCakeMemoInput.getText().toString())) {
						mBabycalCakeDaysMemoInput.setText("");
						mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
					} else {
						mBabycalCakeDaysMemoInput.setText(mBabycalCakeMemoInput
								.getText().toString());
						mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
					}
				}
				mCakeMenu1.setSelected(false);
				mCakeMenu2.setSelected(true);
				mCakeMenu3.setSelected(false);
				mCakeMenu4.setSelected(false);

				mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeTime.setVisibility(View.VISIBLE);
				mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
				mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

				mBabycalCakeDateInputSection.setVisibility(View.VISIBLE);
				mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakePhoto.setVisibility(View.INVISIBLE);

				mMode = "1";
				break;
			case R.id.CakeMenu3:
				// Leaving mode "0" or "1" carries the shared memo into the mode "2" memo field, or
				// clears it back to the hint when empty.
				if (mCakeMenu1.isSelected() || mCakeMenu2.isSelected()) {
					if ("".equals(mBabycalCakeDaysMemoInput.getText()
							.toString())) {
						mBabycalCakeMemoInput.setText("");
						mBabycalCakeMemoInput
								.setHint(R.string.babycal_memo);
					} else {
						mBabycalCakeMemoInput
								.setText(mBabycalCakeDaysMemoInput.getText()
										.toString());
						mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
					}
				}
				mCakeMenu1.setSelected(false);
				mCakeMenu2.setSelected(false);
				mCakeMenu3.setSelected(true);
				mCakeMenu4.setSelected(false);

				mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeTime.setVisibility(View.INVISIBLE);
				mBabycalCakeDaysMemoInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeDaysPhoto.setVisibility(View.INVISIBLE);

				mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
				mBabycalCakeTimeInputSection.setVisibility(View.VISIBLE);
				mBabycalCakeMemoInputSection.setVisibility(View.VISIBLE);
				mBabycalCakePhoto.setVisibility(View.VISIBLE);

				mMode = "2";
				break;
			// Bottom buttons change only the mind code and their own selection, never the mode.
			case R.id.CakeBottomMenu1:
				mCakeBottomMenu1.setSelected(true);
				mCakeBottomMenu2.setSelected(false);
				mCakeBottomMenu3.setSelected(false);
				mMind = "0";
				break;
			case R.id.CakeBottomMenu2:
				mCakeBottomMenu1.setSelected(false);
				mCakeBottomMenu2.setSelected(true);
				mCakeBottomMenu3.setSelected(false);
				mMind = "1";
				break;
			case R.id.CakeBottomMenu3:
				mCakeBottomMenu1.setSelected(false);
				mCakeBottomMenu2.setSelected(false);
				mCakeBottomMenu3.setSelected(true);
				mMind = "2";
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The action bar is rebuilt on every resume. The form is filled on the first resume of each
	 * view, and restored on the return from the photo dialog.
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		setupData();
	}

	// 设置ActionBar
	private void setupActionBar() {
		// Calendar mode shows back and hides the right button. Otherwise a new cake gets the
		// cake-list button and an image on the left, and an existing cake gets back.
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			actionBar.setDetailChildStyle();
			setActionBarLeftAsButton(actionBar,
					R.string.guidewit_actionbar_button_back);
			setActionBarRightHidden(actionBar);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			actionBar.setDefaultStyle();
			if (isNewCake()) {
				setActionBarRightAsButton(actionBar,
						R.string.guidewit_actionbar_button_list,
						CakeListButtonClicked);
				setActionBarLeftAsImageButton(actionBar,
						R.drawable.tb_babycal_b);
			} else {
				setActionBarLeftAsButton(actionBar,
						R.string.guidewit_actionbar_button_back);
				setActionBarRightHidden(actionBar);
			}
		}

	}

	// 加载数据
	private void setupData() {
		// The data folder follows the child: calId in calendar mode, the current child otherwise.
		// A missing stored event gives an empty AnnivEvent, so adding a cake still works.
		String folder;
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			folder = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(),
					calId);
		} else {
			folder = getCurrentChildFolder();
		}
		AnnivDao annivDao = new AnnivDao(getActivity(), folder);
		mAnnivEvent = annivDao.getAnnivEvent();
		if (mAnnivEvent == null) {
			mAnnivEvent = new AnnivEvent();
		}
		// A pending photo snapshot wins even on an already filled form. Otherwise only the first
		// resume of a view fills it: blank for a new cake, or from mAnniv when editing.
		if (mIsTakingPhoto) {
			setFormDataAfterTakePhoto();
		} else if (!mFormFilled && isNewCake()) {
			resetForm();
		} else if (!mFormFilled) {
			setFormData();
		}
		mFormFilled = true;
	}

	/**
	 * Opens the cake list with the in-memory AnnivEvent loaded on the last resume.
	 */
	private OnClickListener CakeListButtonClicked = new OnClickListener() {
		public void onClick(View v) {
			pushFragment(R.id.babycal_content_fragment,
					CakeList.newInstance(mAnnivEvent));
		}
	};

	/**
	 * Puts the form into mode "0" with every field empty and mind "0", clears both photos and the
	 * image name, and labels the submit button save.
	 */
	private void resetForm() {
		mMode = "0";
		mCakeMenu1.setSelected(true);
		mCakeMenu2.setSelected(false);
		mCakeMenu3.setSelected(false);
		mCakeMenu4.setSelected(false);

		mBabycalCakeDaysInputSection.setVisibility(View.VISIBLE);
		mBabycalCakeTime.setVisibility(View.VISIBLE);
		mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
		mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

		mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
		mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
		mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
		mBabycalCakePhoto.setVisibility(View.INVISIBLE);

		mBabycalCakeDaysInput.setText("");
		mBabycalCakeDaysInput.setHint(R.string.babycal_cake_fate);

		mBabycalCakeInput.setText("");
		mBabycalCakeInput.setHint(R.string.babycal_cake_for_focus);

		mBabycalCakeDateInputSelect.setText("");
		mBabycalCakeDateInputSelect.setHint(R.string.babycal_cake_for_focus);

		mBabycalCakeDateInput.setText("");
		mBabycalCakeDateInput.setHint(R.string.babycal_cake_fate);

		mBabycalCakeTimeInput.setText("");
		mBabycalCakeTimeInput.setHint(R.string.babycal_cake_for_focus);

		// Today's date in the same yyyy-MM-dd form as the birthday, for the days-lived line.
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(nowTime);
		// Builds the birthday line from fixed positions of a yyyy-MM-dd birthday: 2019-03-08 gives
		// 2019, 03 and 08 between the year, month and day labels. The leading label and its space
		// are dropped when that string is empty.
		mBabycalCakeBirthTime.setText(""
				+ (("".equals(getString(R.string.babycal_cake_birthday))) ? ""
						: getString(R.string.babycal_cake_birthday) + " ")
				+ getCurrentChild().getBirthday().subSequence(0, 4)
				+ getString(R.string.babycal_cake_year)
				+ getCurrentChild().getBirthday().subSequence(5, 7)
				+ getString(R.string.babycal_cake_month)
				+ getCurrentChild().getBirthday().subSequence(8, 10)
				+ getString(R.string.babycal_cake_day) + "  "
				+ getString(R.string.babycal_cake_birth));
		// Days lived so far: a birthday of 2020-01-01 and a current date of 2020-03-01 give 60.
		mBabycalCakeTodayIsDays
				.setText(getString(R.string.babycal_cake_today_is)
						+ " "
						+ DayDifference(getCurrentChild().getBirthday(),
								date) + " "
						+ getString(R.string.babycal_cake_sky));

		mBabycalCakeDaysMemoInput.setText("");
		mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);

		mBabycalCakeDaysPhoto.setImageBitmap(null);

		mBabycalCakeMemoInput.setText("");
		mBabycalCakeMemoInput.setHint(R.string.babycal_memo);

		mBabycalCakePhoto.setImageBitmap(null);
		imgAnnivName = "";
		mMind = "0";
		mCakeBottomMenu1.setSelected(true);
		mCakeBottomMenu2.setSelected(false);
		mCakeBottomMenu3.setSelected(false);

		mBabycalCakeFormSubmit.setText(R.string.save);
	}

	/**
	 * Fills the form from mAnniv according to its mode. The stored date carries a time part, so
	 * substring(0, 10) keeps yyyy-MM-dd: 2020-01-11 00:00 gives 2020-01-11. A mode other than "0",
	 * "1" or "2" fills no mode fields.
	 */
	private void setFormData() {
		if ("0".equals(mAnniv.getMode())) {
			mCakeMenu1.setSelected(true);
			mCakeMenu2.setSelected(false);
			mCakeMenu3.setSelected(false);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeTime.setVisibility(View.VISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakePhoto.setVisibility(View.INVISIBLE);

			mMode = "0";
			// The day count is recomputed from the birthday, not stored with the cake.
			mBabycalCakeDaysInput
					.setText(String.valueOf(DayDifference(getCurrentChild().getBirthday(),
							mAnniv.getRegisteDateTime().substring(0, 10))));
			mBabycalCakeInput.setText(mAnniv.getRegisteDateTime().substring(0,
					10));

			// Both memo fields get the memo, so it survives a later mode switch.
			if ("".equals(mAnniv.getMemo())) {
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeDaysMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
			}

			// A non-empty image name is loaded into both photo buttons through loadPhoto; an empty
			// name clears them.
			if ("".equalsIgnoreCase(mAnniv.getImageName())) {

				mBabycalCakePhoto.setImageBitmap(null);
				mBabycalCakeDaysPhoto.setImageBitmap(null);
			} else {
				imgAnnivName = mAnniv.getImageName();
				loadPhoto(imgAnnivName);
			}

		} else if ("1".equals(mAnniv.getMode())) {
			mCakeMenu1.setSelected(false);
			mCakeMenu2.setSelected(true);
			mCakeMenu3.setSelected(false);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTime.setVisibility(View.VISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakePhoto.setVisibility(View.INVISIBLE);

			mMode = "1";
			mBabycalCakeDateInputSelect.setText(mAnniv.getRegisteDateTime()
					.substring(0, 10));
			mBabycalCakeDateInput
					.setText(String.valueOf(DayDifference(getCurrentChild().getBirthday(),
							mAnniv.getRegisteDateTime().substring(0, 10))));

			if ("".equals(mAnniv.getMemo())) {
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeDaysMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
			}

			if ("".equalsIgnoreCase(mAnniv.getImageName())) {

				mBabycalCakePhoto.setImageBitmap(null);
				mBabycalCakeDaysPhoto.setImageBitmap(null);
			} else {
				imgAnnivName = mAnniv.getImageName();
				loadPhoto(imgAnnivName);
			}

		} else if ("2".equals(mAnniv.getMode())) {
			mCakeMenu1.setSelected(false);
			mCakeMenu2.setSelected(false);
			mCakeMenu3.setSelected(true);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTime.setVisibility(View.INVISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.INVISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakePhoto.setVisibility(View.VISIBLE);

			mMode = "2";
			mBabycalCakeTimeInput.setText(mAnniv.getRegisteDateTime().substring(
					0, 10));

			if ("".equals(mAnniv.getMemo())) {
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeDaysMemoInput.setText(mAnniv.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
			}

			if ("".equalsIgnoreCase(mAnniv.getImageName())) {

				mBabycalCakePhoto.setImageBitmap(null);
				mBabycalCakeDaysPhoto.setImageBitmap(null);
			} else {
				imgAnnivName = mAnniv.getImageName();
				loadPhoto(imgAnnivName);
			}
		}

		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(nowTime);
		// Same birthday and days-lived lines as in resetForm, built from the child returned by
		// getCurrentChild.
		mBabycalCakeBirthTime.setText(""
				+ (("".equals(getString(R.string.babycal_cake_birthday))) ? ""
						: getString(R.string.babycal_cake_birthday) + " ")
				+ getCurrentChild().getBirthday().subSequence(0, 4)
				+ getString(R.string.babycal_cake_year)
				+ getCurrentChild().getBirthday().subSequence(5, 7)
				+ getString(R.string.babycal_cake_month)
				+ getCurrentChild().getBirthday().subSequence(8, 10)
				+ getString(R.string.babycal_cake_day) + "  "
				+ getString(R.string.babycal_cake_birth));
		mBabycalCakeTodayIsDays
				.setText(getString(R.string.babycal_cake_today_is)
						+ " "
						+ DayDifference(getCurrentChild().getBirthday(), date)
						+ " "
						+ getString(R.string.babycal_cake_sky));

		// The mind code is taken as stored; only "0", "1" and "2" select a bottom button.
		mMind = mAnniv.getMind();
		if ("0".equals(mAnniv.getMind())) {
			mCakeBottomMenu1.setSelected(true);
			mCakeBottomMenu2.setSelected(false);
			mCakeBottomMenu3.setSelected(false);
		} else if ("1".equals(mAnniv.getMind())) {
			mCakeBottomMenu1.setSelected(false);
			mCakeBottomMenu2.setSelected(true);
			mCakeBottomMenu3.setSelected(false);
		} else if ("2".equals(mAnniv.getMind())) {
			mCakeBottomMenu1.setSelected(false);
			mCakeBottomMenu2.setSelected(false);
			mCakeBottomMenu3.setSelected(true);
		}

		// An existing cake shows modify on the submit button instead of save.
		mBabycalCakeFormSubmit.setText(R.string.modify);
	}

	/**
	 * Restores the form from the snapshot taken by the photo dialog listener, then takes the photo
	 * name that the application holds in its temporary image name.
	 */
	private void setFormDataAfterTakePhoto() {
		if ("0".equals(mAnnivForPhotoTake.getMode())) {
			mCakeMenu1.setSelected(true);
			mCakeMenu2.setSelected(false);
			mCakeMenu3.setSelected(false);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeTime.setVisibility(View.VISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakePhoto.setVisibility(View.INVISIBLE);

			mMode = "0";
			// The snapshot's date comes from a text field that may be empty, so it is used only
			// when it has at least ten characters; otherwise the fields go back to their hints.
			if (mAnnivForPhotoTake.getRegisteDateTime() != null
					&& mAnnivForPhotoTake.getRegisteDateTime().length() >= 10) {
				mBabycalCakeDaysInput.setText(String.valueOf(DayDifference(getCurrentChild().getBirthday(),
						mAnnivForPhotoTake.getRegisteDateTime().substring(0,
								10))));
				mBabycalCakeInput.setText(mAnnivForPhotoTake.getRegisteDateTime()
						.substring(0, 10));
			} else {
				mBabycalCakeDaysInput.setText("");
				mBabycalCakeDaysInput.setHint(R.string.babycal_cake_fate);
				mBabycalCakeInput.setText("");
				mBabycalCakeInput.setHint(R.string.babycal_cake_for_focus);
			}
			if ("".equals(mAnnivForPhotoTake.getMemo())) {
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeDaysMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
			}

			// The temporary name is cleared right after it is read, so a later restore does not
			// pick up the same name again.
			imgAnnivName = ((BabyCalApplication) getActivity()
					.getApplication()).getTmpImgName();
			((BabyCalApplication) getActivity().getApplication())
					.setTmpImgName("");
			loadPhoto(imgAnnivName);
		} else if ("1".equals(mAnnivForPhotoTake.getMode())) {
			mCakeMenu1.setSelected(false);
			mCakeMenu2.setSelected(true);
			mCakeMenu3.setSelected(false);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTime.setVisibility(View.VISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.VISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakePhoto.setVisibility(View.INVISIBLE);

			mMode = "1";
			if (mAnnivForPhotoTake.getRegisteDateTime() != null
					&& mAnnivForPhotoTake.getRegisteDateTime().length() >= 10) {

				mBabycalCakeDateInputSelect
						.setText(mAnnivForPhotoTake.getRegisteDateTime()
								.substring(0, 10));
				mBabycalCakeDateInput.setText(String.valueOf(DayDifference(getCurrentChild().getBirthday(),
						mAnnivForPhotoTake.getRegisteDateTime()
								.substring(0, 10))));
			} else {
				mBabycalCakeDateInputSelect.setText("");
				mBabycalCakeDateInputSelect
						.setHint(R.string.babycal_cake_for_focus);
				mBabycalCakeDateInput.setText("");
				mBabycalCakeDateInput.setHint(R.string.babycal_cake_fate);
			}
			if ("".equals(mAnnivForPhotoTake.getMemo())) {
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeDaysMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
			}

			imgAnnivName = ((BabyCalApplication) getActivity()
					.getApplication()).getTmpImgName();
			((BabyCalApplication) getActivity().getApplication())
					.setTmpImgName("");
			loadPhoto(imgAnnivName);
		} else if ("2".equals(mAnnivForPhotoTake.getMode())) {
			mCakeMenu1.setSelected(false);
			mCakeMenu2.setSelected(false);
			mCakeMenu3.setSelected(true);
			mCakeMenu4.setSelected(false);

			mBabycalCakeDaysInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTime.setVisibility(View.INVISIBLE);
			mBabycalCakeDaysMemoInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeDaysPhoto.setVisibility(View.INVISIBLE);

			mBabycalCakeDateInputSection.setVisibility(View.INVISIBLE);
			mBabycalCakeTimeInputSection.setVisibility(View.VISIBLE);
			mBabycalCakeMemoInputSection.setVisibility(View.VISIBLE);
			mBabycalCakePhoto.setVisibility(View.VISIBLE);

			mMode = "2";
			if (mAnnivForPhotoTake.getRegisteDateTime() != null
					&& mAnnivForPhotoTake.getRegisteDateTime().length() >= 10) {
				mBabycalCakeTimeInput.setText(mAnnivForPhotoTake.getRegisteDateTime()
						.substring(0, 10));
			} else {
				mBabycalCakeTimeInput.setText("");
				mBabycalCakeTimeInput.setHint(R.string.babycal_cake_for_focus);
			}

			if ("".equals(mAnnivForPhotoTake.getMemo())) {
				mBabycalCakeMemoInput.setText("");
				mBabycalCakeMemoInput.setHint(R.string.babycal_memo);
				mBabycalCakeDaysMemoInput.setText("");
				mBabycalCakeDaysMemoInput.setHint(R.string.babycal_memo);
			} else {
				mBabycalCakeMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeMemoInput.setGravity(Gravity.LEFT);
				mBabycalCakeDaysMemoInput.setText(mAnnivForPhotoTake.getMemo());
				mBabycalCakeDaysMemoInput.setGravity(Gravity.LEFT);
			}

			imgAnnivName = ((BabyCalApplication) getActivity()
					.getApplication()).getTmpImgName();
			((BabyCalApplication) getActivity().getApplication())
					.setTmpImgName("");
			loadPhoto(imgAnnivName);
		}

		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(nowTime);
		mBabycalCakeBirthTime.setText(""
				+ (("".equals(getString(R.string.babycal_cake_birthday))) ? ""
						: getString(R.string.babycal_cake_birthday) + " ")
				+ getCurrentChild().getBirthday().subSequence(0, 4)
				+ getString(R.string.babycal_cake_year)
				+ getCurrentChild().getBirthday().subSequence(5, 7)
				+ getString(R.string.babycal_cake_month)
				+ getCurrentChild().getBirthday().subSequence(8, 10)
				+ getString(R.string.babycal_cake_day) + "  "
				+ getString(R.string.babycal_cake_birth));
		mBabycalCakeTodayIsDays
				.setText(getString(R.string.babycal_cake_today_is)
						+ " "
						+ DayDifference(getCurrentChild().getBirthday(), date)
						+ " "
						+ getString(R.string.babycal_cake_sky));

		mMind = mAnnivForPhotoTake.getMind();
		if ("0".equals(mAnnivForPhotoTake.getMind())) {
			mCakeBottomMenu1.setSelected(true);
			mCakeBottomMenu2.setSelected(false);
			mCakeBottomMenu3.setSelected(false);
		} else if ("1".equals(mAnnivForPhotoTake.getMind())) {
			mCakeBottomMenu1.setSelected(false);
			mCakeBottomMenu2.setSelected(true);
			mCakeBottomMenu3.setSelected(false);
		} else if ("2".equals(mAnnivForPhotoTake.getMind())) {
			mCakeBottomMenu1.setSelected(false);
			mCakeBottomMenu2.setSelected(false);
			mCakeBottomMenu3.setSelected(true);
		}

		// The submit button reads modify after any photo restore, new cake or not.
		mBabycalCakeFormSubmit.setText(R.string.modify);

		// Clearing the snapshot and its flag ends the restore; mFormFilled stays true, so later
		// resumes leave the form as it is.
		mAnnivForPhotoTake = null;
		mIsTakingPhoto = false;
		mIsUsingTempPhoto = true;
	}

	/**
	 * A cake counts as new when the index is -1, there is no cake, or the cake has no baby name;
	 * saveCake uses this to choose addCake over updateCake.
	 */
	private boolean isNewCake() {
		return (mAnnivIndex == -1) || (mAnniv == null)
				|| (mAnniv.getBabyName() == null)
				|| ("".equals(mAnniv.getBabyName()));

	}

	// 保存蛋糕数据
	private void saveCake() {

		// Each mode checks only its own date field and reads its own memo. The date is stored with
		// " 00:00" appended, which setFormData later cuts off with substring(0, 10).
		if (mMode.equals("0")) {
			if (mBabycalCakeInput.getText().toString().trim().length() == 0) {
				showWarning(R.string.babycal_cake_alert_cake);
			} else {
				// 日历模式
				if ("calendar".equalsIgnoreCase(mActionMode)) {
					// Calendar mode always replaces the entry at mAnnivIndex and saves into
					// calId's folder; it never adds a cake.
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeInput.getText()
							.toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeDaysMemoInput.getText()
							.toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);
					mAnniv.setBabyName(calId);

					mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					String folder = BabyCalUtils
							.getBabyCalDataFolderOfChild(getActivity(), calId);
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);

					// After a successful save, the calendar's in-memory event at the application's
					// current position is overwritten with the new values.
					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
						CalendarDataManager manager = ((BabyCalApplication) getActivity()
								.getApplication()).getCalendarDataManager();
						List<CalendarEvent> listTemp = manager.getmEventsList();
						int curCalPosition = ((BabyCalApplication) getActivity()
								.getApplication()).getCalPosition();
						// The application's calendar position must point at the event being edited
						// in the manager's list.
						CalendarEvent event = listTemp.get(curCalPosition);
						String oldTime = event.getRegisteDateTime();

						event.setEventType("EVENT_TYPE_ANNIV");
						event.setRegisteDateTime(mAnniv.getRegisteDateTime());
						event.setMemo(mAnniv.getMemo());
						event.setImgName(mAnniv.getImageName());
						// The event's content text is the manager's label for the chosen mind
						// code.
						event.setContent(manager.getEventFocusString(mAnniv.getMind()));
						event.setPosition(mAnnivIndex);
						event.setObject(mAnniv);

						// 更新界面显示
						if (!(oldTime
								.equalsIgnoreCase(mAnniv.getRegisteDateTime()))) {
							// Only a changed date text triggers refreshAllData; other edits rely
							// on the event fields set above.
							manager.refreshAllData();
						}
						showToast(getString(R.string.modify_ok));

					}
				} else {
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeInput.getText()
							.toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeDaysMemoInput.getText()
							.toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);

					// isNewCake is evaluated once and kept, because setBabyName below changes one
					// of its inputs.
					boolean isNew = isNewCake();
					if (isNew) {
						// A new cake is tied to the current child through its baby id.
						mAnniv.setBabyName(getCurrentChild().getBabyId());
						mAnnivEvent.addCake(mAnniv);
					} else {
						mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					}

					String folder = getCurrentChildFolder();
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);
					// On success, a new cake resets the form and starts a fresh Anniv for the next
					// entry, while an edited cake stays on screen.
					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
							if (isNew) {
								showToast(getString(R.string.save_ok));
								resetForm();
								mAnniv = new Anniv();
							} else {
								showToast(getString(R.string.modify_ok));
							}

					} else if (isNew) {
						readAnnivEventAgain(annivDao);
					}
				}
			}
		} else if (mMode.equals("1")) {
			// Mode "1" saves the picked date; the derived day count is not stored.
			if (mBabycalCakeDateInputSelect.getText().toString().trim()
					.length() == 0) {
				showWarning(R.string.babycal_cake_alert_cake);
			} else {
				// 日历模式
				if ("calendar".equalsIgnoreCase(mActionMode)) {
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeDateInputSelect
							.getText().toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeDaysMemoInput.getText()
							.toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);
					mAnniv.setBabyName(calId);

					mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					String folder = BabyCalUtils
							.getBabyCalDataFolderOfChild(getActivity(), calId);
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);

					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
						CalendarDataManager manager = ((BabyCalApplication) getActivity()
								.getApplication()).getCalendarDataManager();
						List<CalendarEvent> listTemp = manager.getmEventsList();
						int curCalPosition = ((BabyCalApplication) getActivity()
								.getApplication()).getCalPosition();
						CalendarEvent event = listTemp.get(curCalPosition);
						String oldTime = event.getRegisteDateTime();

						event.setEventType("EVENT_TYPE_ANNIV");
						event.setRegisteDateTime(mAnniv.getRegisteDateTime());
						event.setMemo(mAnniv.getMemo());
						event.setImgName(mAnniv.getImageName());
						event.setContent(manager.getEventFocusString(mAnniv.getMind()));
						event.setPosition(mAnnivIndex);
						event.setObject(mAnniv);

						// 更新界面显示
						if (!(oldTime
								.equalsIgnoreCase(mAnniv.getRegisteDateTime()))) {
							manager.refreshAllData();
						}
						showToast(getString(R.string.modify_ok));

					}
				} else {
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeDateInputSelect
							.getText().toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeDaysMemoInput.getText()
							.toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);

					boolean isNew = isNewCake();
					if (isNew) {
						mAnniv.setBabyName(getCurrentChild().getBabyId());
						mAnnivEvent.addCake(mAnniv);
					} else {
						mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					}

					String folder = getCurrentChildFolder();
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);
					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
							if (isNew) {
								showToast(getString(R.string.save_ok));
								resetForm();
								mAnniv = new Anniv();
							} else {
								showToast(getString(R.string.modify_ok));
							}

					} else if (isNew) {
						readAnnivEventAgain(annivDao);
					}
				}
			}
		} else if (mMode.equals("2")) {
			// Mode "2" saves its own date field and its own memo field.
			if (mBabycalCakeTimeInput.getText().toString().trim().length() == 0) {
				showWarning(R.string.babycal_cake_alert_cake);
			} else {
				// 日历模式
				if ("calendar".equalsIgnoreCase(mActionMode)) {
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeTimeInput.getText()
							.toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeMemoInput.getText().toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);
					mAnniv.setBabyName(calId);

					mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					String folder = BabyCalUtils
							.getBabyCalDataFolderOfChild(getActivity(), calId);
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);

					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
						CalendarDataManager manager = ((BabyCalApplication) getActivity()
								.getApplication()).getCalendarDataManager();
						List<CalendarEvent> listTemp = manager.getmEventsList();
						int curCalPosition = ((BabyCalApplication) getActivity()
								.getApplication()).getCalPosition();
						CalendarEvent event = listTemp.get(curCalPosition);
						String oldTime = event.getRegisteDateTime();

						event.setEventType("EVENT_TYPE_ANNIV");
						event.setRegisteDateTime(mAnniv.getRegisteDateTime());
						event.setMemo(mAnniv.getMemo());
						event.setImgName(mAnniv.getImageName());
						event.setContent(manager.getEventFocusString(mAnniv.getMind()));
						event.setPosition(mAnnivIndex);
						event.setObject(mAnniv);

						// 更新界面显示
						if (!(oldTime
								.equalsIgnoreCase(mAnniv.getRegisteDateTime()))) {
							manager.refreshAllData();
						}
						showToast(getString(R.string.modify_ok));

					}
				} else {
					if (mAnniv == null) {
						mAnniv = new Anniv();
					}
					mAnniv.setRegisteDateTime(mBabycalCakeTimeInput.getText()
							.toString() + " 00:00");
					mAnniv.setMemo(mBabycalCakeMemoInput.getText().toString());
					mAnniv.setImageName(imgAnnivName);
					mAnniv.setMind(mMind);
					mAnniv.setMode(mMode);

					boolean isNew = isNewCake();
					if (isNew) {
						mAnniv.setBabyName(getCurrentChild().getBabyId());
						mAnnivEvent.addCake(mAnniv);
					} else {
						mAnnivEvent.updateCake(mAnniv, mAnnivIndex);
					}

					String folder = getCurrentChildFolder();
					AnnivDao annivDao = new AnnivDao(getActivity(), folder);
					if (annivDao.saveAnnivEvent(mAnnivEvent)) {
						if (isNew) {
							showToast(getString(R.string.save_ok));
							resetForm();
							mAnniv = new Anniv();

						} else {
							showToast(getString(R.string.modify_ok));
						}

					} else if (isNew) {
						readAnnivEventAgain(annivDao);
					}
				}
			}
		}
		Log.v(TAG, "Cake=" + mAnniv);
	}

	/**
	 * Parses a yyyy-MM-dd field value for the pickers; empty or other text gives the current date
	 * and time instead.
	 */
	private Calendar getDate(String time) {
		Date d;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			d = sdf.parse(time);
		} catch (ParseException ex) {
			d = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/** 
	  * 计算两个日期之间相差的天数 
	  * @param d1 较小的时间 
	  * @param d2 较大的时间 
	  * @return 相差天数 
	  */
	/**
	 * After a failed save of a new cake, the stored event is read again so that the cake is added
	 * only once on the next save.
	 */
	private void readAnnivEventAgain(AnnivDao annivDao) {
		mAnnivEvent = annivDao.getAnnivEvent();
		// When nothing is stored, an empty event takes the place of the missing one.
		if (mAnnivEvent == null) {
			mAnnivEvent = new AnnivEvent();
		}
	}

	/**
	 * Calendar mode edits the cake of the child named by calId, so its days are counted from that
	 * child's birthday rather than the current child's.
	 */
	@Override
	protected Child getCurrentChild() {
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			return calChild;
		}
		return super.getCurrentChild();
	}

	/**
	 * Whole days from d1 to d2, both in yyyy-MM-dd form. Parsing in UTC puts each date at exactly
	 * midnight UTC, so daylight saving cannot shift the result: 2020-01-01 to 2020-01-31 is
	 * 2,592,000,000 ms, which divided by 86,400,000 gives 30. A later d1 gives a negative result.
	 * A date that fails to parse is only printed, so that side keeps the current time.
	 */
	@SuppressLint("SimpleDateFormat")
	private long DayDifference(String d1,String d2) {
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		 df.setTimeZone(TimeZone.getTimeZone("UTC"));
		 Calendar c1 = Calendar.getInstance();
		 Calendar c2 = Calendar.getInstance();
		 try {
			c1.setTime(df.parse(d1));
			c2.setTime(df.parse(d2));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		long diff = c2.getTimeInMillis() - c1.getTimeInMillis();
		long day = diff / (1000 * 60 * 60 * 24);
		return day;
	}
	/**
	 * Adds day days to the yyyy-MM-dd date d1 in the default time zone. Adding to DAY_OF_MONTH
	 * rolls over months and years, so 2020-01-25 plus 10 gives 2020-02-04. The count is cast to
	 * int, and a d1 that fails to parse leaves the calendar at the current time.
	 */
	@SuppressLint("SimpleDateFormat")
	private String DateTime(String d1,String day) {
		 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar c1 = Calendar.getInstance();
		 try {
			c1.setTime(df.parse(d1));
		} catch (ParseException e) {
			e.printStackTrace();
		}  
		 long i=Long.parseLong(day);
		c1.add(Calendar.DAY_OF_MONTH, (int) i);
		long diff = c1.getTimeInMillis();
		return jdkTimeStr(diff);
	}
	/**
	 * Formats epoch milliseconds as yyyy-MM-dd in the default time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public String jdkTimeStr(long time) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cl = Calendar.getInstance();
		cl.setTimeInMillis(time);
		String dateTime = dateFormat.format(cl.getTime());
		return dateTime;
	}
	
	/**
	 * Both photo buttons get the same bitmap from the small pictures folder, so switching modes
	 * keeps the photo in view. decodeFile returns null for a missing or undecodable file, and that
	 * clears both buttons.
	 */
	private void loadPhoto(String pictureName) {
		String pictureSmallPath = BabyCalUtils.getPicturesSmallFolder() + pictureName;
		Bitmap bm = BitmapFactory.decodeFile(pictureSmallPath, null);
		
		if (bm != null) {
			mBabycalCakePhoto.setImageBitmap(bm);
			mBabycalCakeDaysPhoto.setImageBitmap(bm);
		} else {
			mBabycalCakePhoto.setImageBitmap(null);
			mBabycalCakeDaysPhoto.setImageBitmap(null);
		}
		
	}

}
