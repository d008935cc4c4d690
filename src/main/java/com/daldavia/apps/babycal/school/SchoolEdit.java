/*
 * Shows a form for entering or editing one lesson entry (lesson name, school name, phone, memo and
 * a 1 to 5 star rating) and stores it in a SchoolProfile through SchoolDao. newInstance puts the
 * origin page tag and the School into the fragment arguments, and onCreateView reads them back and
 * wires the views. Each onResume first builds the action bar for the origin page, then reloads the
 * profile and either clears the form or fills it from mSchool. The submit button validates three
 * required fields, then adds or updates the entry and saves the whole profile. mPoint carries the
 * current star rating from setSchoolPoint to the save step, and a null mSchool or one with a blank
 * id marks a new entry.
 */
package com.daldavia.apps.babycal.school;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import jp.co.daldavia.fw.R;

/**
 * 習い事情報入力画面 Fragment
 */
public class SchoolEdit extends BabyCalBaseFragment {

    /**
     * Origin-page tags passed to newInstance. Only the settings and calendar tags are compared, in
     * setupActionBar and the list button, so any other value, including FROM_PAGE_LESSON and
     * FROM_PAGE_SCHOOLAPPOINT, takes the final else branch with BabyCalActionBar and
     * babycal_content_fragment.
     */
    public static final String FROM_PAGE_LESSON = "page_lesson";

    public static final String FROM_PAGE_SETTINGS = "page_settings";

    public static final String FROM_PAGE_CALENDAR = "page_calendar";

    public static final String FROM_PAGE_SCHOOLAPPOINT = "page_schoolappoint";

    /**
     * Argument keys under which newInstance stores the origin tag and the School, and which
     * onCreateView reads back.
     */
    private static final String FROM_PAGE_KEY = "from_page_key";

    private static final String SCHOOL_KEY = "school_key";

    private static final String TAG = "LessonInfoEdit";

    // ---------------メンバーフィールド定義------------------[

    private EditText mBabycalLessonsNameInput;

    private EditText mBabycalSchoolNameInput;

    private EditText mBabycalLessonsPhoneNumberInput;

    private EditText mBabycalLessonsInformationInput;

    private TextView mBabycalLessonsGrade1;

    private TextView mBabycalLessonsGrade2;

    private TextView mBabycalLessonsGrade3;

    private TextView mBabycalLessonsGrade4;

    private TextView mBabycalLessonsGrade5;

    /**
     * Current rating as a string from "1" to "5". Only setSchoolPoint assigns it, and saveSchool
     * copies it into the School.
     */
    private String mPoint;

    private Button mBabycalLessonsFormSubmit;

    /**
     * Entry being edited. When it is null or has a blank id, isNewSchool treats the form as a new
     * entry.
     */
    private School mSchool;

    /**
     * All saved entries, loaded in setupData and written back as a whole on every successful save.
     */
    private SchoolProfile mSchoolProfile;

    private String mFromPage;


    /**
     * Both values go into the arguments bundle rather than fields, so they are still there when
     * the system recreates the fragment and onCreateView reads them again.
     */
    public static SchoolEdit newInstance(String fromPage, School school) {

        SchoolEdit fragment = new SchoolEdit();

        Bundle args = new Bundle();

        args.putSerializable(FROM_PAGE_KEY, fromPage);

        args.putSerializable(SCHOOL_KEY, school);

        fragment.setArguments(args);
        return fragment;
    }

    public SchoolEdit() {
        Log.v(TAG, "constructor");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        // インスタンスに渡された引数から取得する
        mSchool = (School) getArguments().getSerializable(SCHOOL_KEY);

        Log.v(TAG, "onCreateView" + mSchool);

        mFromPage = (String) getArguments().getSerializable(
                FROM_PAGE_KEY);

        Log.v(TAG, "onCreateView" + mFromPage);

        View view = inflater.inflate(R.layout.babycal_school_edit, container,
                false);

        // These lookups must happen before onResume, because setupData then writes text and stars
        // into the views found here.
        setupViews(view);

        setupStarMenus(view);

        return view;
    }

    // --------------画面主要部品のセットアップ------------------[
    private void setupViews(View view) {

        // 入力フィールド
        mBabycalLessonsNameInput = (EditText) view
                .findViewById(R.id.babycalLessonsNameInput);
        mBabycalSchoolNameInput = (EditText) view
                .findViewById(R.id.babycalSchoolNameInput);
        mBabycalLessonsPhoneNumberInput = (EditText) view
                .findViewById(R.id.babycalLessonsPhoneNumberInput);
        mBabycalLessonsInformationInput = (EditText) view
                .findViewById(R.id.babycalLessonsInformationInput);

        mBabycalLessonsGrade1 = (TextView) view.findViewById(R.id.babycalLessonsGrade1);
        mBabycalLessonsGrade2 = (TextView) view.findViewById(R.id.babycalLessonsGrade2);
        mBabycalLessonsGrade3 = (TextView) view.findViewById(R.id.babycalLessonsGrade3);
        mBabycalLessonsGrade4 = (TextView) view.findViewById(R.id.babycalLessonsGrade4);
        mBabycalLessonsGrade5 = (TextView) view.findViewById(R.id.babycalLessonsGrade5);

        // 保存ボタン
        mBabycalLessonsFormSubmit = (Button) view.findViewById(R.id.babycalLessonsFormSubmit);
        // Every validation and save step runs from this single listener; see saveSchool.
        mBabycalLessonsFormSubmit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveSchool();
            }
        });

        // ソフトキーボードの制御用のビュー
        view.findViewById(R.id.babycalLessonInfo).setOnTouchListener(
                new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Hides the keyboard when the surrounding area is touched. Returning false
                        // leaves the touch unconsumed, so the normal handling of the event still
                        // runs.
                        UIUtils.hideSoftKeyboard(getActivity());
                        return false;
                    }
                });

    }

    // 评价星星点击响应
    private void setupStarMenus(View view) {
        // Gives all five star views the same click listener; each tap then sets the rating up to
        // that star.
        setupStartMenusItem(view, R.id.babycalLessonsGrade1);
        setupStartMenusItem(view, R.id.babycalLessonsGrade2);
        setupStartMenusItem(view, R.id.babycalLessonsGrade3);
        setupStartMenusItem(view, R.id.babycalLessonsGrade4);
        setupStartMenusItem(view, R.id.babycalLessonsGrade5);
    }

    /*
     * 评价点击事件，用来改变各星星的样式
     */
    private OnClickListener bathStarMenuClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Maps the tapped star's id to its rating. For example, tapping the third star calls
            // setSchoolPoint("3"), which fills stars one to three and sets mPoint to "3".
            switch (v.getId()) {
                case R.id.babycalLessonsGrade1:
                    setSchoolPoint("1");
                    break;
                case R.id.babycalLessonsGrade2:
                    setSchoolPoint("2");
                    break;

                case R.id.babycalLessonsGrade3:
                    setSchoolPoint("3");
                    break;
                case R.id.babycalLessonsGrade4:
                    setSchoolPoint("4");
                    break;
                case R.id.babycalLessonsGrade5:
                    setSchoolPoint("5");
                    break;
            }
        }
    };

    private void setupStartMenusItem(View view, int itemId) {
        TextView item = (TextView) view.findViewById(itemId);
        item.setOnClickListener(bathStarMenuClicked);
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // The action bar is built before setupData and depends only on mSchool and mFromPage.
        // setupData then repopulates the form from mSchool on every resume, so text typed but not
        // submitted is replaced.
        setupActionBar();

        setupData();
    }

    // --------------------データ初期化処理-------------------
    private void setupData() {
        // The profile is re-read from storage on each resume. An empty one is created when nothing
        // is stored, so addSchool and updateSchool in saveSchool always have a target.
        SchoolDao dao = new SchoolDao(getActivity());
        mSchoolProfile = dao.getSchoolProfile();
        if (mSchoolProfile == null) {
            mSchoolProfile = new SchoolProfile();
        }
        if (isNewSchool()) {
            resetForm();
        } else {
            setFormData();
        }
    }

    // 新規入力時のフォームリセット処理
    private void resetForm() {
        // 新規入力時はフォームをクリアし、保存ボタンの表示とする
        mBabycalLessonsNameInput.setText("");
        mBabycalSchoolNameInput.setText("");
        mBabycalLessonsPhoneNumberInput.setText("");
        mBabycalLessonsInformationInput.setText("");

        // A new entry starts with three stars, which also sets mPoint to "3".
        setSchoolPoint("3");

        mBabycalLessonsNameInput.requestFocus();

        mBabycalLessonsFormSubmit.setText(R.string.save);


    }

    // 既存データ編集時のフォームセット処理
    private void setFormData() {
        mBabycalLessonsNameInput.setText(mSchool.getLessonName());
        mBabycalSchoolNameInput.setText(mSchool.getSchoolName());
        mBabycalLessonsPhoneNumberInput.setText(mSchool.getTel());
        mBabycalLessonsInformationInput.setText(mSchool.getMemo());

        // If the stored point is not one of "1" to "5", for example null, setSchoolPoint matches
        // no branch, so the stars and mPoint keep whatever they held before.
        setSchoolPoint(mSchool.getPoint());

        mBabycalLessonsNameInput.requestFocus();

        mBabycalLessonsFormSubmit.setText(R.string.modify);


    }

    /**
     * Makes the first n stars solid and the rest hollow, then records n in mPoint. For example,
     * "4" gives four solid stars and one hollow star. Any other value matches no branch and
     * changes nothing.
     */
    private void setSchoolPoint(String point) {
        if ("1".equals(point)) {
            mBabycalLessonsGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade2.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade3.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "1";
        } else if ("2".equals(point)) {
            mBabycalLessonsGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade3.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "2";
        } else if ("3".equals(point)) {
            mBabycalLessonsGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade4.setText(R.string.babycal_hospital_hollow_star);
            mBabycalLessonsGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "3";
        } else if ("4".equals(point)) {
            mBabycalLessonsGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade4.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade5.setText(R.string.babycal_hospital_hollow_star);
            mPoint = "4";
        } else if ("5".equals(point)) {
            mBabycalLessonsGrade1.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade2.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade3.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade4.setText(R.string.babycal_hospital_solid_star);
            mBabycalLessonsGrade5.setText(R.string.babycal_hospital_solid_star);
            mPoint = "5";
        }
    }

    // ------------------アクションバーのセットアップ---------------
    private OnClickListener LessonInfoListButtonClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears mSchool before opening the list, then pushes SchoolList with the current
            // profile into the content container that matches the origin page.
            mSchool = null;

            if (FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)) {
                pushFragment(R.id.settings_content_fragment,
                        SchoolList.newInstance(mFromPage, mSchoolProfile));
            } else if (FROM_PAGE_CALENDAR.equalsIgnoreCase(mFromPage)) {
                pushFragment(R.id.calendar_content_fragment,
                        SchoolList.newInstance(mFromPage, mSchoolProfile));
            } else {
                pushFragment(R.id.babycal_content_fragment,
                        SchoolList.newInstance(mFromPage, mSchoolProfile));
            }
        }
    };

    /**
     * Casts the action bar fragment to the type that matches the origin page. In all three
     * branches the list button shows only for a new entry, and the calendar branch sets a detail
     * style instead of a title.
     */
    private void setupActionBar() {

        if (FROM_PAGE_SETTINGS.equalsIgnoreCase(mFromPage)) {

            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();

            setActionBarTitle(actionBar,
                    R.string.babycal_lesson_info);

            if (isNewSchool()) {
                // 新規入力時はリストボタンを表示する
                setActionBarRightAsButton(actionBar,
                        R.string.guidewit_actionbar_button_list,
                        LessonInfoListButtonClicked);

            } else {
                // 既存データ編集時はリストボタンを非表示にする
                setActionBarRightHidden(actionBar);
            }
            setActionBarLeftAsButton(actionBar,
                    R.string.guidewit_actionbar_button_back);

        } else if (FROM_PAGE_CALENDAR.equals(mFromPage)) {
            CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();

            actionBar.setDetailChildStyle();

            setActionBarLeftAsButton(actionBar,
                    R.string.guidewit_actionbar_button_back);

            if (isNewSchool()) {
                // 新規入力時はリストボタンを表示する
                setActionBarRightAsButton(actionBar,
                        R.string.guidewit_actionbar_button_list,
                        LessonInfoListButtonClicked);

            } else {
                // 既存データ編集時はリストボタンを非表示にする
                setActionBarRightHidden(actionBar);
            }

        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            setActionBarTitle(actionBar,
                    R.string.babycal_lesson_info);
            // In the default branch the left button text also depends on the mode: the lesson
            // label for a new entry, back for an edit.
            if (isNewSchool()) {
                // 新規入力時は習い事ボタンとリストボタンを表示する
                setActionBarLeftAsButton(actionBar,
                        R.string.babycal_lesson);
                setActionBarRightAsButton(actionBar,
                        R.string.guidewit_actionbar_button_list,
                        LessonInfoListButtonClicked);
            } else {
                // 既存データ編集時は戻るボタンを表示し、リストボタンは非表示にする
                setActionBarLeftAsButton(actionBar,
                        R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }
    }

    // --------------------入力データの保存処理---------------------[
    private boolean isNewSchool() {
        // A new entry has no School yet or a School whose id is null or empty. saveSchool relies
        // on this by assigning an id only in that case.
        return mSchool == null || mSchool.getId() == null
                || "".equals(mSchool.getId());
    }

    // 学校信息保存
    private void saveSchool() {
        // Checks the lesson name, school name and phone in that order, trimming each one, so input
        // of only spaces counts as empty. The first empty field shows its own warning and nothing
        // is saved. The memo is optional.
        if (mBabycalLessonsNameInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_lesson_school_alert);
            //校名
        } else if (mBabycalSchoolNameInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_lesson_school_alertName);
            //电话
        } else if (mBabycalLessonsPhoneNumberInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_lesson_school_alertTel);
        } else {
            // mSchool can be null only while no School has been passed in or created yet. A fresh
            // one lets the copy below proceed.
            if (mSchool == null) {
                mSchool = new School();
            }

            mSchool.setLessonName(mBabycalLessonsNameInput.getText().toString().trim());
            mSchool.setSchoolName(mBabycalSchoolNameInput.getText().toString().trim());
            mSchool.setTel(mBabycalLessonsPhoneNumberInput.getText().toString().trim());
            mSchool.setMemo(mBabycalLessonsInformationInput.getText().toString().trim());
            mSchool.setPoint(mPoint);

            // Must run before setId below. Once the id is set, isNewSchool returns false, and a
            // new entry would be treated as an update.
            boolean isNew = isNewSchool();
            if (isNew) {
                // 新規入力データの場合は、IDを新規付与し、データのリストに追加する。
                mSchool.setId(Utils.getUUID());
                mSchoolProfile.addSchool(mSchool);
            } else {
                // 既存データの場合は、IDを確認して、既存のデータのオブジェクト参照を更新する。
                mSchoolProfile.updateSchool(mSchool);
            }
            // The whole profile is written, not just this entry. When result is false no toast
            // appears, and the form keeps its contents.
            SchoolDao dao = new SchoolDao(getActivity());
            boolean result = dao.saveSchoolProfile(mSchoolProfile);
            if (result) {
                if (isNew) {
                    // 新規付与の場合で保存をしている場合、現在のフォームをクリアして入力画面のまま画面を表示をする。
                    resetForm();
                    // After resetForm, a fresh School with no id ensures the next submit counts as
                    // another new entry instead of updating the one just saved.
                    mSchool = new School();
                    showToast(getString(R.string.save_ok));
                } else {
                    // フォームは更新のまま画面を表示をする。
                    showToast(getString(R.string.modify_ok));
                }
            }

        }
        // Runs on every submit, including ones that failed validation, and logs mSchool's current
        // state.
        Log.v(TAG, "Hospital=" + mSchool);
    }
}
