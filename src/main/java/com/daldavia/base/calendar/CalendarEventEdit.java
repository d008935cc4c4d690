/*
 * A fragment form that creates a calendar event, or shows an existing one for editing or deletion.
 * newInstance stores the mode and event in the arguments. onCreateView reads them back, binds the
 * views and loads the calendar list and reminder arrays, and onResume then fills the form for that
 * mode. Events with an event id are written through CalendarService; the rest go through
 * CalendarEventDao, followed by a refresh of the application's calendar data. The pickers and the
 * save paths share mCalendarIndex and mReminderIndex, and every time string uses the "yyyy-MM-dd
 * HH:mm" pattern so that plain string comparison orders them.
 */
package com.daldavia.base.calendar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.calendar.data.CalendarEventDao;
import com.daldavia.base.calendar.data.Event;
import com.daldavia.base.calendar.sync.AndroidCalendarManager;
import com.daldavia.base.calendar.sync.CalendarEntity;
import com.daldavia.base.calendar.sync.CalendarService;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.ConfirmDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.SimpleAlertDialogFragment;
import com.daldavia.base.ui.WheelCalendarDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * Suppresses the lint warning for building SimpleDateFormat without an explicit Locale, which this
 * class does in four places.
 */
@SuppressLint("SimpleDateFormat")
public class CalendarEventEdit extends BaseFragment {

	private static final String TAG = "CalendarEventEdit";
	
	private static final String ACTION_MODE_KEY = "action_mode_key";
	
	private static final String CALENDAR_EVENT_KEY = "calendar_event_key";

	/**
	 * The mode checks are case-insensitive and not symmetric: setupData fills the form only for
	 * VIEW, while saveEvent treats any value other than NEW as a modification.
	 */
	public static final String ACTION_MODE_NEW = "action_mode_new";

	public static final String ACTION_MODE_VIEW = "action_mode_view";
	
	private String mActionMode;

	private EditText mTitle;

	private EditText mContent;

	private Button mSave;

	private TextView mStartTime;

	/**
	 * Both selectors are plain text views whose clicks open wheel pickers; they show the display
	 * strings picked by mCalendarIndex and mReminderIndex.
	 */
	private TextView mCalenderSelecter;
	private TextView mReminderSelecter;

	private TextView mEndTime;

	/**
	 * mCalendarList and mCalendarDisplayArray are parallel, built in the same order in
	 * onCreateView, so mCalendarIndex selects the same calendar in both.
	 */
	private List<CalendarEntity> mCalendarList;
	private int mCalendarIndex;

	private String[] mCalendarDisplayArray;
	/**
	 * Used as an index into both mReminderArray and mReminderDisplayArray, so the two arrays must
	 * line up entry for entry.
	 */
	private int mReminderIndex;

	private String[] mReminderDisplayArray;

	private Integer[] mReminderArray;

	/**
	 * Comes from the arguments and may be null in new mode, in which case resetFormData creates
	 * one; the save, modify and delete paths change this object in place.
	 */
	private Event mEvent;

	/**
	 * selectedEvent may be null for a new event, since resetFormData builds a fresh Event when
	 * none was passed.
	 */
	public static CalendarEventEdit newInstance(String actionMode, Event selectedEvent) {
		CalendarEventEdit instance = new CalendarEventEdit();
		Bundle args = new Bundle();
		args.putSerializable(CALENDAR_EVENT_KEY, selectedEvent);
		args.putSerializable(ACTION_MODE_KEY, actionMode);
		instance.setArguments(args);
		return instance;
	}

	public CalendarEventEdit() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
		mEvent = (Event) getArguments().getSerializable(CALENDAR_EVENT_KEY);
		View v = inflater.inflate(R.layout.calendar_event_edit, container, false);
		setupViews(v);
		// Loaded after setupViews but before onResume, where setupData indexes
		// mCalendarDisplayArray; each display string is the entity's toString, in list order.
		CalendarService calendarService = AndroidCalendarManager.getCalendarService(this.getActivity());
		mCalendarList = calendarService.getCalendarList();
		mCalendarDisplayArray = new String[mCalendarList.size()];
		for (int i = 0; i < mCalendarList.size(); ++i) {
			mCalendarDisplayArray[i] = mCalendarList.get(i).toString();
		}
		mReminderArray = AndroidCalendarManager.getReminderArray(this.getActivity());
		mReminderDisplayArray = AndroidCalendarManager.getReminderDisplayArray(this.getActivity());
		return v;
	}

	/**
	 * Only binds fields and attaches listeners; values are filled later by setupData on each
	 * resume.
	 */
	private void setupViews(View view) {
		view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

		mStartTime = (TextView) view.findViewById(R.id.calendarEventStartTimeInput);
		mEndTime = (TextView) view.findViewById(R.id.calendarEventEndTimeInput);
		mContent = (EditText) view.findViewById(R.id.calendarEventMemoInput);
		mTitle = (EditText) view.findViewById(R.id.calendarEventTitleInput);
		mTitle.requestFocus();
		mSave = (Button) view.findViewById(R.id.calendarEventFormSubmit);
		mCalenderSelecter = (TextView) view.findViewById(R.id.calendarEventCalendarSelectInput);
		mReminderSelecter = (TextView) view.findViewById(R.id.calendarEventAlarmSelectInput);

		mStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text is turned into a Calendar so the picker opens at the time the
				// field already shows.
				Calendar time = getDatetime(mStartTime.getText().toString());
				showDateTimePickerForStart(time);
			}
		});

		mEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar time = getDatetime(mEndTime.getText().toString());
				showDateTimePickerForEnd(time);
			}
		});

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveEvent();
			}
		});

		mCalenderSelecter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCalendarPicker();
			}
		});

		mReminderSelecter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showReminderPicker();
			}
		});
		
		if(ACTION_MODE_VIEW.equalsIgnoreCase(mActionMode)){
		}
		
		// Any touch on the form hides the soft keyboard; returning false leaves the touch
		// unconsumed so normal handling still runs.
		view.findViewById(R.id.calendarEventEditForm).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onCreateView");
		super.onResume();
		// setupData runs on every resume, so the form is refilled from mEvent, or cleared in new
		// mode, each time the fragment comes back to the foreground.
		setupActionBar();
		setupData();
	}

	/**
	 * The cast requires the hosting action bar to be a CalendarActionBar. New mode shows no right
	 * item; other modes get a delete button wired to deleteClicked.
	 */
	private void setupActionBar() {
    	CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
    	actionBar.setTitleAsSimpleStyle();
       	
    	if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
			actionBar.setTitleText(getString(R.string.calendar_event_edit_titile), 1);
			actionBar.setRightItemType(ActionBarFragment.ITEM_TYPE_NONE);
		} else {
			actionBar.setTitleText(getString(R.string.calendar_event_view_titile), 1);
			setActionBarRightAsButton(actionBar, R.string.delete, deleteClicked);
		}
		
		actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
        actionBar.setLeftButtonBackgroundAsBack();
       	actionBar.getLeftButtonText().setText(R.string.back);
       	actionBar.getLeftButtonText().setOnClickListener(actionBar.defaultBackAction);
	}

	public void setupData() {
		if (ACTION_MODE_VIEW.equalsIgnoreCase(mActionMode)) {
			setFormData();
		} else {
			resetFormData();
		}
	}

	/**
	 * The title field holds the event's content and the memo field its description. Events without
	 * an id get blank, non-clickable selectors. For events with an id, the calendar selector is
	 * locked and greyed while the reminder stays editable. The looked-up indices are used directly
	 * as array positions.
	 */
	public void setFormData() {
		mStartTime.setText(mEvent.getStartDateTime());
		mEndTime.setText(mEvent.getEndDateTime());
		mTitle.setText(mEvent.getContent());
		mContent.setText(mEvent.getDescription());
		// events without an event id are stored only in the local database
		if(mEvent.getEventId() == null){
			mCalenderSelecter.setText("");
			mReminderSelecter.setText("");
			mCalenderSelecter.setClickable(false);
			mReminderSelecter.setClickable(false);
		}else{
			mCalenderSelecter.setClickable(false);
			mCalenderSelecter.setTextColor(getResources().getColor(R.color.darkgrey));
			mReminderSelecter.setClickable(true);
			mCalendarIndex = AndroidCalendarManager.getIndexOfCalendar(mCalendarList, mEvent.getCalendarId());
			mReminderIndex = AndroidCalendarManager.getIndexOfReminder(mReminderArray, mEvent.getRemindTime());
			mCalenderSelecter.setText(mCalendarDisplayArray[mCalendarIndex]);
			mReminderSelecter.setText(mReminderDisplayArray[mReminderIndex]);
		}
		
		Log.v(TAG, mEvent.toString());
	}

	/**
	 * A new Event is built only when none exists; after a save it is kept, so its earlier start
	 * time is reused. Both time fields show the start time, so the form opens with a zero-length
	 * span. The indices go back to the first calendar and reminder.
	 */
	public void resetFormData() {
		if (mEvent == null) {
			mEvent = new Event();
			mEvent.setStartDateTime(getCurrentDateTime());
			mEvent.setEndDateTime(getCurrentDateTime());
		}
		mStartTime.setText(mEvent.getStartDateTime());
		mEndTime.setText(mEvent.getStartDateTime());
		mContent.setText("");
		mTitle.setText("");
		mCalendarIndex = 0;
		mReminderIndex = 0;
		// With no device calendars, both selectors are disabled, and saveEvent then stores the
		// event locally through the DAO.
		if (null == mCalendarList || 0 == mCalendarList.size()) {
			mCalenderSelecter.setText("");
			mReminderSelecter.setText("");
			mCalenderSelecter.setClickable(false);
			mReminderSelecter.setClickable(false);
		} else {
			mCalenderSelecter.setText(mCalendarDisplayArray[mCalendarIndex]);
			mReminderSelecter.setText(mReminderDisplayArray[mReminderIndex]);
		}
	}

	private void showDateTimePickerForStart(Calendar date) {
		DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				// Uses the same pattern as getCurrentDateTime so that saveEvent's string
				// comparison of the two fields matches time order.
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mStartTime.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
	}

	private void showDateTimePickerForEnd(Calendar date) {
		DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
			@Override
			public void dateDialogFragmentDateSet(Calendar date) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mEndTime.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
	}

	private void showCalendarPicker() {

		List<String[]> items = new ArrayList<String[]>();
		items.add(mCalendarDisplayArray);
		// The wheel takes a list of columns with one starting index per column; here there is a
		// single column seeded with the current choice.
		int[] value = { mCalendarIndex };
		WheelCalendarDialogFragment wdf = WheelCalendarDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelCalendarDialogFragment.WheelDialogFragmentListener() {

			@Override
			public void dataIsSelected(int[] result) {
				// result[0] is the chosen row of the only column and becomes the index used later
				// by saveEvent.
				mCalendarIndex = result[0];
				mCalenderSelecter.setText(mCalendarDisplayArray[mCalendarIndex]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}

	private void showReminderPicker() {

		List<String[]> items = new ArrayList<String[]>();
		items.add(mReminderDisplayArray);
		int[] value = { mReminderIndex };
		// Same pattern as showCalendarPicker, but uses the generic WheelDialogFragment.
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {

			@Override
			public void dataIsSelected(int[] result) {
				mReminderIndex = result[0];
				mReminderSelecter.setText(mReminderDisplayArray[mReminderIndex]);
			}
		});

		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}

	private void saveEvent() {

		if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
			// Fixed-width, zero-padded "yyyy-MM-dd HH:mm" strings compare in time order: on the
			// same day, "... 09:30" sorts before "... 10:00" because '0' < '1' at the hour
			// position. Equal times give 0 and pass.
			if(mStartTime.getText().toString().compareTo(mEndTime.getText().toString()) > 0 ){
				showWarning(R.string.calendar_event_edit_start_end_check);
			}else{
				// An empty title is replaced by the default content string, so a saved event
				// always has content.
				if("".equalsIgnoreCase(mTitle.getText().toString())){
					mEvent.setContent(this.getString(R.string.calendar_event_default_content));
				}else{
					mEvent.setContent(mTitle.getText().toString());
				}
				mEvent.setStartDateTime(mStartTime.getText().toString());
				mEvent.setEndDateTime(mEndTime.getText().toString());
				mEvent.setDescription(mContent.getText().toString());
				// Each new save gets a fresh UUID and registration time, even when resetFormData
				// kept the previous mEvent.
				mEvent.setId(Utils.getUUID());
				mEvent.setRegisteDateTime(getCurrentDateTime());
				// When device calendars exist, the event goes to the selected device calendar with
				// the selected reminder. A negative returned id is treated as failure: a warning
				// is shown, and the early return skips the success message.
				if(null != mCalendarList && mCalendarList.size()>0 ){
					mEvent.setRemindTime(mReminderArray[mReminderIndex].toString());
					mEvent.setCalendarId(String.valueOf(mCalendarList.get(mCalendarIndex).getCalendarId()));
					CalendarService calendarService = AndroidCalendarManager.getCalendarService(getActivity());
				    long eventId = calendarService.saveCalendarEvent(mEvent);
				    if (eventId < 0) {
				    	showWarning(R.string.xml_write_error);
				    	return;
				    }
				    mEvent.setEventId(String.valueOf(eventId));
				}else{
			    	// Without device calendars, the event is stored in the local database, and the
			    	// application's calendar data is refreshed so that other screens see it.
			    	CalendarEventDao dao = new CalendarEventDao(getActivity());
			    	dao.addEvent(mEvent);
			    	BabyCalApplication application = (BabyCalApplication) getActivity().getApplication();
			    	application.getCalendarDataManager().refreshCalendarData();
			    }
			    showMessageWithCallback(R.string.save_ok, saveCompleteListener);
			}
		}
		else {
			// Any mode other than NEW only asks for confirmation here; the actual update happens
			// in modifyConfirmListener.
			showConfirm(R.string.calendar_modify_confirm,modifyConfirmListener);
		}
	}

	private String getCurrentDateTime() {
		// Formats the current time in the default time zone, using the same pattern as the form
		// fields.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(Calendar.getInstance().getTime());
	}

	private ConfirmDialogFragment.ConfirmDialogFragmentListener modifyConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			// Branches on the event id the same way setFormData does: events with an id are
			// updated through CalendarService, the others through the DAO.
			if(mEvent.getEventId() != null){
				if(mStartTime.getText().toString().compareTo(mEndTime.getText().toString()) > 0 ){
					showWarning(R.string.calendar_event_edit_start_end_check);
				}else{
					if("".equalsIgnoreCase(mTitle.getText().toString())){
						mEvent.setContent(getString(R.string.calendar_event_default_content));
					}else{
						mEvent.setContent(mTitle.getText().toString());
					}
					mEvent.setStartDateTime(mStartTime.getText().toString());
					mEvent.setEndDateTime(mEndTime.getText().toString());
					mEvent.setRemindTime(mReminderArray[mReminderIndex].toString());
					mEvent.setDescription(mContent.getText().toString());
					mEvent.setRegisteDateTime(getCurrentDateTime());
					CalendarService calendarService = AndroidCalendarManager.getCalendarService(getActivity());
					// The value returned by the update is stored back as the event id without a
					// sign check, unlike the negative-id check in saveEvent.
					long eventId = calendarService.updateCalendarEvent(mEvent);
					mEvent.setEventId(String.valueOf(eventId));
					
					showMessageWithCallback(R.string.modify_ok, modifyCompleteListener);
				}
			}
			else {
				if(mStartTime.getText().toString().compareTo(mEndTime.getText().toString()) > 0 ){
					showWarning(R.string.calendar_event_edit_start_end_check);
				}else{
					if("".equalsIgnoreCase(mTitle.getText().toString())){
						mEvent.setContent(getString(R.string.calendar_event_default_content));
					}else{
						mEvent.setContent(mTitle.getText().toString());
					}
					mEvent.setStartDateTime(mStartTime.getText().toString());
					mEvent.setEndDateTime(mEndTime.getText().toString());
					// setFormData assigns mReminderIndex only for events with an id, and this
					// selector is not clickable here, so the index keeps its earlier value, 0
					// unless it was changed.
					mEvent.setRemindTime(mReminderArray[mReminderIndex].toString());
					mEvent.setDescription(mContent.getText().toString());
					CalendarEventDao dao = new CalendarEventDao(getActivity());
					dao.updateEvent(mEvent);
					BabyCalApplication application = (BabyCalApplication) getActivity().getApplication();
					application.getCalendarDataManager().refreshCalendarData();
					
					showMessageWithCallback(R.string.modify_ok, modifyCompleteListener);
				}
			}
		}

		// Declining the confirmation leaves the form and mEvent unchanged.
		@Override
		public void negativeButtonClicked() {
		}
	};

	/**
	 * Public because setupActionBar passes it to the action bar's right button; it only asks for
	 * confirmation.
	 */
	public View.OnClickListener deleteClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showConfirm(R.string.calendar_delete_confirm, deleteConfirmListener);
		}
    };
    
	private SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener saveCompleteListener = new SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			// Pops the parent's child back stack to leave this form, then clears the form; the
			// same two steps close the modify and delete flows.
			getParentFragment().getChildFragmentManager().popBackStack();
			resetFormData();
		}
	};
	
	private SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener modifyCompleteListener = new SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			getParentFragment().getChildFragmentManager().popBackStack();
			resetFormData();
		}
	};
	
	private SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener deleteCompleteListener = new SimpleAlertDialogFragment.SimpleAlertDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			getParentFragment().getChildFragmentManager().popBackStack();
			resetFormData();
		}
	};
	
	private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener() {

		@Override
		public void positiveButtonClicked() {
			// Events with an id are removed from the device calendar by id, and the success
			// message is shown without checking the result. Local events are removed through the
			// DAO, followed by a data refresh.
			if(mEvent.getEventId() != null){
				CalendarService calendarService = AndroidCalendarManager.getCalendarService(getActivity());
			    calendarService.deleteCalendarEvent(mEvent.getEventId());
			    showMessageWithCallback(R.string.delete_ok,deleteCompleteListener);

			}
			else {
				CalendarEventDao dao = new CalendarEventDao(getActivity());
				dao.removeEvent(mEvent);
				BabyCalApplication application = (BabyCalApplication) getActivity().getApplication();
				application.getCalendarDataManager().refreshCalendarData();
			    showMessageWithCallback(R.string.delete_ok, deleteCompleteListener);
			}
		}

		@Override
		public void negativeButtonClicked() {
		}
	};

}
