/*
 * Lets the user write or edit one diary entry and save it with DiaryDao. An entry holds a
 * date-time, a memo, a mood of "0", "1" or "2", and an optional photo. After saving, the memo can
 * be posted to Weibo and Facebook, with the photo when there is one. In calendar mode the entry
 * goes into the folder named by its baby name, and the matching CalendarEvent is updated. Posting
 * crosses threads through mTaskFlag: callbacks set an odd step, a Timer polling every 500 ms sends
 * it to mHandler and bumps it to the next even value, and the handler runs the step.
 */
package com.daldavia.apps.babycal.diary;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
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

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.HttpManager;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.mama.diary.WeiBoUtils;
import com.daldavia.apps.babycal.ui.BabyCalActionBar;
import com.daldavia.apps.babycal.ui.BabyCalBaseFragment;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.CalendarActionBar;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.calendar.adapter.CalendarEvent;
import com.daldavia.base.ui.BabycalBabyPhotosDialogFragment;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.DateTimeDialogFragment;
import com.daldavia.base.util.UIUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.daldavia.fw.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create the fragment through newInstance, because onCreateView reads all three arguments from the
 * Bundle with no null check. The diary itself may be null unless the action mode is "calendar".
 */
public class DiaryEdit extends BabyCalBaseFragment {

    private static final String     TAG                   = "DiaryEdit";
    /**
     * Bundle keys written by newInstance and read back in onCreateView; both sides must use the
     * same constants.
     */
    private static final String     DIARY_KEY             = "diary_key";
    private static final String     DIARY_INDEX           = "diary_index";
    private static final String     DIARY_ACTION_MODE     = "action_mode";
    /**
     * The entry being edited. For a new entry it is filled from the form on save and replaced by a
     * fresh Diary after a successful save.
     */
    private Diary                   mDiary;
    private DiaryEvent              mDiaryEvent;
    /**
     * Position of the entry inside its DiaryEvent, passed to updateDiary and, in calendar mode, to
     * CalendarEvent.setPosition; -1 makes isNewDiary report a new entry.
     */
    private int                     mDiaryIndex;
    /**
     * Compared case-insensitively with "calendar" to pick the calendar save path and action bar;
     * any other value, null included, takes the normal path.
     */
    private String                  mActionMode;
    /**
     * Selected mood as a string: "0", "1" or "2" for DiaryBottomMenu1, 2 or 3. It is written to
     * the diary on save and defaults to "0".
     */
    private String                  mMind                 = "0";
    private boolean                 mAllowChangePhoto     = false;
    /**
     * Image file name stored with the diary on save; it comes from the edited diary or, after the
     * photo picker, from the application's temporary image name.
     */
    private String                  imgDiaryName          = "";
    /**
     * Full-size photo path under BabyCalUtils.getPicturesFolder(), or empty when no thumbnail
     * could be decoded. The share pickers turn a non-empty path into a file Uri.
     */
    private String                  photoPath             = "";
    /**
     * Authorization code from a Weibo sign-in, later exchanged for an access token by
     * weiBoRunnable.
     */
    private String                  weiBoCode             = "";
    private boolean                 pauseFlg              = false;
    /**
     * Baby name of the diary passed in calendar mode. On save it picks the child's data folder and
     * is also written back as the diary's baby name.
     */
    private String                  calId;
    /**
     * Shared click handler for the top share buttons and the bottom mood buttons. The mood buttons
     * act as a radio group that also sets mMind. The Weibo and Facebook buttons toggle both their
     * selection and the matching enable flag.
     */
    private View.OnClickListener    diaryMenuClicked      = new View.OnClickListener() {

                                                              @Override
                                                              public void onClick(View v) {

                                                                  switch (v.getId()) {
                                                                      // Selecting the diary button clears the Weibo and
                                                                      // Facebook selections but leaves mIsWeiboEnable and
                                                                      // mIsFacebookEnable as they are, so saveDiary, which
                                                                      // reads the selections, then opens no share dialog.
                                                                      case R.id.DiaryMenu1:
                                                                          mDiaryMenu1.setSelected(true);
                                                                          mDiaryMenu2.setSelected(false);
                                                                          mDiaryMenu3.setSelected(false);
                                                                          mDiaryMenu4.setSelected(false);
                                                                          break;

                                                                      case R.id.DiaryMenu3:
                                                                          // A second click turns Weibo sharing off again;
                                                                          // saveDiary checks this selection to decide whether
                                                                          // to open the Weibo dialog.
                                                                          if (mDiaryMenu3.isSelected()) {
                                                                              mDiaryMenu3.setSelected(false);
                                                                              mIsWeiboEnable = false;
                                                                          } else {
                                                                              mDiaryMenu3.setSelected(true);
                                                                              mIsWeiboEnable = true;
                                                                          }
                                                                          break;

                                                                      case R.id.DiaryMenu4:
                                                                          // Facebook toggle. The flag it sets is also what the
                                                                          // handler checks before opening the Facebook dialog
                                                                          // after a Weibo post.
                                                                          if (mDiaryMenu4.isSelected()) {
                                                                              mDiaryMenu4.setSelected(false);
                                                                              mIsFacebookEnable = false;
                                                                          } else {
                                                                              mDiaryMenu4.setSelected(true);
                                                                              mIsFacebookEnable = true;
                                                                          }
                                                                          break;

                                                                      // The clicked mood button becomes the only selected
                                                                      // one, and mMind takes its code, e.g. the third
                                                                      // button gives "2".
                                                                      case R.id.DiaryBottomMenu1:
                                                                          mDiaryBottomMenu1.setSelected(true);
                                                                          mDiaryBottomMenu2.setSelected(false);
                                                                          mDiaryBottomMenu3.setSelected(false);
                                                                          mMind = "0";
                                                                          break;

                                                                      case R.id.DiaryBottomMenu2:
                                                                          mDiaryBottomMenu1.setSelected(false);
                                                                          mDiaryBottomMenu2.setSelected(true);
                                                                          mDiaryBottomMenu3.setSelected(false);
                                                                          mMind = "1";
                                                                          break;

                                                                      case R.id.DiaryBottomMenu3:
                                                                          mDiaryBottomMenu1.setSelected(false);
                                                                          mDiaryBottomMenu2.setSelected(false);
                                                                          mDiaryBottomMenu3.setSelected(true);
                                                                          mMind = "2";
                                                                          break;

                                                                      default:
                                                                          break;
                                                                  }

                                                              }

                                                          };
    private ImageButton             mBabycalDiaryPhoto;
    private TextView                mBabycalDiaryTimeInput;
    private EditText                mBabycalDiaryMemoInput;
    private ImageButton             mDiaryBottomMenu1;
    private ImageButton             mDiaryBottomMenu2;
    private ImageButton             mDiaryBottomMenu3;
    private Button                  mBabycalDiaryFormSubmit;

    /**
     * Snapshot of the form taken just before the photo picker opens, so setFormDataAfterTakePhoto
     * can restore the typed time, memo and mood on the next resume.
     */
    private Diary                   mDiaryForPhotoTake;
    /**
     * Set when the photo picker reports a choice. It makes the next setupData restore from the
     * snapshot instead of resetting or reloading the form.
     */
    private boolean                 mIsTakingPhoto;
    /**
     * Becomes true after the first setupData, so later resumes keep the user's edits rather than
     * overwriting them from mDiary.
     */
    private boolean                 mFormFilled;
    private boolean                 mIsUsingTempPhoto;

    // for facebook
    private static final String[]   PERMISSIONS           = new String[] { "publish_stream", "read_stream", "offline_access", "user_photos" };
    private static final String     FACEBOOK_APP_ID       = "YOUR_FACEBOOK_APP_ID";
    public Facebook                 mFacebook;
    private AsyncFacebookRunner     mAsyncRunner;
    /**
     * Facebook token read from preferences in startPost; when it is empty, the post goes through
     * fbAuthAndPost first.
     */
    private String                  mFacebookToken;
    /**
     * Id of the Facebook album named "Android photos", found or created by updateStatus before
     * uploadPhoto runs.
     */
    private String                  mWallAlbumID;
    /**
     * Photo to share, used by both the Weibo and the Facebook posts; null means a text-only post.
     * It is set by the share pickers or restored from the parent fragment in setupData.
     */
    private Uri                     mPhotoUriForFacebook;
    private String                  mMessageForFacebook;
    /**
     * Step number shared between threads, 0 when idle. Odd values are requests for the timer: 1
     * Facebook dialog, 3 start Facebook post, 5 and 7 Facebook success and failure, 10 exchange
     * the Weibo code, 13 start Weibo post, 15 and 17 Weibo success and failure, 19 Weibo dialog.
     */
    private int                     mTaskFlag             = 0;
    /**
     * Polling timer created in setupData and cancelled both there and in onDestroy.
     */
    private Timer                   mTimer;
    /**
     * Built in a field initializer, so it runs its steps on the looper of the thread that created
     * the fragment. Each numbered case except 15 and 17 sets mTaskFlag back to 0; after those two
     * the flag stays at 16 or 18 until the next request or resume.
     */
    private Handler                 mHandler              = new Handler() {

                                                              @Override
                                                              public void handleMessage(Message msg) {
                                                                  switch (msg.what) {
                                                                      // A Facebook share restored by setupData: opens the
                                                                      // dialog with the photo Uri taken from the parent
                                                                      // fragment.
                                                                      case 1:
                                                                          mTaskFlag = 0;
                                                                          showFacebookDialogPicker();
                                                                          break;

                                                                      // The user confirmed a Facebook dialog; startPost
                                                                      // signs in if needed and then posts.
                                                                      case 3:
                                                                          mTaskFlag = 0;
                                                                          startPost();
                                                                          break;

                                                                      // Facebook post finished. The progress shown when
                                                                      // the dialog was confirmed is closed before the
                                                                      // toast; case 7 does the same for a failure.
                                                                      case 5:
                                                                          mTaskFlag = 0;
                                                                          dismissModalProgressMessage();
                                                                          showToast(getString(R.string.babycal_facebook_post_success));
                                                                          break;

                                                                      case 7:
                                                                          mTaskFlag = 0;
                                                                          dismissModalProgressMessage();
                                                                          showToast(getString(R.string.babycal_facebook_post_failed));
                                                                          break;

                                                                      // The Weibo sign-in returned a code; getToken
                                                                      // exchanges it on a new thread.
                                                                      case 10:
                                                                          mTaskFlag = 0;
                                                                          getToken();
                                                                          break;

                                                                      // The user confirmed a Weibo dialog; startPostWeiBo
                                                                      // posts, or signs in first.
                                                                      case 13:
                                                                          mTaskFlag = 0;
                                                                          startPostWeiBo();
                                                                          break;

                                                                      // The Facebook dialog is offered only after the
                                                                      // Weibo post has finished, whether it succeeded or
                                                                      // failed, and only while Facebook posting is
                                                                      // enabled. It posts the photo the Weibo post had.
                                                                      case 15:
                                                                          dismissModalProgressMessage();
                                                                          showToast(getString(R.string.babycal_weibo_post_success));
                                                                          if (mIsFacebookEnable)
                                                                              showFacebookDialogPicker();
                                                                          break;

                                                                      case 17:
                                                                          dismissModalProgressMessage();
                                                                          showToast(getString(R.string.babycal_facebook_post_failed));
                                                                          if (mIsFacebookEnable)
                                                                              showFacebookDialogPicker();
                                                                          break;

                                                                      // A Weibo share restored by setupData: opens the
                                                                      // dialog with the restored photo Uri.
                                                                      case 19:
                                                                          mTaskFlag = 0;
                                                                          showWeiBoDialogPicker();
                                                                          break;

                                                                      default:
                                                                          break;
                                                                  }
                                                              }

                                                          };
    public static final int         REQUEST_GALLERY_FOR_FACEBOOK  = 4;
    public static final int         REQUEST_GALLERY_FOR_FACEBOOK_CALENDAR  = 22;

    // for weibo
    public static final String      WEIBO_APP_KEY                 = "YOUR_WEIBO_APP_KEY";                       // 应用的APP_KEY
    public static final String      WEIBO_APP_SECRET              = "YOUR_WEIBO_APP_SECRET";                    // 应用的Secret
    public static final String      WEIBO_REDIRECT_URL            = "https://api.weibo.com/oauth2/default.html"; // 应用的回调页

    /**
     * Extra Weibo permissions, comma-separated, passed with the app key and redirect URL to
     * Weibo.getInstance in startPostWeiBo.
     */
    public static final String      WEIBO_SCOPE                   = "email,direct_messages_read,direct_messages_write," +
                                                                          "friendships_groups_read,friendships_groups_write," +
                                                                          "statuses_to_me_read,follow_app_official_microblog";    // 应用申请的高级权限   

    public static final int         REQUEST_GALLERY_FOR_WEIBO     = 5;
    public static final int         REQUEST_GALLERY_FOR_WEIBO_CALENDAR  = 23;
    private String                  mWeiBoToken;
    private String                  mMessageForWeiBo;
    /**
     * Start from the "wbOpenFlg" and "fbOpenFlg" preferences in setupMenus, then follow the share
     * buttons. They also preselect those buttons whenever the form is reset, filled or restored.
     */
    private boolean                 mIsWeiboEnable;
    private boolean                 mIsFacebookEnable;
    private ImageButton             mDiaryMenu1;
    private ImageButton             mDiaryMenu2;
    private ImageButton             mDiaryMenu3;
    private ImageButton             mDiaryMenu4;
    public Weibo                    mWeibo;
    public SsoHandler               mSsoHandler;
    /**
     * Static, so every instance shares one Weibo token. onCreateView reloads it from preferences,
     * and a successful sign-in or code exchange replaces it.
     */
    public static Oauth2AccessToken accessTokenWeiBo;

    /**
     * Action-bar list button, shown only for a new entry outside calendar mode; it pushes
     * DiaryList for the DiaryEvent loaded in setupData.
     */
    private View.OnClickListener    DiaryListButtonClicked        = new View.OnClickListener() {

                                                                      @Override
                                                                      public void onClick(View v) {
                                                                          pushFragment(R.id.babycal_content_fragment, DiaryList.newInstance(mDiaryEvent));
                                                                      }
                                                                  };

    public DiaryEdit() {

        Log.v(TAG, "constructor");

    }

    /**
     * Packs the diary, its index and the action mode into the arguments Bundle. The index is boxed
     * to Integer so that onCreateView can cast it back. Pass -1 as the index for a new entry.
     */
    public static DiaryEdit newInstance(Diary diary, int diaryIndex, String actionMode) {

        DiaryEdit fragment = new DiaryEdit();

        Bundle bundle = new Bundle();
        bundle.putSerializable(DIARY_KEY, diary);
        bundle.putSerializable(DIARY_INDEX, diaryIndex);
        bundle.putSerializable(DIARY_ACTION_MODE, actionMode);        
        fragment.setArguments(bundle);

        return fragment;

    }

    /**
     * Reads the arguments and clears the photo-picker state, so a newly created view starts with
     * no pending restore. It then reloads the Weibo token from preferences and inflates and wires
     * the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v(TAG, "onCreateView");

        mDiary = (Diary)getArguments().getSerializable(DIARY_KEY);
        Log.v(TAG, "onCreateView" + mDiary);
        mDiaryIndex = (Integer)getArguments().getSerializable(DIARY_INDEX);
        mActionMode = (String)getArguments().getSerializable(DIARY_ACTION_MODE);        
        // In calendar mode the diary must not be null, because its baby name is read here.
        if ("calendar".equalsIgnoreCase(mActionMode)) {
            calId = mDiary.getBabyName();
        }
        Log.v(TAG, "onCreateView" + mDiaryIndex);
        mIsTakingPhoto = false;
        mDiaryForPhotoTake = null;
        mIsUsingTempPhoto = false;
        mFormFilled = false;
        accessTokenWeiBo = initWeiBoToken();
        View view = inflater.inflate(R.layout.babycal_baby_diary_edit, container, false);

        setupMenus(view);

        setupViews(view);

        return view;

    }

    /**
     * Binds the views to fields and wires the time, photo and save actions. Touching the form
     * background hides the soft keyboard.
     */
    private void setupViews(View view) {
        mDiaryMenu1 = (ImageButton)view.findViewById(R.id.DiaryMenu1);
        mDiaryMenu2 = (ImageButton)view.findViewById(R.id.DiaryMenu2);
        mDiaryMenu3 = (ImageButton)view.findViewById(R.id.DiaryMenu3);
        mDiaryMenu4 = (ImageButton)view.findViewById(R.id.DiaryMenu4);
        mBabycalDiaryTimeInput = (TextView)view.findViewById(R.id.babycalDiaryTimeInput);
        mBabycalDiaryMemoInput = (EditText)view.findViewById(R.id.babycalDiaryMemoInput);
        mBabycalDiaryPhoto = (ImageButton)view.findViewById(R.id.babycalDiaryPhotoInput);
        mDiaryBottomMenu1 = (ImageButton)view.findViewById(R.id.DiaryBottomMenu1);
        mDiaryBottomMenu2 = (ImageButton)view.findViewById(R.id.DiaryBottomMenu2);
        mDiaryBottomMenu3 = (ImageButton)view.findViewById(R.id.DiaryBottomMenu3);
        mBabycalDiaryFormSubmit = (Button)view.findViewById(R.id.babycalDiaryFormSubmit);
        mBabycalDiaryTimeInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The field's current text, normally in the "yyyy-MM-dd HH:mm" form this class
                // writes, seeds the picker through getDatetime.
                String timeString = mBabycalDiaryTimeInput.getText().toString();
                Calendar calendar = getDatetime(timeString);
                showDateTimePicker(calendar);

            }

        });

        mBabycalDiaryPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                showPhotosDialogPicker();

            }

        });

        mBabycalDiaryFormSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveDiary();

            }
        });

        view.findViewById(R.id.babycalBabyDiary).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                UIUtils.hideSoftKeyboard(getActivity());
                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // runs after the keyboard is hidden.
                return false;

            }
        });

    }

    /**
     * Opens the date-time dialog at the given time and writes the chosen value back into the time
     * field.
     */
    private void showDateTimePicker(Calendar date) {

        DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
        dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {

            @Override
            public void dateDialogFragmentDateSet(Calendar date) {

                // Same pattern as resetForm, so times written here and there share one format. HH
                // is the 24-hour clock, so 9:05 pm is shown as 21:05.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                mBabycalDiaryTimeInput.setText(df.format(date.getTime()));

            }
        });
        dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");

    }

    /**
     * Opens the photo dialog. When the user picks, the form is copied into mDiaryForPhotoTake
     * before the screen is left, so the next resume restores it instead of resetting it.
     */
    private void showPhotosDialogPicker() {

        BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
        bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {

            @Override
            public void babycalBabyPhotosDialogFragmentSet() {

                mIsTakingPhoto = true;
                mDiaryForPhotoTake = new Diary();
                mDiaryForPhotoTake.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
                mDiaryForPhotoTake.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
                mDiaryForPhotoTake.setMind(mMind);
                // A new entry, or an existing one with a null or empty image name, sets
                // setGetName(true). An existing image name sets setGetName(false) and is stored
                // with setTmpImgName, which setFormDataAfterTakePhoto reads back.
                if (isNewDiary()) {
                    ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                } else {
                    if (!"".equalsIgnoreCase(mDiary.getImageName()) && null != mDiary.getImageName()) {
                        ((BabyCalApplication)getActivity().getApplication()).setGetName(false);
                        ((BabyCalApplication)getActivity().getApplication()).setTmpImgName(mDiary.getImageName());
                    } else {
                        ((BabyCalApplication)getActivity().getApplication()).setGetName(true);
                    }
                }

            }
        });
        bbpdf.show(getFragmentManager(), "BabycalDiaryPhotosDialogFragment");

    }

    /**
     * Draws the button images and attaches diaryMenuClicked. The Weibo and Facebook buttons get an
     * image and the listener only when their preference flag is on; otherwise clicks on them reach
     * no listener from this class.
     */
    private void setupMenus(View container) {

        setupMenuItem(container, R.id.DiaryMenu1, R.drawable.cbtn_diary_f, R.string.babycal_diary);

        // The same default preferences hold the share switches, the tokens and the pending task
        // flags used throughout this class.
        SharedPreferences sharedForFacebook = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mIsFacebookEnable = sharedForFacebook.getBoolean("fbOpenFlg", false);
        mIsWeiboEnable = sharedForFacebook.getBoolean("wbOpenFlg", false);

        if (mIsFacebookEnable) {
            setupMenuItem(container, R.id.DiaryMenu4, R.drawable.cbtn_facebook_f, R.string.babycal_facebook);
        }
        if (mIsWeiboEnable) {
            setupMenuItem(container, R.id.DiaryMenu3, R.drawable.weibo_256x256, R.string.babycal_weibo);
        }

        setdownMenuItem(container, R.id.DiaryBottomMenu1, R.drawable.cbtn_focus1_f, R.string.babycal_focus_button1_text);
        setdownMenuItem(container, R.id.DiaryBottomMenu2, R.drawable.cbtn_focus2_f, R.string.babycal_focus_button2_text);
        setdownMenuItem(container, R.id.DiaryBottomMenu3, R.drawable.cbtn_focus3_f, R.string.babycal_focus_button3_text);

    }

    /**
     * Top-row button: the image is composed by UIUtils.bitmapWithText from the icon and the label
     * string.
     */
    private void setupMenuItem(View container, int buttonId, int drawableId, int textId) {

        ImageButton item = (ImageButton)container.findViewById(buttonId);
        BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(textId));
        item.setImageDrawable(combinedBitmap);
        item.setOnClickListener(diaryMenuClicked);

    }

    /**
     * Bottom mood button, built the same way as setupMenuItem but with UIUtils.bitmapDownWithText.
     */
    private void setdownMenuItem(View container, int buttonId, int drawableId, int textId) {

        ImageButton item1 = (ImageButton)container.findViewById(buttonId);
        BitmapDrawable combinedBitmap1 = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(textId));
        item1.setImageDrawable(combinedBitmap1);
        item1.setOnClickListener(diaryMenuClicked);

    }

    /**
     * Any pending share is restored on every resume. The form is filled only on the first resume
     * of each view.
     */
    @Override
    public void onResume() {

        Log.v(TAG, "onResume");

        super.onResume();
        setupActionBar();
        setupData();

    }

    /**
     * Only records the pause. The polling timer keeps running until setupData replaces it or
     * onDestroy cancels it.
     */
    @Override
    public void onPause() {

        super.onPause();
        this.pauseFlg = true;

    }

    /**
     * Stops the polling timer, so it sends no further messages to mHandler once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Chooses the action-bar type by mode. The cast must match the bar the activity shows:
     * CalendarActionBar in calendar mode, BabyCalActionBar otherwise.
     */
    private void setupActionBar() {

        if ("calendar".equalsIgnoreCase(mActionMode)) {
            CalendarActionBar actionBar = (CalendarActionBar)getActionBarFragment();
            actionBar.setDetailChildStyle();
            setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
            setActionBarRightHidden(actionBar);
        } else {
            BabyCalActionBar actionBar = (BabyCalActionBar)getActionBarFragment();
            actionBar.setDefaultStyle();
            // A new entry shows a list button on the right and an image on the left; an edit shows
            // a back button and hides the right side.
            if (isNewDiary()) {
                setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list, DiaryListButtonClicked);
                setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
            } else {
                setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
                setActionBarRightHidden(actionBar);
            }
        }

    }

    /**
     * Runs on every resume. It reloads the current child's DiaryEvent, fills the form once or
     * restores it after the photo picker, restores a pending share request, and restarts the
     * polling timer.
     */
    private void setupData() {

        // Clears any step not yet dispatched, so only a request restored below survives a resume.
        mTaskFlag = 0;
        String path = getCurrentChildFolder();
        // Loaded fresh on each resume, so saves add to or update the stored list rather than an
        // older copy; a null result gives an empty DiaryEvent.
        DiaryDao dao = new DiaryDao(getActivity(), path);
        mDiaryEvent = dao.getDiaryEvent();
        if (mDiaryEvent == null) {
            mDiaryEvent = new DiaryEvent();
        }
        SharedPreferences sharedForFacebook = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (mIsTakingPhoto) {
            setFormDataAfterTakePhoto();
        } else if (!mFormFilled) {
            if (isNewDiary()) {
                resetForm();
            } else {
                setFormData();
            }
        }
        mFormFilled = true;

        // for facebook
        int facebookFlag = sharedForFacebook.getInt("FacebookTaskFlag", 0);
        // A value of 1 left in preferences means a Facebook share is pending. The key is removed
        // so it runs once, and the photo Uri is moved out of the parent fragment.
        if (facebookFlag == 1) {
            mTaskFlag = facebookFlag;
            sharedForFacebook.edit().remove("FacebookTaskFlag").commit();
            BaseModuleFragment parent = (BaseModuleFragment)getParentFragment();
            mPhotoUriForFacebook = parent.getPhotoUriForFacebook();
            parent.setPhotoUriForFacebook(null);

        }

        // for weibo
        int weiboFlag = sharedForFacebook.getInt("WeiBoTaskFlag", 0);
        // The same for Weibo with 19. When both are pending, the Weibo request replaces the
        // Facebook one in mTaskFlag, because it is written second.
        if (weiboFlag == 19) {
            mTaskFlag = weiboFlag;
            sharedForFacebook.edit().remove("WeiBoTaskFlag").commit();
            BaseModuleFragment parent = (BaseModuleFragment)getParentFragment();
            mPhotoUriForFacebook = parent.getPhotoUriForFacebook();
            parent.setPhotoUriForFacebook(null);

        }
        // Starts polling at once and then every 500 ms, so a request waits at most about half a
        // second. The old timer is cancelled first so this instance has only one running.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new showPopupWindow(), 0, 500);

    }

    /**
     * Clears the form for a new entry: current time, empty memo with a hint, no photo, mood "0"
     * and the Save label. The share buttons are preselected from the enable flags.
     */
    private void resetForm() {

        mDiaryMenu1.setSelected(true);
        mDiaryMenu2.setSelected(false);
        mDiaryMenu3.setSelected(false);
        // The second call decides, so the button ends selected exactly when mIsWeiboEnable is
        // true; the same holds for Facebook below.
        mDiaryMenu3.setSelected(mIsWeiboEnable);
        mDiaryMenu4.setSelected(false);
        mDiaryMenu4.setSelected(mIsFacebookEnable);
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String nowTimeStr = sdf.format(nowTime);
        mBabycalDiaryTimeInput.setText(nowTimeStr);
        mBabycalDiaryMemoInput.setText("");
        mBabycalDiaryMemoInput.setHint(R.string.babycal_diary_recordContent);
        mBabycalDiaryPhoto.setImageBitmap(null);
        imgDiaryName = "";
        photoPath = "";
        mMind = "0";
        mDiaryBottomMenu1.setSelected(true);
        mDiaryBottomMenu2.setSelected(false);
        mDiaryBottomMenu3.setSelected(false);
        mBabycalDiaryFormSubmit.setText(R.string.save);

    }

    /**
     * Fills the form from mDiary for editing. A mood other than "0", "1" or "2" leaves the bottom
     * buttons as they were, while mMind still takes that value.
     */
    private void setFormData() {

        mDiaryMenu1.setSelected(true);
        mDiaryMenu2.setSelected(false);
        mDiaryMenu3.setSelected(mIsWeiboEnable);
        mDiaryMenu4.setSelected(mIsFacebookEnable);
        mBabycalDiaryTimeInput.setText(mDiary.getRegisteDateTime());
        mBabycalDiaryMemoInput.setText(mDiary.getMemo());
        if ("".equals(mDiary.getMemo())) {
            mBabycalDiaryMemoInput.setHint(R.string.babycal_diary_recordContent);
        }
        mMind = mDiary.getMind();
        if ("0".equals(mDiary.getMind())) {
            mDiaryBottomMenu1.setSelected(true);
            mDiaryBottomMenu2.setSelected(false);
            mDiaryBottomMenu3.setSelected(false);
        } else if ("1".equals(mDiary.getMind())) {
            mDiaryBottomMenu1.setSelected(false);
            mDiaryBottomMenu2.setSelected(true);
            mDiaryBottomMenu3.setSelected(false);
        } else if ("2".equals(mDiary.getMind())) {
            mDiaryBottomMenu1.setSelected(false);
            mDiaryBottomMenu2.setSelected(false);
            mDiaryBottomMenu3.setSelected(true);
        }
        // An empty image name means no photo. Otherwise the small copy under
        // getPicturesSmallFolder() is decoded for the preview.
        if ("".equalsIgnoreCase(mDiary.getImageName())) {
            mBabycalDiaryPhoto.setImageBitmap(null);
            photoPath = "";
        } else {
            imgDiaryName = mDiary.getImageName();
            String path = new StringBuilder().append(BabyCalUtils.getPicturesSmallFolder()).append(mDiary.getImageName()).toString();
            Bitmap bitmap = BitmapFactory.decodeFile(path, null);
            // photoPath is set only when the preview decodes, and it points at the full-size
            // folder, not the small one used for the preview. imgDiaryName keeps the name in both
            // cases.
            if (bitmap != null) {
                mBabycalDiaryPhoto.setImageBitmap(bitmap);
                photoPath = new StringBuilder().append(BabyCalUtils.getPicturesFolder()).append(imgDiaryName).toString();
            } else {
                mBabycalDiaryPhoto.setImageBitmap(null);
                photoPath = "";
            }
        }

        mBabycalDiaryFormSubmit.setText(R.string.modify);

    }

    /**
     * Restores the form after the photo picker from the snapshot and the application's temporary
     * image name, then clears both so the restore happens once.
     */
    private void setFormDataAfterTakePhoto() {

        mBabycalDiaryTimeInput.setText(mDiaryForPhotoTake.getRegisteDateTime());
        // An empty memo gets the memo hint; a typed memo is restored and left-aligned.
        if ("".equals(mDiaryForPhotoTake.getMemo())) {
            mBabycalDiaryMemoInput.setText("");
            mBabycalDiaryMemoInput.setHint(R.string.babycal_memo);
        } else {
            mBabycalDiaryMemoInput.setText(mDiaryForPhotoTake.getMemo());
            mBabycalDiaryMemoInput.setGravity(Gravity.LEFT);
        }
        mMind = mDiaryForPhotoTake.getMind();
        mDiaryMenu1.setSelected(true);
        mDiaryMenu2.setSelected(false);
        mDiaryMenu3.setSelected(mIsWeiboEnable);
        mDiaryMenu4.setSelected(mIsFacebookEnable);
        mMind = mDiaryForPhotoTake.getMind();
        if ("0".equals(mDiaryForPhotoTake.getMind())) {
            mDiaryBottomMenu1.setSelected(true);
            mDiaryBottomMenu2.setSelected(false);
            mDiaryBottomMenu3.setSelected(false);
        } else if ("1".equals(mDiaryForPhotoTake.getMind())) {
            mDiaryBottomMenu1.setSelected(false);
            mDiaryBottomMenu2.setSelected(true);
            mDiaryBottomMenu3.setSelected(false);
        } else if ("2".equals(mDiaryForPhotoTake.getMind())) {
            mDiaryBottomMenu1.setSelected(false);
            mDiaryBottomMenu2.setSelected(false);
            mDiaryBottomMenu3.setSelected(true);
        }

        // The button label follows isNewDiary, matching resetForm and setFormData.
        if (!isNewDiary()) {
            mBabycalDiaryFormSubmit.setText(R.string.modify);
        } else {
            mBabycalDiaryFormSubmit.setText(R.string.save);
        }
        // The temporary name is read and then cleared on the application, so a later restore does
        // not reuse it. If no thumbnail decodes, the form shows no photo and photoPath is empty.
        imgDiaryName = ((BabyCalApplication)getActivity().getApplication()).getTmpImgName();
        ((BabyCalApplication)getActivity().getApplication()).setTmpImgName("");
        String path = new StringBuilder().append(BabyCalUtils.getPicturesSmallFolder()).append(imgDiaryName).toString();
        Bitmap bitmap = BitmapFactory.decodeFile(path, null);
        if (bitmap != null) {
            mBabycalDiaryPhoto.setImageBitmap(bitmap);
            photoPath = new StringBuilder().append(BabyCalUtils.getPicturesFolder()).append(imgDiaryName).toString();
        } else {
            mBabycalDiaryPhoto.setImageBitmap(null);
            photoPath = "";
        }
        // Clearing the snapshot and mIsTakingPhoto makes the next resume keep the restored form
        // as it is.
        mDiaryForPhotoTake = null;
        mIsTakingPhoto = false;
        mIsUsingTempPhoto = true;

    }

    /**
     * True when the index is -1, the diary is null, or its baby name is null or empty. For
     * example, index 3 with a diary whose baby name is set counts as an edit.
     */
    private boolean isNewDiary() {

        return mDiaryIndex == -1 || mDiary == null || mDiary.getBabyName() == null || "".equals(mDiary.getBabyName());

    }

    /**
     * Validates and saves the form; an empty or whitespace-only memo only shows a warning.
     * Otherwise mDiary takes the form values and the event list is saved. On success the Weibo
     * dialog opens if its button is selected, or else the Facebook dialog if that one is.
     */
    private void saveDiary() {

        if (mBabycalDiaryMemoInput.getText().toString().trim().length() == 0) {
            showWarning(R.string.babycal_diary_alertContent);
        }

        else {
            // Calendar path: the entry is written into the DiaryEvent of the child named by calId,
            // not the current child's, and always as an update at mDiaryIndex.
            if ("calendar".equalsIgnoreCase(mActionMode)) {
                String path = BabyCalUtils.getBabyCalDataFolderOfChild(getActivity(), calId);
                DiaryDao calDao = new DiaryDao(getActivity(), path);
                DiaryEvent calEvent = calDao.getDiaryEvent();
                if (calEvent == null) {
                    calEvent = new DiaryEvent();
                }
                if (mDiary == null) {
                    mDiary = new Diary();
                }

                mDiary.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
                mDiary.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
                mDiary.setImageName(imgDiaryName);
                mDiary.setMind(mMind);
                mDiary.setBabyName(calId);
                // Both messages start as the trimmed memo; the share dialogs may replace them with
                // edited text.
                mMessageForFacebook = mBabycalDiaryMemoInput.getText().toString().trim();                
                mMessageForWeiBo = mBabycalDiaryMemoInput.getText().toString().trim();                

                calEvent.updateDiary(mDiary, mDiaryIndex);

                DiaryDao dao = new DiaryDao(getActivity(), path);
                if (dao.saveDiaryEvent(calEvent)) {

                    // After the file is saved, the in-memory calendar event at the application's
                    // calendar position is updated to match, so that position must still point at
                    // this entry.
                    CalendarDataManager manager = ((BabyCalApplication)getActivity().getApplication()).getCalendarDataManager();
                    List<CalendarEvent> listTemp = manager.getmEventsList();
                    int curCalPosition = ((BabyCalApplication)getActivity().getApplication()).getCalPosition();
                    CalendarEvent event = listTemp.get(curCalPosition);
                    String oldTime = event.getRegisteDateTime();
                    event.setEventType("EVENT_TYPE_DIARY");
                    event.setRegisteDateTime(mDiary.getRegisteDateTime());
                    event.setMemo(mDiary.getMemo());
                    event.setImgName(mDiary.getImageName());
                    event.setContent(manager.getEventFocusString(mDiary.getMind()));
                    event.setPosition(mDiaryIndex);
                    event.setObject(mDiary);
                    // Only a changed time triggers refreshAllData; other edits are written into
                    // the existing event object in place.
                    if (!oldTime.equalsIgnoreCase(mDiary.getRegisteDateTime())) {
                        manager.refreshAllData();
                    }
                    showToast(getString(R.string.modify_ok));
                    if (mDiaryMenu3.isSelected()) {
                        showDiaryDialogPicker4Weibo();
                    }
                    // Facebook opens directly only when Weibo is not selected. With Weibo
                    // selected, the handler's cases 15 and 17 open it after the Weibo post,
                    // provided mIsFacebookEnable is true.
                    if (mDiaryMenu4.isSelected() && !mDiaryMenu3.isSelected()) {
                        showDiaryDialogPicker();
                    }
                }
            } else {

            	// Normal path: a new entry gets the current child's baby id and is appended; an
            	// existing one is replaced at mDiaryIndex.
            	if (mDiary == null) {
            		mDiary = new Diary();
            	}
                mDiary.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
                mDiary.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
                mDiary.setImageName(imgDiaryName);
                mDiary.setMind(mMind);
                mMessageForFacebook = mBabycalDiaryMemoInput.getText().toString().trim();                
                mMessageForWeiBo = mBabycalDiaryMemoInput.getText().toString().trim();                
                // Computed before the save, so the choice of toast and reset below matches the add
                // or update done here.
                boolean isNew = isNewDiary();
                if (isNew) {
                    mDiary.setBabyName(getCurrentChild().getBabyId());
                    mDiaryEvent.addDiary(mDiary);
                } else {
                    mDiaryEvent.updateDiary(mDiary, mDiaryIndex);
                }
                String path = getCurrentChildFolder();
                DiaryDao dao = new DiaryDao(getActivity(), path);
                if (dao.saveDiaryEvent(mDiaryEvent)) {
                    if (isNew) {
                        showToast(getString(R.string.save_ok));
                        if (mDiaryMenu3.isSelected()) {
                        	showDiaryDialogPicker4Weibo();
                        }
                        if (mDiaryMenu4.isSelected() && !mDiaryMenu3.isSelected()) {
                            showDiaryDialogPicker();
                        }
                        // The dialogs above have already read photoPath and the messages, so this
                        // reset must stay after them. mDiary is then replaced, so the next save
                        // builds a new entry instead of changing the saved object.
                        resetForm();
                        mDiary = new Diary();
                    } else {
                        showToast(getString(R.string.modify_ok));
                        if (mDiaryMenu3.isSelected()) {
                        	showDiaryDialogPicker4Weibo();
                        }
                        if (mDiaryMenu4.isSelected() && !mDiaryMenu3.isSelected()) {
                            showDiaryDialogPicker();
                        }                        
                    }
                } else if (isNew) {
                    // The stored event is read again so that the diary is added only once on the
                    // next save.
                    mDiaryEvent = dao.getDiaryEvent();
                    if (mDiaryEvent == null) {
                        mDiaryEvent = new DiaryEvent();
                    }
                }
            }
        }
        Log.v(TAG, "Diary=" + mDiary);
    }

    /**
     * A non-empty photoPath becomes a file Uri and opens the Weibo dialog with the photo.
     * Otherwise the Uri is cleared and the text-only dialog opens.
     */
    private void showDiaryDialogPicker4Weibo() {

        if (photoPath != null && photoPath.length() > 0) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("file");
            builder.path(photoPath);
            mPhotoUriForFacebook = builder.build();
            showWeiBoDialogPicker();
        } else {
            mPhotoUriForFacebook = null;
            showWeiBoWithoutPhotoDialogPicker();
        }

    }

    /**
     * Weibo text-only dialog. Confirming stores the edited text, queues step 13 and shows
     * progress, which the post result later closes.
     */
    private void showWeiBoWithoutPhotoDialogPicker() {
        // 2: weibo dialog mode
        FacebookWithoutPhotoDialogFragment dialog = FacebookWithoutPhotoDialogFragment.newInstance(getActivity(), mMessageForWeiBo, 2);
        dialog.setFacebookWithoutPhotoDialogFragmentListener(new FacebookWithoutPhotoDialogFragment.FacebookWithoutPhotoDialogFragmentListener() {

            @Override
            public void facebookWithoutPhotoDialogFragmentDataPost(String messeage) {
                mMessageForWeiBo = messeage;
                mTaskFlag = 13;
                showModalProgressMessage(R.string.operating);
            }

        });
        dialog.show(getFragmentManager(), "FacebookWithoutPhotoDialogFragment");
    }
    
    /**
     * Weibo dialog with the photo in mPhotoUriForFacebook; confirming queues step 13 like the
     * text-only dialog.
     */
    private void showWeiBoDialogPicker() {
        // 2: weibo dialog mode
        FacebookDialogFragment dialog = FacebookDialogFragment.newInstance(getActivity(), mMessageForWeiBo, mPhotoUriForFacebook, 2);
        dialog.setFacebookDialogFragmentListener(new FacebookDialogFragment.FacebookDialogFragmentListener() {

            @Override
            public void facebookDialogFragmentDataPost(String messeage) {

                mMessageForWeiBo = messeage;
                mTaskFlag = 13;
                showModalProgressMessage(R.string.operating);
            }
        });
        dialog.show(getFragmentManager(), "FacebookDialogFragment");

    }

    /**
     * Posts at once when the Weibo token is valid, choosing the upload or the text-only call by
     * whether a photo Uri is set. Otherwise it starts single sign-on, and AuthDialogListener
     * continues the post.
     */
    private void startPostWeiBo() {

        if (accessTokenWeiBo.isSessionValid()) {
            if (mPhotoUriForFacebook == null) {
                updateStatusWithoutPhoto4WeiBo(mWeiBoToken);
            } else {
                updateStatus4WeiBo(mWeiBoToken);
            }
        } else {
            // The client and SSO handler are built only on this branch; wbAuthAndPostWeibo depends
            // on mWeibo set here.
            mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
            mSsoHandler = new SsoHandler(getActivity(), mWeibo);
            mSsoHandler.authorize(new AuthDialogListener());
        }

    }

    /**
     * Requires mWeibo, which is set only in startPostWeiBo's sign-in branch.
     */
    public void wbAuthAndPostWeibo() {
        mWeibo.anthorize(getActivity(), new AuthDialogListener());
    }

    /**
     * The token exchange is network I/O, so it runs on its own thread; its result reaches the UI
     * only through mTaskFlag.
     */
    public void getToken() {
        new Thread(weiBoRunnable).start();
    }

    /**
     * save WeiBoToken and WeiBoExpires
     * 
     * @param token
     * @param tokenExpires
     */
    private void saveWBToken(String token, Long tokenExpires) {
        // Stores the token and the expires_in value as a long under WeiBoToken and WeiBoExpires,
        // which initWeiBoToken and both post methods read back.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putString("WeiBoToken", token).commit();
        prefs.edit().putLong("WeiBoExpires", tokenExpires).commit();
    }

    /**
     * Builds a token from the values saveWBToken stored, using the getString and getLong defaults
     * when absent. The expiry is passed as the decimal string of the long, e.g. 3600 becomes
     * "3600".
     */
    public Oauth2AccessToken initWeiBoToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String tokenInit = prefs.getString("WeiBoToken", "");
        String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
        Oauth2AccessToken token = new Oauth2AccessToken(tokenInit, expiresInit);
        return token;
    }

    private int mAuthAttempts4WeiBo = 0;
    
    // exchanges the authorization code for an access token, then posts
    Runnable weiBoRunnable = new Runnable() {

        @Override
        public void run() {

            // This runs on a plain background thread started by getToken, so the HTTP call does
            // not block the UI. Failures are logged here and reported with flag 17.
            String API_SERVER = "https://api.weibo.com/oauth2/access_token";
            // OAuth 2.0 authorization-code grant: app key and secret, the code saved in weiBoCode,
            // and the same redirect URL used for sign-in.
            WeiboParameters params = new WeiboParameters();
            params.add("client_id", WEIBO_APP_KEY);
            params.add("client_secret", WEIBO_APP_SECRET);
            params.add("grant_type", "authorization_code");
            params.add("redirect_uri", WEIBO_REDIRECT_URL);
            params.add("code", weiBoCode);

            String result;
            try {
                // A WeiboException from the request sets step 17. So does a JSONException from a
                // reply missing any of access_token, expires_in or uid.
                result = HttpManager.openUrl(API_SERVER, "POST", params, null);
                try {
                    JSONObject json = new JSONObject(result);

                    String token = json.getString("access_token");
                    String expires_in = json.getString("expires_in");
                    json.getString("uid");
                    Log.e("Token", "   expires" + expires_in);

                    // The new token replaces the static one before posting, because both post
                    // methods read accessTokenWeiBo.
                    saveWBToken(token, Long.parseLong(expires_in));

                    accessTokenWeiBo = new Oauth2AccessToken(token, expires_in);
                    if (mPhotoUriForFacebook == null) {
                        updateStatusWithoutPhoto4WeiBo(mWeiBoToken);
                    } else {
                        updateStatus4WeiBo(mWeiBoToken);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mTaskFlag = 17;
                }

            } catch (WeiboException e) {
                e.printStackTrace();
                mTaskFlag = 17;
            }

        }
    };

    /**
     * update status without photo
     * 
     * @param accessToken
     */
    public void updateStatusWithoutPhoto4WeiBo(String accessToken) {

        // Falls back to the stored token when the current one is not valid. Only a failure thrown
        // while starting the request is handled here; later results arrive in WeiBoPostListener as
        // step 15 or 17.
        if (!accessTokenWeiBo.isSessionValid()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String tokenInit = prefs.getString("WeiBoToken", "");
            String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
            accessTokenWeiBo = new Oauth2AccessToken(tokenInit, expiresInit);
        }
        WeiboParameters bundle = new WeiboParameters();
        bundle.add("access_token", accessTokenWeiBo.getToken());
        bundle.add("status", mMessageForWeiBo);
        try {
            String url = "https://api.weibo.com/2/statuses/update.json";
            // Asynchronous request, so this method returns before the post completes; the progress
            // stays up until the handler's case 15 or 17 closes it.
            AsyncWeiboRunner.request(url, bundle, "POST", new WeiBoPostListener());
        } catch (Exception e) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_facebook_post_failed);
        }

    }

    /**
     * update status with photo, uploading on a background thread
     * @param accessToken
     */
    public void updateStatus4WeiBo(final String accessToken) {
    	    		
    	// Building the bitmap and uploading run on a new thread. The outcome is reported only
    	// through mTaskFlag: 17 when the reply has error_code or anything throws, otherwise 15.
    	Thread updateStatusWithPhotoThread = new Thread(new Runnable() {

            @Override
            public void run() {
            	if (!accessTokenWeiBo.isSessionValid()) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    String tokenInit = prefs.getString("WeiBoToken", "");
                    String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
                    accessTokenWeiBo = new Oauth2AccessToken(tokenInit, expiresInit);
                }
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", accessTokenWeiBo.getToken());
                map.put("status", mMessageForWeiBo);
                Bitmap bitmap = getAdjustDisplayBitmap(mPhotoUriForFacebook);
                try {
                    String url = com.daldavia.base.util.Utils.serverUrl("https://upload.api.weibo.com/2/statuses/upload.json");
                    String result = WeiBoUtils.postContentWithFile(getActivity(), url, map, bitmap);
                    Log.e("result    ", result);
                    // The reply is parsed as JSON: an object with an error_code key is a failure,
                    // and any other object is a success.
                    JSONObject jsonResult = new JSONObject(result);
                    if (jsonResult.has("error_code")) {
                        mTaskFlag = 17;
                    } else {
                        mTaskFlag = 15;
                    }
                } catch (Exception error) {
                    Log.e(TAG, String.valueOf(error.getMessage()));
                    mTaskFlag = 17;
  
                }
            }
        });
    	updateStatusWithPhotoThread.start();
    	    	    	
    }

    /**
     * Facebook counterpart of showDiaryDialogPicker4Weibo: opens the photo dialog when photoPath
     * is set, otherwise the text-only dialog.
     */
    private void showDiaryDialogPicker() {

        if (photoPath != null && photoPath.length() > 0) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("file");
            builder.path(photoPath);
            mPhotoUriForFacebook = builder.build();
            showFacebookDialogPicker();
        } else {
            mPhotoUriForFacebook = null;
            showFacebookWithoutPhotoDialogPicker();
        }

    }

    /**
     * Confirming stores the edited message and queues step 3, which runs startPost on the
     * handler's thread.
     */
    private void showFacebookWithoutPhotoDialogPicker() {

        // 1: facebook dialog mode
        FacebookWithoutPhotoDialogFragment dialog = FacebookWithoutPhotoDialogFragment.newInstance(getActivity(), mMessageForFacebook, 1);
        dialog.setFacebookWithoutPhotoDialogFragmentListener(new FacebookWithoutPhotoDialogFragment.FacebookWithoutPhotoDialogFragmentListener() {

            @Override
            public void facebookWithoutPhotoDialogFragmentDataPost(String messeage) {
                mMessageForFacebook = messeage;
                mTaskFlag = 3;
                showModalProgressMessage(R.string.operating);
            }

        });
        dialog.show(getFragmentManager(), "FacebookWithoutPhotoDialogFragment");

    }

    /**
     * Also opened by handler steps 1, 15 and 17, which use the Uri already in
     * mPhotoUriForFacebook.
     */
    private void showFacebookDialogPicker() {

        // 1: facebook dialog mode
        FacebookDialogFragment dialog = FacebookDialogFragment.newInstance(getActivity(), mMessageForFacebook, mPhotoUriForFacebook, 1);
        dialog.setFacebookDialogFragmentListener(new FacebookDialogFragment.FacebookDialogFragmentListener() {

            @Override
            public void facebookDialogFragmentDataPost(String messeage) {
                mMessageForFacebook = messeage;
                mTaskFlag = 3;
                showModalProgressMessage(R.string.operating);
            }

        });
        dialog.show(getFragmentManager(), "FacebookDialogFragment");

    }

    /**
     * Creates a new Facebook client and runner for each post. With no stored token it signs in
     * first; otherwise it posts at once, to an album when a photo Uri is set and to the feed when
     * not.
     */
    private void startPost() {

        mAuthAttempts = 0;
        mFacebook = new Facebook(FACEBOOK_APP_ID);
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        mFacebookToken = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("FacebookToken", "");
        if (mFacebookToken.equals("")) {
            fbAuthAndPost();
        } else {
            if (mPhotoUriForFacebook == null) {
                updateStatusWithoutPhoto(mFacebookToken);
            } else {
                updateStatus(mFacebookToken);
            }
        }

    }

    /**
     * On success the token and expiry are saved, then the same photo-or-text choice as in
     * startPost runs. Errors close the progress and warn.
     */
    private void fbAuthAndPost() {

        mFacebook.authorize(getActivity(), PERMISSIONS, new Facebook.DialogListener() {

            @Override
            public void onComplete(Bundle values) {
                Log.d(TAG, "Facebook.authorize Complete: ");
                saveFBToken(mFacebook.getAccessToken(), mFacebook.getAccessExpires());
                if (mPhotoUriForFacebook == null) {
                    updateStatusWithoutPhoto(mFacebookToken);
                } else {
                    updateStatus(mFacebookToken);
                }
            }

            @Override
            public void onFacebookError(FacebookError error) {
                dismissModalProgressMessage();
                Log.d(TAG, "Facebook.authorize Error: " + error.toString());
                showWarning(R.string.babycal_facebook_post_failed);
            }

            @Override
            public void onError(DialogError e) {
                dismissModalProgressMessage();
                Log.d(TAG, "Facebook.authorize DialogError: " + e.toString());
                showWarning(R.string.babycal_facebook_post_failed);
            }

            @Override
            public void onCancel() {
                // A cancel closes the progress without any warning or toast.
                dismissModalProgressMessage();
                Log.d(TAG, "Facebook authorization canceled");
            }

        });

    }

    /**
     * Stored under FacebookToken and FacebookExpires, which startPost and both post methods read
     * back.
     */
    private void saveFBToken(String token, long tokenExpires) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        prefs.edit().putString("FacebookToken", token).commit();
        prefs.edit().putLong("FacebookExpires", tokenExpires).commit();
    }

    private int mAuthAttempts = 0;

    /**
     * update status without photo
     * 
     * @param accessToken
     */
    public void updateStatusWithoutPhoto(String accessToken) {

        // Reloads the stored token into the client when its session is not valid, then posts the
        // message to the feed. The result arrives in FacebookPostListener.
        if (!mFacebook.isSessionValid()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mFacebook.setAccessToken(prefs.getString("FacebookToken", null));
            mFacebook.setAccessExpires(prefs.getLong("FacebookExpires", 0));
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", mMessageForFacebook);
        try {
            mAsyncRunner.request("me/feed", bundle, "POST", new FacebookPostListener(), null);
        } catch (Exception e) {
            dismissModalProgressMessage();
            showWarning(R.string.babycal_facebook_post_failed);
        }

    }

    /**
     * update status with photo, uploading it to the "Android photos" album
     * (the album is created when missing)
     * @param accessToken
     */
    public void updateStatus(final String accessToken) {

        // Photo post in up to three requests: list the user's albums, create an "Android photos"
        // album if none matches, then upload into it. Each failure callback and parse error here
        // sets step 7; the final result comes from FacebookPostListener.
        if (!mFacebook.isSessionValid()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            mFacebook.setAccessToken(prefs.getString("FacebookToken", null));
            mFacebook.setAccessExpires(prefs.getLong("FacebookExpires", 0));
        }
        mAsyncRunner.request("me/albums", new AsyncFacebookRunner.RequestListener() {

            @Override
            public void onComplete(String response, Object state) {

                Log.d("me/albums onComplete", response);
                mWallAlbumID = null;
                try {
                    JSONObject json = Util.parseJson(response);
                    JSONArray data = json.getJSONArray("data");
                    // The first album whose name equals "Android photos", ignoring case, is used.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        if (object.getString("name").equalsIgnoreCase("Android photos")) {
                            mWallAlbumID = object.getString("id");
                            break;
                        }
                    }
                    if (mWallAlbumID != null) {
                        uploadPhoto();
                    } else {
                        // Creating the album returns its id, which uploadPhoto needs in
                        // mWallAlbumID.
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "Android photos");
                        mAsyncRunner.request("me/albums", bundle, "POST", new AsyncFacebookRunner.RequestListener() {

                            @Override
                            public void onComplete(String response, Object state) {

                                try {
                                    JSONObject json = Util.parseJson(response);
                                    mWallAlbumID = json.getString("id");
                                    uploadPhoto();
                                } catch (FacebookError e) {
                                    Log.e(TAG, e.getMessage());
                                    e.printStackTrace();
                                    mTaskFlag = 7;
                                } catch (JSONException e) {
                                    Log.e(TAG, e.getMessage());
                                    e.printStackTrace();
                                    mTaskFlag = 7;
                                }
                            }

                            @Override
                            public void onIOException(IOException e, Object state) {
                                Log.e(TAG, e.getMessage());
                                mTaskFlag = 7;
                            }

                            @Override
                            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                                Log.e(TAG, e.getMessage());
                                mTaskFlag = 7;
                            }

                            @Override
                            public void onMalformedURLException(MalformedURLException e, Object state) {
                                Log.e(TAG, e.getMessage());
                                mTaskFlag = 7;
                            }

                            @Override
                            public void onFacebookError(FacebookError e, Object state) {
                                Log.e(TAG, e.getMessage());
                                mTaskFlag = 7;
                            }

                        }, null);
                    }
                } catch (FacebookError e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    mTaskFlag = 7;
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                    mTaskFlag = 7;
                }
            }

            @Override
            public void onIOException(IOException e, Object state) {
                Log.e(TAG, e.getMessage());
                mTaskFlag = 7;
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
                Log.e(TAG, e.getMessage());
                mTaskFlag = 7;
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
                Log.e(TAG, e.getMessage());
                mTaskFlag = 7;
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
                Log.e(TAG, e.getMessage());
                mTaskFlag = 7;
            }

        });

    }

    /**
     * Posts the photo and the message as a new photo in the chosen album. Does nothing when no
     * album id is set.
     */
    private void uploadPhoto() {

        if (mWallAlbumID != null) {
            Bundle params = new Bundle();
            params.putString("message", mMessageForFacebook);
            Bitmap bitmap = getAdjustDisplayBitmap(mPhotoUriForFacebook);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 in memory and sent as the "source"
            // bytes of the request.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            params.putByteArray("source", bos.toByteArray());
            mAsyncRunner.request(mWallAlbumID + "/photos", params, "POST", new FacebookPostListener(), null);
        }

    }

    /**
     * Final callback for both Facebook post paths. Success sets step 5 and each error type sets 7,
     * so the UI is touched only through the handler.
     */
    public class FacebookPostListener implements AsyncFacebookRunner.RequestListener {

        @Override
        public void onComplete(String response, Object state) {
            Log.d("DiaryEdit PhotoUploadComplete", response);
            mTaskFlag = 5;
        }

        @Override
        public void onIOException(IOException e, Object state) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 7;
        }

        @Override
        public void onFileNotFoundException(FileNotFoundException e, Object state) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 7;
        }

        @Override
        public void onMalformedURLException(MalformedURLException e, Object state) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 7;
        }

        @Override
        public void onFacebookError(FacebookError e, Object state) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 7;
        }

    }

    /**
     * Receives the Weibo sign-in result. A returned code is handed to the token exchange through
     * step 10, while a returned token is saved and used to post at once. Errors and cancel close
     * the progress without a message.
     */
    public class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException error) {
            dismissModalProgressMessage();
            Log.e("error    ", "arg0" + error.toString());
        }

        @Override
        public void onError(WeiboDialogError error) {
            dismissModalProgressMessage();
            Log.e("error    ", "arg0" + error.toString());
        }

        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "WeiBo.authorize Complete: ");

            // A non-null code takes priority; the direct token fields are read only when no code
            // is present.
            String code = values.getString("code");
            if (code != null) {
                weiBoCode = code;
                mTaskFlag = 10;
            } else {
                // Here the bundle already carries the token, so no exchange is needed.
                String tokenWB = values.getString("access_token");
                String expiresWB = values.getString("expires_in");
                Log.e("Token", "   expires" + expiresWB);
                saveWBToken(tokenWB, Long.parseLong(expiresWB));

                accessTokenWeiBo = new Oauth2AccessToken(tokenWB, expiresWB);
                if (mPhotoUriForFacebook == null) {
                    updateStatusWithoutPhoto4WeiBo(mWeiBoToken);
                } else {
                    updateStatus4WeiBo(mWeiBoToken);
                }

            }
        }

        @Override
        public void onCancel() {

            dismissModalProgressMessage();
        }
    }

    /**
     * Result of the text-only Weibo post: either form of completion sets step 15, and either error
     * sets 17.
     */
    public class WeiBoPostListener implements RequestListener {

        @Override
        public void onComplete(String response) {
            Log.d("DiaryEdit PhotoUploadComplete", response);
            mTaskFlag = 15;
        }

        @Override
        public void onComplete4binary(ByteArrayOutputStream responseOS) {
            Log.d("DiaryEdit PhotoUploadComplete", responseOS.toString());
            mTaskFlag = 15;
        }

        @Override
        public void onError(WeiboException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 17;
        }

        @Override
        public void onIOException(IOException e) {
            Log.e(TAG, e.getMessage());
            e.printStackTrace();
            mTaskFlag = 17;
        }

    }

    // polls mTaskFlag and forwards pending tasks to the UI thread handler
    private class showPopupWindow extends TimerTask {

        /**
         * Runs on the Timer's own thread, so it only sends Messages, and mHandler does the UI
         * work.
         */
        @Override
        public void run() {

            Message message = new Message();
            // Each odd request is sent with the same what value and moved to the next even value,
            // so the next tick does not send it again. 0 and even values fall to the default case
            // and are ignored.
            switch (mTaskFlag) {
                case 1:
                    message.what = 1;
                    mHandler.sendMessage(message);
                    mTaskFlag = 2;
                    break;

                case 3:
                    message.what = 3;
                    mHandler.sendMessage(message);
                    mTaskFlag = 4;
                    break;

                case 5:
                    message.what = 5;
                    mHandler.sendMessage(message);
                    mTaskFlag = 6;
                    break;

                case 7:
                    message.what = 7;
                    mHandler.sendMessage(message);
                    mTaskFlag = 8;
                    break;

                case 10:
                    message.what = 10;
                    mHandler.sendMessage(message);
                    mTaskFlag = 11;
                    break;
                case 13:
                    message.what = 13;
                    mHandler.sendMessage(message);
                    mTaskFlag = 14;
                    break;
                case 15:
                    message.what = 15;
                    mHandler.sendMessage(message);
                    mTaskFlag = 16;
                    break;
                case 17:
                    message.what = 17;
                    mHandler.sendMessage(message);
                    mTaskFlag = 18;
                    break;
                case 19:
                    message.what = 19;
                    mHandler.sendMessage(message);
                    mTaskFlag = 20;
                    break;

                default:
                    break;
            }

        }

    }

}
