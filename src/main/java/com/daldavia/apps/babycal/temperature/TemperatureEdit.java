/*
 * Shows a form for entering or editing one temperature record: its time, the temperature value, a
 * memo, a photo and a mood choice. newInstance packs the record, its index and a mode into the
 * arguments, and onCreateView reads them back. Each onResume then sets up the action bar and,
 * through setupData, loads the stored TemperatureEvent for the current child. The form is filled
 * only once: blank for a new record, from the passed record when editing, or from a snapshot taken
 * before the photo dialog. saveTemperature copies the views back into mTemperature and saves the
 * event through TemperatureDao. In "calendar" mode it also updates the matching entry in the
 * application's calendar event list.
 */
package com.daldavia.apps.babycal.temperature;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.TemperatureDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class TemperatureEdit extends BabyCalBaseFragment {

	private static final String TAG = "TemperatureEdit";

	/**
	 * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them.
	 */
	private static final String TEMPERATURE_KEY = "temperature_key";

	private static final String TEMPERATURE_INDEX = "temperature_index";

	private static final String TEMPERATURE_ACTION_MODE = "action_mode";

	private Temperature mTemperature;

	/**
	 * A value of -1 marks a new record (see isNewTemperature); otherwise it is the position handed
	 * to updateTemperature when saving.
	 */
	private int mTemperatureIndex;

	/**
	 * Compared case-insensitively with "calendar" to pick the calendar save path and action bar;
	 * any other value takes the regular path.
	 */
	private String mActionMode;

	/**
	 * Mood code "0", "1" or "2", matching bottom menus 1 to 3; it is stored on the record at save
	 * time.
	 */
	private String mMind = "0";

	/**
	 * Image file name saved with the record. It comes from the edited record or from the
	 * application's temporary image name after the photo dialog, and resetForm empties it.
	 */
	private String imgTemperatureName = "";

	private ImageButton mTemperatureMenu1;

	private ImageButton mTemperatureMenu2;

	private ImageButton mTemperatureMenu3;

	private ImageButton mTemperatureMenu4;

	private TextView mBabycalTemperatureTimeInput;

	private TextView mBabyCalTemperatureInput;

	private EditText mBabycalTemperatureMemoInput;

	private ImageButton mBabycalTemperaturePhoto;

	private ImageButton mTemperatureBottomMenu1;

	private ImageButton mTemperatureBottomMenu2;

	private ImageButton mTemperatureBottomMenu3;

	private Button mBabycalTemperatureFormSubmit;

	private TemperatureEvent mTemperatureEvent;

	/**
	 * Set by the photo dialog listener so that the next setupData restores the form from
	 * mTemperatureForPhotoTake instead of leaving it alone.
	 */
	private boolean mIsTakingPhoto;

	/**
	 * Becomes true after the first setupData, so later onResume calls do not overwrite what the
	 * user has typed.
	 */
	private boolean mFormFilled;

	private Temperature mTemperatureForPhotoTake;

	/**
	 * Picker positions in the left and right string arrays. If the current text matches no entry,
	 * the position from the previous picker opening is kept.
	 */
	private int mTemperatureLeftIndex;

	private int mTemperatureRightIndex;

	/**
	 * Set only in calendar mode, from the record's baby name, and used as the child id when
	 * building the data folder path at save time.
	 */
	private String calId;

	public TemperatureEdit() {
		Log.v(TAG, "constructor");
	}

	public static TemperatureEdit newInstance(Temperature mTemperature,
			int mTemperatureIndex, String mActionMode) {
		TemperatureEdit fragment = new TemperatureEdit();
		Bundle args = new Bundle();
		args.putSerializable(TEMPERATURE_KEY, mTemperature);
		// The int is boxed to an Integer here, and onCreateView casts it back and unboxes it.
		args.putSerializable(TEMPERATURE_INDEX, mTemperatureIndex);
		args.putSerializable(TEMPERATURE_ACTION_MODE, mActionMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		mTemperature = (Temperature) getArguments().getSerializable(
				TEMPERATURE_KEY);
		Log.v(TAG, "onCreateView" + mTemperature);
		mTemperatureIndex = (Integer) getArguments().getSerializable(
				TEMPERATURE_INDEX);
		mActionMode = (String) getArguments().getSerializable(
				TEMPERATURE_ACTION_MODE);

		// In calendar mode mTemperature must be present, because its baby name is read here.
		if ("calendar".equalsIgnoreCase(mActionMode))
			calId = mTemperature.getBabyName();

		Log.v(TAG, "onCreateView" + mTemperatureIndex);

		// Each newly created view starts out unfilled, so the next setupData fills it again from
		// the arguments.
		mIsTakingPhoto = false;

		mTemperatureForPhotoTake = null;
		mFormFilled = false;

		View view = inflater.inflate(R.layout.babycal_temperature_edit,
				container, false);

		// setupMenus looks up its buttons by id and attaches temperatureMenuClicked. That listener
		// uses fields assigned by setupViews, which runs before any click can happen.
		setupMenus(view);

		setupViews(view);

		return view;
	}

	private void setupViews(View view) {
		mTemperatureMenu1 = (ImageButton) view
				.findViewById(R.id.TemperatureMenu1);
		mTemperatureMenu2 = (ImageButton) view
				.findViewById(R.id.TemperatureMenu2);
		mTemperatureMenu3 = (ImageButton) view
				.findViewById(R.id.TemperatureMenu3);
		mTemperatureMenu4 = (ImageButton) view
				.findViewById(R.id.TemperatureMenu4);
		mBabycalTemperatureTimeInput = (TextView) view
				.findViewById(R.id.babycalTemperatureTimeInput);
		mBabyCalTemperatureInput = (TextView) view
				.findViewById(R.id.BabyCalTemperatureInput);
		mBabycalTemperatureMemoInput = (EditText) view
				.findViewById(R.id.babycalTemperatureMemoInput);
		mBabycalTemperaturePhoto = (ImageButton) view
				.findViewById(R.id.babycalTemperaturePhotoInput);
		mTemperatureBottomMenu1 = (ImageButton) view
				.findViewById(R.id.TemperatureBottomMenu1);
		mTemperatureBottomMenu2 = (ImageButton) view
				.findViewById(R.id.TemperatureBottomMenu2);
		mTemperatureBottomMenu3 = (ImageButton) view
				.findViewById(R.id.TemperatureBottomMenu3);
		mBabycalTemperatureFormSubmit = (Button) view
				.findViewById(R.id.babycalTemperatureFormSubmit);

		mBabycalTemperatureTimeInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				String timeString = mBabycalTemperatureTimeInput.getText()
						.toString();
				// The current text is parsed by the inherited getDatetime so the picker opens at
				// the time already shown.
				Calendar date = getDatetime(timeString);
				showDateTimePicker(date);
			}
		});

		mBabyCalTemperatureInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String sTemperature = mBabyCalTemperatureInput.getText()
						.toString();
				// The text is cut at fixed positions: "37.00" gives left "37" and right "00". This
				// matches the two-digit halves that the picker and resetForm write.
				String sleft = sTemperature.substring(0, 2);
				String sright = sTemperature.substring(3, 5);
				showTemperaturePicker(sleft, sright);
			}
		});

		mBabycalTemperatureMemoInput
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Left gravity is applied once the memo gains focus; setFormData does the
						// same when a memo is already present.
						if (mBabycalTemperatureMemoInput.hasFocus()) {
							mBabycalTemperatureMemoInput.setGravity(Gravity.LEFT);
						}
					}
				});

		mBabycalTemperaturePhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showPhotosDialogPicker();
			}
		});

		mBabycalTemperatureFormSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveTemperature();
			}
		});

		// Touching the outer layout hides the soft keyboard. Returning false lets the touch
		// continue to the views underneath.
		view.findViewById(R.id.babycalBabyTemperature).setOnTouchListener(
				new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						UIUtils.hideSoftKeyboard(TemperatureEdit.this
								.getActivity());
						return false;
					}
				});
	}

	/**
	 * Each list holds a single column, the full left or right string array. The loops find the
	 * entry matching the current text, and if entries repeat, the last match wins.
	 */
	private void showTemperaturePicker(String sleft, String sright) {
		List<String[]> mTemperatureLeftlist = new ArrayList<String[]>();
		List<String[]> mTemperatureRightlist = new ArrayList<String[]>();
		mTemperatureLeftlist.add(getResources().getStringArray(
				R.array.babycal_temperature_left));
		mTemperatureRightlist.add(getResources().getStringArray(
				R.array.babycal_temperature_right));
		final String[] leftitem = getResources().getStringArray(
				R.array.babycal_temperature_left);
		for (int i = 0; i < leftitem.length; i++) {
			if (leftitem[i].equals(sleft)) {
				mTemperatureLeftIndex = i;
			}
		}
		final String[] rightitem = getResources().getStringArray(
				R.array.babycal_temperature_right);
		for (int j = 0; j < rightitem.length; j++) {
			if (rightitem[j].equals(sright)) {
				mTemperatureRightIndex = j;
			}
		}
		// One-element arrays give the initial selection for the single column on each side.
		int[] leftValue = new int[] { mTemperatureLeftIndex };
		int[] rightValue = new int[] { mTemperatureRightIndex };
		TemperatureDialogFragment temperature = TemperatureDialogFragment
				.newInstance(getActivity(), mTemperatureLeftlist,
						mTemperatureRightlist, leftValue, rightValue);

		temperature
				.setTemperatrueDialogFragmentListener(new TemperatureDialogFragment.TemperatrueDialogFragmentListener() {

					@Override
					public void dataLeftIsSelected(int[] leftResult,
							int[] rightResult) {
						// The chosen positions are stored for the next opening and mapped back
						// through the same arrays. For example, entries "36" and "50" produce the
						// text "36.50".
						mTemperatureLeftIndex = leftResult[0];
						mTemperatureRightIndex = rightResult[0];
						String mTemperatureleftS = leftitem[mTemperatureLeftIndex]
								.toString();
						String mTemperatureRightS = rightitem[mTemperatureRightIndex]
								.toString();
						// 显示温度值
						mBabyCalTemperatureInput.setText(mTemperatureleftS
								+ "." + mTemperatureRightS);
					}
				});
		temperature.show(getFragmentManager(), "TemperatureDialogFragment");
	}

	private void showDateTimePicker(Calendar date) {
		DateTimeDialogFragment dtdf = DateTimeDialogFragment
				.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {

			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				// Uses the same pattern as resetForm, so the displayed time always has one shape
				// whichever way it was set.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				// 显示时间
				mBabycalTemperatureTimeInput.setText(df
						.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
	}

	private void showPhotosDialogPicker() {
		BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment
				.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
		bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {

			@Override
			public void babycalBabyPhotosDialogFragmentSet() {
				// Before the photo flow takes over, the current form values are captured in a
				// snapshot and the flag is raised, so the next onResume puts them back.
				mIsTakingPhoto = true;
				mTemperatureForPhotoTake = new Temperature();
				mTemperatureForPhotoTake
						.setRegisteDateTime(mBabycalTemperatureTimeInput
								.getText().toString().trim());
				mTemperatureForPhotoTake
						.setTemperature(mBabyCalTemperatureInput
								.getText().toString().trim());
				mTemperatureForPhotoTake
						.setMemo(mBabycalTemperatureMemoInput
								.getText().toString().trim());
				mTemperatureForPhotoTake.setMind(mMind);
				// A new record, or one without an image, sets the application flag to true. A
				// record with an image sets it to false and stores its name as the temporary image
				// name, which setFormDataAfterTakePhoto reads back.
				if (isNewTemperature()) {
					((BabyCalApplication) getActivity().getApplication())
							.setGetName(true);
				} else {
					// "".equalsIgnoreCase(null) returns false, so the null check after it is still
					// reached for a null name.
					if ("".equalsIgnoreCase(mTemperature.getImageName())
							|| mTemperature.getImageName() == null) {
						((BabyCalApplication) getActivity().getApplication())
								.setGetName(true);
					} else {
						((BabyCalApplication) getActivity().getApplication())
								.setGetName(false);
						((BabyCalApplication) getActivity().getApplication())
								.setTmpImgName(mTemperature.getImageName());
					}
				}
			}
		});
		bbpdf.show(getFragmentManager(),
				"BabycalTemperaturePhotosDialogFragment");
	}

	private void setupMenus(View view) {
		// Only the first top menu gets an icon with a label and a click listener here. The three
		// bottom menus are the mood choices.
		setupMenuItem(view, R.id.TemperatureMenu1, R.drawable.cbtn_temperature_f,
				R.string.babycal_temperature);
		setdownMenuItem(view, R.id.TemperatureBottomMenu1,
				R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
		setdownMenuItem(view, R.id.TemperatureBottomMenu2,
				R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
		setdownMenuItem(view, R.id.TemperatureBottomMenu3,
				R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);

	}

	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		// Builds one drawable from the icon resource and the label string, then installs it in
		// place of a separate text view.
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(temperatureMenuClicked);
	}

	private void setdownMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton downItem = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(
				getActivity(), drawableId, getString(stringId));
		downItem.setImageDrawable(combinedBitmap);
		downItem.setOnClickListener(temperatureMenuClicked);
	}

	/**
	 * A click on the top menu only marks it selected. A click on a bottom menu selects that
	 * button, clears the other two and sets mMind to its code.
	 */
	private OnClickListener temperatureMenuClicked = new OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {

			case R.id.TemperatureMenu1:
				mTemperatureMenu1.setSelected(true);
				mTemperatureMenu2.setSelected(false);
				mTemperatureMenu3.setSelected(false);
				mTemperatureMenu4.setSelected(false);
				break;
			case R.id.TemperatureBottomMenu1:
				mTemperatureBottomMenu1.setSelected(true);
				mTemperatureBottomMenu2.setSelected(false);
				mTemperatureBottomMenu3.setSelected(false);
				mMind = "0";
				break;
			case R.id.TemperatureBottomMenu2:
				mTemperatureBottomMenu1.setSelected(false);
				mTemperatureBottomMenu2.setSelected(true);
				mTemperatureBottomMenu3.setSelected(false);
				mMind = "1";
				break;
			case R.id.TemperatureBottomMenu3:
				mTemperatureBottomMenu1.setSelected(false);
				mTemperatureBottomMenu2.setSelected(false);
				mTemperatureBottomMenu3.setSelected(true);
				mMind = "2";
				break;
			default:
			}
		}
	};

	/**
	 * Used as the right action bar button only for a new record. It opens the list with the event
	 * that setupData loaded.
	 */
	private OnClickListener TemperatureListButtonClicked = new OnClickListener() {

		@Override
		public void onClick(View v) {
			pushFragment(
					jp.co.daldavia.fw.R.id.babycal_content_fragment,
					TemperatureList.newInstance(mTemperatureEvent));
		}
	};

	/**
	 * Runs on every return to this fragment, including coming back from the photo flow. The action
	 * bar is configured before the data is loaded.
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		setupActionBar();
		setupData();
	}

	private void setupActionBar() {
		// Calendar mode and editing an existing record both show a back button with no right
		// button. A new record in regular mode shows the list button and an image button.
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			actionBar.setDetailChildStyle();
			setActionBarLeftAsButton(actionBar,
					jp.co.daldavia.fw.R.string.guidewit_actionbar_button_back);
			setActionBarRightHidden(actionBar);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			actionBar.setDefaultStyle();
			if (isNewTemperature()) {
				setActionBarRightAsButton(actionBar,
						jp.co.daldavia.fw.R.string.guidewit_actionbar_button_list,
						TemperatureListButtonClicked);
				setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
			} else {
				setActionBarLeftAsButton(actionBar,
						jp.co.daldavia.fw.R.string.guidewit_actionbar_button_back);
				setActionBarRightHidden(actionBar);
			}
		}
	}

	/**
	 * The event is reloaded on every resume so that the list button and saveTemperature work on
	 * stored data. The form itself is written only on the first resume of a view or after a photo
	 * round; otherwise the user's edits stay.
	 */
	private void setupData() {
		String path = getCurrentChildFolder();
		TemperatureDao dao = new TemperatureDao(getActivity(), path);
		mTemperatureEvent = dao.getTemperatureEvent();
		if (mTemperatureEvent == null) {
			mTemperatureEvent = new TemperatureEvent();
		}
		if (mIsTakingPhoto) {
			setFormDataAfterTakePhoto();
		} else if (!mFormFilled && isNewTemperature()) {
			resetForm();
		} else if (!mFormFilled) {
			setFormData();
		}
		mFormFilled = true;
	}

	/**
	 * Also called after a new record saves successfully, so the form is ready for the next entry.
	 */
	private void resetForm() {
		// 设置选中菜单项
		mTemperatureMenu1.setSelected(true);
		mTemperatureMenu2.setSelected(false);
		mTemperatureMenu3.setSelected(false);
		mTemperatureMenu4.setSelected(false);
		
		// The current time in the same pattern the date picker writes.
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
		// 日期时间
		mBabycalTemperatureTimeInput.setText(nowTimeStr);

		// 备注设置
		mBabycalTemperatureMemoInput.setText("");
		mBabycalTemperatureMemoInput
				.setHint(jp.co.daldavia.fw.R.string.babycal_memo);
		// 照片设置
		mBabycalTemperaturePhoto.setImageBitmap(null);
		// Emptied so the next save stores no image unless a photo round supplies one.
		imgTemperatureName = "";
		// 心情
		mMind = "0";
		mTemperatureBottomMenu1.setSelected(true);
		mTemperatureBottomMenu2.setSelected(false);
		mTemperatureBottomMenu3.setSelected(false);

		// 设置保存按钮
		mBabycalTemperatureFormSubmit
				.setText(jp.co.daldavia.fw.R.string.save);

		// 体温设置
		String tempStr = this.getLastTemperature();
		if ("".equalsIgnoreCase(tempStr)) {
			mBabyCalTemperatureInput.setText("37.00");
		} else {
			mBabyCalTemperatureInput.setText(tempStr);
		}
	}

	/**
	 * Fills the form from the record being edited and switches the submit button to the modify
	 * label.
	 */
	private void setFormData() {
		mTemperatureMenu1.setSelected(true);
		mTemperatureMenu2.setSelected(false);
		mTemperatureMenu3.setSelected(false);
		mTemperatureMenu4.setSelected(false);
		mBabycalTemperatureTimeInput.setText(mTemperature.getRegisteDateTime());
		mBabyCalTemperatureInput.setText(mTemperature.getTemperature());
		if ("".equals(mTemperature.getMemo())) {
			mBabycalTemperatureMemoInput.setText("");
			mBabycalTemperatureMemoInput
					.setHint(jp.co.daldavia.fw.R.string.babycal_memo);
		} else {
			mBabycalTemperatureMemoInput.setText(mTemperature.getMemo());
			mBabycalTemperatureMemoInput.setGravity(Gravity.LEFT);
		}

		if ("".equalsIgnoreCase(mTemperature.getImageName())) {
			mBabycalTemperaturePhoto.setImageBitmap(null);
		} else {
			imgTemperatureName = mTemperature.getImageName();
			String path = BabyCalUtils.getPicturesSmallFolder()
					+ mTemperature.getImageName();
			// decodeFile returns null when the file is missing or unreadable, and the photo button
			// is then cleared.
			Bitmap bitmap = BitmapFactory.decodeFile(path, null);
			if (bitmap != null) {
				mBabycalTemperaturePhoto.setImageBitmap(bitmap);
			} else {
				mBabycalTemperaturePhoto.setImageBitmap(null);
			}
		}

		// If the stored code is not "0", "1" or "2", no bottom menu selection is changed.
		mMind = mTemperature.getMind();

		if ("0".equals(mTemperature.getMind())) {
			mTemperatureBottomMenu1.setSelected(true);
			mTemperatureBottomMenu2.setSelected(false);
			mTemperatureBottomMenu3.setSelected(false);
		} else if ("1".equals(mTemperature.getMind())) {
			mTemperatureBottomMenu1.setSelected(false);
			mTemperatureBottomMenu2.setSelected(true);
			mTemperatureBottomMenu3.setSelected(false);
		} else if ("2".equals(mTemperature.getMind())) {
			mTemperatureBottomMenu1.setSelected(false);
			mTemperatureBottomMenu2.setSelected(false);
			mTemperatureBottomMenu3.setSelected(true);
		}

		mBabycalTemperatureFormSubmit
				.setText(jp.co.daldavia.fw.R.string.modify);
	}

	/**
	 * Restores the values captured by the photo dialog listener, then takes the image name from
	 * the application.
	 */
	private void setFormDataAfterTakePhoto() {
		// 设置选中菜单项
		mTemperatureMenu1.setSelected(true);
		mTemperatureMenu2.setSelected(false);
		mTemperatureMenu3.setSelected(false);
		mTemperatureMenu4.setSelected(false);

		// 日期时间
		mBabycalTemperatureTimeInput
				.setText(mTemperatureForPhotoTake.getRegisteDateTime());

		// 体温设置
		mBabyCalTemperatureInput.setText(mTemperatureForPhotoTake
				.getTemperature());

		// 备注设置
		if ("".equals(mTemperatureForPhotoTake.getMemo())) {
			mBabycalTemperatureMemoInput.setText("");
			mBabycalTemperatureMemoInput
					.setHint(jp.co.daldavia.fw.R.string.babycal_memo);
		} else {
			mBabycalTemperatureMemoInput.setText(mTemperatureForPhotoTake
					.getMemo());
			mBabycalTemperatureMemoInput.setGravity(Gravity.LEFT);
		}

		// 心情
		mMind = mTemperatureForPhotoTake.getMind();
		if ("0".equals(mMind)) {
			mTemperatureBottomMenu1.setSelected(true);
			mTemperatureBottomMenu2.setSelected(false);
			mTemperatureBottomMenu3.setSelected(false);
		} else if ("1".equals(mMind)) {
			mTemperatureBottomMenu1.setSelected(false);
			mTemperatureBottomMenu2.setSelected(true);
			mTemperatureBottomMenu3.setSelected(false);
		} else if ("2".equals(mMind)) {
			mTemperatureBottomMenu1.setSelected(false);
			mTemperatureBottomMenu2.setSelected(false);
			mTemperatureBottomMenu3.setSelected(true);
		}

		// 照片设置
		imgTemperatureName = ((BabyCalApplication) getActivity()
				.getApplication()).getTmpImgName();
		// 清空TmpImgName
		((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
		String path = BabyCalUtils.getPicturesSmallFolder() + imgTemperatureName;
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		if (bitmap != null) {
			mBabycalTemperaturePhoto.setImageBitmap(bitmap);
		} else {
			mBabycalTemperaturePhoto.setImageBitmap(null);
		}

		// 设置保存按钮
		if (!isNewTemperature()) {
			mBabycalTemperatureFormSubmit
					.setText(jp.co.daldavia.fw.R.string.modify);
		} else {
			mBabycalTemperatureFormSubmit
					.setText(jp.co.daldavia.fw.R.string.save);
		}

		// Clear the snapshot and flag so the next onResume keeps the restored form as it is.
		mTemperatureForPhotoTake = null;
		mIsTakingPhoto = false;

	}

	/**
	 * After a successful add, mTemperature is replaced but the index stays -1, so the next save
	 * still counts as new.
	 */
	private boolean isNewTemperature() {

		return mTemperatureIndex == -1 || mTemperature == null;
	}

	/**
	 * The only check is that the time is not blank. The temperature always holds text written by
	 * resetForm, setFormData or the picker.
	 */
	private void saveTemperature() {
		if (mBabycalTemperatureTimeInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_bath_alertTime);
		} else {
			// The calendar path reads the event from calId's folder and always updates at
			// mTemperatureIndex, never adding. After saving, it patches the application's calendar
			// entry at getCalPosition.
			if ("calendar".equalsIgnoreCase(mActionMode)) {
				String path = BabyCalUtils
						.getBabyCalDataFolderOfChild(getActivity(), calId);
				TemperatureDao calDao = new TemperatureDao(getActivity(), path);
				TemperatureEvent calEvent = calDao.getTemperatureEvent();
				if (calEvent == null) {
					calEvent = new TemperatureEvent();
				}
				if (mTemperature == null) {
					mTemperature = new Temperature();
				}
				mTemperature.setRegisteDateTime(mBabycalTemperatureTimeInput
						.getText().toString().trim());
				mTemperature.setTemperature(mBabyCalTemperatureInput.getText()
						.toString().trim());
				mTemperature.setMemo(mBabycalTemperatureMemoInput.getText()
						.toString().trim());
				mTemperature.setImageName(imgTemperatureName);
				mTemperature.setMind(mMind);
				mTemperature.setBabyName(calId);

				calEvent.updateTemperature(mTemperature, mTemperatureIndex);

				TemperatureDao dao = new TemperatureDao(getActivity(), path);
				if (dao.saveTemperatureEvent(calEvent)) {
					CalendarDataManager manager = ((BabyCalApplication) getActivity()
							.getApplication()).getCalendarDataManager();
					List<CalendarEvent> listTemp = manager.getmEventsList();
					int curCalPosition = ((BabyCalApplication) getActivity()
							.getApplication()).getCalPosition();
					CalendarEvent event;
					event = listTemp.get(curCalPosition);

					// The previous time is kept to decide below whether the whole calendar list
					// must be rebuilt.
					String oldTime = event.getRegisteDateTime();

					event.setEventType("EVENT_TYPE_TEMPERATURE");
					event.setRegisteDateTime(mTemperature.getRegisteDateTime());
					event.setMemo(mTemperature.getMemo());
					event.setImgName(mTemperature.getImageName());

					// For example, this gives the label followed by ": 37.00℃   " and then the
					// focus text for the mood code.
					String content = getActivity().getString(
							R.string.babycal_list_temperature)
							+ ": "
							+ mTemperature.getTemperature()
							+ "℃"
							+ "   ";
					event.setContent(content
							+ manager.getEventFocusString(mTemperature.getMind()));
					event.setPosition(mTemperatureIndex);
					event.setObject(mTemperature);
					// A full refresh happens only when the registered time changed; otherwise the
					// entry patched above is enough.
					if(!oldTime.equalsIgnoreCase(mTemperature.getRegisteDateTime())){
						manager.refreshAllData();
					}

					showToast(getString(jp.co.daldavia.fw.R.string.modify_ok));
				}
			} else {
				if (mTemperature == null) {
					mTemperature = new Temperature();
				}
				mTemperature.setRegisteDateTime(mBabycalTemperatureTimeInput
						.getText().toString().trim());
				mTemperature.setTemperature(mBabyCalTemperatureInput.getText()
						.toString().trim());
				mTemperature.setMemo(mBabycalTemperatureMemoInput.getText()
						.toString().trim());
				mTemperature.setImageName(imgTemperatureName);
				mTemperature.setMind(mMind);

				// Captured before the add or update, so the toast and the reset below follow the
				// state at save time.
				boolean isNew = isNewTemperature();
				// 编辑或保存
				if (isNew) {
					// New records are tagged with the current child's id; updates keep the baby
					// name they already have.
					mTemperature.setBabyName(getCurrentChild().getBabyId());
					mTemperatureEvent.addTemperature(mTemperature);
				} else {
					mTemperatureEvent.updateTemperature(mTemperature,
							mTemperatureIndex);
				}

				String path = getCurrentChildFolder();
				TemperatureDao dao = new TemperatureDao(getActivity(), path);
				if (dao.saveTemperatureEvent(mTemperatureEvent)) {
					if (isNew) {
						showToast(getString(jp.co.daldavia.fw.R.string.save_ok));
						// After resetForm, a fresh object is assigned so the next save adds a
						// separate record instead of changing the one just added.
						resetForm();
						mTemperature = new Temperature();
					} else {
						showToast(getString(jp.co.daldavia.fw.R.string.modify_ok));
					}
				} else if (isNew) {
					// The stored event is read again so that the record is added only once on the
					// next save.
					mTemperatureEvent = dao.getTemperatureEvent();
					if (mTemperatureEvent == null) {
						mTemperatureEvent = new TemperatureEvent();
					}
				}
			}
			Log.v(TAG, "Temperature=" + mTemperature);
		}
	}

	/**
	 * Reads the current child's stored event and returns the temperature of the first list entry,
	 * or "" when there is no event or the list is empty.
	 */
	public String getLastTemperature() {

		String lastStr = "";

		TemperatureDao tempDao = new TemperatureDao(getActivity(),
				getCurrentChildFolder());

		TemperatureEvent tempEvent = tempDao.getTemperatureEvent();

		if (tempEvent == null) {
			tempEvent = new TemperatureEvent();
		}

		if (tempEvent.getTemperatureList().size() != 0) {
			lastStr = tempEvent.getTemperatureList().get(0).getTemperature();
		}
		return lastStr;
	}
}
