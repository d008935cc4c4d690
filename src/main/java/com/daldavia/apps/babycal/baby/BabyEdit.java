/*
 * Shows and saves a form for a child's profile: names, gender, birthday, height, weight, memo and
 * photo. The mode string passed to newInstance decides how the action bar is set up, how the form
 * is first filled, and what happens after saving. onResume reloads the children list from the
 * database and then fills the form. It either restores a snapshot taken before a photo was chosen,
 * loads the edited child, or resets to defaults. saveChild checks the inputs, adds or updates the
 * child in that list, and persists it through ChildrenDao. It then registers the child's app
 * entries, moves any temporary photo into place and notifies the host activity according to the
 * mode.
 */
package com.daldavia.apps.babycal.baby;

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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.SetupActivity;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.mama.birth.BirthConfirm;
import com.daldavia.apps.babycal.mama.birth.BornFetus;
import com.daldavia.apps.babycal.mama.birth.BornFetusDao;
import com.daldavia.apps.babycal.mama.birth.BornFetusProfile;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.DateDialogFragment;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.daldavia.fw.R;

public class BabyEdit extends BabyCalBaseFragment {

    /**
     * Mode values compared case-insensitively throughout; in saveChild any value other than the
     * setup, new, menu and birth modes falls into the update path used for edit_child.
     */
    public static final String ACTION_MODE_SETUP = "setup_child";
    public static final String ACTION_MODE_NEW = "new_child";
    public static final String ACTION_MODE_NEW_MENU = "new_child_menu";
    public static final String ACTION_MODE_NEW_BIRTH = "new_child_birth";
    public static final String ACTION_MODE_EDIT = "edit_child";
    /**
     * Bundle keys under which newInstance stores the mode, the child and the fetus id for
     * onCreateView to read back.
     */
    private static final String ACTION_MODE_KEY = "action_mode_key";
    private static final String CHILD_KEY = "child_key";
    private static final String BABY_FETUS_ID = "fetus_id";
    private static final String TAG = "BabyEdit";
    private static final String BABYCAL_MAINMENU_TAG = "BABYCAL_MAINMENU_FRAGMENT";
    /**
     * Read from the arguments only in new_child_birth mode; links the saved child to a fetus
     * record.
     */
    private String mFetusId;
    /**
     * The custom photo lives at the pictures folder plus "<babyId>/customAvatar.png"; a freshly
     * taken photo waits in the pictures folder's "phototemp/" subfolder until the child is saved.
     */
    public static final String BABY_PHOTO_FILE_NAME = "customAvatar.png";
    public static final String BABY_PHOTO_FILE_NAME_STANDARD = "avatar.png";
    public static final String BABY_PHOTO_TEMP_FOLDER = "phototemp/";
    /**
     * Set by the photo dialog listener and consumed by the next setupData, which then restores the
     * form from mChildForPhotoTake instead of resetting it.
     */
    private boolean mIsTakingPhoto;
    /**
     * Becomes true after the first setupData so later resumes do not overwrite what the user has
     * typed.
     */
    private boolean mFormFilled;
    private Child mChildForPhotoTake;
    /**
     * True once a snapshot has been restored after photo taking; tells saveChild to copy the temp
     * photo into the child's folder.
     */
    private boolean mIsUsingTempPhoto;

    private ChildrenProfile mChildren;
    private Child mChild;
    private String mActionMode;
    private EditText mLastName;
    private EditText mFirstName;
    private RadioGroup mGender;
    private RadioButton mBoy;
    private RadioButton mGirl;
    private TextView mBirthday;
    private EditText mHeight;
    private EditText mWeight;
    private EditText mMemo;
    private ImageButton mPhoto;
    private Button mSubmit;

    /**
     * Lets the boy and girl buttons swap the photo to the matching default avatar; set true only
     * when a default avatar, not a stored photo, is being shown.
     */
    private boolean mAllowChangePhoto = false;

    public BabyEdit() {
        Log.v(TAG, "constructor");
    }

    /**
     * The child may be null for the new modes; saveChild creates one when needed. fetusId is only
     * used in new_child_birth mode.
     */
    public static BabyEdit newInstance(String actionMode, Child child, String fetusId) {
        BabyEdit f = new BabyEdit();

        Bundle bundle = new Bundle();
        bundle.putSerializable(ACTION_MODE_KEY, actionMode);
        bundle.putSerializable(CHILD_KEY, child);
        bundle.putSerializable(BABY_FETUS_ID, fetusId);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");
        mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
        mChild = (Child) getArguments().getSerializable(CHILD_KEY);
        // The fetus id is ignored in other modes, so mFetusId stays null there.
        if (ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
            mFetusId = (String) getArguments().getSerializable(BABY_FETUS_ID);
        }
        Log.v(TAG, "onCreateView" + mChild);

        // Each new view starts with cleared photo and fill flags, so the first setupData after
        // inflation fills the form from scratch.
        mIsTakingPhoto = false;
        mChildForPhotoTake = null;
        mIsUsingTempPhoto = false;
        mFormFilled = false;

        View view = inflater.inflate(R.layout.babycal_baby_edit, container, false);

        setupViews(view);

        return view;
    }

    private void setupViews(View view) {
        view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);

        mLastName = (EditText) view.findViewById(R.id.babycalBabyLastNameInput);
        mFirstName = (EditText) view.findViewById(R.id.babycalBabyFirstNameInput);
        mGender = (RadioGroup) view.findViewById(R.id.babycalBabyGenderInput);
        mBoy = (RadioButton) view.findViewById(R.id.babycalBabyGenderInputBoy);
        mGirl = (RadioButton) view.findViewById(R.id.babycalBabyGenderInputGirl);
        mBirthday = (TextView) view.findViewById(R.id.babycalBabyBirthdayInput);
        mHeight = (EditText) view.findViewById(R.id.babycalBabyHeightInput);
        mWeight = (EditText) view.findViewById(R.id.babycalBabyWeightInput);
        mMemo = (EditText) view.findViewById(R.id.babycalBabyMemoInput);
        mPhoto = (ImageButton) view.findViewById(R.id.babycalBabyPhotoInput);
        mSubmit = (Button) view.findViewById(R.id.babycalBabyFormSubmit);

        mBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already shown in the
                // field.
                showDatePicker(Calendar.getInstance());
            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChild();
            }
        });

        // 点击baby空白处，隐藏键盘
        view.findViewById(R.id.babycalBabyEditForm).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                UIUtils.hideSoftKeyboard(getActivity());
                // Returning false lets the touch continue to the touched child views after the
                // keyboard is hidden.
                return false;
            }
        });

        mPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPhotosDialogPicker();
            }
        });

        mBoy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only switches the avatar when a default avatar is displayed, so a real photo is
                // not replaced by a gender change.
                if (mAllowChangePhoto) {
                    mPhoto.setImageResource(R.drawable.avatar_boy);
                }
            }
        });

        mGirl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mAllowChangePhoto) {
                    mPhoto.setImageResource(R.drawable.avatar_girl);
                }
            }
        });
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();

        // The action bar is set before the form data so the title matches the mode even if filling
        // the form fails.
        setupActionBar();
        setupData();

        // if we display the baby edit input form, we need to
        // hide the smart info anyway.
        if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode) || ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
            if (getParentFragment() instanceof BabyCalFragment) {
                ((BabyCalFragment) getParentFragment()).hideSmartInfoBanner();
            }
        }
    }

    private void setupData() {
        // get current list from db
        ChildrenDao dao = new ChildrenDao(getActivity());
        // Reloaded on every resume so that saveChild adds to or updates the current stored list,
        // not a stale copy.
        mChildren = dao.getChildrenProfile();

        // Priority: a pending photo snapshot wins, then a first fill decides between loading the
        // child (edit) and blank defaults (all other modes).
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled) {
            if (ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)) {
                // set form data
                setFormData();
            } else {
                // clean up old data and set as default value
                resetForm();
            }
        }
        mFormFilled = true;
    }

    private void resetForm() {
        mLastName.setText("");
        mFirstName.setText("");
        // Boy is the default gender for a blank form.
        mBoy.setChecked(true);
        mGirl.setChecked(false);
        mBirthday.setText("");
        mBirthday.setClickable(true);
        mHeight.setText("");
        mWeight.setText("");
        mMemo.setText("");
        // Clears the photo; mAllowChangePhoto is not changed here, so gender clicks leave the
        // empty photo alone.
        mPhoto.setImageBitmap(null);
        mLastName.requestFocus();
        mSubmit.setText(R.string.save);

        // 从胎儿参数画面过来时，姓名和性别栏，获取到的是，出生时胎儿的信息
        if(ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
            // Fills names and gender from the fetus only when an id was passed; the birthday below
            // is set in birth mode either way.
            if (!"".equalsIgnoreCase(mFetusId) && mFetusId != null) {
                FetusDao fDao = new FetusDao(this.getActivity());
                FetusProfile fprofile = fDao.getFetusProfile();
                Fetus mFetus = fprofile.getFetusById(mFetusId);

                mLastName.setText(mFetus.getLastName());
                mFirstName.setText(mFetus.getFirstName());
                int temp = mFetus.getGenderStr();
                // A gender code of 2 selects girl; any other code selects boy.
                if (2 == temp) {
                    mGirl.setChecked(true);
                    mBoy.setChecked(false);
                }else {
                    mBoy.setChecked(true);
                    mGirl.setChecked(false);

                }
            }

            // 获得当前时间
            Date nowTime = new Date();
            // Today's date in yyyy-MM-dd, the same form the date picker writes, so saveChild can
            // append the time part uniformly.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowTimeStr = sdf.format(nowTime);
            // 设置系统时间为默认值
            mBirthday.setText(nowTimeStr);
        }
    }

    private void setFormData() {
        mLastName.setText(mChild.getLastName());
        mFirstName.setText(mChild.getFirstName());
        if (mChild.isBoy()) {
            mBoy.setChecked(true);
        } else {
            mGirl.setChecked(true);
        }
        // Stored birthdays carry a " 00:00" suffix added by saveChild; taking the first ten
        // characters shows only the yyyy-MM-dd part. The birthday is then locked against editing.
        mBirthday.setText(mChild.getBirthday().substring(0, 10));
        mBirthday.setClickable(false);
        mHeight.setText(mChild.getHeight());
        mWeight.setText(mChild.getWeight());
        mMemo.setText(mChild.getContent());

        String path = BabyCalUtils.getPicturesFolder() + mChild.getBabyId() + "/";
        String fileName = path + BABY_PHOTO_FILE_NAME;

        // decodeFile yields null when the custom photo file is absent or unreadable, which leads
        // to the gender-based default avatar.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);

        if (bitmap != null) {
            mPhoto.setImageBitmap(bitmap);
        } else {
            if (mChild.isBoy()) {
                mPhoto.setImageResource(R.drawable.avatar_boy);
            } else {
                mPhoto.setImageResource(R.drawable.avatar_girl);
            }
            mAllowChangePhoto = true;
        }
        mLastName.requestFocus();
        mSubmit.setText(R.string.modify);
    }

    /**
     * Restores the fields from the snapshot taken before the photo dialog. The birthday is
     * restored as the raw field text, so no suffix trimming is needed.
     */
    private void setFormDataAfterTakePhoto() {
        if(mChildForPhotoTake !=null) {
            mLastName.setText(mChildForPhotoTake.getLastName());
            mFirstName.setText(mChildForPhotoTake.getFirstName());
            if (mChildForPhotoTake.isBoy()) {
                mBoy.setChecked(true);
            } else {
                mGirl.setChecked(true);
            }
            mBirthday.setText(mChildForPhotoTake.getBirthday());
            // Edit mode keeps the birthday locked and the submit label "modify"; the other modes
            // keep it editable with "save".
            if (ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)) {
                mBirthday.setClickable(false);
                mSubmit.setText(R.string.modify);
            } else {
                mBirthday.setClickable(true);
                mSubmit.setText(R.string.save);
            }
            mHeight.setText(mChildForPhotoTake.getHeight());
            mWeight.setText(mChildForPhotoTake.getWeight());
            mMemo.setText(mChildForPhotoTake.getContent());

            // 取临时文件夹中刚拍的照片
            String path = BabyCalUtils.getPicturesFolder() + BABY_PHOTO_TEMP_FOLDER;
            String fileName = path + BabyEdit.BABY_PHOTO_FILE_NAME;

            // A decoded temp photo means a new picture was taken, so gender clicks must no longer
            // replace it.
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, null);

            if (bitmap != null) {
                mPhoto.setImageBitmap(bitmap);
                mAllowChangePhoto = false;
            } else if (ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)) {
                // 照片不存在，且为修改模式的话，取原照片
                String path1 = BabyCalUtils.getPicturesFolder() + mChild.getBabyId() + "/";
                Bitmap bitmap1 = BitmapFactory.decodeFile(path1 + BABY_PHOTO_FILE_NAME, null);
                if(bitmap1 != null){
                    mPhoto.setImageBitmap(bitmap1);
                } else {
                    // 原照片显示默认头像
                    if(mChild.isBoy()) {
                        mPhoto.setImageResource(R.drawable.avatar_boy);
                    } else {
                        mPhoto.setImageResource(R.drawable.avatar_girl);
                    }
                    mAllowChangePhoto = true;
                }

            }
            mLastName.requestFocus();

            // Clearing the snapshot and flag makes this restore happen once; marking the temp
            // photo as in use makes saveChild copy it.
            mChildForPhotoTake = null;
            mIsTakingPhoto = false;
            mIsUsingTempPhoto = true;
        }
    }

    private void setupActionBar() {
        // Each branch casts the action bar fragment to the type used by the host for that mode.
        // Setup and the default branch use SettingsActionBar, while the menu and birth modes use
        // BabyCalActionBar.
        if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode)) {
            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, R.string.babycal_setup_baby_title);
            setActionBarLeftHidden(actionBar);
            setActionBarRightHidden(actionBar);
        }
        else if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode) || ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
            BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
            actionBar.setDefaultStyle();
            setActionBarRightHidden(actionBar);
            setActionBarLeftHidden(actionBar);
            setActionBarTitle(actionBar, R.string.babycal_settings_baby_title);
        }
        else {
            SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
            setActionBarTitle(actionBar, R.string.babycal_settings_baby_title);
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            // A list button on the right appears only in new_child mode; edit mode shows just the
            // back button.
            if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, listButtonClicked);
            } else {
                setActionBarRightHidden(actionBar);
            }
        }
    }

    private View.OnClickListener listButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Passes the list loaded in the last setupData to the list screen.
            pushFragment(R.id.settings_content_fragment, BabyList.newInstance("mode_list", mChildren));
        }
    };

    private void showPhotosDialogPicker() {
        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABY_MODE);
        // The listener fires when the photo flow starts; the form is snapshotted because the page
        // may be re-shown afterwards, and onResume restores it from this copy.
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
            @Override
            public void babycalBabyPhotosDialogFragmentSet() {
                // 拍完照后保存form的信息,然后在onResume里set form的值,显示照片等信息
                mIsTakingPhoto = true;

                mChildForPhotoTake = new Child();
                mChildForPhotoTake.setLastName(mLastName.getText().toString().trim());
                mChildForPhotoTake.setFirstName(mFirstName.getText().toString().trim());

                // Gender is read from the checked radio button id, with anything other than the
                // boy button counting as girl.
                boolean isBoy = (mGender.getCheckedRadioButtonId() == R.id.babycalBabyGenderInputBoy);
                if (isBoy) {
                    mChildForPhotoTake.setGender(getString(R.string.babycal_baby_gender_boy));
                } else {
                    mChildForPhotoTake.setGender(getString(R.string.babycal_baby_gender_girl));
                }

                mChildForPhotoTake.setBirthday(mBirthday.getText().toString().trim());
                mChildForPhotoTake.setHeight(mHeight.getText().toString().trim());
                mChildForPhotoTake.setWeight(mWeight.getText().toString().trim());
                mChildForPhotoTake.setContent(mMemo.getText().toString().trim());
            }
        });
        bbpdf.show(getFragmentManager(), "BabycalBabyPhotosDialogFragment");
    }

    /**
     * Show a DatePickerDialog with the given date.
     * @param date
     */
    @SuppressLint("SimpleDateFormat")
    private void showDatePicker(Calendar date) {
        DateDialogFragment ddf = DateDialogFragment.newInstance(getActivity(), date, Calendar.getInstance(), 1);
        ddf.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
            @Override
            public void dateDialogFragmentDateSet(Calendar date) {
                // yyyy-MM-dd matches the format expected by setFormData's ten-character cut and by
                // saveChild's appended time.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                mBirthday.setText(df.format(date.getTime()));
            }
        });
        ddf.show(getFragmentManager(), "DatePickerDialogFragment");
    }

    private void saveChild() {
        // Checks run in order: first name, birthday, height, weight. The first empty one shows its
        // warning and nothing is saved; last name and memo may be empty.
        if (mFirstName.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_baby_alertFirstName);
        } else if (mBirthday.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_baby_alertBirthday);
        } else if (mHeight.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_baby_alertHeight);
        } else if (mWeight.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_baby_alertWeight);
        } else {
            // New modes may arrive with no child; in edit mode the passed child is updated in
            // place.
            if (mChild == null) {
                mChild = new Child();
            }
            mChild.setFirstName(mFirstName.getText().toString().trim());
            mChild.setLastName(mLastName.getText().toString().trim());

            boolean isBoy = (mGender.getCheckedRadioButtonId() == R.id.babycalBabyGenderInputBoy);
            if (isBoy) {
                mChild.setGender(getString(R.string.babycal_baby_gender_boy));
            } else {
                mChild.setGender(getString(R.string.babycal_baby_gender_girl));
            }

            // Stored birthdays always get a " 00:00" time suffix; setFormData relies on this and
            // cuts it off again.
            mChild.setBirthday(mBirthday.getText().toString().trim() + " 00:00");
            mChild.setHeight(mHeight.getText().toString().trim());
            mChild.setWeight(mWeight.getText().toString().trim());
            mChild.setContent(mMemo.getText().toString().trim());

            // save or update child record.
            if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode) || ACTION_MODE_NEW.equalsIgnoreCase(mActionMode) ||
                    ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode)) {
                mChild.setBabyId(Utils.getUUID());
                mChildren.addChild(mChild);
            } else if (ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
                mChild.setBabyId(Utils.getUUID());
                // When the activity reports a temporary baby, the new child and the temp-photo
                // flag go to BirthConfirm. The method returns before anything is saved here.
                boolean haveBaby = ((MainActivity) getActivity()).ishaveTempBaby();
                if (haveBaby) {
                    pushFragment(R.id.babycal_content_fragment, BirthConfirm.newInstance(mChild, mIsUsingTempPhoto, mFetusId));
                    return;
                } else {
                    mChildren.addChild(mChild);
                }
            } else {
                // Any other mode replaces the existing record, which keeps its original baby id.
                mChildren.updateChild(mChild);
            }

            // save data into db and check if the db operation is successfully
            ChildrenDao dao = new ChildrenDao(getActivity());
            // All follow-up steps run only when the whole list was written; on failure the method
            // falls through silently to the log line.
            if (dao.saveChildren(mChildren)) {
                // Creates the per-child data folder so later features can write into it.
                Utils.createFolderWhenNotExist(BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), mChild));
                // add app to table if add successfully
                AppsDao appdao = new AppsDao(getActivity());

                // Registers the child as an app and marks it selected, using the child's own id
                // and name strings.
                appdao.addApp(mChild.getAppIdString(), mChild.getAppNameString());

                //选定的APP
                SelectedAppsDao sappdao = new SelectedAppsDao(getActivity());

                sappdao.addApp(mChild.getAppIdString());

                // Copies the temp photo into the child's folder under the custom name, then
                // deletes the whole temp folder so a later child does not pick it up.
                if (mIsUsingTempPhoto) {
                    String photoFileName = BabyCalUtils.getPicturesFolder() + mChild.getBabyId() + "/" + BabyEdit.BABY_PHOTO_FILE_NAME;
                    String tempFileName = BabyCalUtils.getPicturesFolder() + BabyEdit.BABY_PHOTO_TEMP_FOLDER + BabyEdit.BABY_PHOTO_FILE_NAME;
                    Utils.copyFile(tempFileName, photoFileName, true);
                    Utils.deleteFolderWhenExist(BabyCalUtils.getPicturesFolder() + BabyEdit.BABY_PHOTO_TEMP_FOLDER);

                    mIsUsingTempPhoto = false;
                }

                // After saving, setup mode notifies SetupActivity, while the other modes notify
                // MainActivity and then either stay, leave for the main menu, or show a
                // confirmation.
                if (ACTION_MODE_SETUP.equalsIgnoreCase(mActionMode)) {
                    ((SetupActivity) getActivity()).notifyChildCreated(mChild);
                } else if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)) {
                    ((MainActivity) getActivity()).notifyChildCreated(mChild);
                    // reset form for new child input
                    resetForm();
                    // A fresh child object makes the next save in new_child mode create another
                    // record instead of changing the one just saved.
                    mChild = new Child();
                    showMessage(R.string.save_ok);
                } else if (ACTION_MODE_NEW_MENU.equalsIgnoreCase(mActionMode)) {
                    ((MainActivity) getActivity()).notifyChildCreated(mChild);
                    // 弹出当前fragment (flag 1 = POP_BACK_STACK_INCLUSIVE)
                    getFragmentManager().popBackStack(null, 1);
                    pushFragment(R.id.babycal_content_fragment, new MainMenu());
                } else if (ACTION_MODE_NEW_BIRTH.equalsIgnoreCase(mActionMode)) {
                    // add to born list
                    BornFetus bFetus = new BornFetus();
                    bFetus.setBabyId(mChild.getBabyId());
                    bFetus.setFetusId(mFetusId);
                    addBornFetus(bFetus);

                    reSetFetus(mChild);

                    ((MainActivity) getActivity()).notifyChildCreated(mChild);
                    ((BabyCalApplication) getActivity().getApplication()).setCurrentChild(mChild);
                    // 弹出当前fragment (flag 1 = POP_BACK_STACK_INCLUSIVE)
                    getFragmentManager().popBackStack(null, 1);
                    pushFragment(R.id.babycal_content_fragment, new MainMenu());
                } else {
                    ((MainActivity) getActivity()).notifyChildModified(mChild);
                    showMessage(R.string.modify_ok);
                }
            }
        }

        Log.v(TAG, "Child=" + mChild);
    }

    /**
     * 把新出生的胎儿保存在数据库中
     * @param fetus
     */
    public void addBornFetus(BornFetus fetus) {
        BornFetusDao bornDao = new BornFetusDao(getActivity());
        BornFetusProfile bornProfile = bornDao.getFetusProfile();
        if (null == bornProfile) {
            bornProfile = new BornFetusProfile();
        }
        bornProfile.addFetus(fetus);
        bornDao.saveFetus(bornProfile);
    }

    /**
     * 根据性别设置默认头像
     * @param isBoy
     * @param babyId
     */
    private void saveAvatarImage(boolean isBoy, String babyId) {
        Bitmap bitmap;
        if (isBoy) {
            bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.avatar_boy);
        } else {
            bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.avatar_girl);
        }

        FileOutputStream stream = null;

        String path = BabyCalUtils.getPicturesFolder() + babyId + "/";
        Utils.createFolderWhenNotExist(path);

        String fileName = path + BABY_PHOTO_FILE_NAME_STANDARD;
        try {
            stream = new FileOutputStream(fileName);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();

            Log.e(TAG, ex.getMessage());
        } finally {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    // 修改fetus的姓名，性别
    public void reSetFetus(Child child) {

        FetusDao fDao = new FetusDao(this.getActivity());
        FetusProfile fprofile = fDao.getFetusProfile();
        Fetus mFetus = fprofile.getFetusById(mFetusId);
        mFetus.setFirstName(child.getFirstName());
        mFetus.setLastName(child.getLastName());
        mFetus.setGender(child.getGender());

        fprofile.updateFetus(mFetus);
        fDao.saveFetus(fprofile);
    }
}
