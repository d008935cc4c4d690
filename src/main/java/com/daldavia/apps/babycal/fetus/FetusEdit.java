/*
 * A form fragment that creates or edits one fetus record, with its behaviour chosen by an
 * action-mode string passed in through the arguments. newInstance stores the mode and an optional
 * Fetus, and onCreateView reads them back and wires the views. Each onResume reloads the whole
 * FetusProfile from FetusDao, sets up the action bar, then either fills the form (edit mode) or
 * clears it. saveFetus checks the input and copies it into mFetus, then adds it to or updates it
 * in that profile and saves it. On success it registers app entries and notifies the hosting
 * activity, whose expected type depends on the mode.
 */
package com.daldavia.apps.babycal.fetus;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.SetupActivity;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.DateDialogFragment;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.daldavia.fw.R;

public class FetusEdit extends BabyCalBaseFragment {

	private static final String TAG = "FetusEdit";
	private static final String ACTION_MODE_KEY = "action_mode_key";
	private static final String FETUS_KEY = "fetus_key";

	public static final String ACTION_MODE_SETUP = "setup_fetus";
	public static final String ACTION_MODE_NEW = "new_fetus";
	public static final String ACTION_MODE_EDIT = "edit_fetus";
	public static final String ACTION_MODE_NEW_MENU = "new_fetus_menu";

	/**
	 * Holds one of the four ACTION_MODE constants; every comparison is case-insensitive, and any
	 * value other than the three create modes is treated as an edit.
	 */
	private String mActionMode;

	private EditText mLastName;
	private EditText mFirstName;
	private TextView mBirthday;
	private Button mBtnSubmit;
	private RadioButton mBtnUnKnow;
	private RadioButton mBtnBoy;
	private RadioButton mBtnGirl;
	private Fetus mFetus;
	/**
	 * Loaded fresh in setupData on every resume; saveFetus adds to or updates this object and
	 * writes it back, so it must be loaded before the submit button works.
	 */
	private FetusProfile fetusWhole;

	/**
	 * Holds the trimmed label text of the chosen radio button, not a numeric code, and saveFetus
	 * stores that text as is.
	 */
	private String gender = "";

	public FetusEdit() {
		Log.v(TAG, "constructor");
	}

	public static FetusEdit newInstance(String actionMode, Fetus fetus) {
		FetusEdit picturesList = new FetusEdit();

		// Supply parameters as an argument.
		Bundle args = new Bundle();
		// The fetus may be null for the create modes; saveFetus makes a new one in that case.
		args.putSerializable(ACTION_MODE_KEY, actionMode);
		args.putSerializable(FETUS_KEY, fetus);
		picturesList.setArguments(args);

		return picturesList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
		mFetus = (Fetus) getArguments().getSerializable(FETUS_KEY);

		Log.v(TAG, "onCreateView" + mFetus);
		View view = inflater.inflate(R.layout.babycal_fetus_edit, container, false);

		setupViews(view);
		return view;
	}

	private void setupViews(View view) {

		View pageContainer = view.findViewById(R.id.pageContainer);
		pageContainer.setBackgroundColor(Color.WHITE);

		// The last-name field is the view whose id says FirstName, and the first-name field is the
		// one whose id says SecondName; only the latter is required by saveFetus.
		mLastName = (EditText) view.findViewById(R.id.babycalFetusFirstNameInput);
		mFirstName = (EditText) view.findViewById(R.id.babycalFetusSecondNameInput);
		mBtnUnKnow = (RadioButton) view.findViewById(R.id.babycalBabyGenderInputUnKnow);
		mBtnBoy = (RadioButton) view.findViewById(R.id.babycalBabyGenderInputBoy);
		mBtnGirl = (RadioButton) view.findViewById(R.id.babycalBabyGenderInputGirl);
		mBirthday = (TextView) view.findViewById(R.id.babycalFetusBirthdayInput);

		mBtnSubmit = (Button) view.findViewById(R.id.babycalFetusFormSubmit);

		mBirthday.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String timeString = mBirthday.getText().toString();

				// An empty or unparsable field falls back to the current date, so the picker opens
				// on today.
				Calendar calendar = getDate(timeString);

				showDatePicker(calendar);
			}

		});

		// Any touch on the form hides the soft keyboard; returning false leaves the touch
		// unconsumed so the child views still get it.
		view.findViewById(R.id.babycalFetusEditForm).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});

		mBtnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveFetus();

			}
		});

		mBtnUnKnow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = mBtnUnKnow.getText().toString().trim();
			}
		});

		mBtnBoy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = mBtnBoy.getText().toString().trim();
			}
		});

		mBtnGirl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gender = mBtnGirl.getText().toString().trim();
			}
		});
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		setupActionBar();

		setupData();

		// The banner is hidden only in menu-create mode and only when the parent is a
		// BabyCalFragment.
		if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode) && getParentFragment() instanceof BabyCalFragment) {
			((BabyCalFragment) getParentFragment()).hideSmartInfoBanner();
		}

	}

	private void setupData() {

		FetusDao dao = new FetusDao(getActivity());
		fetusWhole = dao.getFetusProfile();

		// Only edit mode fills the form from mFetus; setup, new and new-menu modes all start from
		// an empty form.
		if (ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)) {
			setFormData();
		} else {
			resetForm();
		}
	}

	private void resetForm() {

		mLastName.setText("");
		mFirstName.setText("");
		mBirthday.setText("");
		mBirthday.setClickable(true);
		mLastName.requestFocus();
		mBtnBoy.setChecked(false);
		mBtnGirl.setChecked(false);
		mBtnUnKnow.setChecked(true);
		// The gender is set here by hand because setChecked does not fire the click listeners that
		// normally update it.
		gender = mBtnUnKnow.getText().toString().trim();
		mBtnSubmit.setText(R.string.babycal_fetus_submit_btn);

	}

	private void setFormData() {

		mLastName.setText(mFetus.getLastName());
		mFirstName.setText(mFetus.getFirstName());
		// Codes 0, 1 and 2 map to unknown, boy and girl; any other value leaves both the gender
		// and the radio buttons as they were.
		int genderTemp = mFetus.getGenderStr();
		switch (genderTemp) {
		case 0:
			gender = mBtnUnKnow.getText().toString().trim();
			mBtnUnKnow.setChecked(true);
			mBtnBoy.setChecked(false);
			mBtnGirl.setChecked(false);
			break;
		case 1:
			gender = mBtnBoy.getText().toString().trim();
			mBtnBoy.setChecked(true);
			mBtnUnKnow.setChecked(false);
			mBtnGirl.setChecked(false);
			break;
		case 2:
			gender = mBtnGirl.getText().toString().trim();
			mBtnGirl.setChecked(true);
			mBtnBoy.setChecked(false);
			mBtnUnKnow.setChecked(false);
			break;
		default:
			break;
		}
		// Keeps the first ten characters, the "yyyy-MM-dd" part of the "yyyy-MM-dd 00:00" form
		// that saveFetus writes; a stored birthday shorter than ten characters would throw here.
		mBirthday.setText(mFetus.getBirthday().substring(0, 10));

		// For babyId "MomID_001" the birthday and gender controls are made unclickable and grayed;
		// every other record gets them clickable again.
		if ("MomID_001".equalsIgnoreCase(mFetus.getBabyId())) {
			mBirthday.setClickable(false);
			mBirthday.setBackgroundColor(Color.GRAY);
			mBtnBoy.setClickable(false);
			mBtnBoy.setBackgroundColor(Color.GRAY);
			mBtnGirl.setClickable(false);
			mBtnGirl.setBackgroundColor(Color.GRAY);
			mBtnUnKnow.setClickable(false);
			mBtnUnKnow.setBackgroundColor(Color.GRAY);
		} else {
			mBirthday.setClickable(true);
			mBtnBoy.setClickable(true);
			mBtnGirl.setClickable(true);
			mBtnUnKnow.setClickable(true);
		}

		mLastName.requestFocus();

		mBtnSubmit.setText(R.string.modify);

	}

	/**
	 * Parses a "yyyy-MM-dd" date string into a calendar, falling back to the
	 * current date when the string can't be parsed.
	 * 
	 * @param timeString
	 */
	private Calendar getDate(String timeString) {
		Date time;
		// If the text cannot be parsed, getDate falls back to now, so the caller always gets a
		// usable Calendar.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			time = format.parse(timeString);
		} catch (ParseException e1) {
			// format error
			time = new Date();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		return calendar;
	}

	public void saveFetus() {
		// The checks run in order (first name, then birthday), so only the first missing value is
		// reported; the last name may stay empty.
		if (mFirstName.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_fetus_alertFirstName);
		} else if (mBirthday.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_fetus_alertBirthday);
		} else {
			if (mFetus == null) {
				mFetus = new Fetus();
			}
			mFetus.setFirstName(mFirstName.getText().toString().trim());
			mFetus.setLastName(mLastName.getText().toString().trim());
			mFetus.setGender(gender);

			// The time is fixed at " 00:00", which gives the sixteen-character form that
			// setFormData later cuts back to ten.
			mFetus.setBirthday(mBirthday.getText().toString().trim() + " 00:00");

			// All three create modes give the record a fresh UUID and add it to the profile; edit
			// mode keeps the existing id and asks the profile to update it.
			if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode) || ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)
					|| ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode)) {

				mFetus.setBabyId(Utils.getUUID());

				fetusWhole.addFetus(mFetus);

			} else {

				fetusWhole.updateFetus(mFetus);
			}

			FetusDao dao = new FetusDao(getActivity());

			// Nothing after this runs, and no message is shown, when the save returns false.
			if (dao.saveFetus(fetusWhole)) {

				// After saving, the record gets its data folder, an app entry and a selected-app
				// entry, all keyed by its app id string.
				Utils.createFolderWhenNotExist(BabyCalUtils.getBabyCalDataFolderOfFetus(getActivity(), mFetus));

				AppsDao appdao = new AppsDao(getActivity());
				appdao.addApp(mFetus.getAppIdString(), mFetus.getAppNameString());
				SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
				sappdao.addApp(mFetus.getAppIdString());
				// In setup mode a default baby is created first, but only while no children exist.
				// Each branch casts the host activity to the type that mode expects.
				if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode)) {
					ChildrenDao chDao = new ChildrenDao(getActivity());
					ChildrenProfile childrenP = chDao.getChildrenProfile();
					if (childrenP.getChildrenCount() == 0) {
						createBaby();
					}
					((SetupActivity) getActivity()).notifyFetusCreated(mFetus);
				} else if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
					((MainActivity) getActivity()).notifyFetusCreated(mFetus);
					resetForm();
					// A fresh object is used so the next submit fills a separate Fetus, not the
					// one just added to fetusWhole.
					mFetus = new Fetus();
					showToast(getString(R.string.save_ok));

				} else if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode)) {
					((MainActivity) getActivity()).notifyFetusCreated(mFetus);
					pushFragment(R.id.babycal_content_fragment, new MamaMenu());

				} else {
					((MainActivity) getActivity()).notifyFetusModified(mFetus);
					showToast(getString(R.string.modify_ok));
				}

			}
		}

		// The log runs on every path, including when the checks fail.
		Log.v(TAG, "Fetus=" + mFetus);
	}

	@SuppressLint("SimpleDateFormat")
	public void createBaby() {

		Child child = new Child();

		// Get latest profile from DB
		ChildrenDao chDao = new ChildrenDao(getActivity());
		ChildrenProfile children = chDao.getChildrenProfile();

		int languageIndex = ((BabyCalApplication) getActivity().getApplication()).getCurrentLanguageIndex();

		switch (languageIndex) {
		case 0:
			child.setFirstName("カレ");
			child.setLastName("ベビ");
			break;
		case 1:
			child.setFirstName("贝");
			child.setLastName("宝");
			break;
		case 2:
			child.setFirstName("baby");
			child.setLastName("lovely");
			break;
		default:

		}

		child.setBabyId("test001");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		child.setBirthday(df.format(new Date(System.currentTimeMillis())) + " 00:00");
		child.setGender(getString(R.string.babycal_baby_gender_boy));
		child.setHeight("40");
		child.setWeight("3000");
		child.setContent("");

		children.addChild(child);

		// Save profile into DB
		chDao.saveChildren(children);

		// The folder, app registration and SetupActivity notification happen only when the save
		// reports success.
		if (chDao.saveChildren(children)) {

			Utils.createFolderWhenNotExist(BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), child));
			AppsDao appdao = new AppsDao(getActivity());
			appdao.addApp(child.getAppIdString(), child.getAppNameString());
			SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());
			sappdao.addApp(child.getAppIdString());
			((SetupActivity) getActivity()).notifyChildCreatedTemp(child);
		}

	}

	/**
	 * Writes the boy or fetus avatar drawable as a PNG at quality 100 to the pictures folder under
	 * babyId; the folder must already exist, otherwise the FileNotFoundException is only logged.
	 */
	private void saveAvatarImage(boolean isBoy, String babyId, String nameStr) {
		Bitmap avatar = null;
		if (isBoy) {
			avatar = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.avatar_boy);
		} else {
			avatar = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.avatar_fetus);
		}

		FileOutputStream b = null;
		String path = BabyCalUtils.getPicturesFolder() + babyId + "/";
		String fileName = path + nameStr;
		try {
			b = new FileOutputStream(fileName);
			avatar.compress(Bitmap.CompressFormat.PNG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void showDatePicker(Calendar date) {

		DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, null, 0);

		ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {

			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				// This uses the same "yyyy-MM-dd" pattern that getDate parses and saveFetus
				// extends, so the picked date round-trips through the field.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				mBirthday.setText(df.format(date.getTime()));
			}
		});
		ddf.show(getFragmentManager(), "DatePickerDialogFragment");

	}

	/**
	 * Attached only in new mode as the right action-bar button; it opens FetusList in "mode_list"
	 * with the profile loaded at the last resume.
	 */
	private View.OnClickListener listButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pushFragment(R.id.settings_content_fragment, FetusList.newInstance("mode_list", fetusWhole));
		}
	};

	/**
	 * Setup action bar
	 */
	private void setupActionBar() {

		// set back btn text and func
		if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode)) {

			// Setup mode hides both side buttons, so saving is the only way forward from this
			// form.
			SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, R.string.babycal_fetus_setup_title);
			setActionBarLeftHidden(actionBar);
			setActionBarRightHidden(actionBar);

		} else if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode)) {

			// Only menu-create mode expects a BabyCalActionBar; the other modes cast the action
			// bar to SettingsActionBar.
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			actionBar.setDefaultStyle();
			setActionBarLeftAsButton(actionBar, R.string.guidewit_tab_label_app);
			setActionBarRightHidden(actionBar);
			setActionBarTitle(actionBar, R.string.babycal_fetus_setting_title);
		} else {
			SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
			setActionBarTitle(actionBar, R.string.babycal_fetus_setting_title);
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			// Only new mode shows the right-hand list button; edit mode hides it.
			if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
				setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, listButtonClicked);
			} else {
				setActionBarRightHidden(actionBar);
			}
		}
	}

}
