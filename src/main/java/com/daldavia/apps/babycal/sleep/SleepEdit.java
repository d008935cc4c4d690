/*
 * Edits one sleep record in a fragment: a retire time, a rise time, the duration between them, a
 * memo, a photo and one of three values kept in mMind. newInstance packs the record, its index and
 * an action mode into the arguments, onCreateView reads them back, and each onResume reloads the
 * stored SleepEvent and decides how to fill the form. saveSleep writes the form into a Sleep and
 * stores it through SleepDao, either in the current child's SleepEvent or, in calendar mode, in
 * the event of the child named by the record, and then also updates the shared calendar event
 * list. The rise time itself is never stored; only an "hours:minutes" duration is kept, and
 * HourDifference, MinuteDifference and DataTime convert between the two using the "yyyy-MM-dd
 * HH:mm" pattern. The photo dialog snapshots the form, and the next onResume restores that
 * snapshot together with the image name held by the application.
 */
package com.daldavia.apps.babycal.sleep;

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
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment.DateTimeDialogFragmentListener;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Form state lives partly in views and partly in fields (mMind, imgSleepName, mSleepEvent), so
 * saveSleep reads both; the flags mIsTakingPhoto and mFormFilled decide how onResume refills the
 * form.
 */
public class SleepEdit extends BabyCalBaseFragment {

    private final static String TAG = "SleepEdit";

    /**
     * Argument keys used by newInstance and read back in onCreateView; all three values are stored
     * as Serializable, including the int index and the mode string.
     */
    private static final String SLEEP_KEY = "sleep_key";
    private static final String SLEEP_INDEX = "sleep_index";
    private static final String SLEEP_ACTION_MODE = "action_mode";

    private ImageButton mSleepMenu1;
	private ImageButton mSleepMenu2;
	private ImageButton mSleepMenu3;
	private ImageButton mSleepMenu4;
	
	private TextView mBabycalSleepRetireTimeInput;
	private TextView mBabycalSleepRiseTimeInput;
	private TextView mBabycalSleepTimeInput;
	private EditText mBabycalSleepMemoInput;
	private ImageButton mBabycalSleepPhoto;
	private ImageButton mSleepBottomMenu1;
	private ImageButton mSleepBottomMenu2;
	private ImageButton mSleepBottomMenu3;
	private Button mBabycalSleepFormSubmit;
    
    /**
     * Record being edited; a null record or an index of -1 marks a new one (see isNewSleep).
     * saveSleep creates it when null and, after a successful add, replaces it with an empty Sleep.
     */
    private Sleep mSleep;
    /**
     * Position of mSleep inside the stored SleepEvent, passed to updateSleep; -1 means the record
     * is new.
     */
    private int mSleepIndex;
    /**
     * Selected bottom-menu value, "0", "1" or "2", set by sleepMenuClicked or restored from a
     * record; it starts at "0" to match resetForm selecting the first bottom item.
     */
    private String mMind = "0";
    
    /**
     * Child id taken from the record's baby name in calendar mode; saveSleep uses it to find that
     * child's data folder rather than the current child's.
     */
    private String calId;
 
	
	/**
	 * Equals "calendar" (case-insensitive) when the fragment is opened from a calendar item; any
	 * other value, including null, takes the default path in setupActionBar and saveSleep.
	 */
	private String mActionMode;
    
    public SleepEdit() {
        Log.v(TAG, "constructor");
    }
    
    /**
     * Name of the attached photo file, appended to the small-pictures folder when decoding;
     * saveSleep copies it into the record and resetForm clears it.
     */
    private String imgSleepName = "";
    /**
     * Set by the photo dialog's callback; while true, the next setupData restores the snapshot in
     * mSleepForPhotoTake instead of the normal form data, and setFormDataAfterTakePhoto clears it
     * again.
     */
    private boolean mIsTakingPhoto;
    /**
     * Becomes true after the first setupData, so later resumes keep what the user has typed
     * instead of reloading it from the record.
     */
    private boolean mFormFilled;
    /**
     * Snapshot of the form taken in the photo dialog's callback; it is non-null only between that
     * callback and setFormDataAfterTakePhoto.
     */
    private Sleep mSleepForPhotoTake;
    
    /**
     * Pass -1 or a null sleep for a new record. In "calendar" mode the sleep must be non-null,
     * because onCreateView reads its baby name.
     */
    public static SleepEdit newInstance(Sleep sleep, int sleepIndex, String actionMode) {
        SleepEdit fragment = new SleepEdit();
        Bundle args = new Bundle();
        
        args.putSerializable(SLEEP_KEY, sleep);
        args.putSerializable(SLEEP_INDEX, sleepIndex);
        args.putSerializable(SLEEP_ACTION_MODE, actionMode);
        fragment.setArguments(args);
        
        return fragment;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // The arguments are read again each time the view is created, so mSleep returns to the
        // record that was passed in, replacing any Sleep assigned by an earlier save.
        mSleep = (Sleep)getArguments().getSerializable(SLEEP_KEY);
        Log.v(TAG, "onCreateView" + mSleep);
        mSleepIndex = (Integer)getArguments().getSerializable(SLEEP_INDEX);
        mActionMode = (String)getArguments().getSerializable(SLEEP_ACTION_MODE);
        // In calendar mode the record's baby name is kept as the child id; this dereferences
        // mSleep, so the record must be present in that mode.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
        	calId = mSleep.getBabyName();
        }
        Log.v(TAG, "onCreateView" + mSleepIndex);
         
        // Both flags start false for every new view, so the first onResume fills the form from the
        // record or resets it.
        mIsTakingPhoto = false;    	
        mSleepForPhotoTake = null;
        mFormFilled = false;
        
        View view = inflater.inflate(R.layout.babycal_sleep_edit, container, false);
        
        // setupMenus looks its items up through the view itself; setupViews then stores the same
        // buttons in fields for the selection logic.
        setupMenus(view);
        setupViews(view);
        
        return view;
    }
    
    private void setupViews(View view) {
    	
    	mSleepMenu1 = (ImageButton)view.findViewById(R.id.SleepMenu1);
    	mSleepMenu2 = (ImageButton)view.findViewById(R.id.SleepMenu2);
    	mSleepMenu3 = (ImageButton)view.findViewById(R.id.SleepMenu3);
    	mSleepMenu4 = (ImageButton)view.findViewById(R.id.SleepMenu4);
    	
    	mBabycalSleepRetireTimeInput = (TextView)view.findViewById(R.id.babycalSleepRetireTimeInput);
    	mBabycalSleepRiseTimeInput = (TextView)view.findViewById(R.id.BabyCalSleepRiseTimeInput);
    	mBabycalSleepTimeInput = (TextView)view.findViewById(R.id.BabyCalSleepTimeInput);
    	
    	mBabycalSleepMemoInput = (EditText)view.findViewById(R.id.babycalSleepMemoInput);
    	mBabycalSleepPhoto = (ImageButton)view.findViewById(R.id.babycalSleepPhotoInput);
    	mSleepBottomMenu1 = (ImageButton)view.findViewById(R.id.SleepBottomMenu1);
    	mSleepBottomMenu2 = (ImageButton)view.findViewById(R.id.SleepBottomMenu2);
    	mSleepBottomMenu3 = (ImageButton)view.findViewById(R.id.SleepBottomMenu3);
    	mBabycalSleepFormSubmit = (Button)view.findViewById(R.id.babycalSleepFormSubmit);
    	
    	// Tapping the retire time opens the picker at the time currently shown, after the text is
    	// turned into a Calendar by getDatetime.
    	mBabycalSleepRetireTimeInput.setOnClickListener(new OnClickListener() 
		{
    		public void onClick(View view) 
    		{
    			String timeString = mBabycalSleepRetireTimeInput.getText().toString();
    			Calendar calendar = getDatetime(timeString);
    			showRetireDateTimePicker(calendar);
    		}
		});
    	// The rise time may be empty for an open sleep; the picker then opens at the current
    	// minute, which is formatted and parsed the same way as a shown value.
    	mBabycalSleepRiseTimeInput.setOnClickListener(new OnClickListener() 
		{
    		public void onClick(View view)
    		{
    			String timeString = mBabycalSleepRiseTimeInput.getText().toString();
    			if("".equals(timeString))
    			{
    				Date nowTime = new Date();
    				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    			    String nowTimeStr = sdf.format(nowTime);
    				Calendar calendar = getDatetime(nowTimeStr);
    				showRiseDateTimePicker(calendar);
    			}else
    			{
    				Calendar calendar = getDatetime(timeString);
        			showRiseDateTimePicker(calendar);
    			}
    		}
		});
    	
    	// Memo text switches to left gravity once the field gains focus, as setFormData also does
    	// when it loads a memo; nothing here sets the gravity back.
    	mBabycalSleepMemoInput.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mBabycalSleepMemoInput.hasFocus()) {
					mBabycalSleepMemoInput.setGravity(Gravity.LEFT);
					}
			}
    	});
	
    	// Opens the photo dialog; its callback snapshots the form before the photo is taken.
    	mBabycalSleepPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotosDialogPicker();
			}
		});
    	
    	mBabycalSleepFormSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSleep();
			}
		});
    	
    	// Any touch on the root layout hides the soft keyboard; returning false leaves the event
    	// unconsumed, so the touched view still handles it.
    	view.findViewById(R.id.babycalBabySleep).setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
	}
    
    
    /**
     * On confirmation the retire text is replaced and the duration recomputed against the rise
     * time, or shown as 00 hours 00 minutes while the rise time is empty.
     */
    private void showRetireDateTimePicker(Calendar date) {
        // launch date picker dialog
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
			
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	mBabycalSleepRetireTimeInput.setText(df.format(date.getTime()));
            	String riseTime = mBabycalSleepRiseTimeInput.getText().toString();
            	if("".equals(riseTime))
            	{
            		mBabycalSleepTimeInput.setText("00" + getString(R.string.babycal_sleep_hour) + "00" + getString(R.string.babycal_diner_minute));
            	}else
            	{
            		// Example: retire 23:15 and rise 01:05 the next day are 110 minutes apart,
            		// shown as 1 hour and 50 minutes; the numbers are not zero-padded, so 5
            		// minutes shows as 5, not 05.
            		mBabycalSleepTimeInput.setText(HourDifference(df.format(date.getTime()), riseTime) + getString(R.string.babycal_sleep_hour) + MinuteDifference(df.format(date.getTime()), riseTime) + getString(R.string.babycal_diner_minute));
            	}
            }
        });

        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
    }
    
    
    /**
     * Opens the picker for the rise time and recomputes the duration from the retire text as
     * shown, which resetForm or setFormData has already filled.
     */
    private void showRiseDateTimePicker(Calendar date) {
        // launch date picker dialog
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
            	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	mBabycalSleepRiseTimeInput.setText(df.format(date.getTime()));
            	String retireTime = mBabycalSleepRetireTimeInput.getText().toString();
            	// If the rise time lies before the retire time both parts come out negative,
            	// because long division truncates toward zero; 90 minutes earlier shows -1 hour
            	// and -30 minutes.
            	mBabycalSleepTimeInput.setText(HourDifference(retireTime, df.format(date.getTime())) + getString(R.string.babycal_sleep_hour) + MinuteDifference(retireTime, df.format(date.getTime())) + getString(R.string.babycal_diner_minute));
            }
        });

        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
    }
    
    /**
     * The callback prepares the snapshot and the application's image-name state that the next
     * setupData reads through setFormDataAfterTakePhoto.
     */
    private void showPhotosDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf =
        		BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragmentListener() {
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
            	// keep the current form values so they can be restored after taking the photo
            	mIsTakingPhoto = true;
            	// The form is copied into a fresh Sleep in the same shape saveSleep writes: retire
            	// time, an "hours:minutes" duration or "00:00" when there is no rise time, the
            	// memo and mMind.
            	mSleepForPhotoTake = new Sleep();
            	mSleepForPhotoTake.setRegisteDateTime(mBabycalSleepRetireTimeInput.getText().toString().trim());
            	if("".equals(mBabycalSleepRiseTimeInput.getText().toString()))
            	{
            		mSleepForPhotoTake.setSleepTime("00:00");
            	}else{
            		mSleepForPhotoTake.setSleepTime(new StringBuilder(String.valueOf(HourDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString()))).append(":").append(MinuteDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString())).toString());
            	}
            	mSleepForPhotoTake.setMemo(mBabycalSleepMemoInput.getText().toString().trim());
            	mSleepForPhotoTake.setMind(mMind);
            	
            	// The application object carries the image name through the photo flow: an
            	// existing record with an image passes its name as the temporary name with
            	// setGetName(false), and every other case calls setGetName(true).
            	// setFormDataAfterTakePhoto later reads the temporary name back.
            	if(isNewSleep())
            	{
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                }else
                {
                	if(!"".equalsIgnoreCase(mSleep.getImageName()) && mSleep.getImageName() != null)
    	        	{
            			((BabyCalApplication)getActivity().getApplication()).setGetName(false);
            			((BabyCalApplication)getActivity().getApplication()).setTmpImgName(mSleep.getImageName());
    	        	}
                	else
                	{
                		((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                	}
                	
                }
            }
        });

        bbpdf.show(getFragmentManager(), "BabycalSleepPhotosDialogFragment");
    }

	
	
    /**
     * Only SleepMenu1 among the top items is built here, together with the three bottom items; all
     * four share sleepMenuClicked.
     */
    private void setupMenus(View view) {
        setupMenuItem(view, R.id.SleepMenu1, R.drawable.cbtn_sleep_f, R.string.babycal_sleep);
        setdownMenuItem(view, R.id.SleepBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.SleepBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.SleepBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
        
    }

    /**
     * Top items use UIUtils.bitmapWithText and bottom items use bitmapDownWithText; both combine
     * the drawable with the label string before it is set on the button.
     */
    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton item = (ImageButton)container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(sleepMenuClicked);
    }
    
    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) 
    {
        ImageButton downItem = (ImageButton)container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(sleepMenuClicked);
    }
    
    @Override
    public void onResume() {
    	Log.v(TAG, "onResume");
    	
        super.onResume();
        
        // Both steps run on every resume, so coming back from another screen or from the photo
        // dialog reloads the stored SleepEvent and rebuilds the action bar.
        setupActionBar();
        setupData();        
    }
    
    /**
     * Calendar mode always shows a back button and hides the right one. Otherwise a new record
     * gets a list button on the right and an image on the left, and an existing record gets back
     * on the left with the right hidden.
     */
    private void setupActionBar() {
        if ("calendar".equalsIgnoreCase(mActionMode)) 
        {
        	CalendarActionBar actionBar = (CalendarActionBar)getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
	        BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
	        actionBar.setDefaultStyle();
	        if (isNewSleep()) 
	        {
	        	// The list button opens SleepList with the SleepEvent loaded by setupData.
	        	setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, SleepListButtonClicked);
	            setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
	        }
	        else
	        {
	        	setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
	            setActionBarRightHidden(actionBar);
	        }
        }
    }
    
    /**
     * Reloads the current child's SleepEvent on each call and falls back to an empty one, so
     * saveSleep can always add or update; then chooses which data to put into the form.
     */
    private void setupData() {
        
        //get sleep event
        String path = getCurrentChildFolder();
        
        SleepDao dao = new SleepDao(getActivity(), path);
        mSleepEvent  = dao.getSleepEvent();
        if (mSleepEvent == null) {
	        mSleepEvent = new SleepEvent();
        }
        
        // set editing data        
        if (mIsTakingPhoto) {
        	// after taking photo
        	setFormDataAfterTakePhoto();
        } else if (!mFormFilled) {
	        if (isNewSleep()) {
	            resetForm();
	        } else {
	            // set value from bundle
	        	setFormData();
	        }
        }
        // Set even after a photo snapshot is restored, so later resumes leave the form untouched.
        mFormFilled = true;
    }
    
    /**
     * Empty form for a new record: retire time set to now, rise time empty with a hint, duration
     * 00 hours 00 minutes, no memo or photo, and the first bottom item selected to match mMind
     * "0".
     */
    private void resetForm() {
        
        mSleepMenu1.setSelected(true);
        mSleepMenu2.setSelected(false);
        mSleepMenu3.setSelected(false);
        mSleepMenu4.setSelected(false);
        
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);	
        mBabycalSleepRetireTimeInput.setText(nowTimeStr);
        mBabycalSleepRiseTimeInput.setText("");
        mBabycalSleepRiseTimeInput.setHint(R.string.babycal_sleep_alertTime);
        mBabycalSleepTimeInput.setText("00" + getString(R.string.babycal_sleep_hour) + "00" + getString(R.string.babycal_diner_minute));
        
        mBabycalSleepMemoInput.setText("");
        mBabycalSleepMemoInput.setHint(R.string.babycal_memo);
        mBabycalSleepPhoto.setImageBitmap(null);
        imgSleepName = "";
        
        mMind = "0";
        mSleepBottomMenu1.setSelected(true);
        mSleepBottomMenu2.setSelected(false);
        mSleepBottomMenu3.setSelected(false);
        
        mBabycalSleepFormSubmit.setText(R.string.save);
    }
    
    /**
     * Fills the form from mSleep. Because the rise time is not stored, it is rebuilt from the
     * retire time plus the stored "hours:minutes" duration.
     */
    private void setFormData() {
    	
    	mSleepMenu1.setSelected(true);
        mSleepMenu2.setSelected(false);
        mSleepMenu3.setSelected(false);
        mSleepMenu4.setSelected(false);
        
        mBabycalSleepRetireTimeInput.setText(mSleep.getRegisteDateTime());
        // The split relies on a colon in the stored duration, which saveSleep always writes as
        // "00:00" or as "h:m".
        String[] s = mSleep.getSleepTime().split(":");
        // Only the literal "00:00" that saveSleep writes for an empty rise time matches here; a
        // computed zero duration is stored as "0:0" and takes the else branch. In the matching
        // case the rise time becomes now and the duration runs from the retire time to now.
        if("00".equals(s[0]) && "00".equals(s[1]))
		{
        	Date nowTime = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String nowTimeStr = sdf.format(nowTime);
        	mBabycalSleepRiseTimeInput.setText(nowTimeStr);
	        mBabycalSleepTimeInput.setText(HourDifference(mSleep.getRegisteDateTime(), nowTimeStr) + getString(R.string.babycal_sleep_hour) + MinuteDifference(mSleep.getRegisteDateTime(), nowTimeStr) + getString(R.string.babycal_diner_minute));
		}else{	 	
	        // Example: retire 21:30 with a stored duration of "8:45" gives DataTime a rise time of
	        // 06:15 the next day.
	        mBabycalSleepRiseTimeInput.setText(DataTime(mSleep.getRegisteDateTime(), s[0], s[1]));
	        mBabycalSleepTimeInput.setText(s[0] + getString(R.string.babycal_sleep_hour) + s[1] + getString(R.string.babycal_diner_minute));
		}
        if("".equals(mSleep.getMemo()))
        {
        	mBabycalSleepMemoInput.setText("");
        	mBabycalSleepMemoInput.setHint(R.string.babycal_memo);
        }else
        {
        	mBabycalSleepMemoInput.setText(mSleep.getMemo());
        	mBabycalSleepMemoInput.setGravity(Gravity.LEFT);
        }
        // The image name is kept in imgSleepName even when the file cannot be decoded, so saving
        // again keeps the name while the button shows no image.
        if("".equalsIgnoreCase(mSleep.getImageName()))
    	{
        	mBabycalSleepPhoto.setImageBitmap(null);
    	}
    	else
    	{
    		
    		imgSleepName = mSleep.getImageName();
    		Bitmap bitmap = BitmapFactory.decodeFile(BabyCalUtils.getPicturesSmallFolder() + mSleep.getImageName(),null);
			if(bitmap != null)
			{
				 mBabycalSleepPhoto.setImageBitmap(bitmap);
			}else{
				mBabycalSleepPhoto.setImageBitmap(null);
			}
    	}
        
        // mMind takes the stored value directly; a value other than "0", "1" or "2" leaves the
        // bottom selection as it was.
        mMind = mSleep.getMind();
        if("0".equals(mSleep.getMind()))
        {
        	mSleepBottomMenu1.setSelected(true);
        	mSleepBottomMenu2.setSelected(false);
        	mSleepBottomMenu3.setSelected(false);
        }else if("1".equals(mSleep.getMind()))
        {
         	mSleepBottomMenu1.setSelected(false);
        	mSleepBottomMenu2.setSelected(true);
        	mSleepBottomMenu3.setSelected(false);
        }else if("2".equals(mSleep.getMind()))
        {
        	mSleepBottomMenu1.setSelected(false);
        	mSleepBottomMenu2.setSelected(false);
        	mSleepBottomMenu3.setSelected(true);
        }
        
        // The submit label switches to modify for an existing record.
        mBabycalSleepFormSubmit.setText(R.string.modify);
    }
    
    /**
     * Restores the form from the photo snapshot and from the image name held by the application;
     * this is the counterpart of the callback in showPhotosDialogPicker.
     */
    private void setFormDataAfterTakePhoto() {
    	
    	mSleepMenu1.setSelected(true);
        mSleepMenu2.setSelected(false);
        mSleepMenu3.setSelected(false);
        mSleepMenu4.setSelected(false);
        
        mBabycalSleepRetireTimeInput.setText(mSleepForPhotoTake.getRegisteDateTime());
        String[] s = mSleepForPhotoTake.getSleepTime().split(":");
        if("00".equals(s[0]) && "00".equals(s[1]))
		{
        	// The snapshot holds "00:00" only when the rise time was empty, so it stays empty.
        	mBabycalSleepRiseTimeInput.setText("");
	        mBabycalSleepTimeInput.setText("00" + getString(R.string.babycal_sleep_hour) + "00" + getString(R.string.babycal_diner_minute));
		}else{
	        // The rise time is rebuilt from the retire time and the snapshot's duration, as in
	        // setFormData.
	        mBabycalSleepRiseTimeInput.setText(DataTime(mSleepForPhotoTake.getRegisteDateTime(), s[0], s[1]));
	        mBabycalSleepTimeInput.setText(s[0] + getString(R.string.babycal_sleep_hour) + s[1] + getString(R.string.babycal_diner_minute));
		}
        if("".equals(mSleepForPhotoTake.getMemo()))
        {
        	mBabycalSleepMemoInput.setText("");
        	mBabycalSleepMemoInput.setHint(R.string.babycal_memo);
        }else
        {
        	mBabycalSleepMemoInput.setText(mSleepForPhotoTake.getMemo());
        	mBabycalSleepMemoInput.setGravity(Gravity.LEFT);
        }
        
        mMind = mSleepForPhotoTake.getMind();
        if("0".equals(mMind))
        {
        	mSleepBottomMenu1.setSelected(true);
        	mSleepBottomMenu2.setSelected(false);
        	mSleepBottomMenu3.setSelected(false);
        }else if("1".equals(mMind))
        {
         	mSleepBottomMenu1.setSelected(false);
        	mSleepBottomMenu2.setSelected(true);
        	mSleepBottomMenu3.setSelected(false);
        }else if("2".equals(mMind))
        {
        	mSleepBottomMenu1.setSelected(false);
        	mSleepBottomMenu2.setSelected(false);
        	mSleepBottomMenu3.setSelected(true);
        }
        
        // The temporary name is read and then cleared on the application, so each name is used
        // once; the photo button shows it only if the file in the small-pictures folder decodes.
        imgSleepName = ((BabyCalApplication)getActivity().getApplication()).getTmpImgName();
		((BabyCalApplication)getActivity().getApplication()).setTmpImgName("");
		
		Bitmap bitmap = BitmapFactory.decodeFile(BabyCalUtils.getPicturesSmallFolder() + imgSleepName,null);
		if(bitmap != null)
		{
			 mBabycalSleepPhoto.setImageBitmap(bitmap);
		}else
		{
			mBabycalSleepPhoto.setImageBitmap(null);
		}
        
        // The snapshot does not record whether the sleep is new, so the submit label is chosen
        // again from isNewSleep.
        if(isNewSleep())
        {
        	mBabycalSleepFormSubmit.setText(R.string.save);
        }
        else
        {
        	mBabycalSleepFormSubmit.setText(R.string.modify);
        }
        
        // clear the photo-taking state
        mSleepForPhotoTake = null;
        mIsTakingPhoto = false;
        
    }
    
    /**
     * Both saveSleep and setupActionBar branch on this; a null record or an index of -1 counts as
     * new.
     */
    private boolean isNewSleep() {
        return (mSleepIndex == -1 || mSleep == null);
    }
    
    /**
     * Checks that a retire time is present, then writes the form into mSleep and stores it; the
     * calendar branch also updates the shared calendar list.
     */
    private void saveSleep() {
        
        // An empty retire time stops the save with a warning, and no field or record is changed.
        if(mBabycalSleepRetireTimeInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_bath_alertTime);
        } else {

        	// The calendar branch works on the data folder of the child in calId, not the current
        	// child's, and always updates at mSleepIndex rather than adding.
        	if ("calendar".equalsIgnoreCase(mActionMode)) { // when modify from calendar item
        		
        		//get sleep event
        		String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
        		SleepDao calDao = new SleepDao(getActivity(), path);
        		SleepEvent calEvent = calDao.getSleepEvent();
        		
        		if (calEvent == null) {
        			calEvent = new SleepEvent();
        		}
        		
        		if (mSleep == null) {
    				mSleep = new Sleep();
    			}
    			// set form data
    			mSleep.setRegisteDateTime(mBabycalSleepRetireTimeInput.getText().toString().trim());
    			// A sleep with no rise time is stored with the duration "00:00"; otherwise it is
    			// stored as unpadded "hours:minutes", for example "7:40".
    			if("".equals(mBabycalSleepRiseTimeInput.getText().toString()))
    			{
    				mSleep.setSleepTime("00:00");
    			}else{
    				mSleep.setSleepTime(new StringBuilder(String.valueOf(HourDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString()))).append(":").append(MinuteDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString())).toString());
    			}
    			mSleep.setMemo(mBabycalSleepMemoInput.getText().toString().trim());
    			mSleep.setImageName(imgSleepName);
    			mSleep.setMind(mMind);
    			// The baby name is set back to calId, so the record stays tied to the same child.
    			mSleep.setBabyName(calId);
    			
    			// add event to dao
    			calEvent.updateSleep(mSleep, mSleepIndex);
    			
    			//save event
    			SleepDao dao = new SleepDao(getActivity(), path);
    			// The in-memory calendar list changes only after a successful save, at the
    			// position the application holds for the current calendar item.
    			if (dao.saveSleepEvent(calEvent)) {
    				
    				CalendarDataManager manager = ((BabyCalApplication)getActivity().getApplication()).getCalendarDataManager();
    				List<CalendarEvent> listTemp = manager.getmEventsList();
        			int curCalPosition = ((BabyCalApplication)getActivity().getApplication()).getCalPosition();
        			
        			// The list entry is updated in place, so anything holding this event sees the
        			// new values.
        			CalendarEvent event = listTemp.get(curCalPosition);
        			String oldTime = event.getRegisteDateTime();
        			event.setEventType("EVENT_TYPE_SLEEP");
        			event.setRegisteDateTime(mSleep.getRegisteDateTime());
        			event.setMemo(mSleep.getMemo());
        			event.setImgName(mSleep.getImageName());
        			String[] s = mSleep.getSleepTime().split(":");
        			
        			// The content is built from the sleep label, ": ", the hours, the hour label,
        			// the minutes, the minute label and three spaces, with the manager's text for
        			// mMind appended; "7:40" supplies 7 and 40.
        			String content = new StringBuilder(String.valueOf(getActivity().getString(R.string.babycal_list_sleep))).append(": ").append(s[0]).append(getActivity().getString(R.string.babycal_list_sleep_hour)).append(s[1]).append(getActivity().getString(R.string.babycal_list_sleep_minute)).append("   ").toString();
        			
        			event.setContent(new StringBuilder(String.valueOf(content)).append(manager.getEventFocusString(mSleep.getMind())).toString());
        			event.setPosition(mSleepIndex);
        			event.setObject(mSleep);
        			
        			// Only a changed retire time triggers refreshAllData on the manager; otherwise
        			// the in-place update is all that changes.
        			if (!oldTime.equalsIgnoreCase(mSleep.getRegisteDateTime())) {
        				manager.refreshAllData();
        			}
        			
        			showToast(getString(R.string.modify_ok));
    			}
        	} else { // when modify from babycal item
        		// create sleep if not exists
        		if (mSleep == null) {
        			mSleep = new Sleep();
        		}
        		// set form data
        		mSleep.setRegisteDateTime(mBabycalSleepRetireTimeInput.getText().toString().trim());
    			if("".equals(mBabycalSleepRiseTimeInput.getText().toString()))
    			{
    				mSleep.setSleepTime("00:00");
    			}else{
    				mSleep.setSleepTime(new StringBuilder(String.valueOf(HourDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString()))).append(":").append(MinuteDifference(mBabycalSleepRetireTimeInput.getText().toString(),mBabycalSleepRiseTimeInput.getText().toString())).toString());
    			}
    			mSleep.setMemo(mBabycalSleepMemoInput.getText().toString().trim());
    			mSleep.setImageName(imgSleepName);
    			mSleep.setMind(mMind);
    			
    			// isNew is taken before saving, so the toast and the reset below follow the state
    			// the save started from.
    			boolean isNew = isNewSleep();
    			// add event to dao
    			if (isNew) {
    				// A new record gets the current child's id as its baby name before it is
    				// added.
    				mSleep.setBabyName(getCurrentChild().getBabyId());
    				mSleepEvent.addSleep(mSleep);
    			} else {
    				mSleepEvent.updateSleep(mSleep, mSleepIndex);
    			}
    			
    			//save event
    			String path = getCurrentChildFolder();
    			SleepDao dao = new SleepDao(getActivity(), path);
    			// On success a new record resets the form and starts an empty Sleep; mSleepIndex
    			// stays -1, so the next save adds another record.
    			if (dao.saveSleepEvent(mSleepEvent)) {
    				if (isNew) {
						showToast(getString(R.string.save_ok));
						resetForm();
						mSleep = new Sleep();
					} else {
						showToast(getString(R.string.modify_ok));
					}
    			} else if (isNew) {
    				// The stored event is read again so that the record is added only once on the
    				// next save.
    				mSleepEvent = dao.getSleepEvent();
    				if (mSleepEvent == null) {
    					mSleepEvent = new SleepEvent();
    				}
    			}
        	}
        	Log.v(TAG, "Sleep=" + mSleep);
        }
    }
    
    /**
     * Shared listener for the items built in setupMenus: the top item keeps itself selected, and
     * each bottom item selects itself, clears the other two and sets mMind to "0", "1" or "2".
     */
    private OnClickListener sleepMenuClicked = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.SleepMenu1:
                	mSleepMenu1.setSelected(true);
                	mSleepMenu2.setSelected(false);
                	mSleepMenu3.setSelected(false);
                	mSleepMenu4.setSelected(false);
                    break;
                case R.id.SleepBottomMenu1:
                	mSleepBottomMenu1.setSelected(true);
                	mSleepBottomMenu2.setSelected(false);
                	mSleepBottomMenu3.setSelected(false);
                	mMind = "0";
                    break;
                case R.id.SleepBottomMenu2:
                	mSleepBottomMenu1.setSelected(false);
                	mSleepBottomMenu2.setSelected(true);
                	mSleepBottomMenu3.setSelected(false);
                	mMind = "1";
                    break;
                case R.id.SleepBottomMenu3:
                	mSleepBottomMenu1.setSelected(false);
                	mSleepBottomMenu2.setSelected(false);
                	mSleepBottomMenu3.setSelected(true);
                	mMind = "2";
                    break;
            }
        }
    };
    
    /**
     * Pushes the list, built from the SleepEvent loaded by the last setupData, into
     * babycal_content_fragment.
     */
    private OnClickListener SleepListButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	pushFragment(R.id.babycal_content_fragment, SleepList.newInstance(mSleepEvent));
        }
    };
    
    /**
     * Stored sleep events for the current child; setupData loads it, saveSleep writes it outside
     * calendar mode, and a failed add reloads it.
     */
    private SleepEvent mSleepEvent;
    
    /**
     * Whole hours from retire to rise, both given as "yyyy-MM-dd HH:mm". If parsing fails, the
     * stack trace is printed and any calendar not yet set keeps the current time.
     */
    private long HourDifference(String retireTime, String getUPTime)
    {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Calendar c1 = Calendar.getInstance();   
    	Calendar c2 = Calendar.getInstance(); 
    	long hour;
    	try 
    	{			
		c1.setTime(df.parse(retireTime));
    	c2.setTime(df.parse(getUPTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

    	// Integer division truncates, so 119 minutes gives 1 hour.
    	hour = ((c2.getTimeInMillis()-c1.getTimeInMillis())/(60*60*1000));
    	return hour;
     }
    
    /**
     * Minutes left over after whole hours, from the same parsing as HourDifference.
     */
    private long MinuteDifference(String retireTime, String getUPTime)
    {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Calendar c1 = Calendar.getInstance();   
    	Calendar c2 = Calendar.getInstance(); 
    	long minute;
    	try 
    	{			
		c1.setTime(df.parse(retireTime));
    	c2.setTime(df.parse(getUPTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

    	// Example: 460 minutes gives 460 % 60 = 40, and together with HourDifference's 7 this
    	// makes 7:40.
    	minute = ((c2.getTimeInMillis()-c1.getTimeInMillis())/(60*1000))%60;
    	return minute;
     }
    
    /**
     * Inverse of the difference pair: parses the retire time, adds the hour and minute text as
     * numbers, and formats the result with jdkTimeStr. The hour and minute must be numeric text
     * such as "7" and "40"; if the retire time fails to parse, the sum starts from the current
     * time.
     */
    private String DataTime(String retireTime, String hour, String minute)
    {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    	Calendar c1 = Calendar.getInstance();   
    	try 
    	{			
		c1.setTime(df.parse(retireTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

    	// Hours are multiplied by 3,600,000 ms and minutes by 60,000 ms; for example "8" and "45"
    	// add 28,800,000 + 2,700,000 = 31,500,000 ms.
    	long h = Long.parseLong(hour)*1000*3600;
    	long m = Long.parseLong(minute)*60*1000;
    	long difference = c1.getTimeInMillis() + h + m ;
		return jdkTimeStr(difference);
    }
    
    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, the same pattern
     * the parsers read, so results can be fed back through the form.
     */
    public String jdkTimeStr(long timeMillis) {   
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");    
        Calendar calendar = Calendar.getInstance();   
        calendar.setTimeInMillis(timeMillis);   
        return formatter.format(calendar.getTime());   
    } 
}
