/*
 * A form fragment that creates or edits the single locally stored user profile and sends it to the
 * server through GuideWitClient. A user ID, sex, generation and three cascading region levels are
 * chosen with wheel pickers. Each region level's list depends on the levels above it. The submit
 * handler validates the ID, builds a UserInfo from the selected indexes, posts it, and on a "0"
 * status saves it locally along with the two toggle preferences. The action mode from the fragment
 * arguments decides whether the form is prefilled, which action bar is used, and whether the
 * screen moves on to MainActivity.
 */
package com.daldavia.base.cloud;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.apps.babycal.MainActivity;
import com.daldavia.apps.babycal.ui.BabyCalSimpleActionBar;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.cloud.data.UserInfoEvent;
import com.daldavia.base.settings.SettingsActionBar;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.ui.ActionBarFragment;
import com.daldavia.base.ui.BabycalToast;
import com.daldavia.base.ui.BaseFragment;
import com.daldavia.base.ui.WheelDialogFragment;
import com.daldavia.base.ui.WheelDialogFragment.WheelDialogFragmentListener;
import com.daldavia.base.util.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.daldavia.fw.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each String[] name array has a matching code array read by the same index, so an index chosen in
 * a picker maps to the code that is submitted.
 */
public class UserInfoEdit extends BaseFragment {
	
	private static final String TAG = "UserInfoEdit";
	/**
	 * Argument key under which newInstance stores the action mode; onCreateView reads it back.
	 */
	private static final String ACTION_MODE_KEY = "action_mode_key";
    public static final String ACTION_MODE_EDIT = "edit_user";
	public static final String ACTION_MODE_NEW = "new_user";
	public static final String ACTION_MODE_NEW_FETUS = "new_fetus_user";
			
	/**
	 * One of the three ACTION_MODE_ values; any value other than ACTION_MODE_EDIT is handled as a
	 * new-user flow in setupData, but doUserLogin posts "NEW" only for the two new modes.
	 */
	private String mActionMode;

	private EditText mAppUserId;
	private Button mUserIdHelp;
	/**
	 * Stays null until setFormData loads the stored terminal ID or doUserLogin generates one.
	 * Later submits from the same fragment then reuse that value.
	 */
	private String mDeviceId;
	private TextView mSex;
	private int mSexIndex;
	private String[] mSexArray;
	private TextView mGeneration;
	private int mGenerationIndex;
	private String[] mGenerationArray;
	private TextView mRegion1;
	private int mRegion1Index;
	private String[] mRegion1Array;
	/**
	 * Region code arrays are replaced whenever a higher region level changes, so their indexes are
	 * only valid against the arrays loaded at the same time.
	 */
	private String[] mRegion1CodeArray;
	private TextView mRegion2;
	private int mRegion2Index;
	private String[] mRegion2Array;
	private String[] mRegion2CodeArray;
	private TextView mRegion3;
	private int mRegion3Index;
	private String[] mRegion3Array;
	private String[] mRegion3CodeArray;
	private Button mSubmit;
	private ToggleButton mIsFacebook;
	private ToggleButton mIsWeibo;
	

	
	UserInfo mUser;
	private UserInfoEvent mUserInfoEvent;
	/**
	 * Reset to false for each new view in onCreateView and set once setupData has filled the form;
	 * later resumes keep what the user typed.
	 */
	private boolean mFormFilled;

	private View popupView;
	private PopupWindow popupWindow;
	
	/**
	 * Default shared preferences holding the "fbOpenFlg" and "wbOpenFlg" flags behind the two
	 * toggles; setupData sets it, and the success handler sets it too if it is still null.
	 */
	private SharedPreferences sharedForFacebook;

	// Held while its request runs: loopj 1.4.4 keeps only a weak reference to a response handler,
	// which could otherwise be collected before the server's answer is delivered.
	private JsonHttpResponseHandler mSaveResponse;
	
	/**
	 * Android recreates fragments through a public no-argument constructor; callers should use
	 * newInstance so the action mode argument is present.
	 */
	public UserInfoEdit(){
		Log.v(TAG, "constructor");
	}
	
    /**
     * The mode is kept in the arguments Bundle rather than a field, so it survives the framework
     * recreating the fragment.
     */
    public static UserInfoEdit newInstance( String actionMode) {
    	UserInfoEdit fragment = new UserInfoEdit();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ACTION_MODE_KEY, actionMode);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	Log.v(TAG, "onCreateView");
    	// getArguments() must be non-null here, which holds only when the fragment was made
    	// through newInstance.
    	mActionMode = (String) getArguments().getSerializable(ACTION_MODE_KEY);
		View view = inflater.inflate(R.layout.guidewit_user_edit, container, false);
		// Resetting the flag makes the next onResume fill this fresh view from storage or
		// defaults.
		mFormFilled = false;
    	setupViews(view);
    	// The popup content view must exist before onActivityCreated, which builds the PopupWindow
    	// around it; onCreateView always runs first.
    	initPopup(inflater, view);
		return view;
	}
    
    //popupwindow delay show task
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
    	// Runs on the looper of the thread that built the fragment, so the Timer thread's message
    	// ends up showing the popup on that thread instead of the Timer's.
    	public void handleMessage(Message msg){
    		switch(msg.what){
    			case 1:
    				// A screen left within the delay has no window to show it on; the next resume
    				// schedules it again.
    				if (isResumed()) {
    					popupWindow.showAtLocation(mUserIdHelp, Gravity.CENTER, 0, 0);
    				}
    				break;
    		}
    	}
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The PopupWindow is created here because it needs the Activity and the popupView inflated
        // in onCreateView.
        super.onActivityCreated(savedInstanceState);
       //init popup
        popupWindow = new PopupWindow(getActivity());
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
        // The popup takes 90% of the screen height, e.g. 1920 pixels gives 1920 * 9 / 10 = 1728.
        int height = dm.heightPixels * 9 / 10;
        popupWindow.setHeight(height);
        // Alpha 100 out of 255 makes the popup background partly see-through.
        popupWindow.getBackground().setAlpha(100);
        // Any touch, inside or outside the popup, closes it. Returning true consumes the touch, so
        // nothing under the popup reacts to that touch.
        popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//用户点击时关闭PopupWindow
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                return true;
			}
		});
        //Auto go to main if user is exists.
        if (ACTION_MODE_NEW.equalsIgnoreCase(mActionMode)
        		|| ACTION_MODE_NEW_FETUS.equalsIgnoreCase(mActionMode)) {
        	// In the new-user modes an already stored user makes the form unnecessary; gotoMain
        	// finishes this Activity, so the form is never used.
        	UserInfoDao dao = new UserInfoDao(getActivity());
    		UserInfoEvent users = dao.getUserInfoEvent();
    		if (users.getUsersCount() > 0) {
    			gotoMain();
    		}
        }
    }
    
	/**
	 * Init Popup
	 * @param inflater
	 * @param view
	 */
	private void initPopup(LayoutInflater inflater, View view){
    	// Inflated with a null parent, so the explicit LayoutParams below are the only layout
    	// settings the content view gets.
    	popupView = inflater.inflate(R.layout.guidewit_login_help_popup, null);
    	popupView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }
    
	/**
	 * setup ui components
	 * @param view
	 */
	private void setupViews(View view){
		//set page background color
		view.findViewById(R.id.pageContainer).setBackgroundColor(Color.WHITE);
		//查找各个组件
		mAppUserId = (EditText)view.findViewById(R.id.guidewitUserIdInput);
		mUserIdHelp = (Button)view.findViewById(R.id.guidewitUserIdInputHelp);
		mSex = (TextView)view.findViewById(R.id.guidewitUserSexInput);
		mGeneration = (TextView)view.findViewById(R.id.guidewitUserGenerationInput);
		mRegion1 = (TextView)view.findViewById(R.id.guidewitRegion1Input);
		mRegion2 = (TextView)view.findViewById(R.id.guidewitRegion2Input);
		mRegion3 = (TextView)view.findViewById(R.id.guidewitRegion3Input);
		mIsFacebook = (ToggleButton)view.findViewById(R.id.guidewitFacebookInput);
		mIsFacebook.setTextOn(getString(R.string.guidewit_user_facebook_on));
		mIsFacebook.setTextOff(getString(R.string.guidewit_user_facebook_off));
		mIsFacebook.setTextSize(11);
		mIsWeibo = (ToggleButton)view.findViewById(R.id.guidewitWeiboInput);
		mIsWeibo.setTextOn(getString(R.string.guidewit_user_facebook_on));
		mIsWeibo.setTextOff(getString(R.string.guidewit_user_facebook_off));
		mIsWeibo.setTextSize(11);
		mSubmit = (Button)view.findViewById(R.id.guidewitUserEditFormSubmit);
		//设置事件
		//帮助按钮
        mUserIdHelp.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The help button shows the same popup that onResume schedules, centred relative
        		// to the button's window.
        		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        	}
        });
        //Listener for sex select
        mSex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexPicker();
			}
		});
        //Listener for generation select
        mGeneration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGenerationPicker();
			}
		});
        //Listener for region1 select
        mRegion1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegion1Picker();
			}
		});
        //Listener for region2 select
        mRegion2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegion2Picker();
			}
		});
        //Listener for region3 select
        mRegion3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRegion3Picker();
			}
		});
        mIsFacebook.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
			}
        });
        mIsWeibo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}	            
		});
        //提交用户信息编辑表单
        mSubmit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// The clicked view is passed through but doUserLogin only reads the form fields.
        		doUserLogin(v);
        	}
        });
        //点击表单时隐藏软键盘
        view.findViewById(R.id.guidewitUserEditForm).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the touch continue to the form's child views after the
				// keyboard is hidden.
				UIUtils.hideSoftKeyboard(getActivity());
				return false;
			}
		});
	}
	
	@Override
	public void onResume(){
		// Runs on every resume. Arrays and the action bar are rebuilt each time, while setupData
		// fills the form only once per view.
		Log.v(TAG, "onResume");
		super.onResume();
		setupActionBar();
		// initData must run before setupData because resetForm and setFormData index into the
		// arrays loaded here.
		initData();
		setupData();
		//Show popup window for new users.
		if(ACTION_MODE_NEW.equalsIgnoreCase(mActionMode) 
				|| ACTION_MODE_NEW_FETUS.equalsIgnoreCase(mActionMode)){
			// A new Timer is created on each resume in the new-user modes, so the help popup is
			// shown again 500 ms after every return to this screen.
			Timer timer = new Timer();
			timer.schedule(new showPopupWindow(), 500);
		}
	}
	
	/**
	 * Init data
	 */
	private void initData() {
		//Get main data
		mSexArray = getResources().getStringArray(R.array.guidewit_user_sex_arrays);
		// The name arrays come from resources and follow the current locale, while the matching
		// code arrays are what gets submitted.
		mGenerationArray = getResources().getStringArray(R.array.guidewit_user_generation_arrays);
		mRegion1Array = getResources().getStringArray(R.array.guidewit_user_region1_arrays);
		mRegion1CodeArray = getResources().getStringArray(R.array.guidewit_user_region1_code_arrays);
		//Get region2 data
		mRegion2Array = RegionUtils.getStateName(getActivity(), mRegion1Index);
		mRegion2CodeArray = RegionUtils.getStateCode(getActivity(), mRegion1Index);
		//Get region3 data
		mRegion3Array = RegionUtils.getCountyName(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
		mRegion3CodeArray = RegionUtils.getCountyCode(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
	}
	
	/**
	 * Setup data.
	 */
	private void setupData(){
		UserInfoDao dao = new UserInfoDao(getActivity());
		// The stored users are reloaded on every resume, even when the form itself is left
		// unchanged.
		mUserInfoEvent = dao.getUserInfoEvent();
		// The form is filled once per view, so what was typed stays when the app comes back.
		if (mFormFilled) {
			return;
		}
		mFormFilled = true;
		if(ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)){
			setFormData();
		}else{
			resetForm();
		}
		// Default toggle states depend on the configured language. For "zh-Hans", mIsFacebook
		// defaults off and mIsWeibo on; otherwise the reverse. Saved flags override either
		// default.
		LanguageDao languageDao = new LanguageDao(getActivity());
		if("zh-Hans".equals(languageDao.getLanguageConfig().getConfig().getLanguage())){
			sharedForFacebook = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mIsFacebook.setChecked(sharedForFacebook.getBoolean("fbOpenFlg", false));
			mIsWeibo.setChecked(sharedForFacebook.getBoolean("wbOpenFlg", true));
		}else {
			sharedForFacebook = PreferenceManager.getDefaultSharedPreferences(getActivity());
			mIsFacebook.setChecked(sharedForFacebook.getBoolean("fbOpenFlg", true));
			mIsWeibo.setChecked(sharedForFacebook.getBoolean("wbOpenFlg", false));
		}
	}
	
	/**
	 * Puts every picker on its first entry, except region 1, which starts at the application's
	 * current country index. Lower region levels are then reloaded for that country.
	 */
	private void resetForm(){
		//Reset mAppUserId
		mAppUserId.setText("");
		//Set default value for mDeviceId
		mDeviceId = null;
		//Set default value for mSex, mGeneration, mRegion1
		mSexIndex = 0;
		mSex.setText(mSexArray[mSexIndex]);
		mGenerationIndex = 0;
		mGeneration.setText(mGenerationArray[mGenerationIndex]);
		//Get current country from application
		mRegion1Index = ((BabyCalApplication)getActivity().getApplicationContext()).getCurrentCountryIndex();
		mRegion1.setText(mRegion1Array[mRegion1Index]);
		//Set default value for mRegion2
		mRegion2Array = RegionUtils.getStateName(getActivity(), mRegion1Index);
		mRegion2CodeArray = RegionUtils.getStateCode(getActivity(), mRegion1Index);
		// Index 0 assumes each state and county list returned has at least one entry.
		mRegion2Index = 0;
		mRegion2.setText(mRegion2Array[mRegion2Index]);
		//Set default value for mRegion3
		mRegion3Array = RegionUtils.getCountyName(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
		mRegion3CodeArray = RegionUtils.getCountyCode(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
		mRegion3Index = 0;
		mRegion3.setText(mRegion3Array[mRegion3Index]);
	}
	
	/**
	 * Prefills from the first stored user and locks the ID field, because the ID identifies the
	 * user in an UPDATE.
	 */
	private void setFormData(){
		UserInfoDao dao = new UserInfoDao(getActivity());
		UserInfoEvent event = dao.getUserInfoEvent();
		// Edit mode requires at least one stored user; get(0) fails on an empty list.
		UserInfo user = event.getUsers().get(0);
		mAppUserId.setText(user.getAppUserId());
		mAppUserId.setEnabled(false);
		mDeviceId = user.getTerminalId();
		// Sex and generation are stored as decimal index strings written by doUserLogin, e.g. "1"
		// selects mSexArray[1]. Non-numeric text makes parseInt throw.
		mSexIndex = Integer.parseInt(user.getSex());
		mSex.setText(mSexArray[mSexIndex]);
		mGenerationIndex = Integer.parseInt(user.getGeneration());
		mGeneration.setText(mGenerationArray[mGenerationIndex]);
		//Get country index from user
		mRegion1Index = UserInfo.getCountryIndex(user.getRegion1());
		mRegion1.setText(mRegion1Array[mRegion1Index]);
		mRegion2Array = RegionUtils.getStateName(getActivity(), mRegion1Index);
		mRegion2CodeArray = RegionUtils.getStateCode(getActivity(), mRegion1Index);
		// Regions 2 and 3 are stored as codes and found again by searching the freshly loaded code
		// arrays.
		mRegion2Index = RegionUtils.getIndexOfRegionArray(mRegion2CodeArray, user.getRegion2());
		mRegion2.setText(mRegion2Array[mRegion2Index]);
		mRegion3Array = RegionUtils.getCountyName(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
		mRegion3CodeArray = RegionUtils.getCountyCode(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
		mRegion3Index = RegionUtils.getIndexOfRegionArray(mRegion3CodeArray, user.getRegion3());
		mRegion3.setText(mRegion3Array[mRegion3Index]);
	}
	
    private void setupActionBar() {
    	// Edit mode expects the host to supply a SettingsActionBar with a back button; the
    	// new-user modes expect a BabyCalSimpleActionBar with both sides hidden. A different
    	// action bar type makes the cast fail.
    	if(ACTION_MODE_EDIT.equalsIgnoreCase(mActionMode)){
	       	SettingsActionBar actionBar = (SettingsActionBar) getActionBarFragment();
	        actionBar.setDefaultStyle();
	        actionBar.setLeftItemType(ActionBarFragment.ITEM_TYPE_BUTTON);
	        actionBar.getLeftButtonText().setText(getString(R.string.guidewit_actionbar_button_back));
	        actionBar.getLeftButtonText().setBackgroundResource(R.drawable.ab_pink_left);
	        setActionBarTitle(actionBar, R.string.guidewit_user_info_title);
	        setActionBarRightHidden(actionBar);
    	}else{
    		BabyCalSimpleActionBar actionBar = (BabyCalSimpleActionBar) getActionBarFragment();
	        actionBar.setDefaultStyle();
	        setActionBarLeftHidden(actionBar);
	        setActionBarRightHidden(actionBar);
	        setActionBarTitle(actionBar, R.string.guidewit_user_new_title);
    	}
    }
	
	//-----------------------------Event Handler----------------------------
	//显示性别选择
	private void showSexPicker() {
		// Each picker passes one wheel column and the current index. The listener receives one
		// index per column, so result[0] is the chosen row.
		List<String[]> items = new ArrayList<String[]>();
		items.add(mSexArray);
		int[] value = new int[]{mSexIndex};
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				mSexIndex = result[0];
				mSex.setText(mSexArray[mSexIndex]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
	
	//显示年代选择
	private void showGenerationPicker() {
		List<String[]> items = new ArrayList<String[]>();
		items.add(mGenerationArray);
		int[] value = new int[]{mGenerationIndex};
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				mGenerationIndex = result[0];
				mGeneration.setText(mGenerationArray[mGenerationIndex]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
	
	//显示国家列表选择
	private void showRegion1Picker() {
		List<String[]> items = new ArrayList<String[]>();
		items.add(mRegion1Array);
		int[] value = new int[]{mRegion1Index};
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				// Choosing a country reloads the region 2 and region 3 lists and moves both to
				// their first entry, so lower selections never point into another country's
				// arrays.
				mRegion1Index = result[0];
				mRegion1.setText(mRegion1Array[mRegion1Index]);
				//Refresh Region2
				mRegion2Array = RegionUtils.getStateName(getActivity(), mRegion1Index);
				mRegion2CodeArray = RegionUtils.getStateCode(getActivity(), mRegion1Index);
				mRegion2Index = 0;
				mRegion2.setText(mRegion2Array[mRegion2Index]);
				//Refresh Region3
				mRegion3Array = RegionUtils.getCountyName(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
				mRegion3CodeArray = RegionUtils.getCountyCode(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
				mRegion3Index = 0;
				mRegion3.setText(mRegion3Array[mRegion3Index]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
	
	//显示州或县列表或区选择
	private void showRegion2Picker() {
		List<String[]> items = new ArrayList<String[]>();
		items.add(mRegion2Array);
		int[] value = new int[]{mRegion2Index};
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				// A new region 2 reloads the region 3 list and resets it to its first entry;
				// region 1 is left unchanged.
				mRegion2Index = result[0];
				mRegion2.setText(mRegion2Array[mRegion2Index]);
				//refresh Region3
				mRegion3Array = RegionUtils.getCountyName(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
				mRegion3CodeArray = RegionUtils.getCountyCode(getActivity(), mRegion1Index, mRegion2CodeArray[mRegion2Index]);
				mRegion3Index = 0;
				mRegion3.setText(mRegion3Array[mRegion3Index]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
	
	//显示市或县列表或区选择
	private void showRegion3Picker() {
		List<String[]> items = new ArrayList<String[]>();
		items.add(mRegion3Array);
		int[] value = new int[]{mRegion3Index};
		WheelDialogFragment wdf = WheelDialogFragment.newInstance(getActivity(), items, value);
		wdf.setWheelDialogFragmentListener(new WheelDialogFragmentListener() {
			@Override
			public void dataIsSelected(int[] result) {
				// Region 3 is the lowest level, so nothing else depends on it.
				mRegion3Index = result[0];
				mRegion3.setText(mRegion3Array[mRegion3Index]);
			}
		});
		wdf.show(getFragmentManager(), "WheelPickerDialogFragment");
	}
	
	
	/**
	 * Builds the user from the on-screen selections and posts it; the server's JSON reply drives
	 * the outcome.
	 */
	public void doUserLogin(View v){
		//验证登录数据
		String userIdStr = mAppUserId.getText().toString();
		// The ID must be 6 to 20 ASCII letters or digits. "abc12" fails on length, "abc_123" fails
		// on the pattern, and "abc123" passes.
		if(isNullOrEmpty(userIdStr) || userIdStr.length() < 6 
				|| userIdStr.length() > 20 || !userIdStr.matches("[0-9a-zA-Z]*")){
			BabycalToast.makeText(getActivity(), R.string.guidewit_save_user_error_3, Toast.LENGTH_SHORT).show();
			return;
		}
		//生成用户数据
		mUser = new UserInfo();
		mUser.setAppUserId(mAppUserId.getText().toString());
		// A missing device ID is taken from ANDROID_ID. If that is null a random UUID is used
		// instead, and it is kept in mDeviceId for later submits.
		if(mDeviceId == null){
			mDeviceId =Settings.System.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			if(mDeviceId == null){
				mDeviceId = UUID.randomUUID().toString();
			}
		}
		mUser.setTerminalId(mDeviceId);
		// Indexes are sent as decimal strings, matching the parseInt in setFormData.
		mUser.setSex(Integer.toString(mSexIndex));
		mUser.setGeneration(Integer.toString(mGenerationIndex));
		mUser.setRegion1(UserInfo.getCountryByIndex(mRegion1Index));
		// Regions 2 and 3 are sent as codes, not display names, read from the code arrays at the
		// chosen indexes.
		mUser.setRegion2(mRegion2CodeArray[mRegion2Index]);
		mUser.setRegion3(mRegion3CodeArray[mRegion3Index]);
		//提交
		showModalProgressMessage(R.string.operating);
		String action = null;
		// The two new-user modes send "NEW"; every other mode sends "UPDATE".
		if(ACTION_MODE_NEW.equalsIgnoreCase(mActionMode) || ACTION_MODE_NEW_FETUS.equalsIgnoreCase(mActionMode)){
			action = "NEW";
		}else{
			action = "UPDATE";
		}
		// Assigning the handler to the field keeps it referenced until one of its callbacks runs.
		GuideWitClient.postUserInfo(action, mUser, mSaveResponse = new JsonHttpResponseHandler(){
			@Override
			public void onFailure(Throwable error, String content) {
				// Each outcome dismisses the progress dialog shown before the post, so the user is
				// never left blocked.
				dismissModalProgressMessage();
				showMessage(R.string.guidewit_save_user_error_4);
				error.printStackTrace();
			}

			@Override
			public void onSuccess(JSONObject result) {
				// Status "0" is success, "1" shows error_1, and any other value or a null body
				// shows error_4. A reply without "status" throws JSONException, which is only
				// logged.
				dismissModalProgressMessage();
				try {
					if(result != null){
						String status = result.getString("status");
						if("1".equalsIgnoreCase(status)){
							showMessage(R.string.guidewit_save_user_error_1);
						}else if("0".equalsIgnoreCase(status)){
							//保存数据到本地
							UserInfoEvent userInfoEvent = new UserInfoEvent();
							// The locally saved event holds only the user just submitted.
							userInfoEvent.addUser(mUser);
							UserInfoDao dao = new UserInfoDao(getActivity());
							dao.saveUserInfoEvent(userInfoEvent);
							//保存当前用户Facebook、Weibo设置
							if(sharedForFacebook == null){
								sharedForFacebook = PreferenceManager.getDefaultSharedPreferences(getActivity());
							}
							// The toggle flags are saved only after the server accepts the user,
							// so a failed submit leaves the earlier preferences unchanged.
							sharedForFacebook.edit().putBoolean("fbOpenFlg", mIsFacebook.isChecked())
															.putBoolean("wbOpenFlg", mIsWeibo.isChecked())
															.commit();
							//进入BabyCal主程序界面
							if(ACTION_MODE_NEW.equalsIgnoreCase(mActionMode) 
									|| ACTION_MODE_NEW_FETUS.equalsIgnoreCase(mActionMode)){
								//提交成功，进入下一页面
								gotoMain();
							}else{
								//保存用户信息成功
								showMessage(R.string.save_ok);
							}
						}else{
							showMessage(R.string.guidewit_save_user_error_4);
						}
					}else{
						showMessage(R.string.guidewit_save_user_error_4);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Go to MainActivity
	 */
	private void gotoMain(){
		// The "ModeAction" extra tells MainActivity which flow to open: "action_mode_fetus" for
		// ACTION_MODE_NEW_FETUS and "action_mode_baby" for every other mode.
		Intent intent = new Intent(getActivity(), MainActivity.class);
		if(ACTION_MODE_NEW_FETUS.equalsIgnoreCase(mActionMode)){
			intent.putExtra("ModeAction", "action_mode_fetus");
		}else{
			intent.putExtra("ModeAction", "action_mode_baby");
		}
		startActivity(intent);
		// Finishing the host Activity takes this form off the back stack, so Back from
		// MainActivity does not return to it.
		getActivity().finish();
	}

	/**
	 * True for null or "" only; a string of spaces counts as non-empty.
	 */
	public static boolean isNullOrEmpty(String text){
		return !(text != null && text.length() > 0);
	}
	
    /**
     * Time Task class for popup window
     */
    private class showPopupWindow extends TimerTask{
    	/**
    	 * Called on the Timer's own thread, which must not touch views, so it only posts a message
    	 * for mHandler.
    	 */
    	public void run() {
            Message message = new Message();
            // The value 1 is the only case mHandler handles.
            message.what = 1;
            mHandler.sendMessage(message);
    	}
    }
}
