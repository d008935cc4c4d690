/*
 * Provides a form for adding or editing one vaccination record of a child, opened either from the
 * child's vaccination screen or from a calendar entry. newInstance packs the record, its list
 * index (-1 for a new record) and an action mode into the arguments, and onCreateView unpacks them
 * and wires the widgets. On every onResume, setupData reloads the vaccine master list, the child's
 * stored record set and the hospitals, then fills the form. The name, dose and hospital pickers
 * and the menu buttons only change shared index fields and mNewVaccinate; saveNewVaccinate copies
 * those into a record and writes the whole set back through NewVaccinateDao. setFormData is the
 * single place that pushes a record's values into the widgets.
 */
package com.daldavia.apps.babycal.vaccinate;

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
import com.daldavia.apps.babycal.hospital.Hospital;
import com.daldavia.apps.babycal.hospital.HospitalDao;
import com.daldavia.apps.babycal.hospital.HospitalEdit;
import com.daldavia.apps.babycal.hospital.HospitalProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.ConfirmDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment.DateTimeDialogFragmentListener;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment.WheelDialogFragmentListener;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

public class VaccinateEdit extends BabyCalBaseFragment
{

    private static final String TAG = "VaccinateEdit";
    // 行动类别
    private static final String VACCINATE_ACTION_MODE = "action_mode";
    /**
     * Argument key for the NewVaccinate being edited, read back with getSerializable in
     * onCreateView.
     */
    private static final String VACCINATE_KEY = "vaccinate_key";
    /**
     * Argument key for the record's position in the stored list; the value -1 marks a new record
     * (see isNewVaccinate).
     */
    private static final String VACCINATE_INDEX = "vaccinate_index";
    /**
     * Top buttons: menu 1 shows the type-0 vaccines and menu 2 the type-1 vaccines, menu 4 opens
     * the hospital editor, and menu 3 is never given an image or listener in this class, only
     * deselected.
     */
    private ImageButton mVaccinateMenu1;
    private ImageButton mVaccinateMenu2;
    private ImageButton mVaccinateMenu3;
    private ImageButton mVaccinateMenu4;
    private EditText mBabycalVaccinateMemoInput;
    private TextView mBabycalVaccinateTimeInput;
    private TextView mBabycalVaccinateTypeInput;
    private TextView mBabycalVaccinateRateInput;
    private TextView mBabycalVaccinateHospitalInput;
    private Button mBabycalVaccinateTimeClearBtn;
    /**
     * Bottom focus buttons; a click selects one, clears the other two and sets mMind to "0", "1"
     * or "2".
     */
    private ImageButton mVaccinateBottomMenu1;
    private ImageButton mVaccinateBottomMenu2;
    private ImageButton mVaccinateBottomMenu3;

    private Button mBabycalVaccinateFormSubmit;
    /**
     * Position of the record in the stored list, or -1 when the form adds a record; passed
     * unchanged to updateNewVaccinate.
     */
    private int mNewVaccinateIndex;
    /**
     * Record behind the form; setupData, the resetType*Form methods and both picker listeners
     * replace it with the stored instance matching the chosen vaccine and dose, when one exists.
     */
    private NewVaccinate mNewVaccinate;
    /**
     * All stored records of the child, loaded in setupData and written back as a whole on every
     * save.
     */
    private NewVaccinateEvent mNewVaccinateEvent;

    /**
     * Master entry for the shown vaccine and dose; its type decides whether menu 1 or menu 2 is
     * selected, and its rate gives the dose label.
     */
    private VaccinateMaster mCurrVaccinateMaster;
    /**
     * Dose labels from resources, where label i stands for rate i+1.
     */
    private String[] mRateResList;
    /**
     * Holds the vaccine master list that every picker and lookup in this class searches.
     */
    private VaccinateMasterReader mVaccinateMasterReader;

    /**
     * Parallel lists for type-0 masters: id and name share an index, with one entry per distinct
     * imId in master order.
     */
    private List<String> mImIdList1;
    private List<String> mImNameList1;
    /**
     * Same as the type-0 lists, for masters of type 1.
     */
    private List<String> mImIdList2;
    private List<String> mImNameList2;
    /**
     * Index into the id and name lists of whichever top menu (1 or 2) is selected.
     */
    private int mImSelectedIndex;
    /**
     * Zero-based dose index; the stored rate is this value plus one.
     */
    private int mRateSelectedIndex;
    /**
     * Hospital id saved with the record; set from the loaded record in setFormData or from the
     * hospital picker.
     */
    private String mHospitalId = null;
    /**
     * Starting wheel position of the hospital picker; only a pick changes it, loading a record
     * does not.
     */
    private int mHospitalIndex;
    private HospitalProfile mHospitalProfile;
    /**
     * Static, so shared by every instance: each newInstance replaces it, while each fragment keeps
     * its own Bundle reference through setArguments.
     */
    static Bundle bundle = null;
    // 行动类别
    private String mActionMode;
    /**
     * Focus level saved with the record, "0", "1" or "2" for the three bottom buttons.
     */
    private String mMind = "0";
    /**
     * In calendar mode, holds the value returned by the record's getBabyName, which serves as the
     * child key for BabyCalUtils.getBabyCalDataFolderOfChild.
     */
    private String calId;

    /**
     * constructor
     */
    public VaccinateEdit()
    {
        Log.v(TAG, "VaccinateEdit()");
    }

    /**
     * Pass -1 as newVaccinateIndex to add a record, and "calendar" as actionMode when opened from
     * the calendar; that mode changes the data folder, action bar, fragment container and save
     * path.
     */
    public static VaccinateEdit newInstance(NewVaccinate newVaccinate,
            int newVaccinateIndex, String actionMode)
    {
        VaccinateEdit fragment = new VaccinateEdit();
        bundle = new Bundle();
        bundle.putSerializable(VACCINATE_KEY, newVaccinate);
        bundle.putSerializable(VACCINATE_INDEX, newVaccinateIndex);
        bundle.putSerializable(VACCINATE_ACTION_MODE, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        Log.v(TAG, "onCreateView()");
        mNewVaccinate = (NewVaccinate) getArguments().getSerializable(
                VACCINATE_KEY);
        Log.v(TAG, "onCreateView" + mNewVaccinate);
        // The index was stored through putSerializable as an Integer, so it is unboxed here; a
        // missing key would throw NullPointerException.
        mNewVaccinateIndex = (Integer) getArguments().getSerializable(
                VACCINATE_INDEX);
        // 行动类别
        mActionMode = (String) getArguments().getSerializable(
                VACCINATE_ACTION_MODE);
        // 行动类别
        if ("calendar".equalsIgnoreCase(mActionMode))
        {
            // In calendar mode mNewVaccinate must be non-null here; setupData and saveNewVaccinate
            // later derive the data folder from calId.
            calId = mNewVaccinate.getBabyName();
        }
        Log.v(TAG, "onCreateView" + mNewVaccinateIndex);
        // Only widgets are set up here; the form is filled later in onResume through setupData,
        // after the lists it reads exist.
        View view = inflater.inflate(R.layout.babycal_vaccinate_edit, container,
                false);
        setupMenus(view);
        setupViews(view);
        return view;
    }

    /**
     * Looks up the widgets and attaches listeners; the type and dose pickers open only for new
     * records (isNewVaccinate), so an edit keeps the record's vaccine and dose.
     */
    private void setupViews(View view)
    {
        mVaccinateMenu1 = (ImageButton) view.findViewById(R.id.VaccinateMenu1);
        mVaccinateMenu2 = (ImageButton) view.findViewById(R.id.VaccinateMenu2);
        mVaccinateMenu3 = (ImageButton) view.findViewById(R.id.VaccinateMenu3);
        mVaccinateMenu4 = (ImageButton) view.findViewById(R.id.VaccinateMenu4);
        mBabycalVaccinateTimeClearBtn = (Button) view
                .findViewById(R.id.babycalVaccinateTimeClearBtn);
        mBabycalVaccinateTimeInput = (TextView) view
                .findViewById(R.id.babycalVaccinateTimeInput);
        mBabycalVaccinateTypeInput = (TextView) view
                .findViewById(R.id.babyCalVaccinateTypeInput);
        mBabycalVaccinateRateInput = (TextView) view
                .findViewById(R.id.babyCalVaccinateRateInput);
        mBabycalVaccinateHospitalInput = (TextView) view
                .findViewById(R.id.babycalVaccinateHospitalInput);
        mBabycalVaccinateMemoInput = (EditText) view
                .findViewById(R.id.babycalVaccinateMemoInput);

        mVaccinateBottomMenu1 = (ImageButton) view
                .findViewById(R.id.VaccinateBottomMenu1);
        mVaccinateBottomMenu2 = (ImageButton) view
                .findViewById(R.id.VaccinateBottomMenu2);
        mVaccinateBottomMenu3 = (ImageButton) view
                .findViewById(R.id.VaccinateBottomMenu3);
        mBabycalVaccinateFormSubmit = (Button) view
                .findViewById(R.id.babycalVaccinateFormSubmit);

        // Opens the date-time picker at the shown time, or at today 13:00 when the field is empty;
        // the text parsed by getDatetime is the same yyyy-MM-dd HH:mm form the picker writes back.
        mBabycalVaccinateTimeInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String timeString = mBabycalVaccinateTimeInput.getText()
                        .toString().trim();
                if ("".equals(timeString))
                {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    timeString = df.format(new Date()) + " 13:00";
                }
                Calendar calendar = getDatetime(timeString);
                showDateTimePicker(calendar);
            }
        });
        // 点击时间清空按钮
        mBabycalVaccinateTimeClearBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String tempStr = mBabycalVaccinateTimeInput.getText().toString()
                        .trim();
                // Confirmation is asked only when there is a time to clear; deleteConfirmListener
                // does the clearing.
                if (!"".equals(tempStr))
                {
                    showConfirm(R.string.babycal_vaccinate_time_clear_alert_msg,
                            deleteConfirmListener);
                }
            }
        });
        mBabycalVaccinateMemoInput
                .setOnFocusChangeListener(new OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // The memo is left-aligned once it gains focus; nothing in this class sets
                        // the alignment back.
                        if (mBabycalVaccinateMemoInput.hasFocus())
                        {
                            mBabycalVaccinateMemoInput
                                    .setGravity(Gravity.LEFT);
                        }
                    }

                });
        // 点击保存按钮
        mBabycalVaccinateFormSubmit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Saving requires a hospital name; see saveNewVaccinate.
                saveNewVaccinate();
            }
        });
        mBabycalVaccinateHospitalInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showHospitalNamePicker();
            }
        });
        mBabycalVaccinateTypeInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Type and dose can be changed only while adding a record.
                if (isNewVaccinate())
                {
                    showImNamePicker();
                }
            }
        });
        mBabycalVaccinateRateInput.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (isNewVaccinate())
                {
                    showRatePicker();
                }
            }
        });

        // Any touch on the form root hides the soft keyboard; returning false leaves the event
        // unconsumed so normal touch handling continues.
        view.findViewById(R.id.babycalVaccinate).setOnTouchListener(
                new OnTouchListener()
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
     * The chosen value goes to the time field as yyyy-MM-dd HH:mm and is only persisted by the
     * next save.
     */
    private void showDateTimePicker(Calendar date)
    {
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date,
                null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragmentListener()
        {
            @Override
            public void dateDialogFragmentDateSet(Calendar date)
            {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                mBabycalVaccinateTimeInput.setText(df.format(date.getTime()));
            }
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
    }

    /**
     * Shows a one-wheel picker of the vaccine names for the selected top menu (type-0 list for
     * menu 1, otherwise the type-1 list), starting at mImSelectedIndex.
     */
    private void showImNamePicker()
    {
        List<String[]> imNamelist = new ArrayList<String[]>();
        String[] nameList = null;
        if (mVaccinateMenu1.isSelected())
        {
            nameList = new String[mImNameList1.size()];
            for (int i = 0; i < mImNameList1.size(); i++)
            {
                nameList[i] = mImNameList1.get(i);
            }
        }
        else
        {
            nameList = new String[mImNameList2.size()];
            for (int i = 0; i < mImNameList2.size(); i++)
            {
                nameList[i] = mImNameList2.get(i);
            }
        }
        imNamelist.add(nameList);

        int[] value = new int[] { mImSelectedIndex };

        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(),
                imNamelist, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener()
        {
            @Override
            public void dataIsSelected(int[] index)
            {
                // Picking the same name again changes nothing; a different name resets the dose to
                // the first one.
                if (mImSelectedIndex != index[0])
                {
                    mImSelectedIndex = index[0];
                    mRateSelectedIndex = 0;
                    List<String> imIdList = null;
                    if (mVaccinateMenu1.isSelected())
                    {
                        imIdList = mImIdList1;
                    }
                    else
                    {
                        imIdList = mImIdList2;
                    }
                    // Loads the child's stored record for the new vaccine at rate "1", if there is
                    // one; records keep the rate as text, so it is compared as a string.
                    for (int i = 0; i < mNewVaccinateEvent
                            .getNewVaccinateList().size(); i++)
                    {
                        if (imIdList.get(mImSelectedIndex).equals(
                                mNewVaccinateEvent.getNewVaccinateList().get(i)
                                        .getImId())
                                && String.valueOf(1).equals(
                                        mNewVaccinateEvent
                                                .getNewVaccinateList().get(i)
                                                .getRate()))
                        {
                            mNewVaccinate = mNewVaccinateEvent
                                    .getNewVaccinateList().get(i);
                            setFormData();
                            break;
                        }
                    }
                    // Then sets the rate-1 master of the new vaccine and refreshes again;
                    // setFormData also looks up a master from mNewVaccinate's imId and rate and,
                    // on a match, replaces the one set here. The return ends the handler at the
                    // first match.
                    for (int i = 0; i < mVaccinateMasterReader
                            .getVaccinateMasterList().size(); i++)
                    {
                        if (imIdList.get(mImSelectedIndex).equals(
                                mVaccinateMasterReader.getVaccinateMasterList()
                                        .get(i).getImId())
                                && 1 == mVaccinateMasterReader
                                                .getVaccinateMasterList()
                                                .get(i).getRate())
                        {
                            mCurrVaccinateMaster = mVaccinateMasterReader
                                    .getVaccinateMasterList().get(i);
                            setFormData();
                            return;
                        }

                    }
                }
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    /**
     * Shows the dose wheel for the selected vaccine, with as many labels as the highest rate among
     * that vaccine's masters.
     */
    private void showRatePicker()
    {
        List<String[]> imRatelist = new ArrayList<String[]>();
        String imId = null;
        if (mVaccinateMenu1.isSelected())
        {
            imId = mImIdList1.get(mImSelectedIndex);
        }
        else
        {
            imId = mImIdList2.get(mImSelectedIndex);
        }

        // Example: masters for this imId with rates 1, 2 and 4 give rateMax 4 and the labels
        // mRateResList[0] to [3]; a rateMax above the resource array length would throw
        // ArrayIndexOutOfBoundsException.
        int rateMax = 0;
        for (int i = 0; i < mVaccinateMasterReader.getVaccinateMasterList()
                .size(); i++)
        {
            if (imId.equals(mVaccinateMasterReader.getVaccinateMasterList()
                    .get(i).getImId()))
            {
                if (rateMax < mVaccinateMasterReader.getVaccinateMasterList()
                        .get(i).getRate())
                {
                    rateMax = mVaccinateMasterReader.getVaccinateMasterList()
                            .get(i).getRate();
                }
            }
        }

        String[] rateList = new String[rateMax];
        for (int i = 0; i < rateMax; i++)
        {
            rateList[i] = mRateResList[i];
        }
        imRatelist.add(rateList);

        int[] value = new int[] { mRateSelectedIndex };

        WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(),
                imRatelist, value);
        wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener()
        {
            @Override
            public void dataIsSelected(int[] index)
            {
                // Unlike the name picker, this runs even when the same dose is picked again.
                mRateSelectedIndex = index[0];

                List<String> imIdList = null;
                if (mVaccinateMenu1.isSelected())
                {
                    imIdList = mImIdList1;
                }
                else
                {
                    imIdList = mImIdList2;
                }
                // Finds the stored record with the chosen vaccine and rate index+1 as text, so
                // wheel index 1 matches rate "2".
                for (int i = 0; i < mNewVaccinateEvent.getNewVaccinateList()
                        .size(); i++)
                {
                    if (imIdList.get(mImSelectedIndex).equals(
                            mNewVaccinateEvent.getNewVaccinateList().get(i)
                                    .getImId())
                            && String.valueOf(mRateSelectedIndex + 1).equals(
                                    mNewVaccinateEvent.getNewVaccinateList()
                                            .get(i).getRate()))
                    {
                        mNewVaccinate = mNewVaccinateEvent
                                .getNewVaccinateList().get(i);
                        setFormData();
                        break;
                    }
                }
                // Then the matching master; setFormData runs again so the widgets show it,
                // although setFormData may replace it with the master matching mNewVaccinate.
                for (int i = 0; i < mVaccinateMasterReader
                        .getVaccinateMasterList().size(); i++)
                {
                    if (imIdList.get(mImSelectedIndex).equals(
                            mVaccinateMasterReader.getVaccinateMasterList()
                                    .get(i).getImId())
                            && (mRateSelectedIndex + 1) == mVaccinateMasterReader
                                            .getVaccinateMasterList().get(i)
                                            .getRate())
                    {
                        mCurrVaccinateMaster = mVaccinateMasterReader
                                .getVaccinateMasterList().get(i);
                        setFormData();
                        break;

                    }

                }
            }
        });
        wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
    }

    /**
     * Warns instead of opening when the profile is null or holds no hospitals; otherwise lists
     * hospital names in profile order.
     */
    private void showHospitalNamePicker()
    {
        if (mHospitalProfile == null
                || mHospitalProfile.getHospitalCount() == 0)
        {
            showWarning(R.string.babycal_doctor_alertNoHospital);
        }
        else
        {
            List<String[]> mDoctorHospitalNamelist = new ArrayList<String[]>();
            // Final because the listener reads the picked name from it, using the same index as
            // getHospitalList.
            final String[] nameList = new String[mHospitalProfile
                    .getHospitalCount()];
            for (int i = 0; i < mHospitalProfile.getHospitalCount(); i++)
            {
                nameList[i] = mHospitalProfile.getHospitalList().get(i)
                        .getName();
            }
            mDoctorHospitalNamelist.add(nameList);

            int[] value = new int[] { mHospitalIndex };

            WheelDialogFragment wdf = WheelDialogFragment.newInstance(
                    getActivity(), mDoctorHospitalNamelist, value);
            wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener()
            {
                @Override
                public void dataIsSelected(int[] index)
                {
                    // One index serves both nameList and getHospitalList, which share their order
                    // here.
                    mHospitalIndex = index[0];
                    mHospitalId = mHospitalProfile.getHospitalList()
                            .get(mHospitalIndex).getId();
                    mBabycalVaccinateHospitalInput
                            .setText(nameList[mHospitalIndex]);
                }
            });
            wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
        }
    }

    /**
     * Draws each label onto its menu image and attaches the shared click handler. Menu 2 is set up
     * only when the configured language is not "en", so in English it gets no image or listener
     * here.
     */
    private void setupMenus(View view)
    {
        setupMenuItem(view, R.id.VaccinateMenu1, R.drawable.cbtn_inject_f,
                R.string.babycal_vaccinate_type1);
        LanguageDao dao = new LanguageDao(getActivity());
        if (!"en".equalsIgnoreCase((dao.getLanguageConfig().getConfig()
                .getLanguage())))
        {
            setupMenuItem(view, R.id.VaccinateMenu2, R.drawable.cbtn_inject1_f,
                    R.string.babycal_vaccinate_type2);
        }
        setupMenuItem(view, R.id.VaccinateMenu4,
                R.drawable.cbtn_hospital_f,
                R.string.babycal_vaccinate_hospital_information);
        setdownMenuItem(view, R.id.VaccinateBottomMenu1,
                R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.VaccinateBottomMenu2,
                R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.VaccinateBottomMenu3,
                R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
    }

    /**
     * Combines the icon with its label through UIUtils.bitmapWithText and routes clicks to
     * vaccinateMenuClicked.
     */
    private void setupMenuItem(View container, int itemId, int drawableId,
            int stringId)
    {
        ImageButton item = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(),
                drawableId, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(vaccinateMenuClicked);
    }

    /**
     * Like setupMenuItem but uses UIUtils.bitmapDownWithText; used for the bottom focus buttons.
     */
    private void setdownMenuItem(View container, int itemId, int drawableId,
            int stringId)
    {
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(
                getActivity(), drawableId, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(vaccinateMenuClicked);
    }

    /**
     * A single handler for all top and bottom menus, dispatched on the view id.
     */
    private OnClickListener vaccinateMenuClicked = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.VaccinateMenu1:
                    // A type switch applies only to new records and only when the menu isn't
                    // already selected, so tapping the selected menu again does not reset the
                    // form.
                    if (!mVaccinateMenu1.isSelected() && isNewVaccinate())
                    {
                        resetType1Form();
                        mVaccinateMenu1.setSelected(true);
                        mVaccinateMenu2.setSelected(false);
                        mVaccinateMenu3.setSelected(false);
                        mVaccinateMenu4.setSelected(false);
                    }
                    break;
                case R.id.VaccinateMenu2:
                    if (!mVaccinateMenu2.isSelected() && isNewVaccinate())
                    {
                        resetType2Form();
                        mVaccinateMenu1.setSelected(false);
                        mVaccinateMenu2.setSelected(true);
                        mVaccinateMenu3.setSelected(false);
                        mVaccinateMenu4.setSelected(false);
                    }
                    break;
                // Opens the hospital editor in the container of the current mode; setupData
                // rereads the hospital list on each onResume.
                case R.id.VaccinateMenu4:
                    // 行动类别
                    if ("calendar".equalsIgnoreCase(mActionMode))
                    {
                        pushFragment(R.id.calendar_content_fragment,
                                HospitalEdit.newInstance("page_calendar", null));
                    }
                    else
                    {
                        pushFragment(R.id.babycal_content_fragment,
                                HospitalEdit.newInstance("page_vaccinate", null));
                    }
                    break;
                // The focus buttons exclude one another; each sets mMind, which is only stored by
                // the next save.
                case R.id.VaccinateBottomMenu1:
                    mVaccinateBottomMenu1.setSelected(true);
                    mVaccinateBottomMenu2.setSelected(false);
                    mVaccinateBottomMenu3.setSelected(false);
                    mMind = "0";
                    break;
                case R.id.VaccinateBottomMenu2:
                    mVaccinateBottomMenu1.setSelected(false);
                    mVaccinateBottomMenu2.setSelected(true);
                    mVaccinateBottomMenu3.setSelected(false);
                    mMind = "1";
                    break;
                case R.id.VaccinateBottomMenu3:
                    mVaccinateBottomMenu1.setSelected(false);
                    mVaccinateBottomMenu2.setSelected(false);
                    mVaccinateBottomMenu3.setSelected(true);
                    mMind = "2";
                    break;
            }
        }
    };

    /**
     * Data is reloaded on every resume, not once: setFormData overwrites the widgets with stored
     * values, and in new mode the form goes back to the first type-0 vaccine.
     */
    @Override
    public void onResume()
    {
        Log.v(TAG, "onResume");
        super.onResume();

        setupActionBar();
        setupData();
    }

    /**
     * Calendar mode always shows a back button and no right button; otherwise a new record gets
     * the home image and a list button, and an existing one gets only back.
     */
    private void setupActionBar()
    {
        // 行动类别
        if ("calendar".equalsIgnoreCase(mActionMode))
        {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar,
                    R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        }
        else
        {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            actionBar.hideSelect();
            // 判断当前进入的action是否是新规画面
            if (isNewVaccinate())
            {
                setActionBarLeftAsImageButton(actionBar,
                        R.drawable.tb_babycal_b);
                setActionBarRightAsButton(actionBar,
                        R.string.guidewit_actionbar_button_list,
                        VaccinateListButtonClicked);
            }
            else
            {
                setActionBarLeftAsButton(actionBar,
                        R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }

    /**
     * Opens the list of the child's stored records, handing over the set loaded in setupData.
     */
    private OnClickListener VaccinateListButtonClicked = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // 打开VaccinateList面板
            pushFragment(R.id.babycal_content_fragment,
                    VaccinateList.newInstance(mNewVaccinateEvent));
        }
    };

    /**
     * Resolves the data folder and loads masters, stored records (migrating older files by
     * language), the type id/name lists, dose labels and hospitals, then fills the form. Every
     * picker and save reads what this builds, so it must run before they are used.
     */
    private void setupData()
    {
        String path = null;
        // 行动类别
        if ("calendar".equalsIgnoreCase(mActionMode))
        {
            // Calendar mode takes the folder from calId instead of the current child.
            path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(),
                    calId);
        }
        else
        {
            path = getCurrentChildFolder();
        }
        // Instance mVaccinateMasterReader
        mVaccinateMasterReader = new VaccinateMasterReader(getActivity());
        mVaccinateMasterReader.readVaccinateMaster();
        // Read VaccinateEvent from mNewVaccinateDao
        NewVaccinateDao dao = new NewVaccinateDao(getActivity(), path);

        mNewVaccinateEvent = dao.getNewVaccinateEvent();
        // No stored set yet: starts from one built from the masters for the current child's baby
        // id.
        if (mNewVaccinateEvent == null)
        {
            // If VaccinateEvent isn't exist,
            // create initialVaccinateEvent
            mNewVaccinateEvent = new NewVaccinateEvent(getActivity(),
                    mVaccinateMasterReader, getCurrentChild().getBabyId());

            LanguageDao languageDao = new LanguageDao(getActivity());
            LanguageConfig lc = languageDao.getLanguageConfig();
            // For "ja", an older-format file, if present, is converted into the new set and then
            // deleted.
            if ("ja".equalsIgnoreCase(lc.getConfig().getLanguage()))
            {
                OldVaccinateDao oldVaccinateDao = new OldVaccinateDao(
                        getActivity(), path);
                OldVaccinateEvent oldVaccinateEvent = oldVaccinateDao
                        .getOldVaccinateEvent();
                if (oldVaccinateEvent != null)
                {
                    mNewVaccinateEvent.setDataFromOld(oldVaccinateEvent);
                    oldVaccinateDao.deleteOldVaccinateEventFile();
                }
            }
            else if ("zh-Hans".equalsIgnoreCase(lc.getConfig().getLanguage()))
            {
                // For "zh-Hans", an earlier file read through getCnOldVaccinateEvent replaces the
                // fresh set outright, and that file is deleted.
                NewVaccinateEvent cnOldVaccinateEvent = dao
                        .getCnOldVaccinateEvent();
                if (cnOldVaccinateEvent != null)
                {
                    mNewVaccinateEvent = cnOldVaccinateEvent;
                    dao.deleteCnOldVaccinateEventFile();
                }
            }

            // The new set is written only in new mode; in edit mode it stays in memory until a
            // save.
            if (isNewVaccinate())
            {
                dao.saveNewVaccinateEvent(mNewVaccinateEvent);
            }
        }
        else
        {
            // A stored set is still passed through the constructor that takes it. The result
            // becomes mNewVaccinateEvent only when a migration applies; otherwise
            // mNewVaccinateEvent stays the set read from disk.
            NewVaccinateEvent newVaccinateEvent = new NewVaccinateEvent(
                    getActivity(), mVaccinateMasterReader, getCurrentChild()
                            .getBabyId(), mNewVaccinateEvent);

            LanguageDao languageDao = new LanguageDao(getActivity());
            LanguageConfig lc = languageDao.getLanguageConfig();
            if ("ja".equalsIgnoreCase(lc.getConfig().getLanguage()))
            {
                OldVaccinateDao oldVaccinateDao = new OldVaccinateDao(
                        getActivity(), path);
                OldVaccinateEvent oldVaccinateEvent = oldVaccinateDao
                        .getOldVaccinateEvent();
                if (oldVaccinateEvent != null)
                {
                    newVaccinateEvent.setDataFromOld(oldVaccinateEvent);
                    mNewVaccinateEvent = newVaccinateEvent;
                    dao.saveNewVaccinateEvent(mNewVaccinateEvent);
                    oldVaccinateDao.deleteOldVaccinateEventFile();
                }
            }
            else if ("zh-Hans".equalsIgnoreCase(lc.getConfig().getLanguage()))
            {
                NewVaccinateEvent cnOldVaccinateEvent = dao
                        .getCnOldVaccinateEvent();
                if (cnOldVaccinateEvent != null)
                {
                    newVaccinateEvent = cnOldVaccinateEvent;
                    mNewVaccinateEvent = newVaccinateEvent;
                    dao.saveNewVaccinateEvent(mNewVaccinateEvent);
                    dao.deleteCnOldVaccinateEventFile();
                }
            }
            // In new mode the rebuilt set is written even when no migration happened.
            if (isNewVaccinate())
            {
                dao.saveNewVaccinateEvent(newVaccinateEvent);
            }
        }
        // Get ImId and ImName list of type 1 and type 2
        mImIdList1 = new ArrayList<String>();
        mImNameList1 = new ArrayList<String>();
        mImIdList2 = new ArrayList<String>();
        mImNameList2 = new ArrayList<String>();
        // Sorts masters by type (0 and 1, other types skipped) and keeps the first occurrence of
        // each imId, so a vaccine with several doses appears once. Example: (A, rate 1, type 0),
        // (A, rate 2, type 0), (B, rate 1, type 1) give ids [A] and [B].
        for (int i = 0; i < mVaccinateMasterReader.getVaccinateMasterList()
                .size(); i++)
        {
            VaccinateMaster master = mVaccinateMasterReader
                    .getVaccinateMasterList().get(i);
            if (master.getType() == 0)
            {
                if (!(mImIdList1.contains(master.getImId())))
                {
                    mImIdList1.add(master.getImId());
                    mImNameList1.add(master.getImName());
                }
            }
            else if (master.getType() == 1)
            {
                if (!(mImIdList2.contains(master.getImId())))
                {
                    mImIdList2.add(master.getImId());
                    mImNameList2.add(master.getImName());
                }
            }
        }
        // Get rate resources
        mRateResList = getResources().getStringArray(R.array.babycal_vaccinate_rate);

        // 病院名
        // Read hospitals from HospitalDao
        HospitalDao hospitalDao = new HospitalDao(getActivity());
        // A missing profile becomes an empty one, so later code sees a hospital count of zero.
        mHospitalProfile = hospitalDao.getHospitalProfile();
        if (mHospitalProfile == null)
        {
            mHospitalProfile = new HospitalProfile();
        }

        // if the action is edit the record
        if (!isNewVaccinate())
        {
            // Loop NewVaccinateEvent,
            // If newVaccinate is contains in VaccinateEvent,
            // set the newVaccinate's data into form.
            for (int i = 0; i < mNewVaccinateEvent.getNewVaccinateList().size(); i++)
            {
                // Edit mode: finds the stored record with the same imId and rate text and shows
                // that instance; if none matches, setFormData is not called and the widgets keep
                // their layout defaults.
                if (mNewVaccinate.getImId().equals(
                        mNewVaccinateEvent.getNewVaccinateList().get(i)
                                .getImId())
                        && mNewVaccinate
                                .getRate()
                                .equals(mNewVaccinateEvent
                                        .getNewVaccinateList().get(i).getRate()))
                {
                    mNewVaccinate = mNewVaccinateEvent.getNewVaccinateList()
                            .get(i);
                    setFormData();
                    break;
                }
            }
        }
        else
        {
            // New mode starts on the first type-0 vaccine.
            resetType1Form();
        }
    }

    /**
     * Puts the form on the first type-0 vaccine at dose 1 and, if the child already has that
     * record stored, loads it through setFormData. Requires a non-empty type-0 list and at least
     * one dose label.
     */
    private void resetType1Form()
    {
        // if the action is add a new record
        mImSelectedIndex = 0;
        mBabycalVaccinateTypeInput.setText(mImNameList1.get(0));
        mRateSelectedIndex = 0;
        mBabycalVaccinateRateInput.setText(mRateResList[mRateSelectedIndex]);

        for (int i = 0; i < mNewVaccinateEvent.getNewVaccinateList().size(); i++)
        {
            if (mImIdList1
                    .get(0)
                    .equals(mNewVaccinateEvent.getNewVaccinateList().get(i)
                            .getImId())
                    && String.valueOf(1).equals(
                            mNewVaccinateEvent.getNewVaccinateList().get(i)
                                    .getRate()))
            {
                mNewVaccinate = mNewVaccinateEvent.getNewVaccinateList()
                        .get(i);
                setFormData();
                break;
            }
        }
    }

    /**
     * Same as resetType1Form for the type-1 list; only the menu 2 handler calls it.
     */
    private void resetType2Form()
    {
        mImSelectedIndex = 0;
        mBabycalVaccinateTypeInput.setText(mImNameList2.get(0));
        mRateSelectedIndex = 0;
        mBabycalVaccinateRateInput.setText(mRateResList[mRateSelectedIndex]);

        for (int i = 0; i < mNewVaccinateEvent.getNewVaccinateList().size(); i++)
        {
            if (mImIdList2
                    .get(0)
                    .equals(mNewVaccinateEvent.getNewVaccinateList().get(i)
                            .getImId())
                    && String.valueOf(1).equals(
                            mNewVaccinateEvent.getNewVaccinateList().get(i)
                                    .getRate()))
            {
                mNewVaccinate = mNewVaccinateEvent.getNewVaccinateList()
                        .get(i);
                setFormData();
                break;
            }
        }
    }

    /**
     * Copies mNewVaccinate into every widget and index field. The master is matched by imId and
     * numeric rate, and when nothing matches the previous mCurrVaccinateMaster is kept. The rate
     * must be numeric text, because Integer.parseInt throws otherwise.
     */
    private void setFormData()
    {
        for (int i = 0; i < mVaccinateMasterReader.getVaccinateMasterList()
                .size(); i++)
        {
            if (mVaccinateMasterReader.getVaccinateMasterList().get(i)
                    .getImId().equals(mNewVaccinate.getImId())
                    && mVaccinateMasterReader.getVaccinateMasterList().get(i)
                            .getRate() == Integer.parseInt(mNewVaccinate
                            .getRate()))
            {
                mCurrVaccinateMaster = mVaccinateMasterReader
                        .getVaccinateMasterList().get(i);
                break;
            }

        }
        // Type 0 selects menu 1 and any other type selects menu 2; the selected index is the last
        // id that matches ignoring case.
        if (mCurrVaccinateMaster.getType() == 0)
        {
            mVaccinateMenu1.setSelected(true);
            mVaccinateMenu2.setSelected(false);
            mVaccinateMenu3.setSelected(false);
            mVaccinateMenu4.setSelected(false);
            for (int i = 0; i < mImIdList1.size(); i++)
            {
                if (mImIdList1.get(i).equalsIgnoreCase(mNewVaccinate.getImId()))
                {
                    mImSelectedIndex = i;
                }
            }
        }
        else
        {
            mVaccinateMenu1.setSelected(false);
            mVaccinateMenu2.setSelected(true);
            mVaccinateMenu3.setSelected(false);
            mVaccinateMenu4.setSelected(false);
            for (int i = 0; i < mImIdList2.size(); i++)
            {
                if (mImIdList2.get(i).equalsIgnoreCase(mNewVaccinate.getImId()))
                {
                    mImSelectedIndex = i;
                }
            }
        }
        mBabycalVaccinateTypeInput.setText(mCurrVaccinateMaster.getImName());

        // Example: a master with rate 3 gives index 2 and the label mRateResList[2].
        mRateSelectedIndex = mCurrVaccinateMaster.getRate() - 1;
        mBabycalVaccinateRateInput.setText(mRateResList[mRateSelectedIndex]);

        // An empty time shows the hint on a white background; a stored time gets the dark grey
        // background that a successful save also applies.
        if ("".equals(mNewVaccinate.getRegisteDateTime()))
        {
            mBabycalVaccinateTimeInput.setText("");
            mBabycalVaccinateTimeInput
                    .setHint(R.string.babycal_vaccinate_time_hint);
            mBabycalVaccinateTimeInput.setBackgroundDrawable(getActivity()
                    .getResources().getDrawable(R.drawable.babycal_button_white));

        }
        else
        {
            mBabycalVaccinateTimeInput.setText(mNewVaccinate
                    .getRegisteDateTime());
            mBabycalVaccinateTimeInput.setBackgroundDrawable(getActivity()
                    .getResources().getDrawable(
                            R.drawable.babycal_button_darkgrey));
        }
        mHospitalId = mNewVaccinate.getHospitalId();
        // mHospitalId is copied whether or not a name is present; an empty name only shows the
        // hint.
        if ("".equals(mNewVaccinate.getHospitalName()))
        {
            mBabycalVaccinateHospitalInput.setText("");
            mBabycalVaccinateHospitalInput
                    .setHint(R.string.babycal_doctor_hospital_hint);
        }
        else
        {
            mBabycalVaccinateHospitalInput.setText(mNewVaccinate
                    .getHospitalName());
        }
        if ("".equals(mNewVaccinate.getMemo()))
        {
            mBabycalVaccinateMemoInput.setText("");
            mBabycalVaccinateMemoInput.setHint(R.string.babycal_memo);
        }
        else
        {
            mBabycalVaccinateMemoInput.setText(mNewVaccinate.getMemo());
            mBabycalVaccinateMemoInput.setGravity(Gravity.LEFT);
        }

        // Any value other than "1" or "2", including null or empty, selects the first button and
        // is normalized to "0".
        mMind = mNewVaccinate.getMind();
        if ("1".equals(mMind))
        {
            mVaccinateBottomMenu1.setSelected(false);
            mVaccinateBottomMenu2.setSelected(true);
            mVaccinateBottomMenu3.setSelected(false);
        }
        else if ("2".equals(mMind))
        {
            mVaccinateBottomMenu1.setSelected(false);
            mVaccinateBottomMenu2.setSelected(false);
            mVaccinateBottomMenu3.setSelected(true);
        }
        else
        {
            mVaccinateBottomMenu1.setSelected(true);
            mVaccinateBottomMenu2.setSelected(false);
            mVaccinateBottomMenu3.setSelected(false);
            mMind = "0";
        }
        // The submit label shows add versus modify.
        if (isNewVaccinate())
        {
            mBabycalVaccinateFormSubmit.setText(R.string.save);
        }
        else
        {
            mBabycalVaccinateFormSubmit.setText(R.string.modify);
        }
    }

    /**
     * The index -1 given to newInstance marks a new record; every mode-dependent branch in this
     * class uses this check.
     */
    private boolean isNewVaccinate()
    {
        return mNewVaccinateIndex == -1;
    }

    // delete过程的处理
    private ConfirmDialogFragment.ConfirmDialogFragmentListener deleteConfirmListener = new ConfirmDialogFragment.ConfirmDialogFragmentListener()
    {
        // Clears the shown time; if the loaded record had a stored time, saves at once so the
        // empty time is persisted, otherwise it waits for the user's save.
        @Override
        public void positiveButtonClicked()
        {
            mBabycalVaccinateTimeInput.setText("");
            mBabycalVaccinateTimeInput
                    .setHint(R.string.babycal_vaccinate_time_hint);
            mBabycalVaccinateTimeInput.setBackgroundDrawable(getActivity()
                    .getResources().getDrawable(R.drawable.babycal_button_white));
            if (!"".equals(mNewVaccinate.getRegisteDateTime()))
            {
                saveNewVaccinate();
            }
        }

        @Override
        public void negativeButtonClicked()
        {
        }
    };

    // 保存输入的资料
    private void saveNewVaccinate()
    {
        // A record is saved only when the hospital field has text; otherwise a warning is shown
        // and nothing changes.
        if (mBabycalVaccinateHospitalInput.getText().toString().trim()
                .length() == 0)
        {
            showWarning(R.string.babycal_doctor_alertHospitalName);
        }
        // 行动类别
        else if ("calendar".equalsIgnoreCase(mActionMode))
        {
            // Calendar mode always updates the record at mNewVaccinateIndex and never adds one.
            String path = null;
            path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(),
                    calId);
            // Set form data to a new Vaccinate
            if (mNewVaccinate == null)
            {
                mNewVaccinate = new NewVaccinate();
            }
            if (mVaccinateMenu1.isSelected())
            {
                mNewVaccinate
                        .setType(getString(R.string.babycal_vaccinate_type1));
                mNewVaccinate.setImId(mImIdList1.get(mImSelectedIndex));
                mNewVaccinate.setImName(mImNameList1.get(mImSelectedIndex));
            }
            else
            {
                mNewVaccinate
                        .setType(getString(R.string.babycal_vaccinate_type2));
                mNewVaccinate.setImId(mImIdList2.get(mImSelectedIndex));
                mNewVaccinate.setImName(mImNameList2.get(mImSelectedIndex));
            }
            // The rate is stored as text one above the wheel index, so index 0 becomes "1".
            mNewVaccinate.setRate(String.valueOf(mRateSelectedIndex + 1));
            mNewVaccinate.setRegisteDateTime(mBabycalVaccinateTimeInput
                    .getText().toString().trim());

            mNewVaccinate.setHospitalId(mHospitalId);
            mNewVaccinate.setHospitalName(mBabycalVaccinateHospitalInput
                    .getText().toString().trim());
            mNewVaccinate.setMemo(mBabycalVaccinateMemoInput.getText()
                    .toString().trim());
            mNewVaccinate.setMind(mMind);

            // Update newVaccinate into NewVaccinateEvent
            mNewVaccinateEvent
                    .updateNewVaccinate(mNewVaccinate, mNewVaccinateIndex);
            // Save NewVaccinateEvent
            NewVaccinateDao dao = new NewVaccinateDao(getActivity(), path);
            // Only after a successful write is the calendar's in-memory event at the application's
            // current position patched; a failed write shows no message.
            if (dao.saveNewVaccinateEvent(mNewVaccinateEvent))
            {
                CalendarDataManager manager = ((BabyCalApplication) getActivity()
                        .getApplication()).getCalendarDataManager();
                List<CalendarEvent> listTemp = manager.getmEventsList();
                int curCalPosition = ((BabyCalApplication) getActivity()
                        .getApplication()).getCalPosition();

                CalendarEvent event = listTemp.get(curCalPosition);
                String oldTime = event.getRegisteDateTime();
                event.setEventType("EVENT_TYPE_NEW_VACCINATE");
                event.setRegisteDateTime(mNewVaccinate.getRegisteDateTime());
                event.setMemo(mNewVaccinate.getMemo());
                // The content is the name, two spaces, the dose label, two spaces, the hospital
                // label and name, then three spaces and the focus text; rate "2" picks
                // mRateResList[1].
                String content = mNewVaccinate.getImName() + "  "
                        + mRateResList[Integer.parseInt(mNewVaccinate.getRate()) - 1]
                        + "  " + getActivity().getString(
                                R.string.babycal_doctor_hospital_name)
                        + mNewVaccinate.getHospitalName();
                event.setContent(content + "   "
                        + manager.getEventFocusString(mNewVaccinate.getMind()));
                event.setPosition(mNewVaccinateIndex);
                event.setObject(mNewVaccinate);
                // A full calendar refresh is requested only when the time changed; the other
                // fields were already set on the event in place.
                if (!oldTime.equalsIgnoreCase(mNewVaccinate.getRegisteDateTime()))
                {
                    manager.refreshAllData();
                }

                String message;
                message = getString(R.string.modify_ok);
                // Show Toast
                showToast(message);
                // A non-empty time switches the field to the dark grey background used for saved
                // times.
                if (!"".equals(mBabycalVaccinateTimeInput.getText().toString()
                        .trim()))
                {
                    mBabycalVaccinateTimeInput
                            .setBackgroundDrawable(getActivity().getResources()
                                    .getDrawable(R.drawable.babycal_button_darkgrey));
                }
            }
        }
        else
        {
            // Set form data to a new Vaccinate
            if (mNewVaccinate == null)
            {
                mNewVaccinate = new NewVaccinate();
            }
            if (mVaccinateMenu1.isSelected())
            {
                mNewVaccinate
                        .setType(getString(R.string.babycal_vaccinate_type1));
                mNewVaccinate.setImId(mImIdList1.get(mImSelectedIndex));
                mNewVaccinate.setImName(mImNameList1.get(mImSelectedIndex));
            }
            else
            {
                mNewVaccinate
                        .setType(getString(R.string.babycal_vaccinate_type2));
                mNewVaccinate.setImId(mImIdList2.get(mImSelectedIndex));
                mNewVaccinate.setImName(mImNameList2.get(mImSelectedIndex));
            }
            mNewVaccinate.setRate(String.valueOf(mRateSelectedIndex + 1));
            mNewVaccinate.setRegisteDateTime(mBabycalVaccinateTimeInput
                    .getText().toString().trim());

            mNewVaccinate.setHospitalId(mHospitalId);
            mNewVaccinate.setHospitalName(mBabycalVaccinateHospitalInput
                    .getText().toString().trim());
            mNewVaccinate.setMemo(mBabycalVaccinateMemoInput.getText()
                    .toString().trim());
            mNewVaccinate.setMind(mMind);

            // If is new vaccinate
            boolean isNew = isNewVaccinate();
            // New records are appended; existing ones replace the entry at mNewVaccinateIndex.
            if (isNew)
            {
                mNewVaccinateEvent.addNewVaccinate(mNewVaccinate);
            }
            else
            {
                // Update newVaccinate into NewVaccinateEvent
                mNewVaccinateEvent
                        .updateNewVaccinate(mNewVaccinate, mNewVaccinateIndex);
            }

            // This is the same child folder setupData read from outside calendar mode.
            String path = getCurrentChildFolder();
            // Save NewVaccinateEvent
            NewVaccinateDao dao = new NewVaccinateDao(getActivity(), path);
            if (dao.saveNewVaccinateEvent(mNewVaccinateEvent))
            {
                // If new record, show save_ok and initial the form;
                // otherwise show modify_ok.
                String message;
                if (isNew)
                {
                    message = getString(R.string.save_ok);
                    // A fresh object after an add, so the next save fills a new record rather than
                    // the instance just passed to addNewVaccinate; mNewVaccinateIndex stays -1, so
                    // that save adds as well.
                    mNewVaccinate = new NewVaccinate();
                }
                else
                {
                    message = getString(R.string.modify_ok);
                }
                // Show Toast
                showToast(message);
                if (!"".equals(mBabycalVaccinateTimeInput.getText().toString()
                        .trim()))
                {
                    mBabycalVaccinateTimeInput
                            .setBackgroundDrawable(getActivity().getResources()
                                    .getDrawable(R.drawable.babycal_button_darkgrey));
                }
            }
        }
        Log.v(TAG, "Vaccinate=" + mNewVaccinate);
    }
}
