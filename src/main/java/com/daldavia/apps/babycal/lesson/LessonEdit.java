/*
 * Edits a child's lessons in two tabs: a form for one lesson (date, start and end time, school,
 * phone, attendance, memo and a three-way focus value) and a week grid where many dates can be
 * marked at once for the chosen school. The arguments from newInstance set the mode. Index -1
 * means a new lesson. Action mode "calendar" reads and writes the folder of the child named in the
 * lesson and also edits the shared calendar event list. Every onResume reloads the lessons and the
 * school profile, then resets or fills the form. Grid taps move dates between a red list (dates to
 * add) and a gray list (dates with saved lessons kept), and saveLessonCalendar turns both lists
 * into removals and additions before LessonDao writes the list back.
 */
package com.daldavia.apps.babycal.lesson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.school.SchoolDao;
import com.daldavia.apps.babycal.school.SchoolEdit;
import com.daldavia.apps.babycal.school.SchoolProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.DateDialogFragment;
import com.daldavia.base.ui.DoctorHospitalTelDialogFragment;
import com.daldavia.base.ui.TimeDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.daldavia.fw.R;

/**
 * Views are bound once in setupViews, while lesson and school data are rebuilt in setupData on
 * each resume. Code that touches views must run after onCreateView, and code that reads
 * mLessonEvent or mSchoolProfile must run after the first onResume.
 */
public class LessonEdit extends BabyCalBaseFragment {
    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreateView, which reads
     * them back.
     */
    private static final String LESSON_KEY = "lesson_key";
    private static final String LESSON_INDEX = "lesson_index";
    private static final String LESSON_ACTION_MODE = "action_mode";
    private static final String TAG = "LessonEdit";

    /**
     * Position of the chosen school in mSchoolProfile's list and the wheel's starting row; it is 0
     * until the picker or setFormData's id match changes it.
     */
    private int mSchoolIndex;
    private LinearLayout mBabycalLessonAttendanceManagementInputSection;
    private TextView mBabycalLessonAttendance;
    private RadioGroup mBabycalLessonAttendanceInput;
    private RadioButton mBabycalLessonAttend;
    private RadioButton mBabycalLessonAbsent;

    private LinearLayout mBabycalLessonMemoInputSection;
    private EditText mBabycalLessonMemoInput;
    private LinearLayout mBabycalLessonInputSection;
    private ImageButton mLessonMenu1;
    private ImageButton mLessonMenu2;
    private ImageButton mLessonMenu3;
    private ImageButton mLessonMenu4;
    /**
     * Focus value saved with the lesson: "0", "1" or "2" for bottom buttons 1 to 3; resetForm sets
     * "0" and setFormData copies it from the lesson.
     */
    private String mMind = "0";
    private ImageButton mLessonBottomMenu1;
    private ImageButton mLessonBottomMenu2;
    private ImageButton mLessonBottomMenu3;
    private TextView mBabycalLessonDateInput;
    private LinearLayout mBabycalLessonTimeInputSection;
    private TextView mBabycalLessonStartTimeInput;
    private TextView mBabycalLessonEndTimeInput;
    private TextView mBabycalLessonSelectInput;
    private TextView mBabycalLessonTelInput;
    private Button mBabycalLessonFormSubmit;
    private LinearLayout mBabycalLessonCalendarSelectInputSection;
    private Button mBabycalLessonCalendarUP;
    private GridView mBabycalLessonCalendar;
    private Button mBabycalLessonCalendarDown;
    private Button mBabycalLessonCalendarFormSubmit;
    private LinearLayout mBabycalLessonCalendarTimeInputSection;
    private TextView mBabycalLessonCalendarTimeInput;
    private LinearLayout mBabycalLessonCalendarInputSection;
    private TextView mBabycalLessonCalendarStartTimeInput;
    private TextView mBabycalLessonCalendarEndTimeInput;
    /**
     * Id of the chosen school, copied into every lesson saved from either tab; resetForm clears it
     * to an empty string until the picker sets it again.
     */
    private String mSchoolId;
    private Lesson mLesson;
    /**
     * -1 marks a new lesson (see isNewLesson); any other value is the position handed to
     * LessonEvent.updateLesson.
     */
    private int mLessonIndex;
    private SchoolProfile mSchoolProfile;
    /**
     * Lessons of the child being edited, loaded in setupData; after the first onResume it is never
     * null, because an empty LessonEvent replaces a null load.
     */
    private LessonEvent mLessonEvent;
    /**
     * Week-stepping anchor while calendar is false; resetForm sets it to now and each week step
     * moves it in place.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Week-stepping anchor after a month is picked; it is a separate copy of the picked date, so
     * the adapter moving the dialog's Calendar does not shift it.
     */
    private Calendar calSelectDateEnd = null;
    /**
     * Chooses the anchor the week buttons move: false uses calStartDate, true uses
     * calSelectDateEnd; the month picker sets it true and resetForm sets it back to false.
     */
    private boolean calendar = false;
    private int iMonthViewCurrentWeek = 0;
    private int iMonthViewCurrentMonth = 0;
    /**
     * Adapter now on the grid; resetForm, the month picker and each week step replace it with a
     * new one built from a new start date.
     */
    private CalendarGridViewAdapter adapter;
    /**
     * Red dates as "yyyy-MM-dd" strings: tapped dates with no saved lesson kept for the chosen
     * school, each turned into a new lesson by the next calendar save.
     */
    private List<String> mItemValueList = new ArrayList<String>();
    /**
     * Gray dates as "yyyy-MM-dd" strings: dates that have a saved lesson for the chosen school and
     * are still kept; a saved date missing here is deleted by saveLessonCalendar.
     */
    private List<String> mItemXmlValueList = new ArrayList<String>();
    /**
     * Baby name from the passed lesson, set only in calendar mode; setupData and saveLesson use it
     * to find the child's data folder.
     */
    private String calId;
    /**
     * Mode string from the arguments. "calendar", compared ignoring case, selects calendar
     * behavior in onCreateView, setupActionBar, setupData, saveLesson and the info menu, and any
     * other value selects the lesson-tab behavior.
     */
    private String mActionMode;

    public LessonEdit() {
        Log.v(TAG, "constructor");
    }

    /**
     * Puts the lesson, the index (-1 for a new lesson) and the mode into the argument bundle,
     * which the fragment manager keeps when it re-creates the fragment; onCreateView reads them
     * back with the same keys.
     */
    public static LessonEdit newInstance(Lesson lesson, int index, String actionMode) {
        LessonEdit fragment = new LessonEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable(LESSON_KEY, lesson);
        bundle.putSerializable(LESSON_INDEX, index);
        bundle.putSerializable(LESSON_ACTION_MODE, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        mLesson = (Lesson) getArguments().getSerializable(LESSON_KEY);
        Log.v(TAG, "onCreateView" + mLesson);
        // Unboxing needs a stored index; newInstance always puts one.
        mLessonIndex = (Integer) getArguments().getSerializable(LESSON_INDEX);
        mActionMode = (String) getArguments().getSerializable(LESSON_ACTION_MODE);
        // In calendar mode the passed lesson must not be null, because its baby name picks the
        // data folder.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            calId = mLesson.getBabyName();
        }
        Log.v(TAG, "onCreateView" + mLessonIndex);

        View view = inflater.inflate(R.layout.babycal_lesson_edit, container, false);
        // setupMenus looks up the menu buttons by id on its own, so it can run before setupViews
        // binds the fields; its click listener reads those fields only when a button is clicked.
        setupMenus(view);
        setupViews(view);
        return view;
    }

    @SuppressWarnings("deprecation")
    private void setupViews(View view) {
        mLessonMenu1 = (ImageButton) view.findViewById(R.id.LessonMenu1);
        mLessonMenu2 = (ImageButton) view.findViewById(R.id.LessonMenu2);
        mLessonMenu3 = (ImageButton) view.findViewById(R.id.LessonMenu3);
        mLessonMenu4 = (ImageButton) view.findViewById(R.id.LessonMenu4);
        mBabycalLessonTimeInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonTimeInputSection);
        mBabycalLessonDateInput = (TextView) view.findViewById(R.id.babycalLessonDateInput);
        mBabycalLessonStartTimeInput = (TextView) view.findViewById(R.id.babycalLessonStartTimeInput);
        mBabycalLessonEndTimeInput = (TextView) view.findViewById(R.id.babycalLessonEndTimeInput);
        mBabycalLessonSelectInput = (TextView) view.findViewById(R.id.babycalLessonSelectInput);
        mBabycalLessonTelInput = (TextView) view.findViewById(R.id.babycalLessonTelInput);

        mBabycalLessonAttendanceManagementInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonAttendanceManagementInputSection);
        mBabycalLessonAttendance = (TextView) view.findViewById(R.id.babycalLessonAttendance);
        mBabycalLessonAttendanceInput = (RadioGroup) view
                .findViewById(R.id.babycalLessonAttendanceInput);
        mBabycalLessonAttend = (RadioButton) view.findViewById(R.id.babycalLessonAttend);
        mBabycalLessonAbsent = (RadioButton) view.findViewById(R.id.babycalLessonAbsent);

        mBabycalLessonMemoInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonMemoInputSection);
        mBabycalLessonMemoInput = (EditText) view.findViewById(R.id.babycalLessonMemoInput);
        mBabycalLessonInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonInputSection);
        mLessonBottomMenu1 = (ImageButton) view.findViewById(R.id.LessonBottomMenu1);
        mLessonBottomMenu2 = (ImageButton) view.findViewById(R.id.LessonBottomMenu2);
        mLessonBottomMenu3 = (ImageButton) view.findViewById(R.id.LessonBottomMenu3);
        mBabycalLessonFormSubmit = (Button) view.findViewById(R.id.babycalLessonFormSubmit);

        // calendar
        mBabycalLessonCalendarInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonCalendarInputSection);
        mBabycalLessonCalendarStartTimeInput = (TextView) view
                .findViewById(R.id.babycalLessonCalendarStartTimeInput);
        mBabycalLessonCalendarEndTimeInput = (TextView) view
                .findViewById(R.id.babycalLessonCalendarEndTimeInput);
        mBabycalLessonCalendarTimeInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonCalendarTimeInputSection);
        mBabycalLessonCalendarTimeInput = (TextView) view
                .findViewById(R.id.babycalLessonCalendarTimeInput);
        mBabycalLessonCalendarFormSubmit = (Button) view
                .findViewById(R.id.babycalLessonCalendarFormSubmit);
        mBabycalLessonCalendarSelectInputSection = (LinearLayout) view
                .findViewById(R.id.babycalLessonCalendarSelectInputSection);
        mBabycalLessonCalendarUP = (Button) view.findViewById(R.id.babycalLessonCalendarUP);
        mBabycalLessonCalendar = (GridView) view.findViewById(R.id.babycalLessonCalendar);
        mBabycalLessonCalendarDown = (Button) view.findViewById(R.id.babycalLessonCalendarDown);

        // For English the attendance label uses the input text size; for any other language it
        // uses the label size.
        LanguageDao dao = new LanguageDao(getActivity());
        float textsize;
        if ("en".equalsIgnoreCase(dao.getLanguageConfig().getConfig().getLanguage())) {
            textsize = getResources().getDimension(R.dimen.babycal_input_text_size);
        } else {
            textsize = getResources().getDimension(R.dimen.babycal_label_text_size);
        }
        mBabycalLessonAttendance.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

        // set listeners
        mBabycalLessonDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDate falls back to now when the field's text is not "yyyy-MM-dd", so the
                // picker opens on today.
                String dateString = mBabycalLessonDateInput.getText().toString();
                Calendar calendar = getDate(dateString);
                showDatePicker(calendar);
            }
        });

        mBabycalLessonStartTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = mBabycalLessonStartTimeInput.getText().toString();
                // The field's "HH:mm" text seeds the time picker; text that cannot be parsed opens
                // it at the current time.
                Calendar calendar = getTime(dateString);
                showStartTimePicker(calendar);
            }
        });

        mBabycalLessonEndTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = mBabycalLessonEndTimeInput.getText().toString();
                Calendar calendar = getTime(dateString);
                showEndTimePicker(calendar);
            }
        });

        mBabycalLessonSelectInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showLessonNamePicker();
            }
        });

        mBabycalLessonTelInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty phone field opens no dialog.
                String tel = mBabycalLessonTelInput.getText().toString().trim();
                if (!"".equals(tel)) {
                    showLessonSchoolTelPicker(tel);
                }
            }
        });

        // calendar
        mBabycalLessonCalendarStartTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = mBabycalLessonCalendarStartTimeInput.getText().toString();
                // These two fields give one start and one end time that saveLessonCalendar applies
                // to every new lesson it creates.
                Calendar calendar = getTime(dateString);
                showCalendarStartTimePicker(calendar);
            }
        });

        mBabycalLessonCalendarEndTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dateString = mBabycalLessonCalendarEndTimeInput.getText().toString();
                Calendar calendar = getTime(dateString);
                showCalendarEndTimePicker(calendar);
            }
        });

        mBabycalLessonCalendarTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the date of the first grid cell, so the grid needs at
                // least one laid-out child. Formatting the date and parsing it back drops the time
                // of day.
                Date date = (Date) mBabycalLessonCalendar.getChildAt(0).getTag();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String nowTimeStr = sdf.format(date);
                Calendar calendar = getDate(nowTimeStr);
                showCalendarTimePicker(calendar);
            }
        });

        mBabycalLessonMemoInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus moves the text left; losing focus leaves the gravity as it
                // is.
                if (mBabycalLessonMemoInput.hasFocus()) {
                    mBabycalLessonMemoInput.setGravity(Gravity.LEFT);
                }
            }
        });

        mBabycalLessonFormSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                saveLesson();
            }
        });

        // calendar
        mBabycalLessonCalendarFormSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar tab has its own save, which adds and removes many lessons at once.
                saveLessonCalendar();
            }
        });

        mBabycalLessonCalendarUP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both week buttons move whichever anchor the calendar flag selects.
                setPrevWeekViewItem();
            }
        });

        mBabycalLessonCalendarDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setNextWeekViewItem();
            }
        });

        mBabycalLessonCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int index, long arg3) {
                // Each tap changes one cell's mark; setBackground finds the tapped cell's date
                // through its view id.
                setBackground(view);
            }
        });

        view.findViewById(R.id.babycalBabyLesson).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the touch reach the views below after the keyboard is
                // hidden.
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    /**
     * Writes the picked day into the date field as "yyyy-MM-dd"; the time fields are not touched,
     * and saveLesson later joins this date with each of them.
     */
    @SuppressLint("SimpleDateFormat")
    private void showDatePicker(Calendar date) {
        DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, null, 1);
        ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                mBabycalLessonDateInput.setText(df.format(date.getTime()));
            }
        });
        ddf.show(getFragmentManager(), "DatePickerDialogFragment");
    }

    /**
     * Writes the picked time as 24-hour "HH:mm", the form setFormData and saveLesson expect after
     * the date and a space.
     */
    private void showStartTimePicker(Calendar time) {
        TimeDialogFragment tdf = TimeDialogFragment.newInstance(getActivity(), time);
        tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
            @Override
            public void timeDialogFragmentDateSet(Calendar time) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                mBabycalLessonStartTimeInput.setText(df.format(time.getTime()));
            }
        });
        tdf.show(getFragmentManager(), "TimePickerDialogFragment");
    }

    /**
     * Works like showStartTimePicker but for the end field; both times are joined to the one date
     * field, so a lesson's start and end share a day.
     */
    private void showEndTimePicker(Calendar time) {
        TimeDialogFragment tdf = TimeDialogFragment.newInstance(getActivity(), time);
        tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
            @Override
            public void timeDialogFragmentDateSet(Calendar time) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                mBabycalLessonEndTimeInput.setText(df.format(time.getTime()));
            }
        });
        tdf.show(getFragmentManager(), "TimePickerDialogFragment");
    }

    /**
     * Opens a one-column wheel of lesson names and, on a choice, loads that school's id, name and
     * phone, then marks on the grid the dates already saved for it.
     */
    @SuppressLint("ResourceAsColor")
    private void showLessonNamePicker() {
        // With no school there is nothing to pick, so a warning is shown instead.
        if (mSchoolProfile == null || mSchoolProfile.getSchoolCount() == 0) {
            showWarning(R.string.babycal_lesson_alertNoSchool);
            return;
        }
        // The wheel takes one String array per column. A single column is built in school-list
        // order, so a wheel row is also a school-list index.
        List<String[]> mLessonNamelist = new ArrayList<String[]>();
        final String[] nameList = new String[mSchoolProfile.getSchoolCount()];
        for (int i = 0; i < mSchoolProfile.getSchoolCount(); i++) {
            nameList[i] = mSchoolProfile.getSchoolList().get(i).getLessonName();
        }
        mLessonNamelist.add(nameList);
        // The wheel opens on mSchoolIndex, which is 0 until a school is picked or matched.
        int[] value = {mSchoolIndex};
        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), mLessonNamelist,
                value);

        wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
            @Override
            public void dataIsSelected(int[] result) {
                // result[0] is the row picked in the only column; it indexes both nameList and the
                // school list.
                mSchoolIndex = result[0];
                mSchoolId = mSchoolProfile.getSchoolList().get(mSchoolIndex).getId();
                mBabycalLessonSelectInput.setText(nameList[mSchoolIndex]);
                mBabycalLessonTelInput
                        .setText(mSchoolProfile.getSchoolList().get(mSchoolIndex).getTel());

                // mark the dates already registered for the selected school
                List<String> list = new ArrayList<String>();
                // Lessons are matched by school name, not id, and each start is cut to its first
                // ten characters, "yyyy-MM-dd", kept once. Example: lessons at "yyyy-MM-dd 13:00"
                // and "yyyy-MM-dd 15:00" on the same day give one entry.
                for (int i = 0; i < mLessonEvent.getLessonList().size(); i++) {
                    if (nameList[mSchoolIndex].equals(mLessonEvent.getLessonList().get(i)
                            .getSchoolName())) {
                        if (!list.contains(mLessonEvent.getLessonList().get(i).getRegisteDateTime()
                                .substring(0, 10))) {
                            list.add(mLessonEvent.getLessonList().get(i).getRegisteDateTime()
                                    .substring(0, 10));
                        }
                    }
                }
                // Replaces the gray list with the new school's dates; the red list is not cleared
                // here, so dates marked red earlier stay pending.
                mItemXmlValueList = list;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Walks every cell, rows from the resource times seven days, and reads each cell's
                // date from the tag set in getView; every cell must already be a child of the
                // grid.
                int calendarDays = getResources().getInteger(R.integer.babycal_lesson_calendar_rows) * 7;
                for (int j = 0; j < list.size(); j++) {
                    for (int n = 0; n < calendarDays; n++) {
                        Date date = (Date) mBabycalLessonCalendar.getChildAt(n).getTag();
                        String nowTimeStr = sdf.format(date);
                        if (list.get(j).equals(nowTimeStr)) {
                            mBabycalLessonCalendar.getChildAt(n).setBackgroundDrawable(
                                    getResources().getDrawable(R.drawable.babycal_gridview_item_gray));
                        }
                    }
                }
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    /**
     * Shows the phone dialog. Its positive button dials, through ACTION_CALL, whatever the phone
     * field holds at that moment, and its negative button does nothing.
     */
    private void showLessonSchoolTelPicker(String tel) {
        DoctorHospitalTelDialogFragment dhtdf = DoctorHospitalTelDialogFragment.newInstance(
                getActivity(), tel);
        dhtdf.setDoctorHospitalTelDialogFragmentListener(
                new DoctorHospitalTelDialogFragment.DoctorHospitalTelDialogFragmentListener() {
            @Override
            public void positiveButtonClicked() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + mBabycalLessonTelInput.getText().toString()));
                startActivity(intent);
            }

            @Override
            public void negativeButtonClicked() {
            }
        });
        dhtdf.show(getFragmentManager(), "DoctorHospitalTelDialogFragment");
    }

    /**
     * The start time here applies to every lesson the calendar tab creates.
     */
    private void showCalendarStartTimePicker(Calendar time) {
        TimeDialogFragment tdf = TimeDialogFragment.newInstance(getActivity(), time);
        tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
            @Override
            public void timeDialogFragmentDateSet(Calendar time) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                mBabycalLessonCalendarStartTimeInput.setText(df.format(time.getTime()));
            }
        });
        tdf.show(getFragmentManager(), "TimePickerDialogFragment");
    }

    /**
     * The end time here applies to every lesson the calendar tab creates.
     */
    private void showCalendarEndTimePicker(Calendar time) {
        TimeDialogFragment tdf = TimeDialogFragment.newInstance(getActivity(), time);
        tdf.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
            @Override
            public void timeDialogFragmentDateSet(Calendar time) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                mBabycalLessonCalendarEndTimeInput.setText(df.format(time.getTime()));
            }
        });
        tdf.show(getFragmentManager(), "TimePickerDialogFragment");
    }

    /**
     * Picking a day rebuilds the grid around that day's week and switches week stepping to the
     * picked date.
     */
    @SuppressLint("SimpleDateFormat")
    private void showCalendarTimePicker(Calendar date) {
        DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, null, 1);
        ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                // A new Calendar holds the picked date, and setting calendar true below makes both
                // week buttons move it.
                calSelectDateEnd = Calendar.getInstance();
                calSelectDateEnd.setTime(date.getTime());
                DateFormat df = new SimpleDateFormat("yyyy-MM");
                // getView for cell 0 later overwrites this label with the month of the grid's
                // first day, which can be the previous month when the week starts there.
                mBabycalLessonCalendarTimeInput.setText(df.format(date.getTime()));
                // The adapter gets the dialog's own Calendar and moves it; calSelectDateEnd is
                // unaffected. The adapter shares the field lists, so later taps that change those
                // lists in place show up in it.
                adapter = new CalendarGridViewAdapter(getActivity(), date, mItemValueList,
                        mItemXmlValueList);
                mBabycalLessonCalendar.setAdapter(adapter);
                calendar = true;
            }
        });
        ddf.show(getFragmentManager(), "DatePickerDialogFragment");
    }

    /**
     * Setup menu items
     */
    private void setupMenus(View view) {
        // LessonMenu2, the calendar tab, gets an image and a click listener only for new lessons;
        // LessonMenu3 gets neither here.
        setupMenuItem(view, R.id.LessonMenu1, R.drawable.cbtn_attend_f, R.string.babycal_lesson_radio);
        if (isNewLesson()) {
            setupMenuItem(view, R.id.LessonMenu2, R.drawable.cbtn_dateselect_f, R.string.babycal_lesson_deteselect);
        }
        setupMenuItem(view, R.id.LessonMenu4, R.drawable.cbtn_lessons_f, R.string.babycal_lesson_info);
        setdownMenuItem(view, R.id.LessonBottomMenu1, R.drawable.cbtn_focus1_f,
                R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.LessonBottomMenu2, R.drawable.cbtn_focus2_f,
                R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.LessonBottomMenu3, R.drawable.cbtn_focus3_f,
                R.string.babycal_focus_button3_text);
    }

    /**
     * UIUtils.bitmapWithText draws the label onto the drawable; clicks go to lessonMenuClicked,
     * which tells the buttons apart by view id.
     */
    private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton item = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(lessonMenuClicked);
    }

    /**
     * Bottom focus buttons use UIUtils.bitmapDownWithText for their label image and share the same
     * click listener.
     */
    private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(lessonMenuClicked);
    }

    /**
     * Top buttons switch tabs by setting the form sections and calendar sections VISIBLE or
     * INVISIBLE, so hidden sections keep their layout space. Bottom buttons select exactly one
     * focus button and set mMind to match.
     */
    private View.OnClickListener lessonMenuClicked = new View.OnClickListener() {
        @SuppressLint("ResourceAsColor")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.LessonMenu1:
                    mLessonMenu1.setSelected(true);
                    mLessonMenu2.setSelected(false);
                    mLessonMenu3.setSelected(false);
                    mLessonMenu4.setSelected(false);
                    mBabycalLessonTimeInputSection.setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonAttendanceManagementInputSection
                            .setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonMemoInputSection.setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonInputSection.setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonCalendarInputSection.setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonCalendarTimeInputSection.setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonCalendarSelectInputSection.setVisibility(LinearLayout.INVISIBLE);
                    break;
                case R.id.LessonMenu2:
                    mLessonMenu1.setSelected(false);
                    mLessonMenu2.setSelected(true);
                    mLessonMenu3.setSelected(false);
                    mLessonMenu4.setSelected(false);
                    mBabycalLessonTimeInputSection.setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonAttendanceManagementInputSection
                            .setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonMemoInputSection.setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonInputSection.setVisibility(LinearLayout.INVISIBLE);
                    mBabycalLessonCalendarInputSection.setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonCalendarTimeInputSection.setVisibility(LinearLayout.VISIBLE);
                    mBabycalLessonCalendarSelectInputSection.setVisibility(LinearLayout.VISIBLE);
                    // Reattaching the adapter redraws every cell from the current mark lists.
                    adapter.mSListred = mItemValueList;
                    adapter.mSListgray = mItemXmlValueList;
                    mBabycalLessonCalendar.setAdapter(adapter);
                    break;
                case R.id.LessonMenu4:
                    // The info button opens the school editor in the content container of the
                    // current mode.
                    if ("calendar".equalsIgnoreCase(mActionMode)) {
                        pushFragment(R.id.calendar_content_fragment,
                                SchoolEdit.newInstance("page_calendar", null));
                    } else {
                        pushFragment(R.id.babycal_content_fragment,
                                SchoolEdit.newInstance("page_lesson", null));
                    }
                    break;
                case R.id.LessonBottomMenu1:
                    mLessonBottomMenu1.setSelected(true);
                    mLessonBottomMenu2.setSelected(false);
                    mLessonBottomMenu3.setSelected(false);
                    mMind = "0";
                    break;
                case R.id.LessonBottomMenu2:
                    mLessonBottomMenu1.setSelected(false);
                    mLessonBottomMenu2.setSelected(true);
                    mLessonBottomMenu3.setSelected(false);
                    mMind = "1";
                    break;
                case R.id.LessonBottomMenu3:
                    mLessonBottomMenu1.setSelected(false);
                    mLessonBottomMenu2.setSelected(false);
                    mLessonBottomMenu3.setSelected(true);
                    mMind = "2";
                // The third focus case runs on into default, which only breaks.
                default:
                    break;
            }
        }
    };

    /**
     * setupActionBar and setupData run on every resume, so returning from SchoolEdit reloads the
     * school list; for a new lesson this also calls resetForm and clears anything typed before
     * leaving.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        setupActionBar();
        setupData();
    }

    /**
     * The action bar fragment is cast to the type of its mode, so calendar mode needs a
     * CalendarActionBar and lesson mode a BabyCalActionBar, or the cast throws ClassCastException.
     */
    private void setupActionBar() {
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            // A new lesson gets a list button on the right and an image on the left; an edited
            // lesson gets a back button and no right button.
            if (isNewLesson()) {
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list,
                        LessonListButtonClicked);
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }

    /**
     * Opens the lesson list with the LessonEvent loaded at the last resume.
     */
    private View.OnClickListener LessonListButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pushFragment(R.id.babycal_content_fragment, LessonList.newInstance(mLessonEvent));
        }
    };

    /**
     * Load data from file and setup the form
     */
    private void setupData() {
        String path;
        // Calendar mode reads the folder of the child named by calId; the lesson tab reads the
        // current child's folder.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
        } else {
            path = getCurrentChildFolder();
        }
        LessonDao dao = new LessonDao(getActivity(), path);
        mLessonEvent = dao.getLessonEvent();
        // A null result is replaced with an empty LessonEvent so later code can always call
        // getLessonList.
        if (mLessonEvent == null) {
            mLessonEvent = new LessonEvent();
        }
        SchoolDao schoolDao = new SchoolDao(getActivity());
        mSchoolProfile = schoolDao.getSchoolProfile();
        if (mSchoolProfile == null) {
            mSchoolProfile = new SchoolProfile();
        }
        // A new lesson starts from defaults; an existing one is copied from mLesson into the form.
        if (isNewLesson()) {
            resetForm();
        } else {
            setFormData();
        }
    }

    /**
     * Restores every input to its default: today's date, 13:00 in all four time fields, attend
     * checked, focus "0", empty school and phone, and a grid on the current week with both mark
     * lists empty.
     */
    private void resetForm() {
        mLessonMenu1.setSelected(true);
        mLessonMenu2.setSelected(false);
        mLessonMenu3.setSelected(false);
        mLessonMenu4.setSelected(false);
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalLessonDateInput.setText(nowTimeStr);
        mBabycalLessonSelectInput.setText("");
        mBabycalLessonSelectInput.setHint(R.string.babycal_lesson_select);
        mBabycalLessonTelInput.setText("");
        mBabycalLessonTelInput.setHint(R.string.babycal_lesson_tel);
        mBabycalLessonStartTimeInput.setText("13:00");
        mBabycalLessonEndTimeInput.setText("13:00");

        mBabycalLessonAttend.setChecked(true);
        mBabycalLessonMemoInput.setText("");
        mBabycalLessonMemoInput.setHint(R.string.babycal_memo);
        mMind = "0";
        mLessonBottomMenu1.setSelected(true);
        mLessonBottomMenu2.setSelected(false);
        mLessonBottomMenu3.setSelected(false);
        mBabycalLessonFormSubmit.setText(R.string.save);

        // calendar
        mBabycalLessonCalendarStartTimeInput.setText("13:00");
        mBabycalLessonCalendarEndTimeInput.setText("13:00");
        Date nowTime3 = new Date();
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM");
        String nowTimeStr3 = sdf3.format(nowTime3);
        mBabycalLessonCalendarTimeInput.setText(nowTimeStr3);
        mBabycalLessonCalendarUP.setText(R.string.babycal_lesson_calendar_up);
        mBabycalLessonCalendarUP.setEms(1);
        mBabycalLessonCalendarDown.setText(R.string.babycal_lesson_calendar_down);
        mBabycalLessonCalendarDown.setEms(1);
        mBabycalLessonCalendarFormSubmit.setText(R.string.save);
        // With the id cleared, a school has to be picked again before the next save carries one.
        mSchoolId = "";
        mItemValueList = new ArrayList<>();
        mItemXmlValueList = new ArrayList<>();
        // The adapter gets its own empty lists, not mItemValueList or mItemXmlValueList. Cells it
        // draws show no marks until a picker, week step or the calendar tab points an adapter at
        // the field lists.
        List<String> list = new ArrayList<>();
        List<String> xlist = new ArrayList<>();
        Calendar tempSelected1 = Calendar.getInstance();
        adapter = new CalendarGridViewAdapter(getActivity(), tempSelected1, list, xlist);
        mBabycalLessonCalendar.setAdapter(adapter);
        // Week stepping restarts from now and uses calStartDate until a month is picked.
        calStartDate.setTime(nowTime);
        calendar = false;
    }

    /**
     * Shows the form tab and copies mLesson into it. Start and end strings are expected as
     * "yyyy-MM-dd HH:mm", the form saveLesson writes.
     */
    private void setFormData() {
        mLessonMenu1.setSelected(true);
        mLessonMenu2.setSelected(false);
        mLessonMenu3.setSelected(false);
        mLessonMenu4.setSelected(false);
        mBabycalLessonTimeInputSection.setVisibility(LinearLayout.VISIBLE);
        mBabycalLessonAttendanceManagementInputSection.setVisibility(LinearLayout.VISIBLE);
        mBabycalLessonMemoInputSection.setVisibility(LinearLayout.VISIBLE);
        mBabycalLessonInputSection.setVisibility(LinearLayout.VISIBLE);
        mBabycalLessonCalendarInputSection.setVisibility(LinearLayout.INVISIBLE);
        mBabycalLessonCalendarTimeInputSection.setVisibility(LinearLayout.INVISIBLE);
        mBabycalLessonCalendarSelectInputSection.setVisibility(LinearLayout.INVISIBLE);

        // Characters 0 to 9 are the date. Example: in "yyyy-MM-dd 13:00" they are "yyyy-MM-dd",
        // and character 10 is the space.
        mBabycalLessonDateInput
                .setText(mLesson.getRegisteDateTime().toString().substring(0, 10));

        // Character 11 to the end is the time, "13:00" in that example; a string shorter than 11
        // characters throws StringIndexOutOfBoundsException.
        mBabycalLessonStartTimeInput
                .setText(mLesson.getRegisteDateTime().toString().substring(11,
                        mLesson.getRegisteDateTime().toString().length()));

        mBabycalLessonEndTimeInput
                .setText(mLesson.getEndDateTime().toString().substring(11,
                        mLesson.getEndDateTime().toString().length()));

        // The school index is found by id, ignoring case; with no match mSchoolIndex keeps its
        // earlier value, which is 0 on a new fragment.
        mSchoolId = mLesson.getSchoolId();
        for (int i = 0; i < mSchoolProfile.getSchoolCount(); i++) {
            if (mSchoolId.equalsIgnoreCase(mSchoolProfile.getSchoolList().get(i).getId())) {
                mSchoolIndex = i;
                break;
            }
        }
        mBabycalLessonSelectInput.setText(mLesson.getSchoolName());

        mBabycalLessonTelInput.setText(mLesson.getTel());

        // Attendance "0" checks attend and "1" checks absent; any other value leaves the radio
        // group as it was.
        if ("0".equals(mLesson.getAttendance())) {
            mBabycalLessonAttend.setChecked(true);
        } else if ("1".equals(mLesson.getAttendance())) {
            mBabycalLessonAbsent.setChecked(true);
        }

        // An empty memo shows the hint; a non-empty memo is shown left-aligned, as it is while
        // focused.
        if ("".equals(mLesson.getMemo())) {
            mBabycalLessonMemoInput.setText("");
            mBabycalLessonMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalLessonMemoInput.setText(mLesson.getMemo());
            mBabycalLessonMemoInput.setGravity(Gravity.LEFT);
        }
        // Only "0", "1" and "2" change which focus button is selected; other values are still kept
        // in mMind.
        mMind = mLesson.getMind();
        if ("0".equals(mMind)) {
            mLessonBottomMenu1.setSelected(true);
            mLessonBottomMenu2.setSelected(false);
            mLessonBottomMenu3.setSelected(false);
        } else if ("1".equals(mMind)) {
            mLessonBottomMenu1.setSelected(false);
            mLessonBottomMenu2.setSelected(true);
            mLessonBottomMenu3.setSelected(false);
        } else if ("2".equals(mMind)) {
            mLessonBottomMenu1.setSelected(false);
            mLessonBottomMenu2.setSelected(false);
            mLessonBottomMenu3.setSelected(true);
        }
        mBabycalLessonFormSubmit.setText(R.string.modify);
    }

    /**
     * Parses "yyyy-MM-dd" into a Calendar at midnight of that day in the default time zone; text
     * that fails to parse gives the current moment instead.
     */
    private Calendar getDate(String timeString) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date time;
        try {
            time = format.parse(timeString);
        } catch (ParseException e) {
            time = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }

    /**
     * Parses "HH:mm" into a Calendar with that hour and minute on SimpleDateFormat's base date;
     * text that fails to parse gives the current moment.
     */
    private Calendar getTime(String timeString) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date time;
        try {
            time = format.parse(timeString);
        } catch (ParseException e) {
            time = new Date();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        return calendar;
    }

    /**
     * Moves the active anchor back one week and rebuilds the grid from a copy, because the adapter
     * moves the Calendar it gets to the start of its week. Example: an anchor in week 3 of its
     * month becomes DAY_OF_WEEK 1, Sunday, of week 2.
     */
    private void setPrevWeekViewItem() {
        if (!calendar) {
            iMonthViewCurrentWeek = calStartDate.get(Calendar.WEEK_OF_MONTH);
            iMonthViewCurrentWeek = iMonthViewCurrentWeek - 1;

            if (iMonthViewCurrentWeek == -1) {
                // Week -1 is kept; the lenient Calendar resolves it into the previous month.
            }

            calStartDate.set(Calendar.DAY_OF_WEEK, 1);
            calStartDate.set(Calendar.WEEK_OF_MONTH, iMonthViewCurrentWeek);
            calStartDate.set(Calendar.MINUTE, iMonthViewCurrentMonth);
            // Only the copy, tempSelected1, is moved by the adapter; the anchor stays on the day
            // just set.
            Calendar tempSelected1 = Calendar.getInstance();
            tempSelected1.setTime(calStartDate.getTime());
            adapter = new CalendarGridViewAdapter(getActivity(), tempSelected1, mItemValueList,
                    mItemXmlValueList);
            mBabycalLessonCalendar.setAdapter(adapter);
        } else {
            // Same steps on calSelectDateEnd once a month has been picked.
            iMonthViewCurrentWeek = calSelectDateEnd.get(Calendar.WEEK_OF_MONTH);
            iMonthViewCurrentWeek = iMonthViewCurrentWeek - 1;

            if (iMonthViewCurrentWeek == -1) {
                // Week -1 is kept; the lenient Calendar resolves it into the previous month.
            }

            calSelectDateEnd.set(Calendar.DAY_OF_WEEK, 1);
            calSelectDateEnd.set(Calendar.WEEK_OF_MONTH, iMonthViewCurrentWeek);
            calSelectDateEnd.set(Calendar.MINUTE, iMonthViewCurrentMonth);
            Calendar tempSelected1 = Calendar.getInstance();
            tempSelected1.setTime(calSelectDateEnd.getTime());
            adapter = new CalendarGridViewAdapter(getActivity(), tempSelected1, mItemValueList,
                    mItemXmlValueList);
            mBabycalLessonCalendar.setAdapter(adapter);
        }
    }

    /**
     * Works like setPrevWeekViewItem but one week forward; a week number past the month's last
     * week is carried into the next month by the lenient Calendar. Example: week 5 becomes week 6,
     * which can fall in the following month.
     */
    private void setNextWeekViewItem() {
        if (!calendar) {
            iMonthViewCurrentWeek = calStartDate.get(Calendar.WEEK_OF_MONTH);
            iMonthViewCurrentWeek = iMonthViewCurrentWeek + 1;

            if (iMonthViewCurrentWeek == 48) {
                iMonthViewCurrentWeek = 0;
                iMonthViewCurrentMonth = iMonthViewCurrentMonth + 1;
            }
            calStartDate.set(Calendar.DAY_OF_WEEK, 1);
            calStartDate.set(Calendar.WEEK_OF_MONTH, iMonthViewCurrentWeek);
            calStartDate.set(Calendar.MINUTE, iMonthViewCurrentMonth);
            Calendar tempSelected1 = Calendar.getInstance();
            tempSelected1.setTime(calStartDate.getTime());
            adapter = new CalendarGridViewAdapter(getActivity(), tempSelected1, mItemValueList,
                    mItemXmlValueList);
            mBabycalLessonCalendar.setAdapter(adapter);
        } else {
            iMonthViewCurrentWeek = calSelectDateEnd.get(Calendar.WEEK_OF_MONTH);
            iMonthViewCurrentWeek = iMonthViewCurrentWeek + 1;

            if (iMonthViewCurrentWeek == 48) {
                iMonthViewCurrentWeek = 0;
                iMonthViewCurrentMonth = iMonthViewCurrentMonth + 1;
            }
            calSelectDateEnd.set(Calendar.DAY_OF_WEEK, 1);
            calSelectDateEnd.set(Calendar.WEEK_OF_MONTH, iMonthViewCurrentWeek);
            calSelectDateEnd.set(Calendar.MINUTE, iMonthViewCurrentMonth);
            Calendar tempSelected1 = Calendar.getInstance();
            tempSelected1.setTime(calSelectDateEnd.getTime());
            adapter = new CalendarGridViewAdapter(getActivity(), tempSelected1, mItemValueList,
                    mItemXmlValueList);
            mBabycalLessonCalendar.setAdapter(adapter);
        }
    }

    private boolean isNewLesson() {
        return mLessonIndex == -1;
    }

    /**
     * Builds a lesson from the form tab and writes the whole LessonEvent back. Start and end are
     * the single date field joined by a space to each time field: "yyyy-MM-dd" and "13:00" give
     * "yyyy-MM-dd 13:00". Calendar mode always updates at mLessonIndex and also edits the shared
     * CalendarEvent; lesson mode adds a new lesson or updates an existing one.
     */
    public void saveLesson() {
        // Nothing is built or written until a school name is shown.
        if (mBabycalLessonSelectInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_lesson_school_alertLessonSelect);
        } else if ("calendar".equalsIgnoreCase(mActionMode)) {
            if (mLesson == null) {
                mLesson = new Lesson();
            }
            mLesson.setRegisteDateTime(mBabycalLessonDateInput.getText().toString().trim() + " "
                    + mBabycalLessonStartTimeInput.getText().toString().trim());
            mLesson.setEndDateTime(mBabycalLessonDateInput.getText().toString().trim() + " "
                    + mBabycalLessonEndTimeInput.getText().toString().trim());
            mLesson.setSchoolId(mSchoolId);
            mLesson.setSchoolName(mBabycalLessonSelectInput.getText().toString().trim());
            mLesson.setTel(mBabycalLessonTelInput.getText().toString().trim());
            // Attendance is "0" when attend is checked and "1" otherwise, including when no button
            // is checked.
            boolean isChecked = (mBabycalLessonAttendanceInput.getCheckedRadioButtonId() == R.id.babycalLessonAttend);
            if (isChecked) {
                mLesson.setAttendance("0");
            } else {
                mLesson.setAttendance("1");
            }
            mLesson.setMemo(mBabycalLessonMemoInput.getText().toString().trim());
            mLesson.setMind(mMind);
            boolean isNew = isNewLesson();
            mLesson.setBabyName(calId);
            // Calendar mode only replaces the lesson at mLessonIndex, in the folder of the child
            // named by calId.
            mLessonEvent.updateLesson(mLesson, mLessonIndex);
            String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
            LessonDao dao = new LessonDao(getActivity(), path);
            if (dao.saveLessonEvent(mLessonEvent)) {
                CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication())
                        .getCalendarDataManager();
                // The shared event at the app's current calendar position is changed in place, so
                // the calendar screen sees the new values.
                List<CalendarEvent> listTemp = manager.getmEventsList();
                int curCalPosition = ((BabyCalApplication) getActivity().getApplication())
                        .getCalPosition();
                CalendarEvent event = listTemp.get(curCalPosition);
                // The old start is kept to compare after the edit; refreshAllData runs only when
                // the start time changed, ignoring case.
                String oldTime = event.getRegisteDateTime();
                event.setEventType("EVENT_TYPE_LESSON");
                event.setRegisteDateTime(mLesson.getRegisteDateTime());
                event.setMemo(mLesson.getMemo());
                String attendance = "";
                if ("0".equals(mLesson.getAttendance())) {
                    attendance = getActivity().getString(R.string.babycal_lesson_attend);
                } else if ("1".equals(mLesson.getAttendance())) {
                    attendance = getActivity().getString(R.string.babycal_lesson_absent);
                }
                // Event text is the skill label and school name, two spaces, the attendance label,
                // then three spaces and the focus text from CalendarDataManager.
                String content = getActivity().getString(R.string.babycal_lesson_skill)
                        + mLesson.getSchoolName() + "  " + attendance;
                event.setContent(content + "   " + manager.getEventFocusString(mLesson.getMind()));
                event.setPosition(mLessonIndex);
                event.setObject(mLesson);
                if (!oldTime.equalsIgnoreCase(mLesson.getRegisteDateTime())) {
                    manager.refreshAllData();
                }
                showToast(getString(R.string.modify_ok));
            }
        } else {
            if (mLesson == null) {
                mLesson = new Lesson();
            }
            mLesson.setRegisteDateTime(mBabycalLessonDateInput.getText().toString().trim() + " "
                    + mBabycalLessonStartTimeInput.getText().toString().trim());
            mLesson.setEndDateTime(mBabycalLessonDateInput.getText().toString().trim() + " "
                    + mBabycalLessonEndTimeInput.getText().toString().trim());
            mLesson.setSchoolId(mSchoolId);
            mLesson.setSchoolName(mBabycalLessonSelectInput.getText().toString().trim());
            mLesson.setTel(mBabycalLessonTelInput.getText().toString().trim());
            boolean isChecked = (mBabycalLessonAttendanceInput.getCheckedRadioButtonId() == R.id.babycalLessonAttend);
            if (isChecked) {
                mLesson.setAttendance("0");
            } else {
                mLesson.setAttendance("1");
            }
            mLesson.setMemo(mBabycalLessonMemoInput.getText().toString().trim());
            mLesson.setMind(mMind);
            boolean isNew = isNewLesson();
            // A new lesson gets the current child's baby id and is appended; resetForm runs before
            // the write, so the form is cleared whatever the save returns.
            if (isNew) {
                mLesson.setBabyName(getCurrentChild().getBabyId());
                mLessonEvent.addLesson(mLesson);
                resetForm();
            } else {
                mLessonEvent.updateLesson(mLesson, mLessonIndex);
            }

            // The lesson tab always writes to the current child's folder.
            String path = getCurrentChildFolder();
            LessonDao dao = new LessonDao(getActivity(), path);
            if (dao.saveLessonEvent(mLessonEvent)) {
                if (isNew) {
                    showToast(getString(R.string.save_ok));
                    // After a successful add, a fresh Lesson keeps the next save from changing the
                    // object just appended.
                    mLesson = new Lesson();
                } else {
                    showToast(getString(R.string.modify_ok));
                }
            }
        }
        Log.v(TAG, "Lesson=" + mLesson);
    }

    /**
     * Applies the grid marks for the shown school. Saved lessons whose date is no longer gray are
     * removed, then each red date becomes a new lesson with the calendar tab's start and end,
     * attendance "0", an empty memo and focus "0". The whole list goes to the current child's
     * folder; on success the form is reset and the calendar tab shown again.
     */
    public void saveLessonCalendar() {
        int size = mLessonEvent.getLessonList().size();
        if (mBabycalLessonSelectInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_lesson_school_alertLessonSelect);
        } else {
            if (mLesson == null) {
                mLesson = new Lesson();
            }
            // iList and sList run in parallel: the list position and date of each saved lesson
            // whose school name equals the one shown.
            List<Integer> iList = new ArrayList<>();
            List<String> sList = new ArrayList<>();
            String inputName = mBabycalLessonSelectInput.getText().toString().trim();
            if (size != 0) {
                for (int m = 0; m < size; m++) {
                    String name = mLessonEvent.getLessonList().get(m).getSchoolName().toString();
                    if (name.equals(inputName)) {
                        iList.add(m);
                        sList.add(mLessonEvent.getLessonList().get(m).getRegisteDateTime().toString()
                                .substring(0, 10));
                    }
                }
            }

            // remove the lessons of this school whose dates were unmarked
            List<Integer> inList = new ArrayList<>();
            // Example: iList [1, 4, 6] with dates A, B, C and a gray list of [A] gives inList [4,
            // 6].
            for (int w = 0; w < sList.size(); w++) {
                if (!mItemXmlValueList.contains(sList.get(w))) {
                    inList.add(iList.get(w));
                }
            }
            // Removal runs from the last index to the first, so removing 6 before 4 leaves index 4
            // on the same lesson.
            for (int in = inList.size(); in != 0; in--) {
                mLessonEvent.removeLesson(inList.get(in - 1));
            }

            String path = getCurrentChildFolder();
            LessonDao dao = new LessonDao(getActivity(), path);
            // Each red date gets its own new Lesson object; mLesson ends up as the last one added.
            if (mItemValueList.size() != 0) {
                for (int e = 0; e < mItemValueList.size(); e++) {
                    mLesson = new Lesson();
                    mLesson.setRegisteDateTime(mItemValueList.get(e) + " "
                            + mBabycalLessonCalendarStartTimeInput.getText().toString().trim());
                    mLesson.setEndDateTime(mItemValueList.get(e) + " "
                            + mBabycalLessonCalendarEndTimeInput.getText().toString().trim());
                    mLesson.setSchoolId(mSchoolId);
                    mLesson.setSchoolName(mBabycalLessonSelectInput.getText().toString().trim());
                    mLesson.setTel(mBabycalLessonTelInput.getText().toString().trim());
                    mLesson.setAttendance("0");

                    mLesson.setMemo("");

                    mLesson.setMind("0");
                    mLesson.setBabyName(getCurrentChild().getBabyId());
                    mLessonEvent.addLesson(mLesson);
                }
            }
            // If the write fails, the in-memory removals, additions and marks stay as they are and
            // the form is not reset.
            if (!dao.saveLessonEvent(mLessonEvent)) {
                return;
            }
            // A fresh mLesson keeps a later save from the form tab from reusing the object just
            // appended.
            mLesson = new Lesson();
            showToast(getString(R.string.save_ok));
            resetForm();
            // resetForm leaves the form tab's buttons selected; these lines put the user back on
            // the calendar tab.
            mLessonMenu1.setSelected(false);
            mLessonMenu2.setSelected(true);
            mLessonMenu3.setSelected(false);
            mLessonMenu4.setSelected(false);
            mBabycalLessonTimeInputSection.setVisibility(LinearLayout.INVISIBLE);
            mBabycalLessonAttendanceManagementInputSection.setVisibility(LinearLayout.INVISIBLE);
            mBabycalLessonMemoInputSection.setVisibility(LinearLayout.INVISIBLE);
            mBabycalLessonInputSection.setVisibility(LinearLayout.INVISIBLE);
            mBabycalLessonCalendarInputSection.setVisibility(LinearLayout.VISIBLE);
            mBabycalLessonCalendarTimeInputSection.setVisibility(LinearLayout.VISIBLE);
            mBabycalLessonCalendarSelectInputSection.setVisibility(LinearLayout.VISIBLE);
            // The red dates have now been written as lessons; resetForm has already emptied both
            // mark lists, so the pending list starts empty.
            mItemValueList = new ArrayList<>();
        }
        Log.v(TAG, "Lesson=" + mLesson);
    }

    /**
     * Finds the tapped cell's date and passes it to color together with the dates that already
     * have saved lessons for the shown school name.
     */
    private void setBackground(View view) {
        int size = mLessonEvent.getLessonList().size();
        // The set keeps each date once, even when a school has several lessons on one day.
        Set<String> set = new HashSet<>();
        List<String> sList = new ArrayList<>();
        String inputName = mBabycalLessonSelectInput.getText().toString().trim();
        if (size != 0) {
            for (int m = 0; m < size; m++) {
                String name = mLessonEvent.getLessonList().get(m).getSchoolName().toString();
                if (name.equals(inputName)) {
                    set.add(mLessonEvent.getLessonList().get(m).getRegisteDateTime().toString()
                            .substring(0, 10));
                }
            }
        }
        Iterator<String> it = set.iterator();
        while (it.hasNext()) {
            sList.add(it.next());
        }
        // Cell ids are 500 plus the adapter position (see getView), so id 500 + k reads the date
        // of child k. Only ids 500 to 527 are handled; any other id ignores the tap.
        switch (view.getId()) {
            case 500 -> {
                Date date0 = (Date) mBabycalLessonCalendar.getChildAt(0).getTag();
                color(view, date0, sList);
            }
            case 501 -> {
                Date date1 = (Date) mBabycalLessonCalendar.getChildAt(1).getTag();
                color(view, date1, sList);
            }
            case 502 -> {
                Date date2 = (Date) mBabycalLessonCalendar.getChildAt(2).getTag();
                color(view, date2, sList);
            }
            case 503 -> {
                Date date3 = (Date) mBabycalLessonCalendar.getChildAt(3).getTag();
                color(view, date3, sList);
            }
            case 504 -> {
                Date date4 = (Date) mBabycalLessonCalendar.getChildAt(4).getTag();
                color(view, date4, sList);
            }
            case 505 -> {
                Date date5 = (Date) mBabycalLessonCalendar.getChildAt(5).getTag();
                color(view, date5, sList);
            }
            case 506 -> {
                Date date6 = (Date) mBabycalLessonCalendar.getChildAt(6).getTag();
                color(view, date6, sList);
            }
            case 507 -> {
                Date date7 = (Date) mBabycalLessonCalendar.getChildAt(7).getTag();
                color(view, date7, sList);
            }
            case 508 -> {
                Date date8 = (Date) mBabycalLessonCalendar.getChildAt(8).getTag();
                color(view, date8, sList);
            }
            case 509 -> {
                Date date9 = (Date) mBabycalLessonCalendar.getChildAt(9).getTag();
                color(view, date9, sList);
            }
            case 510 -> {
                Date date10 = (Date) mBabycalLessonCalendar.getChildAt(10).getTag();
                color(view, date10, sList);
            }
            case 511 -> {
                Date date11 = (Date) mBabycalLessonCalendar.getChildAt(11).getTag();
                color(view, date11, sList);
            }
            case 512 -> {
                Date date12 = (Date) mBabycalLessonCalendar.getChildAt(12).getTag();
                color(view, date12, sList);
            }
            case 513 -> {
                Date date13 = (Date) mBabycalLessonCalendar.getChildAt(13).getTag();
                color(view, date13, sList);
            }
            case 514 -> {
                Date date14 = (Date) mBabycalLessonCalendar.getChildAt(14).getTag();
                color(view, date14, sList);
            }
            case 515 -> {
                Date date15 = (Date) mBabycalLessonCalendar.getChildAt(15).getTag();
                color(view, date15, sList);
            }
            case 516 -> {
                Date date16 = (Date) mBabycalLessonCalendar.getChildAt(16).getTag();
                color(view, date16, sList);
            }
            case 517 -> {
                Date date17 = (Date) mBabycalLessonCalendar.getChildAt(17).getTag();
                color(view, date17, sList);
            }
            case 518 -> {
                Date date18 = (Date) mBabycalLessonCalendar.getChildAt(18).getTag();
                color(view, date18, sList);
            }
            case 519 -> {
                Date date19 = (Date) mBabycalLessonCalendar.getChildAt(19).getTag();
                color(view, date19, sList);
            }
            case 520 -> {
                Date date20 = (Date) mBabycalLessonCalendar.getChildAt(20).getTag();
                color(view, date20, sList);
            }
            case 521 -> {
                Date date21 = (Date) mBabycalLessonCalendar.getChildAt(21).getTag();
                color(view, date21, sList);
            }
            case 522 -> {
                Date date22 = (Date) mBabycalLessonCalendar.getChildAt(22).getTag();
                color(view, date22, sList);
            }
            case 523 -> {
                Date date23 = (Date) mBabycalLessonCalendar.getChildAt(23).getTag();
                color(view, date23, sList);
            }
            case 524 -> {
                Date date24 = (Date) mBabycalLessonCalendar.getChildAt(24).getTag();
                color(view, date24, sList);
            }
            case 525 -> {
                Date date25 = (Date) mBabycalLessonCalendar.getChildAt(25).getTag();
                color(view, date25, sList);
            }
            case 526 -> {
                Date date26 = (Date) mBabycalLessonCalendar.getChildAt(26).getTag();
                color(view, date26, sList);
            }
            case 527 -> {
                Date date27 = (Date) mBabycalLessonCalendar.getChildAt(27).getTag();
                color(view, date27, sList);
            }
            default -> {
            }
        }
    }

    /**
     * Moves one cell to its next state and updates both lists to match. A date with a saved lesson
     * cycles gray to white (dropped from gray, so the save deletes it), white to red (added to
     * red), and red to gray (back in gray, out of red). A date with no saved lesson toggles
     * between white and red.
     */
    private void color(View view, Date date, @SuppressWarnings("rawtypes") List sList) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String nowTimeStr = sdf.format(date);

        if (sList.contains(nowTimeStr)) {
            if (mItemXmlValueList.contains(nowTimeStr)) {
                view.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.babycal_gridview_item_white));
                remove(nowTimeStr);
            } else if (mItemValueList.contains(nowTimeStr)) {
                view.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.babycal_gridview_item_gray));
                addXml(nowTimeStr);
                remove1(nowTimeStr);
            } else {
                view.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.babycal_gridview_item_red));
                add(nowTimeStr);
            }
        } else {
            if (mItemValueList.contains(nowTimeStr)) {
                view.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.babycal_gridview_item_white));
                remove1(nowTimeStr);
            } else {
                view.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.babycal_gridview_item_red));
                add(nowTimeStr);
            }
        }
    }

    /**
     * Drops the date from the gray list; the picker and addXml put each date there once, so at
     * most one entry matches.
     */
    private void remove(String nowTimeStr) {
        for (int i = 0; i < mItemXmlValueList.size(); i++) {
            if (mItemXmlValueList.get(i).equals(nowTimeStr)) {
                mItemXmlValueList.remove(i);
            }
        }
    }

    /**
     * Drops the date from the red list, which add keeps free of duplicates.
     */
    private void remove1(String nowTimeStr) {
        for (int i = 0; i < mItemValueList.size(); i++) {
            if (mItemValueList.get(i).equals(nowTimeStr)) {
                mItemValueList.remove(i);
            }
        }
    }

    /**
     * Marks the date red unless it already is.
     */
    private void add(String nowTimeStr) {
        if (!mItemValueList.contains(nowTimeStr)) {
            mItemValueList.add(nowTimeStr);
        }
    }

    /**
     * Marks the date gray unless it already is.
     */
    private void addXml(String nowTimeStr) {
        if (!mItemXmlValueList.contains(nowTimeStr)) {
            mItemXmlValueList.add(nowTimeStr);
        }
    }

    /**
     * Supplies the grid with consecutive days starting on the Sunday of the week that holds the
     * given Calendar. It keeps the list objects it was given, so marks show only if they are added
     * to those same lists or a new adapter is built.
     */
    public class CalendarGridViewAdapter extends BaseAdapter {
        private Context mContext;
        private Resources resources;
        /**
         * Days shown, one per cell, filled once by getDates.
         */
        ArrayList<Date> titles;
        List<String> mSListred; // 赤色的日期集合
        List<String> mSListgray; //灰色的日期集合

        /**
         * getDates moves this in place; with the four-argument constructor it is the caller's own
         * Calendar.
         */
        private Calendar calStartDate1 = Calendar.getInstance();

        /**
         * This constructor leaves titles and both mark lists unset; only the four-argument one
         * prepares the days.
         */
        public CalendarGridViewAdapter(Context c) {
            mContext = c;
            resources = mContext.getResources();
        }

        public CalendarGridViewAdapter(Context c, Calendar cal, List<String> list,
                                       List<String> xmlList) {
            calStartDate1 = cal;
            mContext = c;
            resources = mContext.getResources();
            // getDates runs here and leaves cal on the day after the last cell.
            titles = getDates();
            mSListred = list;
            mSListgray = xmlList;
        }

        /**
         * Moves calStartDate1 back to the Sunday of its week. iStartDay is fixed at 2,
         * Calendar.MONDAY, so only the first branch runs. It counts iDay days since Sunday, and
         * the two adds subtract iDay - 1 and then 1. Example: Wednesday (4) gives dayOfWeek 5 and
         * iDay 3, three days back to Sunday; Saturday (7) gives dayOfWeek 1 and iDay -1, raised to
         * 6, six days back.
         */
        private void UpdateStartDateForWeek() {
            int iDay = 0;
            int iFirstDayOfWeek = 2;
            int iStartDay = iFirstDayOfWeek;
            int dayOfWeek;
            if (iStartDay == Calendar.MONDAY) {
                if (calStartDate1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    dayOfWeek = 1;
                } else {
                    dayOfWeek = calStartDate1.get(Calendar.DAY_OF_WEEK) + 1;
                }
                iDay = dayOfWeek - 2;
                if (iDay < 0) {
                    iDay = 6;
                }
            }

            if (iStartDay == Calendar.SUNDAY) {
                if (calStartDate1.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    dayOfWeek = 1;
                } else {
                    dayOfWeek = calStartDate1.get(Calendar.DAY_OF_WEEK) + 1;
                }
                iDay = dayOfWeek - 1;
                if (iDay < 0) {
                    iDay = 6;
                }
            }

            calStartDate1.add(Calendar.DAY_OF_WEEK, -(iDay - 1));
            calStartDate1.add(Calendar.DAY_OF_MONTH, -1);
        }

        /**
         * Lists rows times seven days. Each day is a new Date read before the Calendar steps
         * forward one day, so entries never share a Date object.
         */
        private ArrayList<Date> getDates() {
            UpdateStartDateForWeek();

            ArrayList<Date> alArrayList = new ArrayList<Date>();

            int calendarDays = getResources().getInteger(R.integer.babycal_lesson_calendar_rows) * 7;
            for (int i = 0; i < calendarDays; i++) {
                alArrayList.add(calStartDate1.getTime());
                calStartDate1.add(Calendar.DAY_OF_WEEK, 1);
            }
            return alArrayList;
        }

        /**
         * One cell for each day listed by getDates.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int position) {
            return titles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses one day cell. A new TextView is sized to one grid column and one row
         * less a pixel each, gets id 500 plus its position for setBackground, and starts white. A
         * reused view keeps the id and background it already had. Every call then sets the weekday
         * color, the day number and the Date tag, and paints gray and then red.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = new TextView(mContext);
                // Integer division: a 700-pixel grid over 5 rows gives 700 / 5 - 1 = 139 pixels.
                int rowHeight = mBabycalLessonCalendar.getHeight()
                        / resources.getInteger(R.integer.babycal_lesson_calendar_rows) - 1;
                tv.setHeight(rowHeight);
                // Example: a 721-pixel-wide grid gives 721 / 7 - 1 = 102 pixels per column.
                int columnWidth = mBabycalLessonCalendar.getWidth() / 7 - 1;
                tv.setWidth(columnWidth);
                tv.setId(position + 500);
                tv.setGravity(Gravity.CENTER);
                float textsize = getResources().getDimension(
                        R.dimen.babycal_lesson_calendar_text_size);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
                tv.setBackgroundDrawable(resources
                        .getDrawable(R.drawable.babycal_gridview_item_white));
            } else {
                tv = (TextView) convertView;
            }

            Date myDate = (Date) getItem(position);
            Calendar calCalendar = Calendar.getInstance();
            calCalendar.setTime(myDate);
            // Saturday (7) is blue, Sunday (1) red and every other day black.
            int iDay = calCalendar.get(Calendar.DAY_OF_WEEK);
            if (iDay == 7) {
                tv.setTextColor(resources.getColor(R.color.blue));
            } else if (iDay == 1) {
                tv.setTextColor(resources.getColor(R.color.red));
            } else {
                tv.setTextColor(resources.getColor(R.color.black));
            }
            // Date.getDate returns the day of the month, 1 to 31.
            int day = myDate.getDate();
            tv.setText(String.valueOf(day));
            // The tag holds the full Date that the month picker, the school picker and
            // setBackground read back.
            tv.setTag(myDate);

            // Cell 0 sets the year-month label, so the label follows the grid's first day rather
            // than the month picked.
            if (position == 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                String nowTimeStr = sdf.format(tv.getTag());
                mBabycalLessonCalendarTimeInput.setText(nowTimeStr);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowTimeStr = sdf.format(tv.getTag());
            // Gray is painted before red, so a date found in both lists ends up red.
            for (int m = 0; m < mSListgray.size(); m++) {
                if (nowTimeStr.equals(mSListgray.get(m))) {
                    tv.setBackgroundDrawable(resources.getDrawable(R.drawable.babycal_gridview_item_gray));
                }
            }

            for (int j = 0; j < mSListred.size(); j++) {
                if (nowTimeStr.equals(mSListred.get(j))) {
                    tv.setBackgroundDrawable(resources.getDrawable(R.drawable.babycal_gridview_item_red));
                }
            }

            return tv;
        }

        // 刷新
        @Override
        public void notifyDataSetChanged() {
            // Only passes the call on to BaseAdapter, which tells the grid to redraw its cells.
            super.notifyDataSetChanged();
        }
    }
}
