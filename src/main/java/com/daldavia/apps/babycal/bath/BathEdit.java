/*
 * Shows a form for recording or editing one bath entry (time, memo, one of three bottom buttons
 * and a photo) and writes it through BathDao as part of a BathEvent list. newInstance packs the
 * arguments, onCreateView reads them, and each onResume rebuilds the action bar and calls
 * setupData. setupData fills the form once: cleared for a new entry, copied from the passed Bath
 * for an existing one, or restored from a snapshot after the photo dialog. The photo callback and
 * setupData share mIsTakingPhoto, mBathForPhotoTake and an image name kept on the application. In
 * calendar mode a save also patches the matching calendar list entry.
 */
package com.daldavia.apps.babycal.bath;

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
import com.daldavia.base.util.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class BathEdit extends BabyCalBaseFragment {

	private static final String TAG = "BathEdit";

	/**
	 * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
	 * same keys.
	 */
	private static final String BATH_KEY = "bath_key";
	private static final String BATH_INDEX = "bath_index";
	private static final String BATH_ACTION_MODE = "action_mode";


	private ImageButton mBathMenu1;
	private ImageButton mBathMenu2;
	private ImageButton mBathMenu3;
	private ImageButton mBathMenu4;
	private TextView mBabycalBathTimeInput;
	private EditText mBabycalBathMemoInput;
	private ImageButton mBabycalBathPhoto;
	private ImageButton mBathBottomMenu1;
	private ImageButton mBathBottomMenu2;
	private ImageButton mBathBottomMenu3;
	private Button mBabycalBathFormSubmit;

	/**
	 * The record being edited; a null value or a blank baby name makes isNewBath treat the form as
	 * new.
	 */
	private Bath mBath;
	/**
	 * Position of mBath in the BathEvent list, or -1 for a new record; BathEvent.updateBath
	 * ignores positions outside the list.
	 */
	private int mBathIndex;
	/**
	 * Selection in the bottom row: "0", "1" or "2" for BathBottomMenu1 to 3; it starts as "0" to
	 * match the default selection set by resetForm.
	 */
	private String mMind ="0";
	private BathEvent mBathEvent;
	private boolean mIsTakingPhoto; // if true, use mBathForPhotoTake to fill the EditText, ImageButton and so on
	private Bath mBathForPhotoTake;
	/**
	 * Set after the first setupData, so later onResume calls keep what the user typed instead of
	 * refilling the form.
	 */
	private boolean mFormFilled;
	
	/**
	 * Baby name taken from the Bath argument in calendar mode; it is the folder key that saveBath
	 * loads and saves under in that mode.
	 */
	private String calId;
	private String mActionMode;
	
	/**
	 * File name of the attached photo, "" when there is none; saveBath copies it into the Bath.
	 */
	private String imgBathName="";
	
	public BathEdit() {
		Log.v(TAG, "constructor");
	}

	/**
	 * Pass index -1 to open the form for a new entry; an actionMode of "calendar", in any letter
	 * case, selects the calendar flow.
	 */
	public static BathEdit newInstance(Bath bath, int batnIndex,String actionMode) {
		BathEdit fragment = new BathEdit();
		Bundle args = new Bundle();
		args.putSerializable(BATH_KEY, bath);
		args.putSerializable(BATH_INDEX, batnIndex);
		args.putSerializable(BATH_ACTION_MODE, actionMode);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");

		// Calendar mode needs a non-null Bath here, because its baby name is read right away.
		mBath = (Bath) getArguments().getSerializable(BATH_KEY);
		Log.v(TAG, "onCreateView" + mBath);
		mBathIndex = (Integer) getArguments().getSerializable(BATH_INDEX);
		mActionMode = (String) getArguments().getSerializable(BATH_ACTION_MODE);
		if("calendar".equalsIgnoreCase(mActionMode)){
			calId = mBath.getBabyName();
		}
		Log.v(TAG, "onCreateView" + mBathIndex);

		// A freshly created view starts with no pending photo snapshot and no filled form, so
		// setupData fills it again.
		mIsTakingPhoto = false;
		mBathForPhotoTake = null;
		mFormFilled = false;
		
		View view = inflater.inflate(R.layout.babycal_baby_bath, container,
				false);
        
		setupMenus(view);
		setupViews(view);
		return view;
	}

	private void setupViews(final View view) {
		mBathMenu1 = (ImageButton) view.findViewById(R.id.BathMenu1);
		mBathMenu2 = (ImageButton) view.findViewById(R.id.BathMenu2);
		mBathMenu3 = (ImageButton) view.findViewById(R.id.BathMenu3);
		mBathMenu4 = (ImageButton) view.findViewById(R.id.BathMenu4);
		mBabycalBathTimeInput = (TextView) view
				.findViewById(R.id.babycalBathTimeInput);
		mBabycalBathMemoInput = (EditText) view
				.findViewById(R.id.babycalBathMemoInput);
		mBathBottomMenu1 = (ImageButton) view
				.findViewById(R.id.BathBottomMenu1);
		mBathBottomMenu2 = (ImageButton) view
				.findViewById(R.id.BathBottomMenu2);
		mBathBottomMenu3 = (ImageButton) view
				.findViewById(R.id.BathBottomMenu3);
		mBabycalBathFormSubmit = (Button) view
				.findViewById(R.id.babycalBathFormSubmit);
		mBabycalBathPhoto = (ImageButton) view
				.findViewById(R.id.babycalBathPhotoInput);
		
		// Tapping the time opens a picker seeded from the current text, and showDateTimePicker
		// writes the chosen value back into this field.
		mBabycalBathTimeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String timeString = mBabycalBathTimeInput.getText().toString();
				Calendar date = getDatetime(timeString);
				showDateTimePicker(date);
			}
		});
		
		mBabycalBathPhoto.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				showPhotosDialogPicker();
				
			}
		});

		// Memo text switches to left alignment once the field has focus; setFormData does the same
		// when a memo is present.
		mBabycalBathMemoInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (mBabycalBathMemoInput.hasFocus()) {
							mBabycalBathMemoInput.setGravity(Gravity.LEFT);
						}
					}
				});

		mBabycalBathFormSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				saveBath();
			}
		});
		
		// Touching the form background hides the soft keyboard; returning false lets the touch go
		// on to other handlers.
		view.findViewById(R.id.babycalBabyBath).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (UIUtils.class.equals(null))
					;
				else {
					UIUtils.hideSoftKeyboard(getActivity());
				}
				return false;
			}
		});
	}

	private void showDateTimePicker(Calendar date) {
		DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				// Uses the same "yyyy-MM-dd HH:mm" pattern as resetForm, so minutes are kept and
				// seconds are dropped.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mBabycalBathTimeInput.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");		
	}
	
	/**
	 * When the dialog reports back, the callback copies the current time, memo and mMind into
	 * mBathForPhotoTake and sets mIsTakingPhoto, so the next setupData restores these edits
	 * instead of resetting the form.
	 */
	private void showPhotosDialogPicker(){
		BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
		bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener(){
			@Override
			public void babycalBabyPhotosDialogFragmentSet() {
				// we use the trick of recreating the Bath to save the edit temp value
				mIsTakingPhoto = true;
				mBathForPhotoTake = new Bath();
				mBathForPhotoTake.setRegisteDateTime(mBabycalBathTimeInput.getText().toString().trim());
				mBathForPhotoTake.setMemo(mBabycalBathMemoInput.getText().toString().trim());
				mBathForPhotoTake.setMind(mMind);
								
				// New entries and entries without an image call setGetName(true); an existing
				// entry with an image calls setGetName(false) and stores its name with
				// setTmpImgName, which setFormDataAfterTakePhoto reads and then clears.
				if(isNewBath()){				
					((BabyCalApplication) (getActivity().getApplication()))
					.setGetName(true);
				}else{
					if(!"".equalsIgnoreCase(mBath.getImageName())&&mBath.getImageName()!=null){
						((BabyCalApplication) (getActivity().getApplication()))
						.setGetName(false);			
						((BabyCalApplication) (getActivity().getApplication()))
						.setTmpImgName(mBath.getImageName());
					}else{
						((BabyCalApplication) (getActivity().getApplication()))
						.setGetName(true);
					}
				}
			}
		});
		
		bbpdf.show(getFragmentManager(),
				"BabycalBathPhotosDialogFragment");
	}

	/**
	 * BathMenu1 is the only top button given a drawn label and the click handler here; the three
	 * bottom buttons are labelled through bitmapDownWithText instead.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.BathMenu1, R.drawable.cbtn_bath_f,
				R.string.babycal_bath);

		setdownMenuItem(view, R.id.BathBottomMenu1,
				R.drawable.cbtn_focus1_f,
				R.string.babycal_focus_button1_text);		
		setdownMenuItem(view, R.id.BathBottomMenu2,
				R.drawable.cbtn_focus2_f,
				R.string.babycal_focus_button2_text);
		setdownMenuItem(view, R.id.BathBottomMenu3,
				R.drawable.cbtn_focus3_f,
				R.string.babycal_focus_button3_text);
	}

	private void setupMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
				drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(bathMenuClicked);
	}

	private void setdownMenuItem(View container, int itemId, int drawableId,
			int stringId) {
		ImageButton downItem = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(
				getActivity(), drawableId, getString(stringId));
		downItem.setImageDrawable(combinedBitmap);
		downItem.setOnClickListener(bathMenuClicked);
	}

	/**
	 * Keeps exactly one button selected in each row; the bottom row also sets mMind. For example,
	 * tapping BathBottomMenu2 selects it, deselects buttons 1 and 3 and sets mMind to "1".
	 */
	private View.OnClickListener bathMenuClicked = new View.OnClickListener() {
		
		public void onClick(View view) {
	
			switch (view.getId()) {
			
			case R.id.BathMenu1:
				mBathMenu1.setSelected(true);
				mBathMenu2.setSelected(false);
				mBathMenu3.setSelected(false);
				mBathMenu4.setSelected(false);
				break;
		
			case R.id.BathBottomMenu1:
				mBathBottomMenu1.setSelected(true);
				mBathBottomMenu2.setSelected(false);
				mBathBottomMenu3.setSelected(false);
				mMind="0";
				break;
			case R.id.BathBottomMenu2:
				mBathBottomMenu1.setSelected(false);
				mBathBottomMenu2.setSelected(true);
				mBathBottomMenu3.setSelected(false);
				mMind="1";
				break;
			case R.id.BathBottomMenu3:
				mBathBottomMenu1.setSelected(false);
				mBathBottomMenu2.setSelected(false);
				mBathBottomMenu3.setSelected(true);
				mMind="2";
				break;
			}
		}
	};
	
	/**
	 * Runs on every return to the fragment, so the flags checked in setupData decide whether the
	 * form is filled again.
	 */
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();

		setupActionBar();
		setupData();
		
	}

	 /**
	  * Calendar mode shows a back button and hides the right one. Otherwise a new entry gets an
	  * image on the left and a list button on the right, while an edit gets back with the right
	  * side hidden. Each cast must match the action bar fragment the host shows in that mode.
	  */
	 private void setupActionBar() {
		 if("calendar".equalsIgnoreCase(mActionMode)){
			 CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			 actionBar.setDetailChildStyle();
			 setActionBarLeftAsButton(actionBar,	 R.string.guidewit_actionbar_button_back);
			 setActionBarRightHidden(actionBar);
		 }else{
			 BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			 actionBar.setDefaultStyle();
			 if (isNewBath()) {
			 setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
			 setActionBarRightAsButton(actionBar,R.string.guidewit_actionbar_button_list,BathListButtonClicked);
			 } else {
			 setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			 setActionBarRightHidden(actionBar);
			 }
		 }
	
	 }

	/**
	 * The BathEvent is reloaded from the current child's folder on every resume, with an empty one
	 * used when the DAO returns null.
	 */
	private void setupData() {
		String path = getCurrentChildFolder ();
		BathDao dao = new BathDao(getActivity(), path);
		mBathEvent = dao.getBathEvent();
		if (mBathEvent == null) {
			mBathEvent = new BathEvent();
		}

		if (mIsTakingPhoto) {
			// this is the entrance when returning from
			// BabycalBabyPhotosDialogFragmentListener
			// use mBathForPhotoTake to fill the EditText, ImageButton and so on
			setFormDataAfterTakePhoto();
		} else if (!mFormFilled && isNewBath()) {
			resetForm();
		} else if (!mFormFilled) {
			setFormData();
		}
		// Set whichever branch ran, so after the photo snapshot is used only the first resume
		// fills the form.
		mFormFilled = true;
	}

	/**
	 * Sets the time to now, empties the memo and photo, selects the first button in each row with
	 * mMind "0", and labels the submit button as save.
	 */
	private void resetForm() {

		mBathMenu1.setSelected(true);
		mBathMenu2.setSelected(false);
		mBathMenu3.setSelected(false);
		mBathMenu4.setSelected(false);
	    
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowTimeStr = sdf.format(nowTime);
		mBabycalBathTimeInput.setText(nowTimeStr);
		mBabycalBathMemoInput.setText("");
		mBabycalBathMemoInput.setHint(R.string.babycal_memo);
		mBabycalBathPhoto.setImageBitmap(null);
		imgBathName="";
		mMind="0";
		mBathBottomMenu1.setSelected(true);
		mBathBottomMenu2.setSelected(false);
		mBathBottomMenu3.setSelected(false);
		mBabycalBathFormSubmit.setText(R.string.save);
		// default to save button
		
	}

	private void setFormData() {
		// we have the mBath's info, use them to fill the fields

		mBathMenu1.setSelected(true);
		mBathMenu2.setSelected(false);
		mBathMenu3.setSelected(false);
		mBathMenu4.setSelected(false);
		mBabycalBathTimeInput.setText(mBath.getRegisteDateTime());
		if ("".equals(mBath.getMemo())) {
			mBabycalBathMemoInput.setText("");
			mBabycalBathMemoInput.setHint(R.string.babycal_memo);
		} else {
			mBabycalBathMemoInput.setText(mBath.getMemo());
			mBabycalBathMemoInput.setGravity(Gravity.LEFT);
		}
	
		// mMind is copied even when the value is not "0", "1" or "2"; in that case the bottom
		// buttons keep their current selection.
		mMind = mBath.getMind();
		if ("0".equals(mBath.getMind())) {
			mBathBottomMenu1.setSelected(true);	
			mBathBottomMenu2.setSelected(false);	
			mBathBottomMenu3.setSelected(false);
			} 
			else if ("1".equals(mBath.getMind())) {
				mBathBottomMenu1.setSelected(false);	
				mBathBottomMenu2.setSelected(true);	
				mBathBottomMenu3.setSelected(false);
				}
			else if ("2".equals(mBath.getMind())) {
				mBathBottomMenu1.setSelected(false);	
				mBathBottomMenu2.setSelected(false);	
				mBathBottomMenu3.setSelected(true);
				}
			
		// An empty name clears the photo. Otherwise the thumbnail is decoded from the small
		// pictures folder plus the name; an unreadable file also leaves the button empty, while
		// imgBathName still keeps the name for the next save.
		if("".equalsIgnoreCase(mBath.getImageName())){
			mBabycalBathPhoto.setImageBitmap(null);
		}else{
			imgBathName = mBath.getImageName();
			String path = BabyCalUtils.getPicturesSmallFolder() + mBath.getImageName();
			Bitmap bitmap = BitmapFactory.decodeFile(path, null);
	    	if(bitmap != null){
	    		mBabycalBathPhoto.setImageBitmap(bitmap);
	    		}else{
	    			mBabycalBathPhoto.setImageBitmap(null);
	    		}
		}
		mBabycalBathFormSubmit.setText(R.string.modify); // default to modify button
	}

	/**
	 * Restores the fields from the snapshot, but the image name comes from the application.
	 */
	private void setFormDataAfterTakePhoto() {
		// we have the mBathForPhotoTake's info, use them to fill the fields

		mBabycalBathTimeInput
				.setText(mBathForPhotoTake.getRegisteDateTime());
		if ("".equals(mBathForPhotoTake.getMemo())) {
			mBabycalBathMemoInput.setText("");
			mBabycalBathMemoInput.setHint(R.string.babycal_memo);
		} else {
			mBabycalBathMemoInput.setText(mBathForPhotoTake.getMemo());
			mBabycalBathMemoInput.setGravity(Gravity.LEFT);
		}
		mMind = mBathForPhotoTake.getMind();
		mBathMenu3.setSelected(false);
		mBathMenu4.setSelected(false);
			
		mMind = mBathForPhotoTake.getMind();
		if ("0".equals(mBathForPhotoTake.getMind())) {
			mBathBottomMenu1.setSelected(true);	
			mBathBottomMenu2.setSelected(false);	
			mBathBottomMenu3.setSelected(false);
			} 
			else if ("1".equals(mBathForPhotoTake.getMind())) {
				mBathBottomMenu1.setSelected(false);	
				mBathBottomMenu2.setSelected(true);	
				mBathBottomMenu3.setSelected(false);
				}
			else if ("2".equals(mBathForPhotoTake.getMind())) {
				mBathBottomMenu1.setSelected(false);	
				mBathBottomMenu2.setSelected(false);	
				mBathBottomMenu3.setSelected(true);
				}

		if (isNewBath()) {
			mBabycalBathFormSubmit.setText(R.string.save);
		} else {
			mBabycalBathFormSubmit.setText(R.string.modify);
		}
		// The name is cleared on the application right after it is read, so a later return does
		// not pick it up again.
		imgBathName = ((BabyCalApplication) (getActivity().getApplication()))
					  .getTmpImgName();
		((BabyCalApplication) (getActivity().getApplication()))
					  .setTmpImgName("");
		String path = BabyCalUtils.getPicturesSmallFolder() + imgBathName;
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
    	if(bitmap != null){
    		mBabycalBathPhoto.setImageBitmap(bitmap);
    		}else{
    			mBabycalBathPhoto.setImageBitmap(null);
    		}
		
		// Clearing the flag makes the next onResume keep the restored form as it is.
		mBathForPhotoTake = null;
		mIsTakingPhoto = false;
	}

	/**
	 * Example: index 3 with a Bath whose baby name is "" still counts as new, and so does index 0
	 * with a null Bath.
	 */
	private boolean isNewBath() {
		return (mBathIndex == -1 || mBath == null || mBath.getBabyName() == null || ""
				.equals(mBath.getBabyName()));
	}

	/**
	 * Blank or whitespace-only time text shows a warning and nothing is saved.
	 */
	private void saveBath() {
		
		if (mBabycalBathTimeInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_bath_alertTime);
		} else{
			// Calendar mode only updates in place at mBathIndex within calId's folder and never
			// appends; a position outside the stored list leaves the records unchanged, though the
			// file is still saved.
			if("calendar".equalsIgnoreCase(mActionMode)){
				
				String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
			
				BathDao calDao = new BathDao(getActivity(), path);
				BathEvent calEvent = calDao.getBathEvent();
				if (calEvent == null) {
					calEvent = new BathEvent();
				}
				
				if (mBath == null) {
					mBath = new Bath();
				}
				mBath.setRegisteDateTime(mBabycalBathTimeInput.getText().toString().trim());
				mBath.setMemo(mBabycalBathMemoInput.getText().toString().trim());
				mBath.setMind(mMind);
				mBath.setBabyName(calId);
				mBath.setImageName(imgBathName);

				calEvent.updateBath(mBath, mBathIndex);
					
				BathDao dao =new BathDao(getActivity(), path);
				if(dao.saveBathEvent(calEvent)){
					// After a successful save, the calendar entry at the application's current
					// position is rewritten from mBath. The whole calendar is refreshed only when
					// the time text differs from the old one, so an edit to the memo alone patches
					// just this entry.
					CalendarDataManager manager = ((BabyCalApplication) (getActivity().getApplication())).getCalendarDataManager();
					List<CalendarEvent> listTemp =manager.getmEventsList();
					int curCalPosition = ((BabyCalApplication) (getActivity().getApplication())).getCalPosition();
					CalendarEvent event = listTemp.get(curCalPosition);	
					String oldTime = event.getRegisteDateTime();
					event.setEventType("EVENT_TYPE_BATH");
					event.setRegisteDateTime(mBath.getRegisteDateTime());
					event.setMemo(mBath.getMemo());
					event.setImgName(mBath.getImageName());
					event.setContent(manager.getEventFocusString(mBath.getMind()));
					event.setPosition(mBathIndex);
					event.setObject(mBath);
					if(!oldTime.equalsIgnoreCase(mBath.getRegisteDateTime())){
						manager.refreshAllData();
					}
					showToast(getString(R.string.modify_ok));	
				}
				
			} else{
				// Outside calendar mode, a new entry gets the current child's baby id and is
				// appended; an existing one replaces the item at mBathIndex.
				if (mBath == null) {
					mBath = new Bath();
				}
				mBath.setRegisteDateTime(mBabycalBathTimeInput.getText().toString().trim());
				mBath.setMemo(mBabycalBathMemoInput.getText().toString().trim());
				mBath.setImageName(imgBathName);
				mBath.setMind(mMind);
				boolean isNew = isNewBath();
				if (isNew) {
					mBath.setBabyName(getCurrentChild().getBabyId());
					mBathEvent.addBath(mBath);			
				} else {
					mBathEvent.updateBath(mBath, mBathIndex);
				
				}
				String path = getCurrentChildFolder ();
				BathDao dao = new BathDao(getActivity(), path);
				if (dao.saveBathEvent(mBathEvent)) {
				
					if (isNew) {
						showToast(getString(R.string.save_ok));
						resetForm();
						// A fresh Bath is needed because the saved object is now held in
						// mBathEvent's list, so further edits to it would change the stored record
						// too.
						mBath = new Bath();
					} else {
						showToast(getString(R.string.modify_ok));
					}
				} else if (isNew) {
					// The stored event is read again so that the record is added only once on the
					// next save.
					mBathEvent = dao.getBathEvent();
					if (mBathEvent == null) {
						mBathEvent = new BathEvent();
					}
				}
			}
		}

		Log.v(TAG, "Bath=" + mBath);
	}
	
	/**
	 * Set as the right button only for a new entry outside calendar mode (see setupActionBar); it
	 * hands BathList the in-memory BathEvent as last loaded or saved.
	 */
	private View.OnClickListener BathListButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
		// show event list fragment
		pushFragment(R.id.babycal_content_fragment,
		BathList.newInstance(mBathEvent));
		}
		};
		
}
