/*
 * Edits one mother's diary entry (time, memo, a three-way mood choice and an optional photo),
 * saves it through DiaryMamaDao and can then share the text, with or without the photo, to Weibo
 * and Facebook. onCreateView reads the diary, its index and a mode from the arguments, and each
 * onResume reloads the stored event, fills or restores the form, picks up any share task saved in
 * preferences and restarts a 500 ms timer. Network callbacks and dialog listeners mostly report by
 * writing the volatile task flag; the timer turns each odd flag value into one handler message,
 * and the handler then shows a share dialog, starts a post or reports the result on the main
 * thread. When both services are selected, Weibo is shared first and its result opens the Facebook
 * dialog.
 */
package com.daldavia.apps.babycal.mama.diary;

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
 * Holds the edit form's state between lifecycle calls; "calendar" mode edits an entry opened from
 * the calendar and also updates that calendar event, while any other mode adds or updates diaries
 * in the diary list.
 */
public class DiaryMamaEdit extends BabyCalBaseFragment {
	private static final String TAG = "DiaryMomEdit";
	/**
	 * Argument keys written by newInstance and read back in onCreateView; both sides must use the
	 * same constants.
	 */
	private static final String DIARY_KEY = "diary_key";
	private static final String DIARY_INDEX = "diary_index";
	private static final String DIARY_ACTION_MODE = "action_mode";
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Permissions requested by fbAuthAndPost when no Facebook token is stored yet.
	 */
	public static final String[] PERMISSIONS = new String[] {
			"publish_stream", "read_stream", "offline_access", "user_photos" };
	
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	 /**
	  * Sent both to the SSO authorization and to the code-for-token exchange in weiBoRunnable, so
	  * the two requests carry the same redirect URI.
	  */
	 public static final String WEIBO_REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Scope string passed to Weibo.getInstance before SSO authorization in startPostWeiBo.
	 */
	public static final String WEIBO_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog";
	public static final int REQUEST_GALLERY_FOR_FACEBOOK = 4;
	public static final int REQUEST_GALLERY_FOR_FACEBOOK_CALENDAR = 22;
	public static final int REQUEST_GALLERY_FOR_WEIBO = 5;
	public static final int REQUEST_GALLERY_FOR_WEIBO_CALENDAR = 23;
	/**
	 * Entry being edited; a null one or one with a blank baby name counts as new in isNewDiary,
	 * and after a new entry is saved it is replaced with an empty instance.
	 */
	private DiaryMama mDiary;
	/**
	 * Passed to updateDiary and stored as the calendar event's position in calendar mode.
	 */
	private int mDiaryIndex;// -1 表示新建日记
	/**
	 * Compared case-insensitively with "calendar" to choose the action bar layout and the save
	 * path.
	 */
	private String mActionMode;
	private DiaryMamaEvent mDiaryEvent;
	/**
	 * Set by the photo dialog listener and consumed by the next setupData, which then restores the
	 * form from mDiaryForPhotoTake rather than from mDiary.
	 */
	private boolean mIsTakingPhoto; // 去拍插图，必须返回后绘制内容
	/**
	 * Becomes true after the first setupData so later resumes keep what the user has typed instead
	 * of reloading the form.
	 */
	private boolean mFormFilled;
	/**
	 * TASK FLAG <BR>
	 * 0: DO NOTHING <BR>
	 * 1:SHOW PICKER FOR FACEBOOK <BR>
	 * 2:SHOWING FACEBOOK PICKER, DO NOTHING,当制定功能为属于单次操作类型就需要这个过程进行保证<BR>
	 * 3:POST WITH FACEBOOK <BR>
	 * 4:POSTING WITH FACEBOOK, DO NOTHING <BR>
	 * 5:POST SUCCESS FOR FACEBOOK <BR>
	 * 6:POST SUCCEED FOR FACEBOOK, DO NOTHING <BR>
	 * 7:POST FAILED FOR FACEBOOK <BR>
	 * 8:POST FAILED FOR FACEBOOK, DO NOTHING <BR>
	 * 10:if getting code， then get weibo access token,if has token then post with token
	 * 11:weibo requesting token，do nothing
	 * 13:POST WITH WEIBO <BR>
	 * 14:POSTING , DO NOTHING <BR>
	 * 15:POST SUCCESS FOR WEIBO <BR>
	 * 16:POST SUCCEED FOR WEIBO, DO NOTHING <BR>
	 * 17:POST FAILED FOR WEIBO <BR>
	 * 18:POST FAILED FOR WEIBO, DO NOTHING <BR>
	 * 19:SHOW PICKER FOR WEIBO <BR>
	 * 20:SHOWING WEIBO PICKER, DO NOTHING <BR>
	 */
	private volatile int mTaskFlag; // TASK FLAG every handler run only check this flag.
	/**
	 * Polls mTaskFlag every 500 ms from setupData until onDestroy or the next setupData replaces
	 * it.
	 */
	private Timer mStartupTimer;

	/**
	 * Read from the "fbOpenFlg" preference and toggled by the Facebook menu button; the Weibo
	 * result cases in the handler check it to decide whether to open the Facebook dialog next.
	 */
	private boolean mIsFacebookEnable;// is show facebook
	/**
	 * Read from the "wbOpenFlg" preference and toggled by the Weibo menu button.
	 */
	private boolean mIsWeiboEnable;// is show weibo
	/**
	 * Snapshot of the form taken just before the photo dialog, so the typed time, memo and mood
	 * survive while another screen is shown.
	 */
	private DiaryMama mDiaryForPhotoTake;
	private boolean mIsUsingTempPhoto;
	private String calId; 
	/**
	 * Mood code "0", "1" or "2", kept in step with the three bottom buttons and written to the
	 * diary on save.
	 */
	private String mMind = "0";
	private boolean mAllowChangePhoto = false;
	private ImageButton mDiaryMenu1, mDiaryMenu2, mDiaryMenu3, mDiaryMenu4, mDiaryBottomMenu1, mDiaryBottomMenu2,
			mDiaryBottomMenu3;
	private ImageButton mBabycalDiaryPhoto;
	private EditText mBabycalDiaryMemoInput;
	private TextView mBabycalDiaryTimeInput;
	private Button mBabycalDiaryFormSubmit;
	private String imgDiaryName = ""; // 图片名称
	/**
	 * Non-empty only when the thumbnail of the chosen image could be decoded; the share step uses
	 * it to choose between the photo dialog and the text-only dialog.
	 */
	private String photoPath = ""; // 大图片全路径
	/**
	 * Authorization code from the Weibo dialog, exchanged for an access token by weiBoRunnable
	 * once flag 10 reaches the handler.
	 */
	private String weiBoCode = "";
	private boolean pauseFlg = false;

	/**
	 * Top menu button 1 is forced selected, buttons 3 and 4 are independent on/off switches for
	 * Weibo and Facebook sharing, and the three bottom buttons act as a single choice that sets
	 * mMind.
	 */
	private View.OnClickListener diaryMenuClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.MamaDiaryMenu1:
				mDiaryMenu1.setSelected(true);
				mDiaryMenu2.setSelected(false);
				mDiaryMenu3.setSelected(false);
				mDiaryMenu4.setSelected(false);
				break;
			case R.id.MamaDiaryMenu3:
				// Both the selected state, which saveDiary reads, and mIsWeiboEnable, which later
				// form restores read, change together so they stay consistent.
				if (mDiaryMenu3.isSelected()) {
					mDiaryMenu3.setSelected(false);
					mIsWeiboEnable = false;
				} else {
					mDiaryMenu3.setSelected(true);
					mIsWeiboEnable = true;
				}
				break;
			case R.id.MamaDiaryMenu4:
				if (mDiaryMenu4.isSelected()) {
					mDiaryMenu4.setSelected(false);
					mIsFacebookEnable = false;
				} else {
					mDiaryMenu4.setSelected(true);
					mIsFacebookEnable = true;
				}
				break;
			case R.id.MamaDiaryBottomMenu1:
				mDiaryBottomMenu1.setSelected(true);
				mDiaryBottomMenu2.setSelected(false);
				mDiaryBottomMenu3.setSelected(false);
				// Bottom button 1 maps to "0", button 2 to "1" and button 3 to "2"; setFormData
				// uses the same mapping in reverse.
				mMind = "0";
				break;
			case R.id.MamaDiaryBottomMenu2:
				mDiaryBottomMenu1.setSelected(false);
				mDiaryBottomMenu2.setSelected(true);
				mDiaryBottomMenu3.setSelected(false);
				mMind = "1";
				break;
			case R.id.MamaDiaryBottomMenu3:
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

	/**
	 * 模拟中断Handler控制ModalProgress的显示和去掉
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// flag 1
				// Back to idle before the dialog opens, so the dialog's listener can set a fresh
				// odd value for the next step.
				mTaskFlag = 0;
				showFacebookDialogPicker();
				break;
			case 3:// flag 3
				mTaskFlag = 0;
				// The Facebook dialog listener set flag 3, so the post starts with the message the
				// user confirmed.
				startPost();
				break;
			case 5:// flag 5
				mTaskFlag = 0;
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_facebook_post_success));
				break;
			case 7:// flag 7
				mTaskFlag = 0;
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_facebook_post_failed));
				break;
			case 10:// flag 10
				mTaskFlag = 0;
				// Flag 10 comes from the Weibo authorization returning a code rather than a token;
				// getToken exchanges it on a new thread.
				getToken();
				break;
			case 13:// flag 13
				mTaskFlag = 0;
				// The Weibo dialog listener set flag 13.
				startPostWeiBo();
				break;
			case 15:// flag 15
				// Unlike the Facebook cases, this case and case 17 do not reset mTaskFlag, so it
				// stays at 16 or 18 until setupData sets 0 again. When Facebook sharing is also
				// on, the Weibo result chains straight into the Facebook picker, with the photo the
				// Weibo post had.
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_weibo_post_success));
				if (mIsFacebookEnable){
					showFacebookDialogPicker();
				}
				break;
			case 17:// flag 17
				dismissModalProgressMessage();
				showToast(getString(R.string.babycal_facebook_post_failed));
				if (mIsFacebookEnable){
					showFacebookDialogPicker();
				}
				break;
			case 19:// flag 19
				mTaskFlag = 0;
				// Flag 19 is only set by setupData when a saved "WeiBoTaskFlag" of 19 is restored
				// after returning to the fragment.
				showWeiBoDialogPicker();
				break;
			}
		}
	};

	/**
	 * 实例化Fragment
	 */
	public static DiaryMamaEdit newInstance(final DiaryMama diary, final int diaryIndex, final String mode) {
		DiaryMamaEdit fragment = new DiaryMamaEdit();
		Bundle args = new Bundle();
		args.putSerializable(DIARY_KEY, diary);
		args.putSerializable(DIARY_INDEX, diaryIndex);
		args.putSerializable(DIARY_ACTION_MODE, mode);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Construction 无参构造函数自动调用fragment实例化
	 */
	public DiaryMamaEdit() {
		Log.v(TAG, "constructor");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView");
		mDiary = (DiaryMama) getArguments().getSerializable(DIARY_KEY);
		Log.v(TAG, "onCreateView" + mDiary);
		mDiaryIndex = (Integer) getArguments().getSerializable(DIARY_INDEX);
		mActionMode = (String) getArguments().getSerializable(DIARY_ACTION_MODE);
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			// Calendar mode keeps the baby name of the passed entry, so the diary must not be null
			// in that mode.
			calId = mDiary.getBabyName();
		}
		Log.v(TAG, "onCreateView" + mDiaryIndex);
		mIsTakingPhoto = false;
		mDiaryForPhotoTake = null;
		mIsUsingTempPhoto = false;
		mFormFilled = false;
		// Loads the stored Weibo token into the static field before any share can start.
		accessTokenWeiBo = initWeiBoToken();
		View view = inflater.inflate(R.layout.babycal_mama_diary_edit, container, false);
		setupMenus(view);
		setupViews(view);
		return view;
	}

	private void setupViews(View view) {
		mDiaryMenu1 = (ImageButton) view.findViewById(R.id.MamaDiaryMenu1);
		mDiaryMenu2 = (ImageButton) view.findViewById(R.id.MamaDiaryMenu2);
		mDiaryMenu3 = (ImageButton) view.findViewById(R.id.MamaDiaryMenu3);
		mDiaryMenu4 = (ImageButton) view.findViewById(R.id.MamaDiaryMenu4);
		mBabycalDiaryTimeInput = (TextView) view.findViewById(R.id.babycalMamaDiaryTimeInput);
		mBabycalDiaryMemoInput = (EditText) view.findViewById(R.id.babycalMamaDiaryMemoInput);
		mBabycalDiaryPhoto = (ImageButton) view.findViewById(R.id.babycalDiaryPhotoInput);
		mDiaryBottomMenu1 = (ImageButton) view.findViewById(R.id.MamaDiaryBottomMenu1);
		mDiaryBottomMenu2 = (ImageButton) view.findViewById(R.id.MamaDiaryBottomMenu2);
		mDiaryBottomMenu3 = (ImageButton) view.findViewById(R.id.MamaDiaryBottomMenu3);
		mBabycalDiaryFormSubmit = (Button) view.findViewById(R.id.babycalMamaDiaryFormSubmit);
		mBabycalDiaryTimeInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current text, in "yyyy-MM-dd HH:mm" form, is parsed back into a Calendar so
				// the picker opens at the time already shown.
				String timeString = mBabycalDiaryTimeInput.getText().toString();
				Calendar c = getDatetime(timeString);
				showDateTimePicker(c);
			}
		});

		mBabycalDiaryFormSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDiary();
			}
		});

		mBabycalDiaryPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhotosDialogPicker();
			}
		});
		// Touching the form background hides the soft keyboard; returning false lets the touch
		// still reach the views.
		view.findViewById(R.id.babycalMamaDiary).setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
			
		});
	}

	/**
	 * Writes the picked date in the same "yyyy-MM-dd HH:mm" pattern that resetForm uses, so the
	 * time text can be parsed again and saved as is.
	 */
	private void showDateTimePicker(final Calendar date) {
		DateTimeDialogFragment dtdf = DateTimeDialogFragment.newInstance(date, null);
		dtdf.setDateTimeDialogFragmentListener(new DateTimeDialogFragment.DateTimeDialogFragmentListener() {
			public void dateDialogFragmentDateSet(Calendar date) {
				DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				mBabycalDiaryTimeInput.setText(df.format(date.getTime()));
			}
		});
		dtdf.show(getFragmentManager(), "DateTimePickerDialogFragment");
	}

	/**
	 * When the photo dialog reports a choice, the form is copied into a snapshot and the
	 * application is told whether the photo needs a new image name or may reuse the entry's
	 * current one; the resulting name is read back in setFormDataAfterTakePhoto.
	 */
	private void showPhotosDialogPicker() {
		BabycalBabyPhotosDialogFragment bbpdf = BabycalBabyPhotosDialogFragment
				.newInstance(BabycalBabyPhotosDialogFragment.ActionMode.BABYCAL_PHOTO_MODE);
		bbpdf.setBabycalBabyPhotosDialogFragmentListener(new BabycalBabyPhotosDialogFragment.BabycalBabyPhotosDialogFragmentListener() {
			public void babycalBabyPhotosDialogFragmentSet() {
				mIsTakingPhoto = true;
				mDiaryForPhotoTake = new DiaryMama();
				mDiaryForPhotoTake.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
				mDiaryForPhotoTake.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
				mDiaryForPhotoTake.setMind(mMind);
				if (isNewDiary()) {
					((BabyCalApplication) getActivity().getApplication()).setGetName(true);
				} else if (!"".equalsIgnoreCase(mDiary.getImageName()) && mDiary.getImageName() != null){
					((BabyCalApplication) getActivity().getApplication()).setGetName(false);
					((BabyCalApplication) getActivity().getApplication()).setTmpImgName(mDiary.getImageName());
				} else {
					((BabyCalApplication) getActivity().getApplication()).setGetName(true);
				}
			}
		});
		bbpdf.show(getFragmentManager(), "BabycalMomDiaryPhotosDialogFragment");
	}

	/**
	 * The Facebook and Weibo buttons only get an icon and a click listener when their preference
	 * flag is on, so a disabled service cannot be toggled from this screen.
	 */
	private void setupMenus(View view) {
		setupMenuItem(view, R.id.MamaDiaryMenu1, R.drawable.cbtn_diary_f, R.string.babycal_mama_menu_diary);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mIsFacebookEnable = prefs.getBoolean("fbOpenFlg", false);
		mIsWeiboEnable = prefs.getBoolean("wbOpenFlg", false);
		if (mIsFacebookEnable) {
			setupMenuItem(view, R.id.MamaDiaryMenu4, R.drawable.cbtn_facebook_f, R.string.babycal_facebook);
		}
		if (mIsWeiboEnable) {
			setupMenuItem(view, R.id.MamaDiaryMenu3, R.drawable.weibo_256x256, R.string.babycal_weibo);
		}
		setdownMenuItem(view, R.id.MamaDiaryBottomMenu1, R.drawable.cbtn_focus1_f,
				R.string.babycal_focus_button1_text);
		setdownMenuItem(view, R.id.MamaDiaryBottomMenu2, R.drawable.cbtn_focus2_f,
				R.string.babycal_focus_button2_text);
		setdownMenuItem(view, R.id.MamaDiaryBottomMenu3, R.drawable.cbtn_focus3_f,
				R.string.babycal_focus_button3_text);
	}
	
	/**
	 * Draws the label into the button's bitmap with UIUtils.bitmapWithText and attaches the shared
	 * menu listener.
	 */
	private void setupMenuItem(View container, int itemId, int drawableId, int stringId) {
		ImageButton item = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapWithText(getActivity(), drawableId, getString(stringId));
		item.setImageDrawable(combinedBitmap);
		item.setOnClickListener(diaryMenuClicked);
	}

	/**
	 * Same as setupMenuItem but uses UIUtils.bitmapDownWithText for the lower mood buttons.
	 */
	private void setdownMenuItem(View container, int itemId, int drawableId, int stringId) {
		ImageButton downItem = (ImageButton) container.findViewById(itemId);
		BitmapDrawable combinedBitmap = UIUtils.bitmapDownWithText(getActivity(), drawableId, getString(stringId));
		downItem.setImageDrawable(combinedBitmap);
		downItem.setOnClickListener(diaryMenuClicked);
	}

	/**
	 * The action bar is set before setupData, and setupData runs on every resume, so the timer is
	 * recreated each time the fragment comes back.
	 */
	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		setupData();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		this.pauseFlg = true;
	}

	/**
	 * Cancelling here stops the timer task from sending messages after the fragment is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mStartupTimer != null) {
			mStartupTimer.cancel();
			mStartupTimer = null;
		}
	}

	/**
	 * 赠加列表按钮的动作画面
	 */
	private View.OnClickListener DiaryListButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pushFragment(R.id.babycal_content_fragment, DiaryMamaList.newInstance(mDiaryEvent));

		}
	};
	/**
	 * Calendar mode and edits of an existing diary get a back button and no right button; only a
	 * new diary outside calendar mode gets the list button.
	 */
	private void setupActionBar() {
		if ("calendar".equalsIgnoreCase(mActionMode)) {
			CalendarActionBar actionBar = (CalendarActionBar) getActionBarFragment();
			actionBar.setDetailFetusStyle();
			setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
			setActionBarRightHidden(actionBar);
		} else {
			BabyCalActionBar actionBar = (BabyCalActionBar) getActionBarFragment();
			actionBar.setMamaStyle();

			if (isNewDiary()) {
				setActionBarRightAsButton(actionBar, R.string.guidewit_actionbar_button_list,
						DiaryListButtonClicked);
				setActionBarLeftAsImageButton(actionBar, R.drawable.tb_babycal_b);
			} else {
				setActionBarLeftAsButton(actionBar, R.string.guidewit_actionbar_button_back);
				setActionBarRightHidden(actionBar);
			}
		}
	}
	
	/**
	 * Order matters: the flag is cleared, the event reloaded, the form filled or restored, then
	 * any saved share task is restored, and only after that is the timer started so it sees the
	 * restored flag.
	 */
	private void setupData() {
		mTaskFlag = 0;
		String path = this.getMomFolder();
		DiaryMamaDao dao = new DiaryMamaDao(getActivity(), path);
		mDiaryEvent = dao.getDiaryEvent();
		// A missing stored event becomes an empty one so add and update calls never get a null
		// event.
		if (mDiaryEvent == null) {
			mDiaryEvent = new DiaryMamaEvent();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Three cases: coming back from the photo dialog restores the snapshot; a first fill loads
		// a new blank form or the existing diary; anything else leaves the form untouched.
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
		// 恢复授权返回后待处理的任务
		int tempFlag = prefs.getInt("FacebookTaskFlag", 0);
		if (tempFlag == 1) {
			mTaskFlag = tempFlag;
			prefs.edit().remove("FacebookTaskFlag").commit();
			BaseModuleFragment parent = (BaseModuleFragment) this.getParentFragment();
			mPhotoUriForFacebook = parent.getPhotoUriForFacebook();
			parent.setPhotoUriForFacebook(null);
		}
		int tempWeiBoFlag = prefs.getInt("WeiBoTaskFlag", 0);
		// If both saved keys are present, the Weibo value 19 is assigned last and wins; the photo
		// URI is read from the same parent field that the Facebook case uses.
		if (tempWeiBoFlag == 19) {
			mTaskFlag = tempWeiBoFlag;
			prefs.edit().remove("WeiBoTaskFlag").commit();
			BaseModuleFragment parent = (BaseModuleFragment) this.getParentFragment();
			mPhotoUriForFacebook = parent.getPhotoUriForFacebook();
			parent.setPhotoUriForFacebook(null);
		}
		// START HANDLER
		if (mStartupTimer != null) {
			mStartupTimer.cancel();
		}
		mStartupTimer = new Timer();
		// First run at once, then every 500 ms, so a restored flag is acted on almost immediately.
		mStartupTimer.schedule(new showPopupWindow(), 0, 500);
	}

	/**
	 * Puts the form into a blank new-entry state: current time, empty memo, no photo, mood "0",
	 * and the share switches taken from the enabled preferences.
	 */
	private void resetForm() {
		// menu display
		mDiaryMenu1.setSelected(true);
		mDiaryMenu2.setSelected(false);
		mDiaryMenu3.setSelected(false);
		// The net effect of these two calls is that the Weibo switch starts in the state of
		// mIsWeiboEnable; the Facebook switch below works the same way.
		mDiaryMenu3.setSelected(mIsWeiboEnable);
		mDiaryMenu4.setSelected(false);
		mDiaryMenu4.setSelected(mIsFacebookEnable);
		// form content
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowTimeStr = sdf.format(nowTime);
		mBabycalDiaryTimeInput.setText(nowTimeStr);
		mBabycalDiaryMemoInput.setText("");
		mBabycalDiaryMemoInput.setHint(R.string.babycal_mama_diary_recordContent1);
		mBabycalDiaryPhoto.setImageBitmap(null);
		imgDiaryName = "";
		photoPath = "";
		mMind = "0";
		mDiaryBottomMenu1.setSelected(true);
		mDiaryBottomMenu2.setSelected(false);
		mDiaryBottomMenu3.setSelected(false);
		// button
		mBabycalDiaryFormSubmit.setText(R.string.save);
	}

	/**
	 * Loads an existing diary into the form; a mood other than "0", "1" or "2" is still copied
	 * into mMind but leaves the bottom buttons as they were.
	 */
	private void setFormData() {
		// menu display
		mDiaryMenu1.setSelected(true);
		mDiaryMenu2.setSelected(false);
		mDiaryMenu3.setSelected(mIsWeiboEnable);
		mDiaryMenu4.setSelected(mIsFacebookEnable);
		// form content
		mBabycalDiaryTimeInput.setText(mDiary.getRegisteDateTime());
		mBabycalDiaryMemoInput.setText(mDiary.getMemo());
		if ("".equals(mDiary.getMemo())) {
			mBabycalDiaryMemoInput.setHint(R.string.babycal_mama_diary_recordContent);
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
		// 图片处理
		if ("".equalsIgnoreCase(mDiary.getImageName())) {
			mBabycalDiaryPhoto.setImageBitmap(null);
			photoPath = "";
		} else {
			imgDiaryName = mDiary.getImageName();
			String path = BabyCalUtils.getPicturesSmallFolder() + mDiary.getImageName();
			Bitmap bitmap = BitmapFactory.decodeFile(path, null);
			if (bitmap != null) {
				mBabycalDiaryPhoto.setImageBitmap(bitmap);
				photoPath = BabyCalUtils.getPicturesFolder() + imgDiaryName;
			} else {
				mBabycalDiaryPhoto.setImageBitmap(null);
				photoPath = "";
			}
		}

		// button
		mBabycalDiaryFormSubmit.setText(R.string.modify);

	}

	/**
	 * Restores the snapshot taken before the photo dialog and shows the image whose name the
	 * application now holds; that name is cleared in the application so a later restore does not
	 * pick it up again.
	 */
	private void setFormDataAfterTakePhoto() {
		mBabycalDiaryTimeInput.setText(mDiaryForPhotoTake.getRegisteDateTime());
		if ("".equals(mDiaryForPhotoTake.getMemo())) {
			mBabycalDiaryMemoInput.setText("");
			mBabycalDiaryMemoInput.setHint(R.string.babycal_memo);
		} else {
			mBabycalDiaryMemoInput.setText(mDiaryForPhotoTake.getMemo());
			// Left gravity is set only when there is memo text; an empty memo keeps the current
			// gravity and shows the hint.
			mBabycalDiaryMemoInput.setGravity(Gravity.LEFT);
		}
		mMind = mDiaryForPhotoTake.getMind();
		// menu display
		mDiaryMenu1.setSelected(true);
		mDiaryMenu2.setSelected(false);
		mDiaryMenu3.setSelected(mIsWeiboEnable);
		mDiaryMenu4.setSelected(mIsFacebookEnable);
		// menu BottomMenu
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
		if (!isNewDiary()) {
			mBabycalDiaryFormSubmit.setText(R.string.modify);
		} else {

			mBabycalDiaryFormSubmit.setText(R.string.save);
		}
		// The name comes from the application object, where the photo flow stored it or where
		// showPhotosDialogPicker put the existing entry's name.
		imgDiaryName = ((BabyCalApplication) getActivity().getApplication()).getTmpImgName();
		((BabyCalApplication) getActivity().getApplication()).setTmpImgName("");
		String path = BabyCalUtils.getPicturesSmallFolder() + imgDiaryName;
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		if (bitmap != null) {
			mBabycalDiaryPhoto.setImageBitmap(bitmap);
			photoPath = BabyCalUtils.getPicturesFolder() + imgDiaryName;
		} else {
			mBabycalDiaryPhoto.setImageBitmap(null);
			photoPath = "";
		}
		// 資源放走，GC就自動起來
		mDiaryForPhotoTake = null;
		
		// Clearing the flag makes the next onResume keep the restored form, instead of reading
		// the discarded snapshot.
		mIsTakingPhoto = false;
		mIsUsingTempPhoto = true;
		
	}

	/**
	 * Any one condition is enough: for example index 3 with a baby name of "" still counts as new.
	 */
	private boolean isNewDiary() {
		return mDiaryIndex == -1 || mDiary == null || mDiary.getBabyName() == null
				|| "".equals(mDiary.getBabyName());
	}

	/**
	 * An empty memo blocks saving; otherwise the form is copied into mDiary, the memo is also kept
	 * as the default share text for both services, and the diary event is written through
	 * DiaryMamaDao before any share dialog opens.
	 */
	private void saveDiary() {

		if (mBabycalDiaryMemoInput.getText().toString().trim().length() == 0) {
			showWarning(R.string.babycal_mama_diary_alertContent);
		} else if ("calendar".equalsIgnoreCase(mActionMode)) {
			if (mDiary == null) {
				mDiary = new DiaryMama();
			}
			mDiary.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
			mDiary.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
			mDiary.setImageName(imgDiaryName);
			mDiary.setMind(mMind);
			mMessageForFacebook = mBabycalDiaryMemoInput.getText().toString().trim();
			mMessageForWeiBo = mBabycalDiaryMemoInput.getText().toString().trim();
			isNewDiary();

			// TODO: get baby name from babies list
			mDiary.setBabyName("MomID_001");
			// In calendar mode the diary is always updated at mDiaryIndex, never added.
			mDiaryEvent.updateDiary(mDiary, mDiaryIndex);

			String path = this.getMomFolder();
			DiaryMamaDao dao = new DiaryMamaDao(getActivity(), path);
			// The calendar entry is changed only after the diary file was saved, so a failed save
			// leaves the calendar as it was.
			if (dao.saveDiaryEvent(mDiaryEvent)) {
				CalendarDataManager calendarDataManager = ((BabyCalApplication) getActivity()
						.getApplication()).getCalendarDataManager();
				List<CalendarEvent> listTemp = calendarDataManager.getmEventsList();
				int currentCalPosition = ((BabyCalApplication) getActivity().getApplication())
						.getCalPosition();
				// The application's current calendar position must be a valid index into the event
				// list; that entry is rewritten in place with the diary's values.
				CalendarEvent calEvent = listTemp.get(currentCalPosition);
				String oldTime = calEvent.getRegisteDateTime();

				calEvent.setEventType("EVENT_TYPE_DIARY_MOM");
				calEvent.setRegisteDateTime(mDiary.getRegisteDateTime());
				calEvent.setMemo(mDiary.getMemo());
				calEvent.setImgName(mDiary.getImageName());
				calEvent.setContent(calendarDataManager.getEventFocusString(mDiary.getMind()));
				calEvent.setPosition(mDiaryIndex);
				calEvent.setObject(mDiary);
				// 更改了时间，需要刷新所有，系统没有更新数据
				if(!oldTime.equalsIgnoreCase(mDiary.getRegisteDateTime())){
					calendarDataManager.refreshAllData();
				}
				showToast(getString(R.string.modify_ok));
				// If both Weibo and Facebook are selected, the Weibo picker opens first and the
				// Weibo result (handler 15/17) opens the Facebook one.
				if (mDiaryMenu3.isSelected()){
					showDiaryDialogPicker4Weibo();
				} 
				else if (mDiaryMenu4.isSelected()){
					showDiaryDialogPicker();
				}
			}
		} else {
			if (mDiary == null) {
				mDiary = new DiaryMama();
			}
			mDiary.setRegisteDateTime(mBabycalDiaryTimeInput.getText().toString().trim());
			mDiary.setMemo(mBabycalDiaryMemoInput.getText().toString().trim());
			mDiary.setImageName(imgDiaryName);
			mDiary.setMind(mMind);
			mMessageForFacebook = mBabycalDiaryMemoInput.getText().toString().trim();
			mMessageForWeiBo = mBabycalDiaryMemoInput.getText().toString().trim();
			// Computed before the baby name is set, because setting it can change what isNewDiary
			// returns for an entry whose name was blank.
			boolean isNewDiary = isNewDiary();
			if (isNewDiary) {
				// TODO: get baby name from babies list
				mDiary.setBabyName("MomID_001");
				mDiaryEvent.addDiary(mDiary);
			} else {
				mDiaryEvent.updateDiary(mDiary, mDiaryIndex);
			}

			String path = this.getMomFolder();
			DiaryMamaDao dao = new DiaryMamaDao(getActivity(), path);
			if (dao.saveDiaryEvent(mDiaryEvent)) {
				if (isNewDiary) {
					// 新创建
					showToast(getString(R.string.save_ok));
					// The share dialog is opened before resetForm, so the photo URI is built from
					// photoPath while it still holds the saved photo.
					if (mDiaryMenu3.isSelected()){
						showDiaryDialogPicker4Weibo();
					} 
					else if (mDiaryMenu4.isSelected()){
						showDiaryDialogPicker();
					}
					// 回到新增模式的表单白纸，但此时不用去返回
					resetForm();
					// 需要重新加载数据，不然就是上次保存或者读入的内容
					mDiary = new DiaryMama();
				} else {
					// 显示修改成功
					showToast(getString(R.string.modify_ok));
					if (mDiaryMenu3.isSelected()){
						showDiaryDialogPicker4Weibo();
					}
					else if (mDiaryMenu4.isSelected()){
						showDiaryDialogPicker();
					}
				}
			} else if (isNewDiary) {
				// The stored event is read again so that the diary is added only once on the
				// next save.
				mDiaryEvent = dao.getDiaryEvent();
				if (mDiaryEvent == null) {
					mDiaryEvent = new DiaryMamaEvent();
				}
			}
		}
		Log.v(TAG, "Diary=" + mDiary);
	}
	
	
	

	/**
	 * Builds a file-scheme URI from photoPath when there is a photo; the URI is stored in the
	 * field the Facebook path also uses, so a Facebook share chained after Weibo sends the same
	 * photo.
	 */
	private void showDiaryDialogPicker4Weibo() {
		if (photoPath != null && photoPath.length() > 0) {
			Uri.Builder mUriBuilder = new Uri.Builder();
			mUriBuilder.scheme("file");
			mUriBuilder.path(photoPath);

			mPhotoUriForFacebook = mUriBuilder.build();
			showWeiBoDialogPicker();
		} else {
			mPhotoUriForFacebook = null;
			showWeiBoWithoutPhotoDialogPicker();
		} 
	}
	
	/**
	 * Confirming the text-only dialog stores the edited message, sets flag 13 and shows the
	 * progress indicator, which stays up until a Weibo result or error dismisses it.
	 */
	private void showWeiBoWithoutPhotoDialogPicker() {
		FacebookWithoutPhotoDialogFragment dialog = FacebookWithoutPhotoDialogFragment
				.newInstance(getActivity(), mMessageForWeiBo, 2);
		dialog.setFacebookWithoutPhotoDialogFragmentListener(new FacebookWithoutPhotoDialogFragment.FacebookWithoutPhotoDialogFragmentListener() {
			public void facebookWithoutPhotoDialogFragmentDataPost(String messeage) {
				mMessageForWeiBo = messeage;
				mTaskFlag = 13;
				showModalProgressMessage(R.string.operating);
			}
		});
		dialog.show(getFragmentManager(), "FacebookWithoutPhotoDialogFragment");
	}
	/**
	 * Same as the text-only version but shows the photo as well; confirming also leads to flag 13.
	 */
	private void showWeiBoDialogPicker() {
			FacebookDialogFragment dialog = FacebookDialogFragment.newInstance(
					getActivity(), mMessageForWeiBo, mPhotoUriForFacebook, 2);
			dialog.setFacebookDialogFragmentListener(new FacebookDialogFragment.FacebookDialogFragmentListener() {
				public void facebookDialogFragmentDataPost(String messeage) {
					mMessageForWeiBo = messeage;
					mTaskFlag = 13;
					showModalProgressMessage(R.string.operating);
				}
			});
			dialog.show(getFragmentManager(), "FacebookDialogFragment");
	}

	/**
	 * A still-valid stored token posts at once, as text or with the photo depending on whether a
	 * photo URI is set; otherwise SSO authorization starts and AuthDialogListener continues the
	 * flow.
	 */
	private void startPostWeiBo() {
		if (accessTokenWeiBo.isSessionValid()) {
			if (mPhotoUriForFacebook == null) {
				updateStatusWithoutPhoto4WeiBo(mWeiBoToken);
			} else {
				updateStatus4WeiBo(mWeiBoToken);
			}
		} else {
			mWeibo = Weibo.getInstance(WEIBO_APP_KEY, WEIBO_REDIRECT_URL, WEIBO_SCOPE);
            mSsoHandler = new SsoHandler(getActivity(), mWeibo);
            
            mSsoHandler.authorize(new AuthDialogListener(),getActivity().getPackageName());
		}
	}
	
	/**
	 * 微博认证授权回调类。
	 */
	public class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onWeiboException(WeiboException arg0) {
			dismissModalProgressMessage();
			Log.e("error    ","arg0"+ arg0.toString());
		}
		@Override
		public void onError(WeiboDialogError arg0) {
			dismissModalProgressMessage();
			Log.e("error    ","arg0"+ arg0.toString());
		}
		@Override
		public void onComplete(Bundle values) {
			Log.d(TAG, "WeiBo.authorize Complete: ");
			// web 和 sso两种情况
			String code = values.getString("code");
			if (code != null) {
				weiBoCode=code; 
				mTaskFlag = 10;
				
			} else {
				String tokenWB = values.getString("access_token");
				String expiresWB = values.getString("expires_in");
				Log.e("Token", "   expires" + expiresWB);
				// expires_in must be a number; Long.parseLong throws for null or non-digit text,
				// and nothing here catches it.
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
	 * Needs mWeibo, which only startPostWeiBo creates, so calling this first would fail.
	 */
	public void wbAuthAndPostWeibo() {
		mWeibo.anthorize(getActivity(), new AuthDialogListener());
	}
	
	/**
	 * The token exchange is a blocking HTTP call, so it runs on its own thread instead of the
	 * handler's main thread.
	 */
	public void getToken() {
		new Thread(weiBoRunnable).start();
	}

	/**
	 * Exchanges weiBoCode for a token, saves it, then posts; every failure only sets flag 17 so
	 * the result is reported on the main thread by the handler.
	 */
	Runnable weiBoRunnable = new Runnable() {
		@Override
		public void run() {
			String API_SERVER = "https://api.weibo.com/oauth2/access_token";
			WeiboParameters bundle = new WeiboParameters();
			bundle.add("client_id", WEIBO_APP_KEY);
			bundle.add("client_secret", WEIBO_APP_SECRET );
			bundle.add("grant_type", "authorization_code");
			bundle.add("redirect_uri", WEIBO_REDIRECT_URL);
			bundle.add("code", weiBoCode);

			try {
				// Posts the app key, secret, redirect URI and code as a form. The JSON reply must
				// contain access_token, expires_in and uid; a missing key throws a JSONException,
				// which is logged and reported with flag 17.
				String rlt = HttpManager.openUrl(API_SERVER, "POST", bundle, null);
				try {
					JSONObject json = new JSONObject(rlt);
					String token = json.getString("access_token");
					String expires_in = json.getString("expires_in");
					// The uid value is not kept; the call only requires the key to be present.
					json.getString("uid");
					Log.e("Token", "   expires" + expires_in);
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
			} catch (WeiboException e1) {
				e1.printStackTrace();
				mTaskFlag = 17;
			}

		}
	};
	
	/**
	 * Static, so every instance of this fragment shares one token; onCreateView replaces it with
	 * the stored token each time a view is built.
	 */
	public static Oauth2AccessToken accessTokenWeiBo; // 获取Token
	
	/**
	 * The expiry is stored as the raw expires_in number from the reply and turned back into a
	 * string by initWeiBoToken; the two values are committed one after the other.
	 */
	private void saveWBToken(String token, Long tokenExpires) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putString("WeiBoToken", token).commit();
		prefs.edit().putLong("WeiBoExpires", tokenExpires).commit();
	}
	
	/**
	 * 
	 * 初始化Token 
	 */
	public Oauth2AccessToken initWeiBoToken() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String tokenInit = prefs.getString("WeiBoToken", "");
		String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
		Oauth2AccessToken token = new Oauth2AccessToken(tokenInit, expiresInit);
		return token;
	}
	/**
	 * <p>
	 * 文字微博
	 * @param accessToken
	 */
	public void updateStatusWithoutPhoto4WeiBo(String accessToken) {
		String url = "https://api.weibo.com/2/statuses/update.json";
		if (!accessTokenWeiBo.isSessionValid()){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String tokenInit = prefs.getString("WeiBoToken", "");
			String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
			accessTokenWeiBo = new Oauth2AccessToken(tokenInit, expiresInit);
		}

		WeiboParameters bundle = new WeiboParameters();
		bundle.add("access_token", accessTokenWeiBo.getToken());
		bundle.add("status", mMessageForWeiBo);
		try {
			AsyncWeiboRunner.request(url, bundle ,"POST",new WeiBoPostListener());
		} catch (Exception e) {
			dismissModalProgressMessage();
			showWarning(R.string.babycal_facebook_post_failed);
		}
	}
	/**
	 * <p>
	 * 创建带图片的微博 
	 * @param accessToken
	 */
	public void updateStatus4WeiBo(String accessToken){

		RequestThread multipartRequest = new RequestThread();
		multipartRequest.start();
	
	}
	
	/**
	 * Uploads the status with the photo at mPhotoUriForFacebook; a reply without "error_code"
	 * counts as success (flag 15), while an error code, a reply that is not JSON or any other
	 * exception gives flag 17.
	 */
	class RequestThread extends Thread {		
		@Override
		public void run() {
			if (!accessTokenWeiBo.isSessionValid()){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String tokenInit = prefs.getString("WeiBoToken", "");
				String expiresInit = String.valueOf(prefs.getLong("WeiBoExpires", 0));
				accessTokenWeiBo = new Oauth2AccessToken(tokenInit, expiresInit);
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("access_token", accessTokenWeiBo.getToken());
			params.put("status", mMessageForWeiBo);
			
			// The bitmap is produced from the shared photo URI just before the upload, so a URI
			// cleared in the meantime would affect what is sent.
			Bitmap bitmap = getAdjustDisplayBitmap(mPhotoUriForFacebook);
			try {
				String url = com.daldavia.base.util.Utils.serverUrl("https://upload.api.weibo.com/2/statuses/upload.json");
				String result = WeiBoUtils.postContentWithFile(getActivity(), url, params, bitmap);
				Log.e("result    ",result);
				JSONObject json = new JSONObject(result);
				if (json.has("error_code")) {
					mTaskFlag = 17;
				} else {
					mTaskFlag = 15;
				}
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				mTaskFlag = 17;
			}
		}
	};
	public Weibo mWeibo;
	public SsoHandler mSsoHandler;
	/**
	 * <p>
	 * 文字微博完成的回调
	 * 
	 */
	public class WeiBoPostListener implements RequestListener{
		@Override
		public void onComplete(String response) {
			Log.d(TAG + " PhotoUploadComplete", response);
			mTaskFlag = 15;
		}
		@Override
		public void onComplete4binary(ByteArrayOutputStream responseOS) {
			Log.d(TAG + " PhotoUploadComplete", responseOS.toString());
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

	/**
	 * 显示Diary对话框，根据是否有图片选择对应的对话框。
	 */
	private void showDiaryDialogPicker() {
		// 获取插图路径来决定是展示带有图片的还是纯文字的
		if (photoPath != null && photoPath.length() > 0) {
			Uri.Builder mUriBuilder = new Uri.Builder();
			mUriBuilder.scheme("file");
			mUriBuilder.path(photoPath);

			mPhotoUriForFacebook = mUriBuilder.build();
			showFacebookDialogPicker();
		} else {
			mPhotoUriForFacebook = null;
			showFacebookWithoutPhotoDialogPicker();
		}
	}
	
	/**
	 * Confirming stores the edited message, sets flag 3 and shows the progress indicator; the
	 * timer then starts the Facebook post.
	 */
	private void showFacebookWithoutPhotoDialogPicker() {
		FacebookWithoutPhotoDialogFragment dialog = FacebookWithoutPhotoDialogFragment
				.newInstance(getActivity(), mMessageForFacebook, 1);
		dialog.setFacebookWithoutPhotoDialogFragmentListener(new FacebookWithoutPhotoDialogFragment.FacebookWithoutPhotoDialogFragmentListener() {
			public void facebookWithoutPhotoDialogFragmentDataPost(String messeage) {
				mMessageForFacebook = messeage;
				mTaskFlag = 3;
				showModalProgressMessage(R.string.operating);
			}
		});
		dialog.show(getFragmentManager(), "FacebookWithoutPhotoDialogFragment");
	}
	/**
	 * Used directly by the handler for flags 1, 15 and 17, so it relies on mPhotoUriForFacebook
	 * and mMessageForFacebook already holding the values to share.
	 */
	private void showFacebookDialogPicker() {
			FacebookDialogFragment dialog = FacebookDialogFragment.newInstance(
					getActivity(), mMessageForFacebook, mPhotoUriForFacebook, 1);
			dialog.setFacebookDialogFragmentListener(new FacebookDialogFragment.FacebookDialogFragmentListener() {
				public void facebookDialogFragmentDataPost(String messeage) {
					mMessageForFacebook = messeage;
					mTaskFlag = 3;
					showModalProgressMessage(R.string.operating);
				}
			});
			dialog.show(getFragmentManager(), "FacebookDialogFragment");
	}

	/**
	 * Builds a new Facebook client and runner on every post; an empty stored token sends the user
	 * through authorization, otherwise the post goes out with the stored token, as text or with
	 * the photo.
	 */
	private void startPost() {
		mAuthAttempts = 0;
		// Set Facebook AccessToken
		mFacebook = new Facebook(FACEBOOK_APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DiaryMamaEdit.this
				.getActivity());
		mFacebookToken = prefs.getString("FacebookToken", "");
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
	 * On success the new token and expiry are saved before posting; errors dismiss the progress
	 * indicator and warn, and cancel only dismisses it, leaving the flag at 4.
	 */
	private void fbAuthAndPost() {
		// Post on behalf of the user
		mFacebook.authorize(getActivity(), PERMISSIONS, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				Log.d(TAG, "Facebook.authorize Complete: ");
				// save access token for later use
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
				dismissModalProgressMessage();
				Log.d(TAG, "Facebook authorization canceled");
			}
		});
	}

	private void saveFBToken(String token, long tokenExpires) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefs.edit().putString("FacebookToken", token).commit();
		prefs.edit().putLong("FacebookExpires", tokenExpires).commit();
	}

	/**
	 * Posts the message to the user's feed; if the client's session is not valid, the stored token
	 * and expiry are loaded into it first, and the result arrives through FacebookPostListener.
	 */
	public void updateStatusWithoutPhoto(String accessToken) {
		if (!mFacebook.isSessionValid()){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mFacebook.setAccessToken(prefs.getString("FacebookToken", null));
			mFacebook.setAccessExpires(prefs.getLong("FacebookExpires", 0));
		}

		Bundle params = new Bundle();
		params.putString("message", mMessageForFacebook);
		try {
			mAsyncRunner.request("me/feed", params, "POST", new FacebookPostListener(), null);
		} catch (Exception e) {
			dismissModalProgressMessage();
			showWarning(R.string.babycal_facebook_post_failed);
		}
	}

	/**
	 * Posting a photo takes up to three requests: list the user's albums, create the album if it
	 * is missing, then upload into it; each failure along the way sets flag 7.
	 */
	public void updateStatus(String accessToken) {
		if (!mFacebook.isSessionValid()){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mFacebook.setAccessToken(prefs.getString("FacebookToken", null));
			mFacebook.setAccessExpires(prefs.getLong("FacebookExpires", 0));
		}

		// Check whether the "Android photos" album exists. If not, create one.
		AsyncFacebookRunner.RequestListener listener = new AsyncFacebookRunner.RequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				Log.d("me/albums onComplete", response);
				// Cleared so an album id from an earlier post is never reused when the list lacks
				// the album.
				mWallAlbumID = null;
				try {
					JSONObject json = Util.parseJson(response);
					JSONArray appDataArr = json.getJSONArray("data");
					for (int i = 0; i < appDataArr.length(); i++) {
						JSONObject appData = appDataArr.getJSONObject(i);
						// The first album whose name matches, ignoring case, is used.
						if (appData.getString("name").equalsIgnoreCase("Android photos")) {
							mWallAlbumID = appData.getString("id");
							break;
						}
					}

					if (mWallAlbumID != null) {
						uploadPhoto();
					} else {
						// Create an album
						Bundle b = new Bundle();
						b.putString("name", "Android photos");
						// The reply to album creation must carry an "id"; that id becomes the
						// upload target.
						mAsyncRunner.request("me/albums", b, "POST", new AsyncFacebookRunner.RequestListener() {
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
				} catch (FacebookError e1) {
					Log.e(TAG, e1.getMessage());
					e1.printStackTrace();
					mTaskFlag = 7;
				} catch (JSONException e1) {
					Log.e(TAG, e1.getMessage());
					e1.printStackTrace();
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
		};
		mAsyncRunner.request("me/albums", listener);
	}

	/**
	 * Does nothing when no album id is known, which leaves the flag unchanged; otherwise the photo
	 * is sent as a JPEG at quality 100 in the "source" field with the message.
	 */
	private void uploadPhoto() {
		if (mWallAlbumID != null) {
			Bundle params = new Bundle();
			params.putString("message", mMessageForFacebook);
			Bitmap bitmap = getAdjustDisplayBitmap(mPhotoUriForFacebook);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// getAdjustDisplayBitmap must return a bitmap here; a null one would throw before the
			// request is made.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			params.putByteArray("source", bos.toByteArray());
			
			mAsyncRunner.request(mWallAlbumID + "/photos", params, "POST", new FacebookPostListener(),
					null);
		}
	}

	/**
	 * Handle facebook callback
	 */
	public class FacebookPostListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onComplete(String response, Object state) {
			Log.d(TAG + " PhotoUploadComplete", response);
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
	 * Runs on the timer's own thread, which cannot touch views, so it only hands the work to
	 * mHandler.
	 */
	private class showPopupWindow extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			// Each odd value is moved to the next even "in progress" value and then sent once
			// (1→2, 3→4, 5→6, 7→8, 10→11, 13→14, 15→16, 17→18, 19→20). Later ticks then ignore it
			// until something sets a new odd value. Even values and 0 fall through with no
			// message.
			synchronized (DiaryMamaEdit.this) {
				switch (mTaskFlag) {
				case 1:
					message.what = 1;
					mTaskFlag = 2;
					mHandler.sendMessage(message);
					break;
				case 3:
					message.what = 3;
					mTaskFlag = 4;
					mHandler.sendMessage(message);
					break;
				case 5:
					message.what = 5;
					mTaskFlag = 6;
					mHandler.sendMessage(message);
					break;
				case 7:
					message.what = 7;
					mTaskFlag = 8;
					mHandler.sendMessage(message);
					break;
				case 10:
					message.what = 10;
					mTaskFlag = 11;
					mHandler.sendMessage(message);
					break;
				case 13:
					message.what = 13;
					mTaskFlag = 14;
					mHandler.sendMessage(message);
					break;
				case 15:
					message.what = 15;
					mTaskFlag = 16;
					mHandler.sendMessage(message);
					break;
				case 17:
					message.what = 17;
					mTaskFlag = 18;
					mHandler.sendMessage(message);
					break;
				case 19:
					message.what = 19;
					mTaskFlag = 20;
					mHandler.sendMessage(message);
					break;
				}
			}
		}
	}

	

	/**
	 * 申明外层私有对象
	 */
	private AsyncFacebookRunner mAsyncRunner;
	public Facebook mFacebook;
	/**
	 * Photo URI shared by the Weibo and Facebook paths; null means a text-only post on both, and
	 * setupData may restore it from the parent fragment.
	 */
	private Uri mPhotoUriForFacebook;
	/**
	 * Default share text copied from the memo on save and replaced by whatever the user confirms
	 * in the Facebook dialog.
	 */
	private String mMessageForFacebook;
	/**
	 * Same as the Facebook message but for Weibo, sent as the "status" parameter.
	 */
	private String mMessageForWeiBo;
	/**
	 * Id of the album that uploadPhoto posts into.
	 */
	private String mWallAlbumID;
	/**
	 * Token read from preferences in startPost; an empty value sends the user through
	 * authorization.
	 */
	private String mFacebookToken;
	private String mWeiBoToken;
	private int mAuthAttempts = 0;
	private int mAuthAttempts4WeiBo = 0;
	private AsyncWeiboRunner mAsyncWeiboRunner;


}
