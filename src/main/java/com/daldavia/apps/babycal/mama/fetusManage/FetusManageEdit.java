/*
 * Shows one form for entering or editing either a fetus measurement record or a mother's health
 * record, and switches between the two panels with the top menu. newInstance packs the record, the
 * mode (1 for fetus, any other value for mother), the record index and an action mode into the
 * arguments. onCreateView reads these arguments, inflates the layout and wires the widgets.
 * onResume then does one of three things: it restores a form snapshot taken before photo
 * selection, clears the form for a new record, or fills it from the passed record. saveRecord
 * checks that at least one field is filled, writes through FetusRecordDao or MomRecordDao, and in
 * "calendar" action mode also rewrites the current event held by the application's
 * CalendarDataManager.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * 妈妈管理画面：编辑
 */
public class FetusManageEdit extends BabyCalBaseFragment {

    private static final String TAG = "FetusManageEdit";
    // 画面显示选择标识位
    private static final String FETUS_MANAGE_MODE = "fetus_manage_mode";
    // 胎儿信息存储Key
    private static final String FETUS_MANAGE_KEY = "fetus_manage_key";
    // Key的索引号
    private static final String FETUS_MANAGE_INDEX = "fetus_manage_index";
    // 画面类别   calendar和其它
    private static final String FETUS_MANAGE_ACTION_MODE = "action_mode";

    /**
     * Top menu buttons. setupMenus gives a drawable and the click listener only to mMenu1 (fetus)
     * and mMenu2 (mother). mMenu3 and mMenu4 are only ever deselected whenever one of the first
     * two is chosen.
     */
    private ImageButton mMenu1;
    private ImageButton mMenu2;
    private ImageButton mMenu3;
    private ImageButton mMenu4;

    /**
     * setVisble shows exactly one of mFetuslayout and mMomlayout at a time, so only one panel's
     * inputs are visible while menuMode selects which of them saveRecord reads.
     */
    private LinearLayout mFetuslayout;
    private LinearLayout mFetusTopInputSection;
    /**
     * Shows the chosen fetus's first name, while the id that is actually saved lives in mFetusId.
     * Both are set together by setupViews, resetForm, setFormData and the name picker.
     */
    private TextView mFetusInput;
    private TextView mFetusTimeInput;

    private LinearLayout mFetusCenterInputSection;
    private EditText mFetusHeightInput;
    private EditText mFetusWeightInput;
    private EditText mFetusChestInput;
    private EditText mFetusHeadInput;
    private ImageButton mFetusImgBtn;

    private LinearLayout mFetusMemoInputSection;
    private EditText mFetusMemoInput;

    private LinearLayout mMomlayout;
    private LinearLayout mMomTopInputSection;
    private TextView mMomInput;
    private TextView mMomTimeInput;

    private LinearLayout mMomCenterInputSection;
    private EditText mMomWeightInput;
    private EditText mMomWaistInput;
    private EditText mMomFundalHeightInput;
    private EditText mMomPulseInput;
    private EditText mMomBloodPressureUp;
    private EditText mMomBloodPressureDown;
    /**
     * Each of the three mother choices (edema, urine protein, urinary sugar) is a group of three
     * buttons acting like radio buttons. The String field that follows each group holds the
     * trimmed text of the selected button and is what saveRecord writes; it starts as "-".
     */
    private Button mMomEdemaBtnOne;
    private Button mMomEdemaBtnTwo;
    private Button mMomEdemaBtnThree;
    private String edemaStr = "-";
    private Button mMomUricProteinBtnOne;
    private Button mMomUricProteinBtnTwo;
    private Button mMomUricProteinBtnThree;
    private String uricProteinStr = "-";
    private Button mMomUrinarySugarBtnOne;
    private Button mMomUrinarySugarBtnTwo;
    private Button mMomUrinarySugarBtnThree;
    private String uricSugarStr = "-";
    private ImageButton mMomImgBtn;

    private LinearLayout mMomMemoInputSection;
    private EditText mMomMemoInput;

    /**
     * Focus buttons along the bottom. fetusManageMenuClicked maps them to mMind values "0", "1"
     * and "2", and setFormData maps a stored mind back to a selected button.
     */
    private ImageButton mBottomMenu1;
    private ImageButton mBottomMenu2;
    private ImageButton mBottomMenu3;

    private Button mFormSubmit;
    /**
     * Focus value written to both record types. In calendar mode it is also turned into text for
     * the event summary by CalendarDataManager.getEventFocusString.
     */
    private String mMind = "0";
    /**
     * Baby id of the chosen fetus. An empty value means no fetus is chosen, and saveRecord refuses
     * to save a fetus record in that state.
     */
    private String mFetusId = "";
    /**
     * 1 means the fetus panel and any other value means the mother panel. It is read from the
     * arguments and later changed by the top menu, and isNewRecord, resetForm, setFormData and
     * saveRecord all branch on its current value.
     */
    private int menuMode = 1;

    /**
     * Set by onPause and consumed by setupData on the next resume, so that coming back to the
     * screen keeps what the user typed.
     */
    private boolean pauseFlg = false;
    /**
     * Set when the fetus photo dialog reports a choice. The record beside it is a snapshot of the
     * form taken at that moment, and both are cleared once setFormDataAfterTakePhotoFetus has
     * restored the form.
     */
    private boolean mIsTakingPhotoFetus;
    private FetusRecord mFetusRecordForPhotoTake;

    /**
     * Mother counterpart of the fetus photo state: a flag plus a snapshot of the mother form,
     * consumed by setFormDataAfterTakePhotoMom.
     */
    private boolean mIsTakingPhotoMom;
    private MomRecord mMomRecordForPhotoTake;
    /**
     * Image file names for the current fetus and mother records. An empty name means no image, and
     * saveRecord counts that as one empty field.
     */
    private String imgFetusName = "";
    private String imgMomName = "";

    // 总长度
    private int totalWidth;
    // 胎儿信息记录数据
    private FetusRecord mFetusRecord;
    // 索引号
    private int mFetusRecordIndex;
    // 画面类别   calendar和其它
    private String mActionMode;
    // 胎儿事件数据管理
    private FetusRecordEvent mFetusRecordEvent;
    // 所选胎儿名的索引号
    private int mFetusIndex = 0;
    // 妈妈信息记录数据
    private MomRecord mMomRecord;
    // 妈妈信息事件数据管理
    private MomRecordEvent mMomRecordEvent;
    /**
     * Position of the mother record, passed to updateMomRecord and stored on the calendar event.
     * -1 marks a new record for isNewRecord.
     */
    private int mMomRecordIndex;
    /**
     * Fetus name of the record being edited, captured in onCreateView. It is used only to locate
     * the fetus data folder when saving in calendar mode.
     */
    private String calId;
    private String oldFetusId;

    /**
     * 构造方法
     */
    public FetusManageEdit() {
        // Fragments need a public no-argument constructor so the system can recreate them; every
        // input arrives through the arguments set by newInstance instead.
        Log.v(TAG, "constructor");
    }

    /**
     * 生成对象
     *
     * @param fetusRecord   胎儿信息记录数据
     * @param momRecord     妈妈信息记录数据
     * @param fetusrecordId 索引号
     * @param menuMode      显示类型
     * @param actionMode    画面类型
     */
    public static FetusManageEdit newInstance(FetusRecord fetusRecord, MomRecord momRecord, int fetusrecordId, int menuMode, String actionMode) {
        // Stores only one of the two records, under a single shared key. menuMode decides which
        // one, so onCreateView must read that key back with the cast that matches the same mode
        // value.
        FetusManageEdit fragment = new FetusManageEdit();
        Bundle bundle = new Bundle();
        if (menuMode == 1) {
            bundle.putSerializable(FETUS_MANAGE_KEY, fetusRecord);
        } else {
            bundle.putSerializable(FETUS_MANAGE_KEY, momRecord);
        }
        bundle.putSerializable(FETUS_MANAGE_MODE, menuMode);// 妈妈显示传2
        // The index is stored as a boxed Integer. A value of -1 makes isNewRecord treat the form
        // as a new record.
        bundle.putSerializable(FETUS_MANAGE_INDEX, fetusrecordId);
        bundle.putSerializable(FETUS_MANAGE_ACTION_MODE, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * View创建时
     *
     * @param inflater           View对象
     * @param container          ViewGroup对象
     * @param savedInstanceState Bundle对象
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // The mode is read first because it decides how FETUS_MANAGE_KEY is cast. The arguments
        // must hold every key that newInstance sets, because a missing mode or index unboxes null
        // and throws.
        menuMode = (Integer) getArguments().getSerializable(FETUS_MANAGE_MODE);
        if (menuMode == 1) {
            mFetusRecord = (FetusRecord) getArguments().getSerializable(FETUS_MANAGE_KEY);
            mFetusRecordIndex = (Integer) getArguments().getSerializable(FETUS_MANAGE_INDEX);
            mActionMode = (String) getArguments().getSerializable(FETUS_MANAGE_ACTION_MODE);
            Log.v(TAG, "onCreateView" + mFetusRecord);
            Log.v(TAG, "onCreateView" + mFetusRecordIndex);
            // Mirroring -1 into the mother index means isNewRecord still answers "new" after the
            // user switches to the mother panel with the top menu.
            if (mFetusRecordIndex == -1) {
                // 胎儿索引号为-1时，新建胎儿信息（可以管理妈妈数据的索引号）
                mMomRecordIndex = mFetusRecordIndex;
            } else if (mFetusRecordIndex != -1) {
                // 胎儿索引号不为-1时
                oldFetusId = mFetusRecord.getFetusName();
                calId = mFetusRecord.getFetusName();
            }
        } else {
            mMomRecord = (MomRecord) getArguments().getSerializable(FETUS_MANAGE_KEY);
            mMomRecordIndex = (Integer) getArguments().getSerializable(FETUS_MANAGE_INDEX);
            mActionMode = (String) getArguments().getSerializable(FETUS_MANAGE_ACTION_MODE);
            Log.v(TAG, "onCreateView" + mMomRecord);
            Log.v(TAG, "onCreateView" + mMomRecordIndex);
            // Same mirroring as in the fetus branch, so a new mother record is still treated as
            // new if the user switches to the fetus panel.
            if (mMomRecordIndex == -1) {
                mFetusRecordIndex = mMomRecordIndex;
            }
        }

        // Photo state is cleared on every view creation, so setupData cannot restore a snapshot
        // left over from an earlier view.
        mIsTakingPhotoFetus = false;
        mIsTakingPhotoMom = false;
        mFetusRecordForPhotoTake = null;
        mMomRecordForPhotoTake =  null;
        pauseFlg = false;

        View view = inflater.inflate(R.layout.babycal_fetus_manage, container, false);
        // setupMenus draws the menu images and attaches fetusManageMenuClicked, and setupViews
        // binds the fields that this listener reads. Both run here, before any click can arrive.
        setupMenus(view);
        setupViews(view);

        return view;
    }

    /**
     * 设置画面UI控件
     *
     * @param view view
     */
    private void setupViews(View view) {
        /**
         * 菜单功能(1：胎儿婴儿 2：妈妈)
         */
        mMenu1 = (ImageButton) view.findViewById(R.id.babycalFetusManageMenu1);
        mMenu2 = (ImageButton) view.findViewById(R.id.babycalFetusManageMenu2);
        mMenu3 = (ImageButton) view.findViewById(R.id.babycalFetusManageMenu3);
        mMenu4 = (ImageButton) view.findViewById(R.id.babycalFetusManageMenu4);

        /**
         * 胎儿信息
         */
        // 胎儿信息界面
        mFetuslayout = (LinearLayout) view.findViewById(R.id.babycalFetusManageFetusLayout);
        // 胎儿信息界面(上段数据输入)
        mFetusTopInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageFetusTopInput);
        mFetusInput = (TextView) view.findViewById(R.id.babycalFetusManageFetusInput);
        mFetusTimeInput = (TextView) view.findViewById(R.id.babycalFetusManageFetusTimeInput);

        // 胎儿信息界面(中段数据输入)
        mFetusCenterInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageFetusCenterInputSection);
        mFetusHeightInput = (EditText) view.findViewById(R.id.babycalFetusManageFetusHeightInput);
        mFetusWeightInput = (EditText) view.findViewById(R.id.babycalFetusManageFetusWeightInput);
        mFetusChestInput = (EditText) view.findViewById(R.id.babycalFetusManageFetusChestInput);
        mFetusHeadInput = (EditText) view.findViewById(R.id.babycalFetusManageHeadInput);
        mFetusImgBtn = (ImageButton) view.findViewById(R.id.babycalFetusManageFetusImgBtn);

        // 胎儿信息界面(下段数据输入)
        mFetusMemoInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageFetusMemoInputSection);
        mFetusMemoInput = (EditText) view.findViewById(R.id.babycalFetusManageFetusMemoInput);

        /**
         * 妈妈信息输入
         */
        // 妈妈信息界面
        mMomlayout = (LinearLayout) view.findViewById(R.id.babycalFetusManagMomLayout);
        // 妈妈信息界面(上段数据输入)
        mMomTopInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageMomTopInput);
        mMomInput = (TextView) view.findViewById(R.id.babycalFetusManageMomInput);
        mMomTimeInput = (TextView) view.findViewById(R.id.babycalFetusManageMomTimeInput);

        // 妈妈信息界面(中段数据输入)
        mMomCenterInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageMomCenterInputSection);
        mMomWeightInput = (EditText) view.findViewById(R.id.babycalFetusManageMomWeightInput);
        mMomWaistInput = (EditText) view.findViewById(R.id.babycalFetusManageMomWaistInput);
        mMomFundalHeightInput = (EditText) view.findViewById(R.id.babycalFetusManageMomFundalHeightInput);
        mMomPulseInput = (EditText) view.findViewById(R.id.babycalFetusManageMomPulseInput);
        mMomBloodPressureUp = (EditText) view.findViewById(R.id.babycalFetusManageMomBloodPressureUpInput);
        mMomBloodPressureDown = (EditText) view.findViewById(R.id.babycalFetusManageMomBloodPressureDownInput);
        mMomEdemaBtnOne = (Button) view.findViewById(R.id.babycalFetusManageMomEdemaOneInput);
        mMomEdemaBtnTwo = (Button) view.findViewById(R.id.babycalFetusManageMomEdemaTwoInput);
        mMomEdemaBtnThree = (Button) view.findViewById(R.id.babycalFetusManageMomEdemaThreeInput);
        mMomUricProteinBtnOne = (Button) view.findViewById(R.id.babycalFetusManageMomUricProteinOneInput);
        mMomUricProteinBtnTwo = (Button) view.findViewById(R.id.babycalFetusManageMomUricProteinTwoInput);
        mMomUricProteinBtnThree = (Button) view.findViewById(R.id.babycalFetusManageMomUricProteinThreeInput);
        mMomUrinarySugarBtnOne = (Button) view.findViewById(R.id.babycalFetusManageMomUrinarySugarOneInput);
        mMomUrinarySugarBtnTwo = (Button) view.findViewById(R.id.babycalFetusManageMomUrinarySugarTwoInput);
        mMomUrinarySugarBtnThree = (Button) view.findViewById(R.id.babycalFetusManageMomUrinarySugarThreeInput);
        mMomImgBtn = (ImageButton) view.findViewById(R.id.babycalFetusManageMomImgBtn);

        // 妈妈信息界面(下段数据输入)
        mMomMemoInputSection = (LinearLayout) view.findViewById(R.id.babycalFetusManageMomMemoInputSection);
        mMomMemoInput = (EditText) view.findViewById(R.id.babycalFetusManageMomMemoInput);

        /**
         * 主要关心的事按钮
         */
        mBottomMenu1 = (ImageButton) view.findViewById(R.id.babycalFetusManageBottomMenu1);
        mBottomMenu2 = (ImageButton) view.findViewById(R.id.babycalFetusManageBottomMenu2);
        mBottomMenu3 = (ImageButton) view.findViewById(R.id.babycalFetusManageBottomMenu3);

        // Save Button
        mFormSubmit = (Button) view.findViewById(R.id.babycalFetusManageFormSubmit);

        // These four layouts are measured only to size the two square image buttons below.
        LinearLayout inputLayout = (LinearLayout) view.findViewById(R.id.babycalFetusManageFetusInputLayout);
        LinearLayout inputLayoutMom = (LinearLayout) view.findViewById(R.id.babycalFetusMomInputLayout);
        LinearLayout inputLayoutMomTotal = (LinearLayout) view.findViewById(R.id.babycalFetusManageMomTotal);
        LinearLayout inputLayoutTotal = (LinearLayout) view.findViewById(R.id.babycalTotalLayout);

        // An UNSPECIFIED spec of size 0 lets each layout report the natural width of its content
        // rather than a width imposed by its parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // 对各布局进行尺寸计算
        inputLayoutTotal.measure(w, h);
        inputLayout.measure(w, h);
        inputLayoutMom.measure(w, h);
        inputLayoutMomTotal.measure(w, h);
        int widthTotal = inputLayoutTotal.getMeasuredWidth();
        int widthInput = inputLayout.getMeasuredWidth();
        int widthInputMom = inputLayoutMom.getMeasuredWidth();
        int widthInputMomTotal = totalWidth;
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;
        Log.e("devlog", widthInput + "widthTotal   " + widthTotal + "  momTOtal" + widthInputMomTotal + "   mom" + widthInputMom + "      " + width);

        // Each image button becomes a square as wide as the space left beside its input column.
        // For example, a total width of 600px and an input width of 400px give a 200×200 fetus
        // button.
        int tempHeight = widthTotal - widthInput;
        int tempHeightMom = widthTotal - widthInputMom;
        // New LayoutParams replace whatever width, height and weight the layout XML gave these
        // buttons.
        mFetusImgBtn.setLayoutParams(new LinearLayout.LayoutParams(tempHeight, tempHeight));
        mMomImgBtn.setLayoutParams(new LinearLayout.LayoutParams(tempHeightMom, tempHeightMom));

        /**
         * 点击胎儿信息输入栏
         */
        mFetusTimeInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The picker opens at the date currently shown. getDatetime turns the displayed
                // text into the starting Calendar, so the text must stay in the pattern this
                // fragment writes.
                String dateString = mFetusTimeInput.getText().toString();
                Calendar calendar = getDatetime(dateString);
                showDateTimePicker(calendar, mFetusTimeInput);
            }
        });

        /**
         * 点击妈妈信息输入栏
         */
        mMomTimeInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Same flow as the fetus time field: the mother's time text seeds the picker, and
                // the picked value is written back into mMomTimeInput.
                String dateString = mMomTimeInput.getText().toString();
                Calendar calendar = getDatetime(dateString);
                showDateTimePicker(calendar, mMomTimeInput);
            }
        });

        // 点击胎儿信息输入备注框
        mFetusMemoInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Memo text becomes left-aligned once the field gains focus. setFormData applies
                // the same gravity when it loads a saved memo that is not empty.
                if (mFetusMemoInput.hasFocus()) {
                    mFetusMemoInput.setGravity(Gravity.LEFT);
                }
            }
        });
        mFetusInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFetusNamePicker();
            }
        });
        // 点击妈妈信息输入备注框
        mMomMemoInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (mMomMemoInput.hasFocus()) {
                    mMomMemoInput.setGravity(Gravity.LEFT);
                }
            }
        });

        // 点击胎儿信息输入图片框
        mFetusImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fetus must be chosen before a photo can be picked, because the photo is filed
                // per fetus. The dialog listener passes mFetusId to the application, and
                // setFormDataAfterTakePhotoFetus builds the image path from it.
                if (mFetusInput.getText().toString().trim().length() != 0) {
                    showPhotosFetusDialogPicker();
                } else {
                    showWarning(R.string.babycal_fetus_manage_fetus_alert_fetus_input);
                }
            }
        });


        // 点击妈妈信息输入图片框
        mMomImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mother photo has no precondition, since mother images are read from a fixed
                // "MomID_001/" subfolder.
                showPhotosMomDialogPicker();
            }
        });

        // 保存信息按钮
        mFormSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });


        // New versus edit is decided once here, from the index and record taken from the
        // arguments. The decision sets the initial selection state and whether the top menu can be
        // used.
        if (isNewRecord()) {
            // 新增状态
            mMenu1.setSelected(true);
            mBottomMenu1.setSelected(true);
            mBottomMenu2.setSelected(false);
            mBottomMenu3.setSelected(false);

            // 获取当前系统时间
            Date nowTime = new Date();
            // Uses the same "yyyy-MM-dd HH:mm" pattern as showDateTimePicker and resetForm, so
            // getDatetime can later read the text back.
            String nowTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(nowTime);
            // 显示为输入系统时间
            mFetusTimeInput.setText(nowTimeStr);
            mMomTimeInput.setText(nowTimeStr);

            // The current fetus is preselected unless the activity reports that only a temporary
            // fetus exists, or the current entry's baby id is "MomID_001". In either of those
            // cases the name stays empty and mFetusId stays "".
            if (!((MainActivity) getActivity()).isOnlyTempFetus()) {
                if (!"MomID_001".equalsIgnoreCase(getCurrentFetus().getBabyId())) {
                    // 显示宝宝name
                    mFetusInput.setText(getCurrentFetus().getFirstName());
                    mFetusId = getCurrentFetus().getBabyId();
                }
            }

        } else {
            // 编辑状态
            mMenu2.setClickable(false);
            mMenu1.setClickable(false);
        }

        // All nine mother-choice buttons share OTTClicked, which works out the group and the
        // position from the view id.
        mMomEdemaBtnOne.setOnClickListener(OTTClicked);
        mMomEdemaBtnTwo.setOnClickListener(OTTClicked);
        mMomEdemaBtnThree.setOnClickListener(OTTClicked);

        mMomUricProteinBtnOne.setOnClickListener(OTTClicked);
        mMomUricProteinBtnTwo.setOnClickListener(OTTClicked);
        mMomUricProteinBtnThree.setOnClickListener(OTTClicked);

        mMomUrinarySugarBtnOne.setOnClickListener(OTTClicked);
        mMomUrinarySugarBtnTwo.setOnClickListener(OTTClicked);
        mMomUrinarySugarBtnThree.setOnClickListener(OTTClicked);


        // 隐藏键盘
        view.findViewById(R.id.babycalFetusManage).setOnTouchListener(new OnTouchListener() {

            // The keyboard is hidden on any touch of the root view. Returning false leaves the
            // event unconsumed, so child views still receive their touches.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                return false;
            }
        });
    }

    /**
     * 弹出日期选择框
     *
     * @param date
     * @param tv
     */
    private void showDateTimePicker(Calendar date, final TextView tv) {
        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {

            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                // The picked date is written back in the same pattern that getDatetime reads when
                // the picker is opened again.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                tv.setText(df.format(date.getTime()));

            }
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");

    }

    /**
     * 设置菜单项目栏
     *
     * @param view
     */
    private void setupMenus(View view) {
        // The two top items and the three bottom items differ only in which UIUtils method
        // composes the image and the label. All five share fetusManageMenuClicked.
        setupMenuItem(view, R.id.babycalFetusManageMenu1, R.drawable.cbtn_baby_f, R.string.babycal_fetus_manage_menu_item_one);
        setupMenuItem(view, R.id.babycalFetusManageMenu2, R.drawable.cbtn_pre_mom, R.string.babycal_fetus_manage_menu_item_two);
        setdownMenuItem(view, R.id.babycalFetusManageBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(view, R.id.babycalFetusManageBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(view, R.id.babycalFetusManageBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);
    }

    /**
     * 增加菜单项目
     *
     * @param container
     * @param itemId
     * @param stringId
     */
    private void setupMenuItem(View container, int itemId, int bitmapID, int stringId) {
        // 图片和文字
        ImageButton item = (ImageButton) container.findViewById(itemId);
        // The button image is a single bitmap with the label text drawn into it, so changing the
        // label means rebuilding the drawable.
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), bitmapID, getString(stringId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(fetusManageMenuClicked);
    }

    private void setdownMenuItem(View container, int itemId, int bitmapID, int stringId) {
        // 图片和文字
        ImageButton downItem = (ImageButton) container.findViewById(itemId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), bitmapID, getString(stringId));
        downItem.setImageDrawable(combinedBitmap);
        downItem.setOnClickListener(fetusManageMenuClicked);
    }

    /**
     * 菜单点击事件
     */
    private OnClickListener fetusManageMenuClicked = new OnClickListener() {
        // Top items change menuMode and call setVisble, which also resets the mother choices, the
        // mother photo and memo, and the focus. Bottom items only change mMind and the bottom
        // selection.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.babycalFetusManageMenu1:// 胎儿婴儿
                    mMenu1.setSelected(true);
                    mMenu2.setSelected(false);
                    mMenu3.setSelected(false);
                    mMenu4.setSelected(false);
                    // Switching panels keeps the typed numbers in both panels, but the setVisble
                    // call drops the mother selections, image and memo, and resets the focus to
                    // "0".
                    menuMode = 1;
                    setVisble(1, 1);
                    break;

                case R.id.babycalFetusManageMenu2:// 妈妈
                    mMenu1.setSelected(false);
                    mMenu2.setSelected(true);
                    mMenu3.setSelected(false);
                    mMenu4.setSelected(false);
                    menuMode = 2;
                    setVisble(2, 1);
                    break;

                case R.id.babycalFetusManageBottomMenu1:
                    mBottomMenu1.setSelected(true);
                    mBottomMenu2.setSelected(false);
                    mBottomMenu3.setSelected(false);
                    // The chosen focus is kept as a string because it is stored directly on the
                    // record and compared as text in setFormData and
                    // setFormDataAfterTakePhotoFetus.
                    mMind = "0";
                    break;

                case R.id.babycalFetusManageBottomMenu2:
                    mBottomMenu1.setSelected(false);
                    mBottomMenu2.setSelected(true);
                    mBottomMenu3.setSelected(false);
                    mMind = "1";
                    break;

                case R.id.babycalFetusManageBottomMenu3:
                    mBottomMenu1.setSelected(false);
                    mBottomMenu2.setSelected(false);
                    mBottomMenu3.setSelected(true);
                    mMind = "2";
                    break;
            }
        }

    };

    /**
     * Three independent radio-like groups. Each case selects one button, clears the other two in
     * its group, and copies that button's trimmed label into the group's String field.
     */
    private OnClickListener OTTClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.babycalFetusManageMomEdemaOneInput:
                    mMomEdemaBtnOne.setSelected(true);
                    // The saved value is the button's visible label. setFormData restores a stored
                    // value by comparing it with the symbol_one and symbol_two string resources,
                    // and anything else selects the third button, so those labels and resources
                    // have to match.
                    edemaStr = mMomEdemaBtnOne.getText().toString().trim();
                    mMomEdemaBtnTwo.setSelected(false);
                    mMomEdemaBtnThree.setSelected(false);
                    break;
                case R.id.babycalFetusManageMomEdemaTwoInput:
                    mMomEdemaBtnOne.setSelected(false);
                    mMomEdemaBtnTwo.setSelected(true);
                    edemaStr = mMomEdemaBtnTwo.getText().toString().trim();
                    mMomEdemaBtnThree.setSelected(false);
                    break;
                case R.id.babycalFetusManageMomEdemaThreeInput:
                    mMomEdemaBtnOne.setSelected(false);
                    mMomEdemaBtnTwo.setSelected(false);
                    mMomEdemaBtnThree.setSelected(true);
                    edemaStr = mMomEdemaBtnThree.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUricProteinOneInput:
                    mMomUricProteinBtnOne.setSelected(true);
                    mMomUricProteinBtnTwo.setSelected(false);
                    mMomUricProteinBtnThree.setSelected(false);
                    uricProteinStr = mMomUricProteinBtnOne.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUricProteinTwoInput:
                    mMomUricProteinBtnOne.setSelected(false);
                    mMomUricProteinBtnTwo.setSelected(true);
                    mMomUricProteinBtnThree.setSelected(false);
                    uricProteinStr = mMomUricProteinBtnTwo.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUricProteinThreeInput:
                    mMomUricProteinBtnOne.setSelected(false);
                    mMomUricProteinBtnTwo.setSelected(false);
                    mMomUricProteinBtnThree.setSelected(true);
                    uricProteinStr = mMomUricProteinBtnThree.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUrinarySugarOneInput:
                    mMomUrinarySugarBtnOne.setSelected(true);
                    mMomUrinarySugarBtnTwo.setSelected(false);
                    mMomUrinarySugarBtnThree.setSelected(false);
                    uricSugarStr = mMomUrinarySugarBtnOne.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUrinarySugarTwoInput:
                    mMomUrinarySugarBtnOne.setSelected(false);
                    mMomUrinarySugarBtnTwo.setSelected(true);
                    mMomUrinarySugarBtnThree.setSelected(false);
                    uricSugarStr = mMomUrinarySugarBtnTwo.getText().toString().trim();
                    break;
                case R.id.babycalFetusManageMomUrinarySugarThreeInput:
                    mMomUrinarySugarBtnOne.setSelected(false);
                    mMomUrinarySugarBtnTwo.setSelected(false);
                    mMomUrinarySugarBtnThree.setSelected(true);
                    uricSugarStr = mMomUrinarySugarBtnThree.getText().toString().trim();
                    break;
            }
        }

    };

    /**
     * 显示/隐藏输入框，并重置妈妈信息的选择状态
     *
     * @param menuIndex
     * @param isInit
     */
    public void setVisble(int menuIndex, int isInit) {

        // A menuIndex of 1 shows the fetus panel, and any other value shows the mother panel.
        if (menuIndex == 1) {
            mFetuslayout.setVisibility(View.VISIBLE);
            mMomlayout.setVisibility(View.GONE);

        } else {
            mFetuslayout.setVisibility(View.GONE);
            mMomlayout.setVisibility(View.VISIBLE);

        }

        // Every call puts all three mother groups back on their first button with that button's
        // text, whatever the user had chosen before.
        mMomEdemaBtnOne.setSelected(true);
        edemaStr = mMomEdemaBtnOne.getText().toString().trim();
        mMomEdemaBtnTwo.setSelected(false);
        mMomEdemaBtnThree.setSelected(false);

        mMomUricProteinBtnOne.setSelected(true);
        uricProteinStr = mMomUricProteinBtnOne.getText().toString().trim();
        mMomUricProteinBtnTwo.setSelected(false);
        mMomUricProteinBtnThree.setSelected(false);

        mMomUrinarySugarBtnOne.setSelected(true);
        uricSugarStr = mMomUrinarySugarBtnOne.getText().toString().trim();
        mMomUrinarySugarBtnTwo.setSelected(false);
        mMomUrinarySugarBtnThree.setSelected(false);

        // Clearing the image name as well as the bitmap keeps a previously chosen mother photo
        // from being saved with the next record.
        mMomImgBtn.setImageBitmap(null);
        imgMomName = "";

        mMomMemoInput.setText("");
        mMomMemoInput.setHint(getString(R.string.babycal_memo));
        // The focus returns to "0" on every panel switch, so callers that load a record must set
        // mMind after this call, as setFormData does.
        mBottomMenu1.setSelected(true);
        mMind = "0";
        mBottomMenu2.setSelected(false);
        mBottomMenu3.setSelected(false);
    }

    @Override
    public void onResume() {
        // The action bar is set up before the data because its buttons depend on isNewRecord and
        // mActionMode, not on the form contents.
        Log.v(TAG, "onResume");
        super.onResume();
        setupActionBar();
        setupData();
    }

    /**
     * 当跳转暂停时
     */
    @Override
    public void onPause() {
        super.onPause();
        // This flag tells setupData not to clear or reload the form when the screen comes back.
        pauseFlg = true;
    }

    /**
     * 设置ActionBar
     */
    private void setupActionBar() {
        // "calendar" is compared ignoring case. Any other value, including null, falls through to
        // the BabyCal action bar.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            // Calendar Action Bar: back button, right side hidden
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
            actionBar.setDetailFetusStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            // BabyCal Action Bar:
            // Edit Mode: back button, right side hidden
            // Add Mode: image button, list button
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setMamaStyle();
            if (isNewRecord()) {
                // Only new records outside calendar mode get the list button, which pushes
                // FetusManageList through CakeListButtonClicked.
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, CakeListButtonClicked);
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }


    /**
     * 设置数据
     */
    private void setupData() {
        // The order of these checks matters. A pending photo snapshot wins over everything else,
        // then a new form is cleared unless the screen is returning from a pause, and an existing
        // record is loaded unless the screen is returning from a pause. For example, leaving for
        // the date dialog and coming back keeps the typed values, because pauseFlg skips both
        // resetForm and setFormData.
        if (mIsTakingPhotoFetus) {
            setFormDataAfterTakePhotoFetus();
        } else if (mIsTakingPhotoMom) {
            setFormDataAfterTakePhotoMom();
        } else if (isNewRecord()) {
            if (pauseFlg) {
                pauseFlg = false;
            } else {
                resetForm();
            }
        } else if (pauseFlg) {
            pauseFlg = false;
        } else {
            setFormData();
        }
    }

    /**
     * Clears every input back to its hint, then fills the current fetus back in. It also re-syncs
     * the top menu and the visible panel with menuMode, sets the focus to "0", and labels the
     * submit button as save.
     */
    private void resetForm() {
        mFetusInput.setText("");
        mFetusInput.setHint(getString(R.string.babycal_fetus_manage_fetus_select));
        mFetusTimeInput.setText("");
        mFetusTimeInput.setHint(getString(R.string.babycal_fetus_manage_time_hint));
        mFetusHeightInput.setText("");
        mFetusHeightInput.setHint(getString(R.string.babycal_heightWeight_heihgt));
        mFetusWeightInput.setText("");
        mFetusWeightInput.setHint(getString(R.string.babycal_heightWeight_weihgt));
        mFetusChestInput.setText("");
        mFetusChestInput.setHint(getString(R.string.babycal_fetus_manage_fetus_chest_range_hint));
        mFetusHeadInput.setText("");
        mFetusHeadInput.setHint(getString(R.string.babycal_fetus_manage_fetus_head_range_hint));
        mFetusMemoInput.setText("");
        mFetusMemoInput.setHint(getString(R.string.babycal_memo));
        mFetusImgBtn.setImageBitmap(null);

        mMomInput.setText(getString(R.string.babycal_fetus_manage_mom_input));
        mMomTimeInput.setText("");
        mMomTimeInput.setHint(getString(R.string.babycal_fetus_manage_time_hint));
        mMomWeightInput.setText("");
        mMomWeightInput.setHint(getString(R.string.babycal_heightWeight_weihgt));
        mMomWaistInput.setText("");
        mMomWaistInput.setHint(getString(R.string.babycal_fetus_manage_mom_waist_hint));
        mMomFundalHeightInput.setText("");
        mMomFundalHeightInput.setHint(getString(R.string.babycal_fetus_manage_mom_fundal_height_hint));
        mMomPulseInput.setText("");
        mMomPulseInput.setHint(getString(R.string.babycal_fetus_manage_mom_pulse_hint));
        mMomBloodPressureUp.setText("");
        mMomBloodPressureUp.setHint(getString(R.string.babycal_fetus_manage_mom_blood_pressure_up_hint));
        mMomBloodPressureDown.setText("");
        mMomBloodPressureDown.setHint(getString(R.string.babycal_fetus_manage_mom_blood_pressure_down_hint));

        // 显示宝宝name
        if (!"MomID_001".equalsIgnoreCase(getCurrentFetus().getBabyId())) {
            mFetusInput.setText(getCurrentFetus().getFirstName());
            mFetusId = getCurrentFetus().getBabyId();
        }

        // The top-menu selection follows the current menuMode, so after a save the user stays on
        // the panel they were using.
        if (menuMode == 1) {
            mMenu1.setSelected(true);
            mMenu2.setSelected(false);
            mMenu3.setSelected(false);
            mMenu4.setSelected(false);
            setVisble(1, 1);
        } else {
            mMenu1.setSelected(false);
            mMenu2.setSelected(true);
            mMenu3.setSelected(false);
            mMenu4.setSelected(false);
            setVisble(2, 1);
        }

        mMind = "0";
        mBottomMenu1.setSelected(true);
        mBottomMenu2.setSelected(false);
        mBottomMenu3.setSelected(false);


        mFormSubmit.setText(R.string.save);

        // These three values are what saveRecord writes for edema, urine protein and urinary sugar
        // until OTTClicked replaces them.
        edemaStr = "-";
        uricProteinStr = "-";
        uricSugarStr = "-";

        //获取当前系统时间
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);

        // Both time fields get the current time, so a new record defaults to the moment the form
        // was reset.
        mFetusTimeInput.setText(nowTimeStr);
        mMomTimeInput.setText(nowTimeStr);
        imgFetusName = "";
        imgMomName = "";
    }
    ///////////////////////////////////- 编辑信息 -//////////////////////////////////////


    /**
     * 填充胎儿/妈妈信息数据
     */
    private void setFormData() {
        // Fills the form from the record passed in the arguments. Each branch locks the other
        // top-menu item so the record cannot change type, and then calls setVisble before applying
        // the stored choices, because setVisble would otherwise overwrite them.
        if (menuMode == 1) {
            mMenu1.setSelected(true);
            mMenu2.setSelected(false);
            mMenu2.setClickable(false);
            mMenu3.setSelected(false);
            mMenu4.setSelected(false);
            setVisble(1, 1);
            // 胎儿管理
            FetusDao dao = new FetusDao(getActivity());
            // The record's fetus-name field holds the baby id, since saveRecord stores mFetusId
            // there. It is therefore both the id to restore and the key for the profile lookup.
            mFetusId = mFetusRecord.getFetusName();
            // The fetus must still exist in the profile, because the result is dereferenced
            // directly to show its first name.
            Fetus fetusTemp = dao.getFetusProfile().getFetusById(mFetusRecord.getFetusName());
            mFetusInput.setText(fetusTemp.getFirstName());
            // The name field is made unclickable so an edited record cannot be moved to another
            // fetus.
            mFetusInput.setClickable(false);
            mFetusTimeInput.setText(mFetusRecord.getRegisteDateTime());
            mFetusHeightInput.setText(mFetusRecord.getHeight());

            mFetusWeightInput.setText(mFetusRecord.getWeight());
            mFetusChestInput.setText(mFetusRecord.getChestCir());
            mFetusHeadInput.setText(mFetusRecord.getHeadCir());
            // The image is looked up first in the small-pictures folder and then in the full-size
            // folder, each under "<fetus id>/". If BitmapFactory cannot decode either file, the
            // button shows no bitmap while imgFetusName still keeps the stored name.
            if ("".equalsIgnoreCase(mFetusRecord.getImageName())) {
                mFetusImgBtn.setImageBitmap(null);
            } else {
                String path = BabyCalUtils.getPicturesSmallFolder() + mFetusRecord.getFetusName() + "/";
                imgFetusName = mFetusRecord.getImageName();
                String fileName = path + mFetusRecord.getImageName();
                Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
                if (bitmap != null) {
                    mFetusImgBtn.setImageBitmap(bitmap);
                } else {

                    Bitmap bitmap1 = BitmapFactory.decodeFile(BabyCalUtils.getPicturesFolder() + mFetusRecord.getFetusName() + "/" + mFetusRecord.getImageName(), null);
                    if (bitmap1 != null) {
                        mFetusImgBtn.setImageBitmap(bitmap1);

                    } else {
                        mFetusImgBtn.setImageBitmap(null);
                    }


                }
            }
            // An empty memo shows the hint. A memo that is not empty is loaded left-aligned,
            // matching the focus behaviour set up in setupViews.
            if ("".equals(mFetusRecord.getMemo())) {
                mFetusMemoInput.setText("");
                mFetusMemoInput.setHint(R.string.babycal_memo);
            } else {
                mFetusMemoInput.setText(mFetusRecord.getMemo());
                mFetusMemoInput.setGravity(Gravity.LEFT);
            }

            mMind = mFetusRecord.getMind();
        } else {
            // 妈妈管理

            mMenu1.setSelected(false);
            mMenu1.setClickable(false);
            mMenu2.setSelected(true);
            mMenu3.setSelected(false);
            mMenu4.setSelected(false);
            setVisble(2, 1);

            mMomInput.setText(getString(R.string.babycal_fetus_manage_mom_input));
            mMomTimeInput.setText(mMomRecord.getRegisteDateTime());

            mMomWeightInput.setText(mMomRecord.getWeight());
            mMomWaistInput.setText(mMomRecord.getWest());
            mMomFundalHeightInput.setText(mMomRecord.getUterineBottomLength());
            mMomPulseInput.setText(mMomRecord.getPulse());
            mMomBloodPressureUp.setText(mMomRecord.getBloodPressureOn());
            mMomBloodPressureDown.setText(mMomRecord.getBloodPressureDown());

            // A stored edema text equal to symbol_one selects the first button and one equal to
            // symbol_two selects the second. Any other text, including "-", selects the third. In
            // each case edemaStr is set from the chosen button's label, not from the stored text.
            if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(mMomRecord.getFloatingMethod().toString().trim())) {
                mMomEdemaBtnOne.setSelected(true);
                edemaStr = mMomEdemaBtnOne.getText().toString().trim();
                mMomEdemaBtnTwo.setSelected(false);
                mMomEdemaBtnThree.setSelected(false);
            } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equals(mMomRecord.getFloatingMethod().toString().trim())) {
                mMomEdemaBtnOne.setSelected(false);
                mMomEdemaBtnTwo.setSelected(true);
                edemaStr = mMomEdemaBtnTwo.getText().toString().trim();
                mMomEdemaBtnThree.setSelected(false);
            } else {
                mMomEdemaBtnOne.setSelected(false);
                mMomEdemaBtnTwo.setSelected(false);
                edemaStr = mMomEdemaBtnThree.getText().toString().trim();
                mMomEdemaBtnThree.setSelected(true);
            }

            // Same three-way match for urine protein. Both comparisons here ignore case.
            if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(mMomRecord.getUrineProtein())) {
                mMomUricProteinBtnOne.setSelected(true);
                mMomUricProteinBtnTwo.setSelected(false);
                mMomUricProteinBtnThree.setSelected(false);
                uricProteinStr = mMomUricProteinBtnOne.getText().toString().trim();
            } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equalsIgnoreCase(mMomRecord.getUrineProtein())) {
                mMomUricProteinBtnOne.setSelected(false);
                mMomUricProteinBtnTwo.setSelected(true);
                mMomUricProteinBtnThree.setSelected(false);
                uricProteinStr = mMomUricProteinBtnTwo.getText().toString().trim();
            } else {
                mMomUricProteinBtnOne.setSelected(false);
                mMomUricProteinBtnTwo.setSelected(false);
                mMomUricProteinBtnThree.setSelected(true);
                uricProteinStr = mMomUricProteinBtnThree.getText().toString().trim();
            }

            // Same three-way match for urinary sugar, which is stored through setUric and read
            // back through getUric.
            if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(mMomRecord.getUric())) {
                mMomUrinarySugarBtnOne.setSelected(true);
                mMomUrinarySugarBtnTwo.setSelected(false);
                mMomUrinarySugarBtnThree.setSelected(false);
                uricSugarStr = mMomUrinarySugarBtnOne.getText().toString().trim();
            } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equalsIgnoreCase(mMomRecord.getUric())) {
                mMomUrinarySugarBtnOne.setSelected(false);
                mMomUrinarySugarBtnTwo.setSelected(true);
                mMomUrinarySugarBtnThree.setSelected(false);
                uricSugarStr = mMomUrinarySugarBtnTwo.getText().toString().trim();
            } else {
                mMomUrinarySugarBtnOne.setSelected(false);
                mMomUrinarySugarBtnTwo.setSelected(false);
                mMomUrinarySugarBtnThree.setSelected(true);
                uricSugarStr = mMomUrinarySugarBtnThree.getText().toString().trim();
            }

            // Mother images are read from the fixed "MomID_001/" subfolder, first in the
            // small-pictures folder and then in the full-size one.
            if ("".equalsIgnoreCase(mMomRecord.getImageName())) {
                mMomImgBtn.setImageBitmap(null);
            } else {
                String path = BabyCalUtils.getPicturesSmallFolder() + "MomID_001/";
                String fileName = path + mMomRecord.getImageName();
                imgMomName = mMomRecord.getImageName();
                Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
                if (bitmap != null) {
                    mMomImgBtn.setImageBitmap(bitmap);
                } else {
                    Bitmap bitmap1 = BitmapFactory.decodeFile(BabyCalUtils.getPicturesFolder() + "MomID_001/" + mMomRecord.getImageName(), null);
                    if (bitmap1 != null) {
                        mMomImgBtn.setImageBitmap(bitmap1);
                    } else {
                        mMomImgBtn.setImageBitmap(null);
                    }


                }

            }

            if ("".equals(mMomRecord.getMemo())) {
                mMomMemoInput.setText("");
                mMomMemoInput.setHint(R.string.babycal_memo);
            } else {
                mMomMemoInput.setText(mMomRecord.getMemo());
                mMomMemoInput.setGravity(Gravity.LEFT);
            }

            mMind = mMomRecord.getMind();
        }

        // A mind of "0" selects the first focus button and "1" the second. Any other value,
        // including null, selects the third.
        if ("0".equalsIgnoreCase(mMind)) {
            mBottomMenu1.setSelected(true);
            mBottomMenu2.setSelected(false);
            mBottomMenu3.setSelected(false);
        } else if ("1".equalsIgnoreCase(mMind)) {
            mBottomMenu1.setSelected(false);
            mBottomMenu2.setSelected(true);
            mBottomMenu3.setSelected(false);
        } else {
            mBottomMenu1.setSelected(false);
            mBottomMenu2.setSelected(false);
            mBottomMenu3.setSelected(true);
        }

        // The submit label switches to modify so the user can tell an edit from a new entry.
        mFormSubmit.setText(R.string.modify);
    }

    /**
     * 判断是否是新建记录
     *
     * @return boolean
     */
    private boolean isNewRecord() {
        // Decided from the current menuMode, so the answer can change after a top-menu switch. The
        // fetus mode counts an index of -1, a missing record or an empty fetus name as new. The
        // mother mode counts an index of -1 or a missing record as new.
        boolean flg = false;
        // 胎儿婴儿管理界面
        if (menuMode == 1) {
            if (mFetusRecordIndex == -1 || mFetusRecord == null || mFetusRecord.getFetusName() == null || "".equals(mFetusRecord.getFetusName())) {
                flg = true;
            }
        } else {// 胎儿妈妈管理界面
            if (mMomRecordIndex == -1 || mMomRecord == null) {
                flg = true;
            }
        }
        return flg;
    }


    /**
     * 保存信息
     */
    private void saveRecord() {
        // 胎儿婴儿管理界面
        if (menuMode == 1) {
            // First a fetus must be chosen. Then the six fetus inputs (height, weight, chest,
            // head, memo, image) are counted as empty or not, and saving is refused only when all
            // six are empty. For example, a record with only a memo gives a count of 5 and is
            // saved.
            int inputcount = 0;
            if (mFetusInput.getText().toString().trim().length() == 0 || mFetusId.trim().length() == 0) {
                showWarning(R.string.babycal_fetus_manage_fetus_alert_fetus_input);
                Log.v(TAG, "FetusRecord=" + mFetusRecord);
                return;
            }
            if (mFetusHeightInput.getText().toString().trim().length() == 0) {
                inputcount++;
            }
            if (mFetusWeightInput.getText().toString().trim().length() == 0) {
                inputcount++;
            }
            if (mFetusChestInput.getText().toString().trim().length() == 0) {
                inputcount++;
            }
            if (mFetusHeadInput.getText().toString().trim().length() == 0) {
                inputcount++;
            }
            if (mFetusMemoInput.getText().toString().trim().length() == 0) {
                inputcount++;
            }
            if ("".equalsIgnoreCase(imgFetusName) || imgFetusName == null) {
                inputcount++;
            }
            Log.e("InputFetusCount", inputcount + "");
            if (inputcount >= 6) {
                showWarning(R.string.babycal_fetus_manage_alert_all);
            } else {
                // In calendar mode the record is always updated at mFetusRecordIndex and never
                // added, because this path only edits an event already shown in the calendar.
                if ("calendar".equalsIgnoreCase(mActionMode)) {
                    if (mFetusRecord == null) {
                        mFetusRecord = new FetusRecord();
                    }

                    mFetusRecord.setFetusName(mFetusId);
                    mFetusRecord.setRegisteDateTime(mFetusTimeInput.getText().toString().trim());
                    mFetusRecord.setMemo(mFetusMemoInput.getText().toString());
                    mFetusRecord.setMind(mMind);

                    mFetusRecord.setHeight(mFetusHeightInput.getText().toString());
                    mFetusRecord.setWeight(mFetusWeightInput.getText().toString());
                    mFetusRecord.setChestCir(mFetusChestInput.getText().toString());
                    mFetusRecord.setHeadCir(mFetusHeadInput.getText().toString());
                    mFetusRecord.setImageName(imgFetusName);
                    // The data folder is chosen by calId, the fetus name captured in onCreateView,
                    // rather than by the current mFetusId.
                    String path = BabyCalUtils.getBabyCalDataFolderOfFetus(getActivity(), calId);
                    FetusRecordDao dao = new FetusRecordDao(getActivity(), path);
                    mFetusRecordEvent = dao.getFetusRecordEvent();
                    // When the DAO has no stored container, a fresh FetusRecordEvent is created,
                    // so the update runs on an empty list.
                    if (mFetusRecordEvent == null) {
                        mFetusRecordEvent = new FetusRecordEvent();
                    }

                    mFetusRecordEvent.updateFetusRecord(mFetusRecord, mFetusRecordIndex);
                    // The calendar event is changed only after the record file was saved
                    // successfully. A failed save leaves both unchanged and shows no toast.
                    if (dao.saveFetusRecordEvent(mFetusRecordEvent)) {

                        // The event at the application's current calendar position is edited in
                        // place, so the calendar list must still hold the event this screen was
                        // opened from.
                        CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                        List<CalendarEvent> listTemp = manager.getmEventsList();
                        int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                        CalendarEvent event = listTemp.get(curCalPosition);

                        // The old time is kept to decide below whether the calendar needs a full
                        // refresh.
                        String oldTime = event.getRegisteDateTime();
                        event.setEventType("EVENT_TYPE_FETUS_MANAGE_FETUS");
                        event.setRegisteDateTime(mFetusRecord.getRegisteDateTime());
                        event.setMemo(mFetusRecord.getMemo());


                        // 设置内容
                        String infoStr = "";
                        if (!"".equalsIgnoreCase(mFetusRecord.getHeight())) {

                            infoStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_fetus_height);
                            infoStr += mFetusRecord.getHeight() + "cm";
                            infoStr += "  ";
                        }

                        if (!"".equalsIgnoreCase(mFetusRecord.getWeight())) {

                            infoStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_fetus_weight);
                            infoStr += mFetusRecord.getWeight() + "g";
                            infoStr += "  ";
                        }

                        if (!"".equalsIgnoreCase(mFetusRecord.getChestCir())) {

                            infoStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_fetus_chest);
                            infoStr += mFetusRecord.getChestCir() + "cm";

                            infoStr += "  ";

                        }

                        if (!"".equalsIgnoreCase(mFetusRecord.getHeadCir())) {

                            infoStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_fetus_head);
                            infoStr += mFetusRecord.getHeadCir() + "cm";


                            infoStr += "  ";
                        }
                        event.setImgName(mFetusRecord.getImageName());
                        // The focus text comes after two more spaces, so the summary always ends
                        // with the mind string, even when no measurement is filled.
                        event.setContent(infoStr + "  " + manager.getEventFocusString(mFetusRecord.getMind()));


                        event.setPosition(mFetusRecordIndex);
                        event.setObject(mFetusRecord);

                        // Only a changed date or time triggers refreshAllData, because the event
                        // may then belong on another day. Otherwise the in-place edit is enough.
                        if (!oldTime.equalsIgnoreCase(mFetusRecord.getRegisteDateTime())) {
                            manager.refreshAllData();
                        }

                        showToast(getString(R.string.modify_ok));
                    }
                } else {

                    // Outside calendar mode, the form either adds a new record or updates the one
                    // at mFetusRecordIndex, in the folder of the currently chosen fetus.
                    if (mFetusRecord == null) {
                        mFetusRecord = new FetusRecord();
                    }
                    mFetusRecord.setFetusName(mFetusId);
                    mFetusRecord.setRegisteDateTime(mFetusTimeInput.getText().toString().trim());
                    mFetusRecord.setMemo(mFetusMemoInput.getText().toString());
                    mFetusRecord.setMind(mMind);

                    mFetusRecord.setHeight(mFetusHeightInput.getText().toString());
                    mFetusRecord.setWeight(mFetusWeightInput.getText().toString());
                    mFetusRecord.setChestCir(mFetusChestInput.getText().toString());
                    mFetusRecord.setHeadCir(mFetusHeadInput.getText().toString());

                    mFetusRecord.setImageName(imgFetusName);

                    // isNew is read once and decides both add versus update and which toast and
                    // follow-up run after the save.
                    boolean isNew = isNewRecord();

                    String path = getCurrentFetusFolderById(mFetusId);
                    FetusRecordDao dao = new FetusRecordDao(getActivity(), path);
                    mFetusRecordEvent = dao.getFetusRecordEvent();
                    if (mFetusRecordEvent == null) {
                        mFetusRecordEvent = new FetusRecordEvent();
                    }
                    if (isNew) {
                        mFetusRecordEvent.addFetusRecord(mFetusRecord);
                    } else {

                        mFetusRecordEvent.updateFetusRecord(mFetusRecord, mFetusRecordIndex);
                    }
                    if (dao.saveFetusRecordEvent(mFetusRecordEvent)) {
                        // After an add, the form is reset and a fresh FetusRecord is created, so
                        // the next save starts from a new object rather than the one just added to
                        // the event list.
                        if (isNew) {
                            showToast(getString(R.string.save_ok));
                            resetForm();
                            mFetusRecord = new FetusRecord();
                        } else {
                            showToast(getString(R.string.modify_ok));
                        }
                    }
                }
            }
        } else {
            // 妈妈管理
            int intputMomCount = 0;
            if (mMomWeightInput.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomWaistInput.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomFundalHeightInput.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomPulseInput.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomBloodPressureUp.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomBloodPressureDown.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if (mMomMemoInput.getText().toString().trim().length() == 0) {
                intputMomCount++;
            }
            if ("".equalsIgnoreCase(imgMomName) || imgMomName == null) {
                intputMomCount++;
            }

            if (intputMomCount >= 8) {
                showWarning(R.string.babycal_fetus_manage_alert_all);
            } else {
                // The mother calendar path mirrors the fetus one: it always updates at
                // mMomRecordIndex, and it edits the current calendar event only after a successful
                // save.
                if ("calendar".equalsIgnoreCase(mActionMode)) {
                    if (mMomRecord == null) {
                        mMomRecord = new MomRecord();
                    }

                    mMomRecord.setRegisteDateTime(mMomTimeInput.getText().toString().trim());
                    mMomRecord.setMemo(mMomMemoInput.getText().toString());
                    mMomRecord.setMind(mMind);

                    mMomRecord.setWeight(mMomWeightInput.getText().toString());
                    mMomRecord.setWest(mMomWaistInput.getText().toString());
                    mMomRecord.setUterineBottomLength(mMomFundalHeightInput.getText().toString());
                    mMomRecord.setPulse(mMomPulseInput.getText().toString());
                    mMomRecord.setBloodPressureOn(mMomBloodPressureUp.getText().toString());
                    mMomRecord.setBloodPressureDown(mMomBloodPressureDown.getText().toString());

                    mMomRecord.setFloatingMethod(edemaStr);
                    mMomRecord.setUrineProtein(uricProteinStr);
                    mMomRecord.setUric(uricSugarStr);
                    mMomRecord.setImageName(imgMomName);
                    // Mother records share one folder from getMomFolder, independent of the chosen
                    // fetus.
                    String path = getMomFolder();
                    MomRecordDao mDao = new MomRecordDao(getActivity(), path);
                    mMomRecordEvent = mDao.getMomRecordEvent();
                    if (mMomRecordEvent == null) {
                        mMomRecordEvent = new MomRecordEvent();
                    }

                    mMomRecordEvent.updateMomRecord(mMomRecord, mMomRecordIndex);
                    if (mDao.saveMomRecordEvent(mMomRecordEvent)) {

                        CalendarDataManager manager = ((BabyCalApplication) getActivity().getApplication()).getCalendarDataManager();
                        List<CalendarEvent> listTemp = manager.getmEventsList();
                        int curCalPosition = ((BabyCalApplication) getActivity().getApplication()).getCalPosition();
                        CalendarEvent event = listTemp.get(curCalPosition);

                        String oldTime = event.getRegisteDateTime();
                        event.setEventType("EVENT_TYPE_FETUS_MANAGE_MOM");
                        event.setRegisteDateTime(mMomRecord.getRegisteDateTime());
                        event.setMemo(mMomRecord.getMemo());

                        // 设置内容
                        String infoMomStr = "";

                        // Each filled mother value is appended as a label, the value and its unit,
                        // followed by two spaces. Pulse is appended without a unit.
                        if (!"".equalsIgnoreCase(mMomRecord.getWeight())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_weight);
                            infoMomStr += mMomRecord.getWeight() + "g";
                            infoMomStr += "  ";
                        }
                        if (!"".equalsIgnoreCase(mMomRecord.getWest())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_waist);
                            infoMomStr += mMomRecord.getWest() + "cm";
                            infoMomStr += "  ";
                        }

                        if (!"".equalsIgnoreCase(mMomRecord.getUterineBottomLength())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_fundal);
                            infoMomStr += mMomRecord.getUterineBottomLength() + "cm";
                            infoMomStr += "  ";
                        }


                        if (!"".equalsIgnoreCase(mMomRecord.getPulse())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_pulse);
                            infoMomStr += mMomRecord.getPulse();
                            infoMomStr += "  ";
                        }


                        // The lower pressure is written first and the upper one after " - ". Down
                        // "80" and up "120" give label+"80 - 120  ". If the lower value is empty,
                        // the label comes before the upper value.
                        if (!"".equalsIgnoreCase(mMomRecord.getBloodPressureDown())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure);
                            infoMomStr += mMomRecord.getBloodPressureDown();
                        }
                        if (!"".equalsIgnoreCase(mMomRecord.getBloodPressureOn())) {

                            infoMomStr += "".equalsIgnoreCase(mMomRecord.getBloodPressureDown()) ? getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_blood_pressure) : " - ";
                            infoMomStr += mMomRecord.getBloodPressureOn();
                            infoMomStr += "  ";
                        }

                        // The choice values are appended whenever they are not empty. Because the
                        // default "-" is not empty, the three choices always appear in the
                        // summary.
                        if (!"".equalsIgnoreCase(mMomRecord.getFloatingMethod())) {

                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_mom_edema);
                            infoMomStr += mMomRecord.getFloatingMethod();
                            infoMomStr += "  ";
                        }
                        if (!"".equalsIgnoreCase(mMomRecord.getUrineProtein())) {
                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_uric_protein);
                            infoMomStr += mMomRecord.getUrineProtein();
                            infoMomStr += "  ";
                        }

                        if (!"".equalsIgnoreCase(mMomRecord.getUric())) {
                            infoMomStr += getActivity().getString(R.string.babycal_fetus_manage_list_item_urinary_sugar);
                            infoMomStr += mMomRecord.getUric();
                            // The last item ends with a single space, and the "  " added before
                            // the focus text follows it.
                            infoMomStr += " ";
                        }

                        event.setImgName(mMomRecord.getImageName());
                        event.setContent(infoMomStr + "  " + manager.getEventFocusString(mMomRecord.getMind()));

                        event.setPosition(mMomRecordIndex);
                        event.setObject(mMomRecord);

                        // As in the fetus path, a changed time reloads all calendar data, and an
                        // unchanged time relies on the in-place edit of the event.
                        if (!oldTime.equalsIgnoreCase(mMomRecord.getRegisteDateTime())) {
                            manager.refreshAllData();
                        }

                        showToast(getString(R.string.modify_ok));

                    }

                } else {
                    // Outside calendar mode, a mother record is added or updated in the mother
                    // folder, just as fetus records are handled in their own branch.
                    if (mMomRecord == null) {
                        mMomRecord = new MomRecord();
                    }

                    mMomRecord.setRegisteDateTime(mMomTimeInput.getText().toString().trim());
                    mMomRecord.setMemo(mMomMemoInput.getText().toString());
                    mMomRecord.setMind(mMind);

                    mMomRecord.setWeight(mMomWeightInput.getText().toString());
                    mMomRecord.setWest(mMomWaistInput.getText().toString());
                    mMomRecord.setUterineBottomLength(mMomFundalHeightInput.getText().toString());
                    mMomRecord.setPulse(mMomPulseInput.getText().toString());
                    mMomRecord.setBloodPressureOn(mMomBloodPressureUp.getText().toString());
                    mMomRecord.setBloodPressureDown(mMomBloodPressureDown.getText().toString());

                    mMomRecord.setFloatingMethod(edemaStr);
                    mMomRecord.setUrineProtein(uricProteinStr);
                    mMomRecord.setUric(uricSugarStr);
                    mMomRecord.setImageName(imgMomName);
                    boolean isNew = isNewRecord();
                    String path = getMomFolder();
                    MomRecordDao mDao = new MomRecordDao(getActivity(), path);
                    mMomRecordEvent = mDao.getMomRecordEvent();
                    if (mMomRecordEvent == null) {
                        mMomRecordEvent = new MomRecordEvent();
                    }
                    if (isNew) {
                        mMomRecordEvent.addMomRecord(mMomRecord);
                    } else {
                        mMomRecordEvent.updateMomRecord(mMomRecord, mMomRecordIndex);
                    }
                    if (mDao.saveMomRecordEvent(mMomRecordEvent)) {
                        // After adding a mother record, the form is cleared and a new MomRecord is
                        // prepared for the next entry.
                        if (isNew) {
                            showToast(getString(R.string.save_ok));
                            resetForm();
                            mMomRecord = new MomRecord();
                        } else {
                            showToast(getString(R.string.modify_ok));
                        }
                    }
                }
            }

        }
        Log.v(TAG, "FetusRecord=" + mFetusRecord);

    }

    /**
     * The listener runs when the photo dialog reports a choice. It hands mFetusId to the
     * application, snapshots the form, and sets the application's getName flag: true for a new
     * record or a record without an image, false together with the existing image name otherwise.
     */
    private void showPhotosFetusDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.FETUS_MANAGE_MODE_FETUS);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                ((BabyCalApplication) getActivity().getApplication()).setmFetusId(mFetusId);
                // The flag makes the next setupData restore this snapshot and load the chosen
                // image, instead of clearing or reloading the form.
                mIsTakingPhotoFetus = true;
                mFetusRecordForPhotoTake = new FetusRecord();
                // The snapshot's fetus-name field holds the displayed first name rather than the
                // id, because it is only used to refill mFetusInput. mFetusId itself is left
                // unchanged.
                mFetusRecordForPhotoTake.setFetusName(mFetusInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setRegisteDateTime(mFetusTimeInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setHeight(mFetusHeightInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setWeight(mFetusWeightInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setHeadCir(mFetusHeadInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setChestCir(mFetusChestInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setMemo(mFetusMemoInput.getText()
                        .toString().trim());
                mFetusRecordForPhotoTake.setMind(mMind);

                if (isNewRecord()) {
                    ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                } else {
                    // For an existing record that already has an image, its name is handed over so
                    // the photo flow can work with that file.
                    if (!"".equalsIgnoreCase(mFetusRecord.getImageName()) && mFetusRecord.getImageName() != null) {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication) getActivity().getApplication()).setImgFetusName(mFetusRecord.getImageName());
                    } else {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                    }
                }

            }
        });

        bbpdf.show(getFragmentManager(), "BabycalFetusManageFetusPhotosDialogFragment");
    }

    /**
     * Mother version of the photo flow. It snapshots the mother form, including the three choice
     * strings, and sets the getName flag from the record's current image, just as the fetus
     * version does.
     */
    private void showPhotosMomDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.FETUS_MANAGE_MODE_MOM);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {

            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                // The flag routes the next setupData to setFormDataAfterTakePhotoMom.
                mIsTakingPhotoMom = true;
                mMomRecordForPhotoTake = new MomRecord();

                mMomRecordForPhotoTake.setRegisteDateTime(mMomTimeInput.getText().toString().trim());
                mMomRecordForPhotoTake.setWeight(mMomWeightInput.getText().toString().trim());
                mMomRecordForPhotoTake.setWest(mMomWaistInput.getText().toString().trim());
                mMomRecordForPhotoTake.setUterineBottomLength(mMomFundalHeightInput.getText().toString().trim());
                mMomRecordForPhotoTake.setPulse(mMomPulseInput.getText().toString().trim());
                mMomRecordForPhotoTake.setBloodPressureOn(mMomBloodPressureUp.getText().toString().trim());
                mMomRecordForPhotoTake.setBloodPressureDown(mMomBloodPressureDown.getText().toString().trim());
                mMomRecordForPhotoTake.setFloatingMethod(edemaStr);
                mMomRecordForPhotoTake.setUric(uricSugarStr);
                mMomRecordForPhotoTake.setUrineProtein(uricProteinStr);
                mMomRecordForPhotoTake.setMemo(mMomMemoInput.getText().toString().trim());
                mMomRecordForPhotoTake.setMind(mMind);
                if (isNewRecord()) {
                    ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                } else {
                    if (!"".equalsIgnoreCase(mMomRecord.getImageName()) && mMomRecord.getImageName() != null) {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication) getActivity().getApplication()).setImgMomName(mMomRecord.getImageName());
                    } else {
                        ((BabyCalApplication) getActivity().getApplication()).setGetName(true);
                    }
                }


            }
        });

        bbpdf.show(getFragmentManager(), "BabycalFetusManageMomPhotosDialogFragment");
    }

    /**
     * Refills the fetus inputs from the snapshot, re-selects the focus button and sets the submit
     * label. It then takes the chosen image name from the application and loads the image. The
     * method does nothing if no snapshot exists.
     */
    private void setFormDataAfterTakePhotoFetus() {
        if (mFetusRecordForPhotoTake != null) {
            mFetusInput.setText(mFetusRecordForPhotoTake.getFetusName());
            mFetusTimeInput.setText(mFetusRecordForPhotoTake.getRegisteDateTime());
            mFetusHeightInput.setText(mFetusRecordForPhotoTake.getHeight());
            mFetusWeightInput.setText(mFetusRecordForPhotoTake.getWeight());
            mFetusHeadInput.setText(mFetusRecordForPhotoTake.getHeadCir());
            mFetusChestInput.setText(mFetusRecordForPhotoTake.getChestCir());
            mFetusMemoInput.setText(mFetusRecordForPhotoTake.getMemo());
            mMind = mFetusRecordForPhotoTake.getMind();
            if ("0".equalsIgnoreCase(mMind)) {
                mBottomMenu1.setSelected(true);
                mBottomMenu2.setSelected(false);
                mBottomMenu3.setSelected(false);
            } else if ("1".equalsIgnoreCase(mMind)) {
                mBottomMenu1.setSelected(false);
                mBottomMenu2.setSelected(true);
                mBottomMenu3.setSelected(false);
            } else {
                mBottomMenu1.setSelected(false);
                mBottomMenu2.setSelected(false);
                mBottomMenu3.setSelected(true);
            }

            if (!isNewRecord()) {

                mFormSubmit.setText(R.string.modify);

            } else {
                mFormSubmit.setText(R.string.save);
            }
            // The application's image name is cleared right after being read, so a later resume
            // cannot pick up the same name again.
            imgFetusName = ((BabyCalApplication) getActivity().getApplication()).getImgFetusName();
            ((BabyCalApplication) getActivity().getApplication()).setImgFetusName("");
            // Same two-step lookup as setFormData: the small picture under "<mFetusId>/" first,
            // then the full-size picture. If neither decodes, the button shows no bitmap.
            String fileName = BabyCalUtils.getPicturesSmallFolder() + mFetusId + "/" + imgFetusName;

            Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
            if (bitmap != null) {

                mFetusImgBtn.setImageBitmap(bitmap);
            } else {
                Bitmap bitmap1 = BitmapFactory.decodeFile(BabyCalUtils.getPicturesFolder() + mFetusId + "/" + imgFetusName, null);
                if (bitmap1 != null) {
                    mFetusImgBtn.setImageBitmap(bitmap1);
                } else {
                    mFetusImgBtn.setImageBitmap(null);
                }
            }
            // Clearing the snapshot and the flag sends the next resume back to the normal reset or
            // load path.
            mFetusRecordForPhotoTake = null;
            mIsTakingPhotoFetus = false;
        }
    }

    /**
     * Refills the mother inputs from the snapshot. An empty choice becomes "-" without touching
     * its buttons. Any other value is matched against symbol_one and symbol_two, and anything else
     * selects the third button.
     */
    private void setFormDataAfterTakePhotoMom() {
        if (mMomRecordForPhotoTake != null) {

            mMomTimeInput.setText(mMomRecordForPhotoTake.getRegisteDateTime());
            mMomWeightInput.setText(mMomRecordForPhotoTake.getWeight());
            mMomWaistInput.setText(mMomRecordForPhotoTake.getWest());
            mMomFundalHeightInput.setText(mMomRecordForPhotoTake.getUterineBottomLength());
            mMomPulseInput.setText(mMomRecordForPhotoTake.getPulse());

            mMomBloodPressureUp.setText(mMomRecordForPhotoTake.getBloodPressureOn());
            mMomBloodPressureDown.setText(mMomRecordForPhotoTake.getBloodPressureDown());
            if ("".equalsIgnoreCase(mMomRecordForPhotoTake.getFloatingMethod())) {
                edemaStr = "-";
            } else {
                edemaStr = mMomRecordForPhotoTake.getFloatingMethod();
                if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(edemaStr)) {
                    mMomEdemaBtnOne.setSelected(true);
                    mMomEdemaBtnTwo.setSelected(false);
                    mMomEdemaBtnThree.setSelected(false);
                } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equalsIgnoreCase(edemaStr)) {
                    mMomEdemaBtnOne.setSelected(false);
                    mMomEdemaBtnTwo.setSelected(true);
                    mMomEdemaBtnThree.setSelected(false);
                } else {
                    mMomEdemaBtnOne.setSelected(false);
                    mMomEdemaBtnTwo.setSelected(false);
                    mMomEdemaBtnThree.setSelected(true);
                }
            }
            if ("".equalsIgnoreCase(mMomRecordForPhotoTake.getUrineProtein())) {
                uricProteinStr = "-";
            } else {
                uricProteinStr = mMomRecordForPhotoTake.getUrineProtein();
                if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(uricProteinStr)) {
                    mMomUricProteinBtnOne.setSelected(true);
                    mMomUricProteinBtnTwo.setSelected(false);
                    mMomUricProteinBtnThree.setSelected(false);
                } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equalsIgnoreCase(uricProteinStr)) {
                    mMomUricProteinBtnOne.setSelected(false);
                    mMomUricProteinBtnTwo.setSelected(true);
                    mMomUricProteinBtnThree.setSelected(false);
                } else {
                    mMomUricProteinBtnOne.setSelected(false);
                    mMomUricProteinBtnTwo.setSelected(false);
                    mMomUricProteinBtnThree.setSelected(true);
                }
            }

            if ("".equalsIgnoreCase(mMomRecordForPhotoTake.getUric())) {
                uricSugarStr = "-";
            } else {
                uricSugarStr = mMomRecordForPhotoTake.getUric();
                if (getString(R.string.babycal_fetus_manage_mom_symbol_one).equalsIgnoreCase(uricSugarStr)) {
                    mMomUrinarySugarBtnOne.setSelected(true);
                    mMomUrinarySugarBtnTwo.setSelected(false);
                    mMomUrinarySugarBtnThree.setSelected(false);
                } else if (getString(R.string.babycal_fetus_manage_mom_symbol_two).equalsIgnoreCase(uricSugarStr)) {
                    mMomUrinarySugarBtnOne.setSelected(false);
                    mMomUrinarySugarBtnTwo.setSelected(true);
                    mMomUrinarySugarBtnThree.setSelected(false);
                } else {
                    mMomUrinarySugarBtnOne.setSelected(false);
                    mMomUrinarySugarBtnTwo.setSelected(false);
                    mMomUrinarySugarBtnThree.setSelected(true);
                }
            }
            mMomMemoInput.setText(mMomRecordForPhotoTake.getMemo());
            mMind = mMomRecordForPhotoTake.getMind();
            if ("0".equalsIgnoreCase(mMind)) {
                mBottomMenu1.setSelected(true);
                mBottomMenu2.setSelected(false);
                mBottomMenu3.setSelected(false);
            } else if ("1".equalsIgnoreCase(mMind)) {
                mBottomMenu1.setSelected(false);
                mBottomMenu2.setSelected(true);
                mBottomMenu3.setSelected(false);
            } else {
                mBottomMenu1.setSelected(false);
                mBottomMenu2.setSelected(false);
                mBottomMenu3.setSelected(true);
            }


            // The submit label depends on isNewRecord at this moment, using the same rule as
            // resetForm and setFormData.
            if (!isNewRecord()) {

                mFormSubmit.setText(R.string.modify);

            } else {
                mFormSubmit.setText(R.string.save);
            }
            // The chosen mother image name is taken from the application and cleared there,
            // mirroring the fetus flow.
            imgMomName = ((BabyCalApplication) getActivity().getApplication()).getImgMomName();
            ((BabyCalApplication) getActivity().getApplication()).setImgMomName("");

            String fileName = BabyCalUtils.getPicturesSmallFolder() + "MomID_001/" + imgMomName;

            Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);
            if (bitmap != null) {

                mMomImgBtn.setImageBitmap(bitmap);
            } else {
                // The full-size fallback uses getPicturesFolderOfMom, while the small-picture
                // lookup above uses the "MomID_001/" subfolder of the small-pictures folder.
                Bitmap bitmap1 = BitmapFactory.decodeFile(BabyCalUtils.getPicturesFolderOfMom() + imgMomName, null);
                if (bitmap1 != null) {
                    mMomImgBtn.setImageBitmap(bitmap1);
                } else {
                    mMomImgBtn.setImageBitmap(null);
                }
            }
            mMomRecordForPhotoTake = null;
            mIsTakingPhotoMom = false;
        }
    }


    /**
     * cake按钮点击事件
     */
    private OnClickListener CakeListButtonClicked = new OnClickListener() {
        // Passes mMomRecordEvent, which this fragment sets only during a mother save. If no save
        // has happened here, it is null.
        @Override
        public void onClick(View v) {
            pushFragment(R.id.babycal_content_fragment, FetusManageList.newInstance(mMomRecordEvent));
        }
    };

    // 弹出胎儿名选择框
    private void showFetusNamePicker() {

        // Loads the fetus profile and warns when there is no fetus or only the temporary one.
        // Otherwise it shows a one-column wheel of first names, and the selection sets both the
        // displayed name and mFetusId.
        FetusDao fetusDao = new FetusDao(getActivity());
        FetusProfile fetusProfile = fetusDao.getFetusProfile();
        if (fetusProfile == null) {
            fetusProfile = new FetusProfile();
        }

        if (fetusProfile == null) {

            showWarning(R.string.babycal_birth_alert_no_fetus);
        } else if (fetusProfile.getFetus().size() == 0) {
            showWarning(R.string.babycal_birth_alert_no_fetus);
        } else {
            if (((MainActivity) getActivity()).isOnlyTempFetus()) {
                showWarning(R.string.babycal_birth_alert_no_fetus);
                return;
            }
            // 去掉妈妈的数据
            final List<Fetus> listTemp = fetusProfile.getFetus();
            for (int i = 0; i < listTemp.size(); i++) {
                if ("MomID_001".equalsIgnoreCase(listTemp.get(i).getBabyId())) {
                    listTemp.remove(i);
                }
            }
            List<String[]> mFetusNameList = new ArrayList<String[]>();
            // nameList and listTemp share the same positions, so the wheel's selected index maps
            // straight to a baby id.
            final String[] nameList = new String[listTemp.size()];
            for (int i = 0; i < listTemp.size(); i++) {
                nameList[i] = listTemp.get(i).getFirstName();
            }

            mFetusNameList.add(nameList);
            // The wheel opens at the last chosen position, which starts at 0 for each new
            // fragment.
            int[] value = {mFetusIndex};
            WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), mFetusNameList, value);
            wdf.setWheelDialogFragmentListener(new WheelDialogFragment.WheelDialogFragmentListener() {
                @Override
                public void dataIsSelected(int[] result) {
                    // The wheel result is used as an index into both arrays, so it has to stay
                    // within the list size.
                    mFetusIndex = result[0];
                    mFetusInput.setText(nameList[mFetusIndex]);
                    mFetusId = listTemp.get(mFetusIndex).getBabyId();
                }
            });
            wdf.show(getFragmentManager(), "WheelPickerDialogFragment");

        }
    }


    /**
     * Converts pixels to density-independent pixels, rounding by adding 0.5 before truncating. For
     * example, 301px at density 2.0 gives 150.5 + 0.5 = 151.
     */
    public int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Converts dp to pixels with the same rounding. For example, 25dp at density 1.5 gives 37.5 +
     * 0.5 = 38px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
