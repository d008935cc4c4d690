/*
 * Hosts the main screen: a tab bar over four fragments that are added lazily into one container
 * and shown or hidden by index, where the tab bar state is the index into getFragmentList. Startup
 * runs migration, loads the current child and fetus into BabyCalApplication, applies the stored
 * language and builds the tabs. onStart sends statistics at most once a day and asks a server
 * whether to prompt for an update. The public notify* methods keep the current child and fetus in
 * step with storage, and onActivityResult routes camera, gallery and auth results or writes
 * pictures and thumbnails.
 */
package com.daldavia.apps.babycal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.cake.Anniv;
import com.daldavia.apps.babycal.cake.AnnivDao;
import com.daldavia.apps.babycal.cake.AnnivEvent;
import com.daldavia.apps.babycal.diary.DiaryEdit;
import com.daldavia.apps.babycal.doctor.HospitalAppoint;
import com.daldavia.apps.babycal.doctor.HospitalAppointDao;
import com.daldavia.apps.babycal.doctor.HospitalAppointEvent;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.lesson.Lesson;
import com.daldavia.apps.babycal.lesson.LessonDao;
import com.daldavia.apps.babycal.lesson.LessonEvent;
import com.daldavia.apps.babycal.mama.MamaMenu;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEdit;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.migration.MigrateTo160;
import com.daldavia.apps.babycal.migration.MigrateTo282;
import com.daldavia.apps.babycal.ui.BabyCalFragment;
import com.daldavia.apps.babycal.ui.MainMenu;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.apps.babycal.vaccinate.NewVaccinate;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateDao;
import com.daldavia.apps.babycal.vaccinate.NewVaccinateEvent;
import com.daldavia.apps.babycal.vaccinate.VaccinateMasterReader;
import com.daldavia.base.calendar.CalendarFragment;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.cloud.GuideWitLogic;
import com.daldavia.base.settings.SettingsFragment;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.smartinfo.SmartInfoDetail;
import com.daldavia.base.smartinfo.SmartInfoDetailPager;
import com.daldavia.base.smartinfo.SmartInfoFragment;
import com.daldavia.base.smartinfo.cloud.data.SmartInfoStatisticsLogic;
import com.daldavia.base.ui.BaseModuleFragment;
import com.daldavia.base.ui.TabBarFragment;
import com.daldavia.base.util.UIUtils;
import com.daldavia.base.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.co.daldavia.fw.R;

public class MainActivity extends FragmentActivity {
	
	// Intent Action
	public final static String ACTION_MODE_USER = "action_mode_user";
	/**
	 * Values of the "ModeAction" extra, compared ignoring case in doSetup; the baby and fetus
	 * modes hand off to SetupActivity and finish this activity.
	 */
	public final static String ACTION_MODE_BABY = "action_mode_baby";
	public final static String ACTION_MODE_FETUS = "action_mode_fetus";
	
	/**
	 * Preferences file holding the current child and fetus ids between launches: onStop writes the
	 * child id, storeCurrentFetus writes the fetus id, and onCreate reads both before doSetup.
	 */
	public final static String PREFS_NAME = "BabyCalPrefs";
	public final static String ORIGINAL_LOCALE_LANGUAGE_KEY = "originalLanguage";
	public final static String CURRENT_CHILD_ID_KEY = "currentChildId";
	public final static String CURRENT_FETUS_ID_KEY = "currentFetusId";
	
	/**
	 * Request codes for activities started for a result, dispatched in onActivityResult; each
	 * camera and gallery pair with the same target is handled by one branch there.
	 */
	public final static int REQUEST_CODE_CAMERA = 0;
	public final static int REQUEST_CODE_BABY_SELECTOR = 1;
	public final static int REQUEST_BABY_CODE_CAMERA = 2;
	public final static int REQUEST_GALLERY = 3;
	public final static int REQUEST_CODE_FETUS_SELECTOR = 4;
	public final static int REQUEST_CODE_FETUS_MANAGE = 5;
	public final static int REQUEST_FETUS_MANAGE_CODE_FETUS_CAMERA = 6;
	public final static int REQUEST_FETUS_MANAGE_CODE_FETUS_GALLERY = 7;
	public final static int REQUEST_FETUS_MANAGE_CODE_MOM_CAMERA = 8;
	public final static int REQUEST_FETUS_MANAGE_CODE_MOM_GALLERY = 9;
	public final static int REQUEST_CALENDAR_CODE_FETUS_CAMERA = 10;
	public final static int REQUEST_CALENDAR_CODE_FETUS_GALLERY = 11;
	public final static int REQUEST_CALENDAR_CODE_MOM_CAMERA = 12;
	public final static int REQUEST_CALENDAR_CODE_MOM_GALLERY = 13;

	/**
	 * Codes for the general picture flow, whose pictures go to the root picture and thumbnail
	 * folders through the two-argument savePicture.
	 */
	public final static int REQUEST_BABYCAL_MODE_CAMERA = 101;
	public final static int REQUEST_BABYCAL_MODE_GALLERY = 102;
	
	/**
	 * Fragment tags used both when a module is added and when it is looked up; getFragmentList
	 * lists them in tab order, so index 0 is the baby calendar module and 3 is settings.
	 */
	private final static String BABYCAL_TAG = "BABYCAL_FRAGMENT";
	private final static String CALENDAR_TAG = "CALENDAR_FRAGMENT";
	private final static String SMARTINFO_TAG = "SMARTINFO_FRAGMENT";
	private final static String SETTINGS_TAG = "SETTINGS_FRAGMENT";
	/**
	 * Bundle key for the selected tab index, written in onSaveInstanceState and read back in
	 * buildTabs.
	 */
	private final static String STATE_TABBAR = "TabBarState";
	private static final String TAG = "MainActivity";
	
	/**
	 * Request codes that onActivityResult passes on to the auth handler of whichever diary or
	 * smart info screen is showing.
	 */
	private static final int DEFAULT_AUTH_ACTIVITY_CODE = 32665;
	private static final int DEFAULT_AUTH_ACTIVITY_WEIBO_CODE = 32973;
	/**
	 * Size of both the BufferedInputStream buffer and the copy buffer in zipXmlFile.
	 */
	private static final int BUFF_SIZE = 1048576;
	
	/**
	 * Choose the file name prefix and the fallback name in getImageFileName.
	 */
	private static final int PHOTO_BABY_MODE = 0;
	private static final int PHOTO_FETUS_MODE = 1;
	private static final int PHOTO_MOM_MODE = 2;
	
	/**
	 * The launching intent's "ModeAction" extra; doSetup reads the same extra again itself.
	 */
	private String actionModeStr;
	
	  /**
	   * Turns message 1, sent from the timer thread by initPopupWindow, into a showPopupWindow
	   * call on the thread that created this handler; other message codes are ignored.
	   */
	  private Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 1: {
	                	showPopupWindow();
	                    break;
	                }
	                default:
	                    break;
	            }
	        }
	    };
	    
	    
	    /**
	     * Opens the update popup; showPopupWindowActivity starts VersionUpdatePopupWindow as a new
	     * activity.
	     */
	    public void showPopupWindow(){
	    	Context mContext = this;
	    	showPopupWindowActivity(mContext, findViewById(R.layout.activity_main));
	    }
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    }
	    
	    public void showPopupWindowActivity(Context mContext,View parent) {
	        Intent intent = new Intent();
	        intent.setClass(MainActivity.this, VersionUpdatePopupWindow.class);
	        startActivity(intent);
	    }
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate");
		// The intent extra is read before migration and setup so doSetup can route by launch mode.
		super.onCreate(savedInstanceState);
		
		// Get action mode in intent
		actionModeStr = getIntent().getStringExtra("ModeAction");
		
		// Migration runs first on every create, so the profiles doSetup reads have already been
		// through every migration step.
		doMigration();
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		String currentChildId = settings.getString(CURRENT_CHILD_ID_KEY, null);
		String currentFetusId = settings.getString(CURRENT_FETUS_ID_KEY, null);
		// doSetup may start LoginActivity or SetupActivity and call finish(); otherwise it puts
		// the current child and fetus on the application object.
		doSetup(currentChildId, currentFetusId);
		
		// The locale is switched before setContentView so the layout is inflated with the stored
		// language's resources.
		initLanguage();
		initData();
		
		setContentView(R.layout.activity_main);
		
		initViews(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the tab index is saved; the fragment manager restores the module fragments itself,
		// and buildTabs finds them again by tag.
		int tabBarState = getTabBar().getTabBarState();
		savedInstanceState.putInt(STATE_TABBAR, tabBarState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// 入口群情報送信（アプリ立ち上げ時に登録）
		GuideWitLogic.registerAppLaunchInfo(this);
		
		// send the statistics at most once a day
		boolean sendFlg = false;
		
		// Once-a-day gate for the statistics uploads. The stored value is a day-only string, so it
		// parses to midnight of that day and the gap is counted in whole 24-hour periods: 23 hours
		// after that midnight divides to 0 and sends nothing, 25 hours after divides to 1 and
		// sends. Math.abs lets a stored day in the future count too, and a value that fails to
		// parse sends.
		SharedPreferences settings = getSharedPreferences("AzureSendDate", 0);
		String strSendDate = settings.getString("send_date", "");
		if (strSendDate == null || "".equals(strSendDate)) {
			sendFlg = true;
		} else {

			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date sendDate = formatter.parse(strSendDate);
				long lSendDate = sendDate.getTime();
				Date nowDate = new Date();
				long lNowDate = nowDate.getTime(); 
				
				if (Math.abs(lNowDate - lSendDate)/(24*60*60*1000) >= 1) {
					sendFlg = true;
				}
			} catch (Exception ex) {
				sendFlg = true;
			}
		}
		
		// The four posts run asynchronously, so the new date is saved as soon as they are started,
		// whatever their outcome; clear() drops every other key in this preferences file before
		// send_date is written back.
		if (sendFlg) {
			// AppStartUp
			uploadZipFileAppStartUp();
			// SmartInfo
			uploadZipFileSmartInfo();
			// SmartInfoDetail
			uploadZipFileSmartInfoDetail();
			// SmartInfoLink
			uploadZipFileSmartInfoLink();
			
			SharedPreferences.Editor editor = settings.edit();
			// clear all info
			editor.clear();
			// save this time
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String strNowDate = df.format(new Date());
			editor.putString("send_date", strNowDate);
			// commit all
			editor.commit();
		}
		
		// Asks the server on each start; the seven-day gate in showVersionUp applies only after
		// the server answers "1".
		checkVersion();
	}
	

    

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		// Only the child id is written here; the fetus id is written by storeCurrentFetus. With no
		// current child the key is removed, so the next doSetup falls back to the first child.
		Child current = getCurrentChild();
		if (current == null) {
			editor.remove(CURRENT_CHILD_ID_KEY);
		} else {
			editor.putString(CURRENT_CHILD_ID_KEY, current.getBabyId());
		}
		editor.commit();
	}

	/*
	 * Initialize languages
	 */
	private void initLanguage() {
		// Maps the stored language and country to indexes, keeps both on the application object,
		// and applies the language to this activity's resources.
		LanguageDao dao = new LanguageDao(this);
		LanguageConfig lc = dao.getLanguageConfig();
		int languageIndex = Config.getLanguageIndex(lc.getConfig().getLanguage());
		((BabyCalApplication)getApplication()).setCurrentLanguageIndex(languageIndex);
		
		int countryIndex = Config.getCountryIndex(lc.getConfig().getCountry());
		((BabyCalApplication)getApplication()).setCurrentCountryIndex(countryIndex);
		
		setLanguage(languageIndex);
	}
	
	/**
	 * ユーザーデータを移行する
	 */
	protected void doMigration() {
		// アプリリストを初期化する。
		AppsDao appsDao = new AppsDao(this);
		// The app lists are initialised before the migration steps, and the steps run one after
		// the other on this thread before any profile is read.
		appsDao.initApps(false);
		
		SelectedAppsDao selectedAppsDao = new SelectedAppsDao(this);
		selectedAppsDao.initApps(false);
		
		MigrateTo160.doMigration(this);
		MigrateTo282 migrate282 = new MigrateTo282(this);
		migrate282.doMigration();
	}
	
	protected void doSetup(String currentChildId, String currentFetusId) {
		ChildrenDao dao = new ChildrenDao(this);
		ChildrenProfile children = dao.getChildrenProfile();
		
		FetusDao fDao = new FetusDao(this);
		FetusProfile fProfile = fDao.getFetusProfile();
		
		Log.v(TAG, "Children count:"+dao.getChildrenCount());
		
		// Routing by launch mode: user mode goes to LoginActivity only when there is neither a
		// child nor a fetus, while baby and fetus modes go to SetupActivity; each hand-off calls
		// finish() and returns before any current child or fetus is set. A null or empty extra
		// skips routing.
		actionModeStr = getIntent().getStringExtra("ModeAction");
		if(actionModeStr != null && !"".equalsIgnoreCase(actionModeStr)){
		if(actionModeStr.equalsIgnoreCase(ACTION_MODE_USER)){
			if(children.getChildrenCount() ==0 && fProfile.getFetusCount() == 0){
			// no child and no fetus yet, go to the login page
			Intent loginFlowIntent = new Intent(this, LoginActivity.class);
			loginFlowIntent.putExtra("LOGIN_ACTION", "action_mode_main");
			startActivity(loginFlowIntent);
			finish();
			return;
			}
		}else if(actionModeStr.equalsIgnoreCase(ACTION_MODE_BABY)){
			Intent loginFlowIntent = new Intent(this, SetupActivity.class);
			loginFlowIntent.putExtra("SETUP_MODE", "action_mode_baby");
			startActivity(loginFlowIntent);
			finish();
			return;
		}else if(actionModeStr.equalsIgnoreCase(ACTION_MODE_FETUS)){
			Intent loginFlowIntent = new Intent(this, SetupActivity.class);
			loginFlowIntent.putExtra("SETUP_MODE", "action_mode_fetus");
			startActivity(loginFlowIntent);
			finish();
			return;
		}
		}
		
		// With no stored fetus id the first fetus is set here; the lookup below still runs,
		// setting the matching fetus when found and the first fetus otherwise.
		if(currentFetusId == null){
			((BabyCalApplication)getApplication()).setCurrentFetus(fProfile.getFirstFetus());
		}
		
		Fetus fetusTemp = fProfile.getFetusById(currentFetusId);
		
		if(fetusTemp !=null){
			((BabyCalApplication)getApplication()).setCurrentFetus(fetusTemp);
		}else{
			((BabyCalApplication)getApplication()).setCurrentFetus(fProfile.getFirstFetus());
		}
		
		// Same rule for the child: the stored id wins when it still matches a child, otherwise the
		// first child becomes current.
		if (currentChildId == null) {
			((BabyCalApplication)getApplication()).setCurrentChild(children.getFirstChild());
		} else {
			Child child = children.getChildById(currentChildId);
			if (child != null) {
				((BabyCalApplication)getApplication()).setCurrentChild(child);
			} else {
				((BabyCalApplication)getApplication()).setCurrentChild(children.getFirstChild());
			}
		}
	}
	
	
	/**
	 * The application object holds the current child and fetus, so every notify* method reads and
	 * writes the same two values.
	 */
	private Child getCurrentChild() {
		return ((BabyCalApplication)getApplication()).getCurrentChild();
	}
	
	private Fetus getCurrentFetus() {
		return ((BabyCalApplication)getApplication()).getCurrentFetus();
	}
	
	protected void initViews(Bundle savedInstanceState) {
		buildTabs(savedInstanceState);
	}
	
	
	protected void buildTabs(Bundle savedInstanceState) {
		// On restore, only the saved tab's module is shown and every other existing module is
		// hidden; a saved tab whose module is missing is created by lazyLoadModule inside the same
		// transaction. On a fresh start only the baby calendar module is added and the tab state
		// is set to BABYCAL_STATE.
		if (savedInstanceState != null) {
			int tabBarState = savedInstanceState.getInt(STATE_TABBAR);
			getTabBar().setTabBarState(tabBarState);
			
			List<Fragment> modules = getFragmentList();
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < modules.size(); i++) {
				if (i == tabBarState) {
					if (modules.get(i) != null) {
						ft.show(modules.get(i));
					} else {
						ft.show(lazyLoadModule(ft, i));
					}
				} else {
					if (modules.get(i) != null) {
						ft.hide(modules.get(i));
					}
				}
			}
			ft.commit();
		} else {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			
			BabyCalFragment babyCalFragment = new BabyCalFragment();
			ft.add(R.id.content_fragment, babyCalFragment, BABYCAL_TAG);
			ft.show(babyCalFragment);
			ft.commit();
			getTabBar().setTabBarState(TabBarFragment.BABYCAL_STATE);
		}
	}
	
	/**
	 * The index must follow getFragmentList order and the tab state: 0 baby calendar, 1 calendar,
	 * 2 smart info, 3 settings. The fragment is added to the caller's transaction, which the
	 * caller commits; any other index adds nothing and returns null.
	 */
	private Fragment lazyLoadModule(FragmentTransaction ft, int i) {
		Fragment result = null;
		switch (i) {
		case 0:
			BabyCalFragment babyCalFragment = new BabyCalFragment();
			ft.add(R.id.content_fragment, babyCalFragment, BABYCAL_TAG);
			result = babyCalFragment;
			break;
		case 1:
			CalendarFragment calendarFragment = new CalendarFragment();
			ft.add(R.id.content_fragment, calendarFragment, CALENDAR_TAG);
			result = calendarFragment;
			break;
		case 2:
			SmartInfoFragment smartinfoFragment = new SmartInfoFragment();
			ft.add(R.id.content_fragment, smartinfoFragment, SMARTINFO_TAG);
			result = smartinfoFragment;
			break;
		case 3:
			SettingsFragment settingsFragment = new SettingsFragment();
			ft.add(R.id.content_fragment, settingsFragment, SETTINGS_TAG);
			result = settingsFragment;
			break;
		default:
			break;
		}
		return result;
	}
	
	public void notifyTabSelected(int oldState, int newState) {
		FragmentManager fm = this.getSupportFragmentManager();
		List<Fragment> modules = getFragmentList();
		//Check if it's the same menu to roll back to Fragment 
		if (oldState != newState) {
			FragmentTransaction ft = fm.beginTransaction();
			Fragment oldFrag = modules.get(oldState);
			if (oldFrag != null) {
				ft.hide(modules.get(oldState));
			}

			Fragment newFrag = modules.get(newState);
			if (newFrag != null) {
				ft.show(modules.get(newState));
			} else {
				ft.show(lazyLoadModule(ft, newState));
			}
			ft.commit();
			
		} else {				
			// Tapping the selected baby calendar tab again pops its child back stack one entry at
			// a time until MamaMenu or MainMenu sits in babycal_content_fragment, popping at most
			// as many entries as the stack held at the start.
			if(oldState == 0) {
				int size = getCurrentFragment().getChildFragmentManager().getBackStackEntryCount();
				//Pop the back stack until a menu is shown
				for (int i = 0; i < size ; i++) {
					//Stop if a menu is already shown
					if (getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof MamaMenu
						|| getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof MainMenu) {
						break;
					}
					
					getCurrentFragment().getChildFragmentManager().popBackStackImmediate();
				}
			} else {
				// For other tabs, a module that is found is asked to go back to its main menu;
				// when none is found, the current module, or the one at the old index, has its
				// whole child back stack popped, bottom entry included.
				BaseModuleFragment bmFragment = (BaseModuleFragment)modules.get(newState);
				if (bmFragment == null) {
					Fragment currentFragment = getCurrentFragment();
					if (currentFragment == null) {
						List<Fragment> fragmentList = getFragmentList();
						currentFragment = fragmentList.get(oldState);
					}
					FragmentManager fmManager = currentFragment.getChildFragmentManager();
					if (fmManager != null) {
						fmManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}					
				} else {
					bmFragment.backToMainMenu();
				}
			}
		}
	}
	
	/**
	 * Builds a new four-entry list on each call, in tab order; an entry is null when that module
	 * has not been added yet, which is why callers check before show or hide.
	 */
	private List<Fragment> getFragmentList() {
		FragmentManager fm = this.getSupportFragmentManager();
		List<Fragment> modules = new ArrayList<Fragment>();
		modules.add(fm.findFragmentByTag(BABYCAL_TAG));
		modules.add(fm.findFragmentByTag(CALENDAR_TAG));
		modules.add(fm.findFragmentByTag(SMARTINFO_TAG));
		modules.add(fm.findFragmentByTag(SETTINGS_TAG));
		return modules;
	}
	
	private TabBarFragment getTabBar() {
		TabBarFragment tabFragment = (TabBarFragment)this.getSupportFragmentManager().findFragmentById(R.id.tabbar_fragment);
		return tabFragment;
	}
	/**
	 * Shows the unread smart info count on the tab bar badge, and hides the badge when the count
	 * is zero or less.
	 */
	public void setSmartInfoCount() {
		TextView tv=getTabBar().getmSmartInfoCountView();
		int sizeTemp = ((BabyCalApplication)getApplication()).getSmartInfoManager().getUnReadSmartInfo();
		if (sizeTemp > 0){
			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(sizeTemp));
		}else{
			tv.setVisibility(View.GONE);
		}
		
	}
	private void initData() {
		((BabyCalApplication)getApplication()).getSmartInfoManager().init();

	}
	
	/**
	 * Only an edit to the current child matters: ids are compared ignoring case, and on a match
	 * the application's copy is replaced and the baby calendar module redraws the child's info.
	 */
	public void notifyChildModified(Child child) {
		if (child.getBabyId().equalsIgnoreCase(getCurrentChild().getBabyId())) {
			((BabyCalApplication)getApplication()).setCurrentChild(child);
			getBabyCalFragment().refreshBabyInfo(child);
		}
	}
	
	/**
	 * Same rule for the current fetus, with the baby calendar module also told through
	 * onFetusModified.
	 */
	public void notifyFetusModified(Fetus child) {
		if (child.getBabyId().equalsIgnoreCase(getCurrentFetus().getBabyId())) {
			((BabyCalApplication)getApplication()).setCurrentFetus(child);
			getBabyCalFragment().refreshFetusInfo(child);
			if(getBabyCalFragment() != null)
				getBabyCalFragment().onFetusModified();
		}
	}
	
	/**
	 * The count is read from storage, so exactly 1 means the new child is the only one and it
	 * becomes current; with more children the current child is kept.
	 */
	public void notifyChildCreated(Child child) {
		ChildrenDao dao = new ChildrenDao(this);
		ChildrenProfile fProfile = dao.getChildrenProfile();
		if (fProfile.getChildrenCount() == 1) {
			((BabyCalApplication) getApplication()).setCurrentChild(child);
		}
	}
	
	/**
	 * Same rule for fetuses; createFetus calls this after saving the mom entry.
	 */
	public void notifyFetusCreated(Fetus fetus) {
		FetusDao dao = new FetusDao(this);
		FetusProfile fProfile = dao.getFetusProfile();
		if (fProfile.getFetusCount() == 1) {
			((BabyCalApplication) getApplication()).setCurrentFetus(fetus);
		}
	}
	
	public void notifyChildSelected(Child child) {
	}

	/**
	 * When the current child is deleted and none remain, the current child is cleared and the
	 * delete flag is set on the application; otherwise the first remaining child becomes current
	 * and the baby calendar module refreshes and returns to its main menu. Deleting any other
	 * child changes nothing here.
	 */
	public void notifyChildDeleted(String childId) {
		if (childId.equalsIgnoreCase(getCurrentChild().getBabyId())) {
			ChildrenDao dao = new ChildrenDao(this);
			ChildrenProfile children = dao.getChildrenProfile();
			if (children.getChildrenCount() == 0) {
				((BabyCalApplication) getApplication()).setCurrentChild(null);
				((BabyCalApplication) getApplication()).setDelChildFlg(true);
			} else {
				((BabyCalApplication) getApplication()).setCurrentChild(children.getFirstChild());
				getBabyCalFragment().refreshBabyInfo(children.getFirstChild());
				getBabyCalFragment().backToMainMenu();
			}
		}
	}
	
	/**
	 * Same handling for the current fetus, with the fetus delete flag.
	 */
	public void notifyFetusDeleted(String childId) {
		if (childId.equalsIgnoreCase(getCurrentFetus().getBabyId())) {
			
			FetusDao dao = new FetusDao(this);
			FetusProfile children = dao.getFetusProfile();
			if (children.getFetusCount() == 0) {
				((BabyCalApplication) getApplication()).setCurrentFetus(null);
				((BabyCalApplication) getApplication()).setDelFetusFlg(true);
			} else {
				((BabyCalApplication) getApplication()).setCurrentFetus(children.getFirstFetus());
				getBabyCalFragment().refreshFetusInfo(children.getFirstFetus());
				getBabyCalFragment().backToMainMenu();
			}
		}
	}
	
	/**
	 * After a restore the stored profiles may not contain the application's selections, so the
	 * current child and fetus are both reset to the first entries, or to null when none remain;
	 * only the non-empty cases refresh the baby calendar module.
	 */
	public void notifyChildAfterRestore() {
		
		
		ChildrenDao dao = new ChildrenDao(this);
		ChildrenProfile children = dao.getChildrenProfile();
		if (children.getChildrenCount() == 0) {
			((BabyCalApplication) getApplication()).setCurrentChild(null);
		} else {
			((BabyCalApplication) getApplication()).setCurrentChild(children.getFirstChild());
			getBabyCalFragment().refreshBabyInfo(children.getFirstChild());
		}
		
		FetusDao fDao = new FetusDao(this);
		FetusProfile fProfile = fDao.getFetusProfile();

		if (fProfile.getFetusCount() == 0) {
			((BabyCalApplication) getApplication()).setCurrentFetus(null);
		} else {
			((BabyCalApplication) getApplication()).setCurrentFetus(fProfile.getFirstFetus());
			getBabyCalFragment().refreshFetusInfo(fProfile.getFirstFetus());
		}
		
	}
	
	/**
	 * Fills the mama menu message with the text for the current pregnancy week. The mom entry
	 * MomID_001 and a missing current fetus both blank the text.
	 */
	public void notifyFetusSelected(Fetus fetus) {
		TextView messView = (TextView)getCurrentFragment().getView().findViewById(R.id.MamaMenuMessageLbl);
		if("MomID_001".equalsIgnoreCase(getCurrentFetus().getBabyId())){
			messView.setText("");
			return;
		}
		
		messView.setMovementMethod(ScrollingMovementMethod.getInstance());
				
		if(((BabyCalApplication)getApplication()).getCurrentFetus() == null){
			messView.setText("");
			return;
		}
		String[] messageArray = getResources().getStringArray(R.array.babycal_mama_message);
		// Only the yyyy-MM-dd part of the birthday is used, and today is cut to midnight by
		// formatting and reparsing, so betweenTime counts whole days until the birthday.
		String dateEnd = ((BabyCalApplication)getApplication()).getCurrentFetus().getBirthday().substring(0,10);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	int days = 0;
        try {   
        	Date date1=df.parse(dateEnd);	
            Date date2=new Date(System.currentTimeMillis());            
            Date date3=df.parse(df.format(date2));
            long totalDay = 280;
            long betweenTime = (date1.getTime()-date3.getTime())/1000/60/60/24;
            if(betweenTime >= 0){
            	// Week from days left: with 100 days left betweenDay is 280 - 100 - 1 = 179, and
            	// 179 / 7 = 25 remainder 4 rounds up to week 26, showing messageArray[24]. A
            	// birthday today gives betweenDay 279, week 40. A past birthday, or one 280 or
            	// more days away, blanks the text.
            	long betweenDay = totalDay - betweenTime -1;
            	if(betweenDay >= 0){
					if (betweenDay % 7 == 0) {
						days = (int) betweenDay / 7;
					} else {
						days = (int) (betweenDay / 7 + 1);
					}
                }else{
                	messView.setText("");
                	return;
                }
            	// Weeks 2 to 45 map to array indexes 0 to 43; for example 274 days left gives
            	// betweenDay 5 and week 1, which blanks the text.
            	if(days > 45 || days < 2 ){
            		messView.setText("");
            		return;
            	}
			 messView.setText(messageArray[days-2]);	
			 return;
			}else{
				messView.setText("");
				return;
			}
        } catch (ParseException e) {   
             // A birthday whose first ten characters do not parse leaves the message as it was.
             e.printStackTrace();   
        }  
	}
	
	
	/**
	 * Stores the index, switches the locale, then lets the tab bar and each module already added
	 * redraw their texts; a module created later by lazyLoadModule is built after the locale
	 * change.
	 */
	public void notifyLanguageChanged(int languageIndex) {
		Log.v(TAG, "Language changed to:"+languageIndex);
		((BabyCalApplication)getApplication()).setCurrentLanguageIndex(languageIndex);
		setLanguage(languageIndex);
		
		getTabBar().onLanguageChanged();
		if (getBabyCalFragment() != null)
			getBabyCalFragment().onLanguageChanged();
		if (getCalendarFragment() != null)
			getCalendarFragment().onLanguageChanged();
		if (getSmartInfoFragment() != null)
			getSmartInfoFragment().onLanguageChanged();
		if (getSettingsFragment() != null)
			getSettingsFragment().onLanguageChanged();
	}
	
	/**
	 * Smart info is reloaded before the modules are told, and the badge is recomputed last so it
	 * counts the reloaded list.
	 */
	public void notifyCountryChanged(int countryIndex) {
		Log.v(TAG, "Country changed to:"+countryIndex);
		((BabyCalApplication)getApplication()).setCurrentCountryIndex(countryIndex);
		((BabyCalApplication)getApplication()).getSmartInfoManager().refreshSmartInfo();
		
		if (getBabyCalFragment() != null)
			getBabyCalFragment().onCountryChanged();
		if (getCalendarFragment() != null)
			getCalendarFragment().onCountryChanged();
		if (getSmartInfoFragment() != null)
			getSmartInfoFragment().onCountryChanged();
		if (getSettingsFragment() != null)
			getSettingsFragment().onCountryChanged();
		
		setSmartInfoCount();
	}
	
	/**
	 * Sets the process default locale and pushes a new Configuration carrying only that locale
	 * into the base context's resources, which later string and layout lookups use.
	 */
	private void setLanguage(int languageIndex) {
		Locale locale = Config.getLocaleByIndex(languageIndex);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}
	
	public BabyCalFragment getBabyCalFragment() {
		return (BabyCalFragment)this.getSupportFragmentManager().findFragmentByTag(BABYCAL_TAG);
	}
	
	public CalendarFragment getCalendarFragment() {
		return (CalendarFragment)this.getSupportFragmentManager().findFragmentByTag(CALENDAR_TAG);
	}
	
	public SmartInfoFragment getSmartInfoFragment() {
		return (SmartInfoFragment)this.getSupportFragmentManager().findFragmentByTag(SMARTINFO_TAG);
	}
	
	public SettingsFragment getSettingsFragment() {
		return (SettingsFragment)this.getSupportFragmentManager().findFragmentByTag(SETTINGS_TAG);
	}
	
	/**
	 * Uses the tab state as an index into getFragmentList, so the result is null when that module
	 * has not been added.
	 */
	public Fragment getCurrentFragment() {
		int tabState = getTabBar().getTabBarState();
		List<Fragment> modules = getFragmentList();
		return modules.get(tabState);
	}
	
	@Override
	public void onBackPressed() {
		// Back first pops the current module's child back stack; the exit dialog appears only when
		// there was nothing to pop.
		if (!getCurrentFragment().getChildFragmentManager().popBackStackImmediate()) {
			showExitDialog();
		}
	}
	
	private void showExitDialog() {
		AlertDialog dlg = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.exitConfirm))
		.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				MainActivity.this.finish();
				// After finishing this activity the whole process is ended, so nothing of the app
				// stays running.
				System.exit(0);
			}
		}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		dlg.show();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Auth results go to the first matching screen: a DiaryEdit or DiaryMamaEdit in the baby
		// calendar or calendar container, or the smart info pager, and the method returns right
		// after. If no container holds one of these, control falls through to the checks below,
		// none of which match this request code.
		if(requestCode == DEFAULT_AUTH_ACTIVITY_CODE){
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof DiaryEdit){
				DiaryEdit frag = (DiaryEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment);
				if(frag != null){
					if(frag.mFacebook != null){
						frag.mFacebook.authorizeCallback(requestCode, resultCode, data);
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment) instanceof DiaryEdit){
				DiaryEdit frag = (DiaryEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment);
				if(frag != null){
					if(frag.mFacebook != null){
						frag.mFacebook.authorizeCallback(requestCode, resultCode, data);
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof DiaryMamaEdit){
				DiaryMamaEdit frag = (DiaryMamaEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment);
				if(frag != null){
					if(frag.mFacebook != null){
						frag.mFacebook.authorizeCallback(requestCode, resultCode, data);
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment) instanceof DiaryMamaEdit){
				DiaryMamaEdit frag = (DiaryMamaEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment);
				if(frag != null){
					if(frag.mFacebook != null){
						frag.mFacebook.authorizeCallback(requestCode, resultCode, data);
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment) instanceof SmartInfoDetailPager){
				SmartInfoDetailPager frag = (SmartInfoDetailPager) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment);
				if(frag != null){
					// instantiateItem with the pager's current item gives the detail page on
					// screen, so the callback reaches that page rather than the pager.
					SmartInfoDetail smDetail= (SmartInfoDetail) frag.mPager.getAdapter().instantiateItem(frag.mPager, frag.mPager.getCurrentItem());
					if(smDetail != null){
						if(smDetail.mFacebook != null){
							Log.e("sssssss", "ssssss not null");
							smDetail.mFacebook.authorizeCallback(requestCode, resultCode, data);
						}else{
							Log.e("ssssssssss", "null");
						}
					}
				}
				return;
			}
		}
		
		
		//weibo
		if(requestCode == DEFAULT_AUTH_ACTIVITY_WEIBO_CODE){
			// Same dispatch for the second auth code through authorizeCallBack on mSsoHandler;
			// only the two DiaryEdit cases catch exceptions thrown by the callback.
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof DiaryEdit){
				DiaryEdit frag = (DiaryEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment);
				if(frag != null){
					if(frag.mSsoHandler != null){
						Log.e("sssssss", "ssssss not null");
						try{
						
						frag.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
						}catch(Exception ex){
							Log.e("Auth", ""+ex.toString());
						}
					}else{
						Log.e("ssssssssss", "null");
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment) instanceof DiaryEdit){
				DiaryEdit frag = (DiaryEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment);
				if(frag != null){
					if(frag.mSsoHandler != null){
						Log.e("sssssss", "ssssss not null");
						try{
							frag.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
						}catch(Exception ex){
							Log.e("Auth", ""+ex.toString());
						}
					}else{
						Log.e("ssssssssss", "null");
					}
				}
				return;
			}
			
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment) instanceof DiaryMamaEdit){
				DiaryMamaEdit frag = (DiaryMamaEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment);
				if(frag != null){
					if(frag.mSsoHandler != null){
						Log.e("sssssss", "ssssss not null");
						frag.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
					}else{
						Log.e("ssssssssss", "null");
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment) instanceof SmartInfoDetailPager){
				SmartInfoDetailPager frag = (SmartInfoDetailPager) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment);
				if(frag != null){
					SmartInfoDetail smDetail= (SmartInfoDetail) frag.mPager.getAdapter().instantiateItem(frag.mPager, frag.mPager.getCurrentItem());
					if(smDetail != null){
						if(smDetail.mSsoHandler != null){
							Log.e("sssssss", "ssssss not null");
							smDetail.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
						}else{
							Log.e("ssssssssss", "null");
						}
					}
				}
				return;
			}
			if(getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment) instanceof DiaryMamaEdit){
				DiaryMamaEdit frag = (DiaryMamaEdit) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment);
				if(frag != null){
					if(frag.mSsoHandler != null){
						Log.e("sssssss", "ssssss not null");
						frag.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
					}else{
						Log.e("ssssssssss", "null");
					}
				}
				return;
			}
		
		}
		
		// A picture picked for sharing: its URI goes to the module owning the baby calendar
		// content fragment, and FacebookTaskFlag is set to 1 in the default preferences. Any
		// failure, such as null data or no fragment in the container, silently ends this step;
		// codes 20 and 22 do the same for the smart info and calendar containers.
		if(requestCode == REQUEST_CODE_FETUS_SELECTOR){
			try{
				 
				Uri uri = data.getData();
				BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment).getParentFragment();
				fragment.setPhotoUriForFacebook(uri);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    	prefs.edit().putInt("FacebookTaskFlag", 1).commit();
			 }catch(Exception ex){
				 
			 }
		}

		if(requestCode == 20){
			try{
				Uri uri = data.getData();
				BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment).getParentFragment();
				fragment.setPhotoUriForFacebook(uri);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				prefs.edit().putInt("FacebookTaskFlag", 1).commit();
			}catch(Exception ex){
				
			}
		}
		if(requestCode == 22){
			try{
				Uri uri = data.getData();
				BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment).getParentFragment();
				fragment.setPhotoUriForFacebook(uri);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				prefs.edit().putInt("FacebookTaskFlag", 1).commit();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		// Same as the sharing branches above but stores WeiBoTaskFlag as 19; codes 21 and 23 do
		// this for the smart info and calendar containers.
		if(requestCode == REQUEST_CODE_FETUS_MANAGE){
			try{
				 
				Uri uri = data.getData();
					BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment).getParentFragment();
					fragment.setPhotoUriForFacebook(uri);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					prefs.edit().putInt("WeiBoTaskFlag", 19).commit();
				}catch(Exception ex){
					 
				}
			
		}
		
		if(requestCode == 21){
			try{
				Uri uri = data.getData();
				BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.smartinfo_content_fragment).getParentFragment();
				fragment.setPhotoUriForFacebook(uri);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				prefs.edit().putInt("WeiBoTaskFlag", 19).commit();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		if(requestCode == 23){
			try{
				Uri uri = data.getData();
				BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.calendar_content_fragment).getParentFragment();
				fragment.setPhotoUriForFacebook(uri);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				prefs.edit().putInt("WeiBoTaskFlag", 19).commit();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
		if(requestCode == REQUEST_CODE_CAMERA){
			// The camera wrote its photo to the file named by the owning module's getFileName().
			// The file is inserted into the media store to get an id, and its micro thumbnail is
			// written as a PNG of the same name in the .small folder, scaled to its own size.
			BaseModuleFragment fragment = (BaseModuleFragment) getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.babycal_content_fragment).getParentFragment();
			String PHOTO_DIR =  Environment.getExternalStorageDirectory()+"/GuideWit/images/ikuji/" + fragment.getFileName();
			File  f=new File(PHOTO_DIR); 
            Bitmap img = null;
            try {  
                Uri uri = Uri.parse(
                        MediaStore.Images.Media.insertImage(getContentResolver(),
                        f.getAbsolutePath(), null, null));  
                Log.v(TAG, "uri == "+uri);  
                  
                Cursor c = managedQuery(uri, null, null, null, null);  
                c.moveToFirst();  
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));  
                ContentResolver cr = getContentResolver();  
                img = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);   
                int width = img.getWidth();
                int height = img.getHeight();
                FileOutputStream out = null;
                String path =  Environment.getExternalStorageDirectory()+"/GuideWit/images/.small/ikuji/";
                File dir = new File(path);
            	if(!dir.exists()){
            		dir.mkdirs();
            	}
            	String fileName = path+fragment.getFileName();
                img = Bitmap.createScaledBitmap(img, width, height, false);
    			 
                out = new FileOutputStream(fileName);
    			try {
    				img.compress(Bitmap.CompressFormat.PNG, 100, out);
    			} finally {
    				try {
    					out.flush();
    					out.close();
    				} catch (IOException ioe) {
    					// Do nothing
    				}
    			}
                  
            } catch (FileNotFoundException e) {
                // insertImage reports a missing file as FileNotFoundException; then, when the
                // result carries a data URI, the bitmap in its "data" extra is written instead at
                // half size, so 160x120 becomes 80x60.
                if(data != null && data.getData() != null){
                	
                	Environment.getExternalStorageState();
                	Bundle bundle = data.getExtras();
                	Bitmap bitmap = (Bitmap) bundle.get("data");
                	
                	int width = bitmap.getWidth();
                	int height = bitmap.getHeight();
                	FileOutputStream out = null;
                	String path =  Environment.getExternalStorageDirectory()+"/GuideWit/images/.small/ikuji/";
                	File dir = new File(path);
                	if(!dir.exists()){
                		dir.mkdirs();
                	}
                	String fileName = path+fragment.getFileName();
                	bitmap = Bitmap.createScaledBitmap(bitmap, width / 2, height / 2, false);
                	try {
                		out = new FileOutputStream(fileName);
                		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                	} catch (FileNotFoundException e1) {
                	} finally {
                		if(out != null){
                			try{
                				out.flush();
                				out.close();
                			} catch (IOException ioe) {
                				// Do nothing
                			}
                		}
                	}
                }
            }
		}
		
		// Fetus picture from the fetus manage screen. With isGetName a new name is generated,
		// otherwise the name already on the application is reused so the earlier file is replaced.
		// The picture goes under a folder named by the fetus id; then the temp name that
		// savePicture may have set is cleared and the name is kept as the fetus image name whether
		// or not the save succeeded.
		if((requestCode == REQUEST_FETUS_MANAGE_CODE_FETUS_CAMERA || requestCode == REQUEST_FETUS_MANAGE_CODE_FETUS_GALLERY)  && data != null){

			String  dstFileName = null;
			if(((BabyCalApplication)getApplication()).isGetName()){
				dstFileName = getImageFileName(PHOTO_FETUS_MODE);
			}else{
				dstFileName = ((BabyCalApplication)getApplication()).getImgFetusName();
			}
			
			String fetusId = ((BabyCalApplication)getApplication()).getmFetusId();
			String pictureDir = BabyCalUtils.getPicturesFolder()+fetusId+"/";
			String thumnailDir = BabyCalUtils.getPicturesSmallFolder()+fetusId+"/";
			savePicture(data, dstFileName,pictureDir,thumnailDir);
			((BabyCalApplication)getApplication()).setTmpImgName("");
			((BabyCalApplication)getApplication()).setImgFetusName(dstFileName);
			
			
		}
		// Same flow for the mom picture, stored under the MomID_001 folder and kept as the mom
		// image name.
		if((requestCode == REQUEST_FETUS_MANAGE_CODE_MOM_CAMERA || requestCode == REQUEST_FETUS_MANAGE_CODE_MOM_GALLERY)  && data != null){
			
			String  dstFileName = null;
			if(((BabyCalApplication)getApplication()).isGetName()){
				dstFileName = getImageFileName(PHOTO_MOM_MODE);
			}else{
				dstFileName = ((BabyCalApplication)getApplication()).getImgMomName();
			}
			
			String pictureDir = BabyCalUtils.getPicturesFolder()+"MomID_001/"+"/";
			String thumnailDir = BabyCalUtils.getPicturesSmallFolder()+"MomID_001/"+"/";
			savePicture(data, dstFileName,pictureDir,thumnailDir);
			
			((BabyCalApplication)getApplication()).setTmpImgName("");
			((BabyCalApplication)getApplication()).setImgMomName(dstFileName);
			
		}
		// Calendar picture changes reuse getImgChangeName, so the new picture replaces the file of
		// that name in the fetus folder; the stored fetus and mom names are left as they were.
		if((requestCode == REQUEST_CALENDAR_CODE_FETUS_CAMERA || requestCode ==REQUEST_CALENDAR_CODE_FETUS_GALLERY)  && data != null){

			String  dstFileName = ((BabyCalApplication)getApplication()).getImgChangeName();
			
			String fetusId = ((BabyCalApplication)getApplication()).getmFetusId();
			String pictureDir = BabyCalUtils.getPicturesFolder()+fetusId+"/";
			String thumnailDir = BabyCalUtils.getPicturesSmallFolder()+fetusId+"/";
			savePicture(data, dstFileName, pictureDir, thumnailDir);
			
		}
		if((requestCode == REQUEST_CALENDAR_CODE_MOM_CAMERA || requestCode ==REQUEST_CALENDAR_CODE_MOM_GALLERY)  && data != null){
			String  dstFileName = ((BabyCalApplication)getApplication()).getImgChangeName();
			
			String pictureDir = BabyCalUtils.getPicturesFolder()+"MomID_001/"+"/";
			String thumnailDir = BabyCalUtils.getPicturesSmallFolder()+"MomID_001/"+"/";
			savePicture(data, dstFileName, pictureDir, thumnailDir);
		}

		// General picture flow: a new name from BabyCalUtils.getPhotoFileName() or the current
		// temp name, saved into the root folders; on success savePicture records the name as the
		// temp name.
		if((requestCode == REQUEST_BABYCAL_MODE_CAMERA || requestCode == REQUEST_BABYCAL_MODE_GALLERY)  && data != null){
			String  dstFileName = null;
			if(((BabyCalApplication)getApplication()).isGetName()){
				dstFileName = BabyCalUtils.getPhotoFileName();
			}else{
				dstFileName = ((BabyCalApplication)getApplication()).getTmpImgName();
			}
			
			savePicture(data, dstFileName);
		}

		
		
		
		// Avatar pick: the micro thumbnail of the chosen image is written to
		// phototemp/customAvatar.png, replacing any earlier one. Any exception on that path falls
		// back to the "data" bitmap in the extras, when present, written to the same file at its
		// own size.
		if(data != null && (requestCode == REQUEST_GALLERY || requestCode == REQUEST_BABY_CODE_CAMERA)){
			FileOutputStream out = null;
            try {  
                Uri uri = data.getData();
                
                Cursor c = managedQuery(uri, null, null, null, null);  
                c.moveToFirst();  
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));  
                ContentResolver cr = getContentResolver();  
                Bitmap img = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);  
    			String path = BabyCalUtils.getPicturesFolder()+"phototemp/";
    			File dir = new File(path);
    			
    			if(!dir.exists()){
    				dir.mkdirs();
    			}
    			String fileName = path+"customAvatar.png";
    			out = new FileOutputStream(fileName);
    			img.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
            	Bundle bundle = data.getExtras();
                if(bundle != null && bundle.get("data") != null){
            	    Bitmap bitmap = (Bitmap) bundle.get("data");
            	    FileOutputStream out2 = null;
                	String path = BabyCalUtils.getPicturesFolder()+"phototemp/";
        			
        			File dir = new File(path);
        			
        			if(!dir.exists()){
        				dir.mkdirs();
        			}
        			String fileName = path+"customAvatar.png";
        			try {
						out2 = new FileOutputStream(fileName);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out2);
					} catch (FileNotFoundException e1) {
					} finally {
						if(out2 != null){
							try{
								out2.flush();
								out2.close();
							} catch (IOException ioe) {
								// Do nothing
							}
						}
					}
                }
            } finally {
            	if(out != null){
            		try{
                		out.flush();
                		out.close();
                	} catch (IOException ioe) {
                		// Do nothing
                	}
            	}
			}
		}
	}
	
	/**
	 * Saves into the root picture and thumbnail folders; returns the saved picture path, or an
	 * empty string for null data or a failed save.
	 */
	private String savePicture(Intent data, String dstFile) {
		if (data == null) {
			return "";
		}
		String pictureDir = BabyCalUtils.getPicturesFolder();
		String thumnailDir = BabyCalUtils.getPicturesSmallFolder();
		return savePicture(data, dstFile, pictureDir, thumnailDir);
	}
	
	/**
	 * Writes the picture and its thumbnail under one file name in the two folders and returns the
	 * picture path, or an empty string when a write fails. For dstFile a.png with folders P/ and
	 * T/ it writes P/a.png and T/a.png. The temp image name is set only when both files were
	 * written.
	 */
	private String savePicture(Intent data, String dstFile, String pictureDir, String thumnailDir) {
		String ret = "";
		if (data == null) {
			return ret;
		}
		// Prepared file save folder
		prepareSaveImageDir(pictureDir, thumnailDir);
		String picturePath = pictureDir + dstFile;
		String thumnailPath = thumnailDir + dstFile;
		FileOutputStream out = null;
		FileOutputStream out2 = null;
		Bitmap img = null;
		
		// create a photo file
        try {  
            // The media id is needed for the micro thumbnail, and the DATA column gives the file
            // path used to scale the picture for the display and to rotate it.
            Uri uri = data.getData();                
            Cursor c = managedQuery(uri, null, null, null, null);  
            c.moveToFirst();  
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));  
            ContentResolver cr = getContentResolver();

            String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = cr.query(uri, proj, null, null, null);
			String filePath;
			try {
				cursor.moveToFirst();
				filePath = cursor.getString(0);
			} finally {
				cursor.close();
			}

			img = UIUtils.getAdjustDisplayBitmapFromFile(filePath, getWindowManager());
	    	img = UIUtils.getRotatedBitmap(img, filePath);
	    	out = new FileOutputStream(picturePath);
        	// A failed full-size write returns early; the finally block still closes the stream,
        	// and no thumbnail is attempted.
        	if(img == null || !img.compress(Bitmap.CompressFormat.PNG, 100, out)) {
        		Log.e("error", "error0");
        		return ret;
        	}
        	Log.d("name", picturePath);
        	img.recycle();
			
			Bitmap resource2 = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			// The thumbnail is rotated using the same file path as the full picture.
			resource2 = UIUtils.getRotatedBitmap(resource2, filePath);
			
			out2 = new FileOutputStream(thumnailPath);
				if(resource2 != null && resource2.compress(Bitmap.CompressFormat.PNG, 100, out2)) {
					Log.d("name", thumnailPath);
					resource2.recycle();
					((BabyCalApplication)getApplication()).setTmpImgName(dstFile);
					ret = picturePath;
				} else {
					Log.e("error", "error0");
				}
        } catch (Exception ex) {  
        	// Any failure above falls back to the extras: "data" as the bitmap and "crop" as the
        	// source path passed to rotation, both written by savePicture2File.
        	Bundle bundle = data.getExtras();
            if(bundle != null){
            	String srcFile = bundle.getString("crop");
            	Bitmap bitmap = (Bitmap) bundle.get("data");
            	if(savePicture2File(bitmap, picturePath, thumnailPath,srcFile)){
        	    	((BabyCalApplication)getApplication()).setTmpImgName(dstFile);
        	    	ret = picturePath;
            	}
            }
        } finally {
			if(out != null){
				try{
					out.flush();
					out.close();
				} catch (IOException ioe) {
					// Do nothing
				}
			}
			if(out2 != null) {
				try{
					out2.flush();
					out2.close();
				} catch (IOException ioe) {
					// Do nothing
				}
			}
		}
		
		return ret;
	}
	
	private final boolean savePicture2File(
		Bitmap image, String picturePath, String thumnailPath, String srcPath) {
		// Returns true only when the full picture and the thumbnail were both written; the rotated
		// bitmap and the thumbnail are recycled after writing.
		boolean ret = false;
    	Bitmap img = UIUtils.getRotatedBitmap(image, srcPath);
    	Bitmap bmp = null;
		// The thumbnail is half the rotated image's own size. Example: a 200x150 rotated image
		// gives a 100x75 thumbnail.
		FileOutputStream out = null;
		FileOutputStream out2 = null;
		try {
			out = new FileOutputStream(picturePath);
			if(img != null && img.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				Log.d("name", picturePath);
				bmp = Bitmap.createScaledBitmap(img, img.getWidth() / 2, img.getHeight() / 2, false);
				out2 = new FileOutputStream(thumnailPath);
				if(bmp != null && bmp.compress(Bitmap.CompressFormat.PNG, 100, out2)) {
					Log.d("name", thumnailPath);
					ret = true;
				} else {
					Log.e("Error", "Error1");
				}
			} else {
				Log.e("Error", "Error1");
			}
			if(img != null) {
				img.recycle();
			}
			if(bmp != null) {
				bmp.recycle();
			}
		} catch (FileNotFoundException e) {
			// A path that cannot be opened is logged and the method returns false.
			Log.w("savePicture2File", "Cannot save picture.", e);
		} finally {
			if(out != null){
				try{
					out.flush();
					out.close();
				} catch (IOException ioe) {
					// Do nothing
				}
			}
			if(out2 != null) {
				try{
					out2.flush();
					out2.close();
				} catch (IOException ioe) {
					// Do nothing
				}
			}
		}
		return ret;
	}
	
	/**
	 *  prepared save picture folder.
	 *  
	 * @param pictureDir
	 * @param thumnailDir
	 */
	private final void prepareSaveImageDir(String pictureDir, String thumnailDir) {
		// create picture folder.
		Utils.createFolderWhenNotExist(pictureDir);
		// create thumbnail folder.
				
		Utils.createFolderWhenNotExist(thumnailDir);
		
	}
	
	private void showVersionUp() {
		SharedPreferences versions = getSharedPreferences("VersionCheckDate", 0);
		String strCheckDate = versions.getString("check_date", "");
		boolean checkFlg = false;
		// Seven-day gate with the same day-only arithmetic as onStart: 6 days and 23 hours after
		// the stored midnight divides to 6 and shows nothing, 7 days and 1 hour divides to 7 and
		// shows the popup; an empty or unparsable value shows it.
		if (strCheckDate == null || "".equals(strCheckDate)) {
			checkFlg = true;
		} else {
			// check at most once every 7 days
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date checkDate = formatter.parse(strCheckDate);
				long lCheckDate = checkDate.getTime();
				Date nowDate = new Date();
				long lNowDate = nowDate.getTime(); 

				if (Math.abs(lNowDate - lCheckDate) / (24 * 60 * 60 * 1000) >= 7) {
					checkFlg = true;
				}
			} catch (Exception ex) {
				checkFlg = true;
			}
		}

		if (checkFlg) {
			
			// show the update popup after a short delay
			final Timer timer = new Timer();
			// This is reached from the HTTP answer on the request's thread, so the popup is not
			// started here: after 500 ms the timer task sends message 1 to mHandler, which calls
			// showPopupWindow, and the timer is then cancelled so its thread ends.
			timer.schedule(new initPopupWindow() {
				@Override
				public void run() {
					super.run();
					timer.cancel();
				}
			}, 500);
			
			// The check date is saved when the popup is scheduled, not when it appears; clear()
			// drops any other key in this file first.
			SharedPreferences.Editor editor = versions.edit();
			// 全部クリアする
			editor.clear();
			// 今の日付を保存する
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String strNowDate = df.format(new Date());
			editor.putString("check_date", strNowDate);
			// 全部確定する
			editor.commit();
			
					
			}

	}
    
	  /**
	   * Timer task that only sends message 1 to mHandler; showVersionUp subclasses it to cancel
	   * its own timer after running.
	   */
	  private class initPopupWindow extends TimerTask {
	        @Override
	        public void run() {

	            Message message = new Message();
	            message.what = 1;
	            mHandler.sendMessage(message);
	        }
	    }

	/**
	 * Posts the app id, OS name and installed version name; a response body of exactly "1" leads
	 * to showVersionUp, and every failure, including a missing package record, is ignored.
	 */
	private void checkVersion() {
		
		try {
			String url = Utils.serverUrl("http://stats-server.example/api/AppVersionUp");
			// aplication version
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;

			RequestParams params = new RequestParams();
			params.put("AppId", "YOUR_APP_ID");
			params.put("Os", "Android");
			params.put("AppVersion", version);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, params, new AsyncHttpResponseHandler() {
				// Answered on the request's own thread: for the main thread loopj 1.4.4 keeps only
				// a weak reference to the handler, which can be collected before the answer comes.
				{
					setUseSynchronousMode(true);
				}

				@Override
				public void onSuccess(String response) {
					try {
						if ("1".equals(response)) {
							showVersionUp();
						}
					} catch (Exception ex) {
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					// do nothing
				}
			});

		} catch (Exception ex) {
		}
		
	}
	
	/**
	 * Zips AppLaunchInfo.xml from the cloud data folder into a uniquely named file and posts it
	 * with Kbn AppStartUp. On a "1" answer the XML is deleted; on any answer or failure the zip
	 * folder is deleted afterwards. If the XML cannot be zipped, the exception is swallowed and
	 * nothing is posted.
	 */
	private void uploadZipFileAppStartUp(){
		try {
			String zipFolderString = Utils.getGuideWitZipAppStartUpFolder(this);
			
			// zip Folder
			File zipFolder = new File(zipFolderString);
			if (!zipFolder.exists()) {
				zipFolder.mkdirs();
			}
			
			String zipFileName = getZipFileName();
			
			// zip file
			String zipFileString = zipFolderString + zipFileName;

			// zip xml
			zipXmlFile(zipFileString, Utils.getGuideWitCloudDataFolder(this), "AppLaunchInfo.xml");
			
			File zipFile = new File(zipFileString);
			
			String url = Utils.serverUrl("http://stats-server.example/api/UploadZipFileCom");
			RequestParams params = new RequestParams();
			params.put("Kbn", "AppStartUp");
			params.put("ZipFile", zipFile);

			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url, params, new AsyncHttpResponseHandler() {
				// answered on the request's own thread, as in checkVersion
				{
					setUseSynchronousMode(true);
				}

				@Override
				public void onSuccess(String response) {
					try {
						if ("1".equals(response)) {
							// delete xml file 
							Utils.deleteFileWhenExist(Utils.getGuideWitCloudDataFolder(MainActivity.this) + "AppLaunchInfo.xml");
						}
					} catch (Exception ex) {
					} finally {
						Utils.deleteFolderWhenExist(Utils.getGuideWitZipAppStartUpFolder(MainActivity.this));
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Utils.deleteFolderWhenExist(Utils.getGuideWitZipAppStartUpFolder(MainActivity.this));
				}

			});
		} catch (Exception ex) {

		}
	}

	/**
	 * Same flow for SmartInfoStatistics.xml with Kbn SmartInfo, except that a "1" answer resets
	 * the counts through SmartInfoStatisticsLogic instead of deleting the XML.
	 */
	private void uploadZipFileSmartInfo(){
		try {
			String zipFolderString = Utils.getGuideWitZipSmartInfoFolder(this);
			
			// zip Folder
			File zipFolder = new File(zipFolderString);
			if (!zipFolder.exists()) {
				zipFolder.mkdirs();
			}
						
			String zipFileName = getZipFileName();
			
			// zip file
			String zipFileString = zipFolderString + zipFileName;

			// zip xml
			zipXmlFile(zipFileString, Utils.getGuideWitCloudDataFolder(this), "SmartInfoStatistics.xml");
			
			File zipFile = new File(zipFileString);
			
			String url = Utils.serverUrl("http://stats-server.example/api/UploadZipFileCom");
			RequestParams params = new RequestParams();
			params.put("Kbn", "SmartInfo");
			params.put("ZipFile", zipFile);

			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url, params, new AsyncHttpResponseHandler() {
				// answered on the request's own thread, as in checkVersion
				{
					setUseSynchronousMode(true);
				}

				@Override
				public void onSuccess(String response) {
					try {
						if ("1".equals(response)) {
							// zero clear
							SmartInfoStatisticsLogic.setCountZero(MainActivity.this);
						}
					} catch (Exception ex) {
					} finally {
						Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoFolder(MainActivity.this));
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoFolder(MainActivity.this));
				}

			});
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Same flow for SmartInfoDetailStatistics.xml with Kbn SmartInfoDetail, deleting that XML on a
	 * "1" answer.
	 */
	private void uploadZipFileSmartInfoDetail(){
		try {
			String zipFolderString = Utils.getGuideWitZipSmartInfoDetailFolder(this);
			
			// zip Folder
			File zipFolder = new File(zipFolderString);
			if (!zipFolder.exists()) {
				zipFolder.mkdirs();
			}
						
			String zipFileName = getZipFileName();
			
			// zip file
			String zipFileString = zipFolderString + zipFileName;

			// zip xml
			zipXmlFile(zipFileString, Utils.getGuideWitCloudDataFolder(this), "SmartInfoDetailStatistics.xml");
			
			File zipFile = new File(zipFileString);
			
			String url = Utils.serverUrl("http://stats-server.example/api/UploadZipFileCom");
			RequestParams params = new RequestParams();
			params.put("Kbn", "SmartInfoDetail");
			params.put("ZipFile", zipFile);

			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url, params, new AsyncHttpResponseHandler() {
				// answered on the request's own thread, as in checkVersion
				{
					setUseSynchronousMode(true);
				}

				@Override
				public void onSuccess(String response) {
					try {
						if ("1".equals(response)) {
							// delete xml file 
							Utils.deleteFileWhenExist(Utils.getGuideWitCloudDataFolder(MainActivity.this) + "SmartInfoDetailStatistics.xml");
						}
					} catch (Exception ex) {
					} finally {
						Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoDetailFolder(MainActivity.this));
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoDetailFolder(MainActivity.this));
				}

			});
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Same flow for SmartInfoLinkStatistics.xml with Kbn SmartInfoLink, deleting that XML on a "1"
	 * answer.
	 */
	private void uploadZipFileSmartInfoLink(){
		try {
			String zipFolderString = Utils.getGuideWitZipSmartInfoLinkFolder(this);
			
			// zip Folder
			File zipFolder = new File(zipFolderString);
			if (!zipFolder.exists()) {
				zipFolder.mkdirs();
			}
						
			String zipFileName = getZipFileName();
			
			// zip file
			String zipFileString = zipFolderString + zipFileName;

			// zip xml
			zipXmlFile(zipFileString, Utils.getGuideWitCloudDataFolder(this), "SmartInfoLinkStatistics.xml");
			
			File zipFile = new File(zipFileString);
			
			String url = Utils.serverUrl("http://stats-server.example/api/UploadZipFileCom");
			RequestParams params = new RequestParams();
			params.put("Kbn", "SmartInfoLink");
			params.put("ZipFile", zipFile);

			AsyncHttpClient client = new AsyncHttpClient();

			client.post(url, params, new AsyncHttpResponseHandler() {
				// answered on the request's own thread, as in checkVersion
				{
					setUseSynchronousMode(true);
				}

				@Override
				public void onSuccess(String response) {
					try {
						if ("1".equals(response)) {
							// delete xml file 
							Utils.deleteFileWhenExist(Utils.getGuideWitCloudDataFolder(MainActivity.this) + "SmartInfoLinkStatistics.xml");
						}
					} catch (Exception ex) {
					} finally {
						Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoLinkFolder(MainActivity.this));
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					Utils.deleteFolderWhenExist(Utils.getGuideWitZipSmartInfoLinkFolder(MainActivity.this));
				}

			});
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Writes one entry, named after the XML file, into a new zip at zipFileString, copying in 1 MB
	 * chunks. A missing XML throws FileNotFoundException to the caller, and the finally block
	 * still closes the input and the underlying file stream.
	 */
	private void zipXmlFile(String zipFileString, String xmlFolderString, String xmlFileName) throws Exception{

		String xmlFileString = xmlFolderString + xmlFileName;
		File xmlFile = new File(xmlFileString);
		
		FileOutputStream zipOut = new FileOutputStream(zipFileString);
		ZipOutputStream outZip = new ZipOutputStream(zipOut);
		BufferedInputStream inputStream = null;
		try {
			ZipEntry zipEntry = new ZipEntry(xmlFileName);
			inputStream = new BufferedInputStream(new FileInputStream(xmlFile), BUFF_SIZE);
			outZip.putNextEntry(zipEntry);
			int len;
			
			// デフォルト１ＭＢ
			byte[] buffer = new byte[BUFF_SIZE];
			
			while ((len = inputStream.read(buffer)) != -1) {
				outZip.write(buffer, 0, len);
			}
			inputStream.close();
			outZip.flush();
			outZip.closeEntry();
			outZip.finish();
			outZip.close();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} finally {
				zipOut.close();
			}
		}
	}

	/**
	 * The name is the device's ANDROID_ID, or a random UUID when none is returned, followed by a
	 * 17-digit yyyyMMddHHmmssSSS timestamp and .zip; each upload writes its zip into its own
	 * folder.
	 */
	private String getZipFileName(){
		
		String deviceId = Settings.System.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
		}
		
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String timeString = df.format(new Date());
		String zipFileName = deviceId + timeString + ".zip";

		return zipFileName;
		
	}

	/**
	 * Adds the mom entry as a fetus with id MomID_001, a first name for language indexes 0 to 2
	 * (other indexes leave it unset) and a birthday one year back at 00:00. Only when the profile
	 * saves is the mom folder created, the entry registered in both app lists, and
	 * notifyFetusCreated called, which makes it current when it is the only fetus.
	 */
	@SuppressLint("SimpleDateFormat")
	public void createFetus() {
		Fetus child = new Fetus();
		FetusDao chDao = new FetusDao(this);
		FetusProfile children = chDao.getFetusProfile();
		int languageIndex = ((BabyCalApplication)getApplication()).getCurrentLanguageIndex();
		
		switch(languageIndex){
		case 0:
			child.setFirstName("ママ");
			child.setLastName("");
			break;
		case 1:
			child.setFirstName("妈妈");
			child.setLastName("");
			break;
		case 2:
			child.setFirstName("Mom");
			child.setLastName("");
			break;
		}
		
		child.setBabyId("MomID_001");
		child.setBirthday(lastYear() + " 00:00");
		Log.e("LastYear",lastYear());
		
		// register baby info
		child.setGender(getString(R.string.babycal_baby_gender_girl));
		
		children.addFetus(child);
		if (chDao.saveFetus(children)) {

			Utils.createFolderWhenNotExist(BabyCalUtils
					.getMomFolder(this));
			// add to apps
			AppsDao appdao = new AppsDao(this);
			appdao.addApp(child.getAppIdString(), child
					.getAppNameString());
			// add to selectedapps
			SelectedAppsDao sappdao = new SelectedAppsDao(this);
			sappdao.addApp(child.getAppIdString());
			notifyFetusCreated(child);
		}
	}
	
	/**
	 * Writes a bundled drawable as a PNG into the picture folder of babyId: avatar_boy when isBoy,
	 * otherwise cbtn_mama_f. A path that cannot be opened is logged and nothing is written.
	 */
	private void saveAvatarImageBabyMom(boolean isBoy ,String babyId, String nameStr) {
		Bitmap bitmap;
		if (isBoy) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar_boy);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.cbtn_mama_f);
		}
		FileOutputStream out = null;
		String path = BabyCalUtils.getPicturesFolder() + babyId + "/";
		Utils.createFolderWhenNotExist(path);
		String fileName = path + nameStr;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Today's date one year back as yyyy-MM-dd. A February day above 28 is clamped to that earlier
	 * year's February length, so the 29th of February becomes the 28th when the earlier year is
	 * not a leap year.
	 */
	public String lastYear(){
		Date date = new Date();
		int year=Integer.parseInt((new SimpleDateFormat("yyyy")).format(date));
		year-=1;
		int month=Integer.parseInt((new SimpleDateFormat("MM")).format(date));
		int day=Integer.parseInt((new SimpleDateFormat("dd")).format(date));
		if(month==0)
		{
			year--;
			month=12;
		}
		else if(day>28&&month==2) { 
		        if(((year%4==0)&&year%100!=0)||(year%400==0)) 
		                day = 29; 
		        else 
		                day = 28; 
		} 
		
		String y=year+"";
		String m=month<10?"0"+month:month+"";
		String d=day<10?"0"+day:day+"";
		return y+"-"+m+"-"+d;
	}
	
	/**
	 * True when at least one fetus is stored, the MomID_001 entry included.
	 */
	public boolean getFetus() {
		FetusDao fDao = new FetusDao(this);
		FetusProfile fProfile = fDao.getFetusProfile();
		return fProfile.getFetusCount() > 0;
	}
	
	public boolean getChild() {
		ChildrenDao cDao = new ChildrenDao(this);
		ChildrenProfile cProfile = cDao.getChildrenProfile();
		return cProfile.getChildrenCount() > 0;
	}
	
	/**
	 * True only when exactly one child is stored and its id is test001, compared ignoring case.
	 */
	public boolean isOnlyTempChild(){
		ChildrenDao cDao = new ChildrenDao(this);
		ChildrenProfile cProfile = cDao.getChildrenProfile();
		
		boolean baby = false;
		if(cProfile.getChildrenCount() ==1){
			
			baby = "test001".equalsIgnoreCase(cProfile.getFirstChild().getBabyId()) ? true:false;
		}
		return baby;
	}
	
	/**
	 * True when any stored child has the id test001, compared ignoring case.
	 */
	public boolean ishaveTempBaby(){
		ChildrenDao fDao = new ChildrenDao(this);
		ChildrenProfile fProfile = fDao.getChildrenProfile();
		for(int i = 0; i< fProfile.getChildrenCount(); i++){
			if("test001".equalsIgnoreCase(fProfile.getChildren().get(i).getBabyId())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True only when the single stored fetus is the MomID_001 entry.
	 */
	public boolean isOnlyTempFetus(){
		FetusDao fDao = new FetusDao(this);
		FetusProfile fProfile = fDao.getFetusProfile();
		
		boolean baby = false;
		if(fProfile.getFetusCount() ==1){
			baby = "MomID_001".equalsIgnoreCase(fProfile.getFirstFetus().getBabyId()) ? true:false;
		}
		return baby;
	}
	
	/**
	 * True when any stored fetus has the id MomID_001, compared ignoring case.
	 */
	public boolean ishaveTempFetus(){
		FetusDao fDao = new FetusDao(this);
		FetusProfile fProfile = fDao.getFetusProfile();
		for(int i = 0; i< fProfile.getFetusCount(); i++){
			if("MomID_001".equalsIgnoreCase(fProfile.getFetus().get(i).getBabyId())){
				return true;
			}
		}
		return false;
	}
	public void notifyFetusManageSelected(Fetus fetus) {
		// Puts the chosen fetus's first name into the fetus input on the current module's view.
		TextView messView = (TextView)getCurrentFragment().getView().findViewById(R.id.babycalFetusManageFetusInput);
		messView.setText(fetus.getFirstName());
		
	}
	/**File Name**/
	
	private String getImageFileName(int typeMode){

		// Timestamps stop at seconds, so two names of one mode made within the same second are
		// equal. Without isGetName each mode returns the name already held on the application, and
		// an unknown mode is treated as the baby mode.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis()); // current date
		String str = formatter.format(curDate);
		
		String filename;
		switch (typeMode) {
		case PHOTO_BABY_MODE :{
			if(((BabyCalApplication)getApplication()).isGetName()){
				filename = "baby_"+str+".png";
			}else{
				filename = ((BabyCalApplication)getApplication()).getTmpImgName();
			}
			break;
		}
		case PHOTO_FETUS_MODE:{
			if(((BabyCalApplication)getApplication()).isGetName()){
				filename = "fetus_"+str+".png";
			}else{
				filename = ((BabyCalApplication)getApplication()).getImgFetusName();
			}
			break;
		}
		case PHOTO_MOM_MODE :{
			if(((BabyCalApplication)getApplication()).isGetName()){
				filename = "womb_"+str+".png";
			}else{
				filename = ((BabyCalApplication)getApplication()).getImgMomName();
			}
			break;
		}
		default:
			if(((BabyCalApplication)getApplication()).isGetName()){
				filename = "baby_"+str+".png";
			}else{
				filename = ((BabyCalApplication)getApplication()).getTmpImgName();
			}
			break;
		}
		return filename;
	}

	/**
	 * Persists the fetus id that onCreate reads on the next launch; onStop does not write it.
	 */
	public void storeCurrentFetus(Fetus fetus) {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
	
		editor.putString(CURRENT_FETUS_ID_KEY, fetus.getBabyId());
		editor.commit();
		
	}
	
	
	/**
	 * Folds the mother diary and hospital data of every fetus other than MomID_001 into the mom
	 * folder: each record is retagged with setBabyName("MomID_001") and appended to the mom
	 * folder's events, each fetus's two XML files are deleted as that fetus is processed, and the
	 * merged events are saved once after the loop. Missing mom events start empty.
	 */
	public void changeXml(){
		Utils.createFolderWhenNotExist(BabyCalUtils
				.getMomFolder(this));
		FetusDao fetusDao = new FetusDao(this);
		FetusProfile fetusProfile = fetusDao.getFetusProfile();
		
		String pathMom = getMomFolder();
		DiaryMamaDao diaryDaoNew = new DiaryMamaDao(this, pathMom);
		HospitalMamaAppointDao hospitalDaoNew = new HospitalMamaAppointDao(this,pathMom);
		
		DiaryMamaEvent diaryEventNew = diaryDaoNew.getDiaryEvent();
		HospitalMamaAppointEvent hospitalEventNew =hospitalDaoNew.getHospitalAppointEvent();
		
		if(diaryEventNew == null){
			diaryEventNew = new DiaryMamaEvent();
		}
		
		if(hospitalEventNew == null){
			hospitalEventNew = new HospitalMamaAppointEvent();
		}
		
		File file1;
		File file2;
		for(int i = 0 ; i< fetusProfile.getFetus().size(); i ++){
			Fetus fetusTem = fetusProfile.getFetus().get(i);
			if(!"MomID_001".equalsIgnoreCase(fetusTem.getBabyId())){
				String path = getCurrentFetusFolderById(fetusTem.getBabyId());
				
				file1 = new File(path + "DiaryMamaEvent.xml");
						
				if(file1.exists()){
					//DiaryMamaEvent data
					DiaryMamaDao momDiaryDao = new DiaryMamaDao(this, path);
					DiaryMamaEvent momDiaryEvent = momDiaryDao.getDiaryEvent();
					if(momDiaryEvent != null && momDiaryEvent.getDiaryList().size() !=0){
						for(int j = 0; j < momDiaryEvent.getDiaryList().size(); j++){
							DiaryMama momDiary = momDiaryEvent.getDiaryList().get(j);
							momDiary.setBabyName("MomID_001");
							diaryEventNew.addDiary(momDiary);
						}
					}
				}
				file2 = new File(path + "HospitalMamaAppoint.xml");
				if(file2.exists()){
					HospitalMamaAppointEvent momHospitalEvent = new HospitalMamaAppointDao(this, path).getHospitalAppointEvent();
					if(momHospitalEvent != null && momHospitalEvent.getHospitalAppointList().size() !=0){
						for(int j = 0; j< momHospitalEvent.getHospitalAppointList().size(); j++){
							HospitalMamaAppoint momHospital = momHospitalEvent.getHospitalAppointList().get(j);
							momHospital.setBabyName("MomID_001");
							hospitalEventNew.addHospitalAppoint(momHospital);
						}
					}
				}
				
				if(file1.exists()){
					file1.delete();
				}
				if(file2.exists()){
					file2.delete();
				}
			}
			
		}	
		diaryDaoNew.saveDiaryEvent(diaryEventNew);
		hospitalDaoNew.saveHospitalAppointEvent(hospitalEventNew);
	}
	
	public void changeBabyAndFetus(){
		FetusDao fetusDao = new FetusDao(this);
		FetusProfile fetusProfile = fetusDao.getFetusProfile();
		if(fetusProfile == null){
			fetusProfile = new FetusProfile();
		}
		// When fetuses exist but there is no MomID_001 entry, each fetus has its first and last
		// names swapped and gets the default fetus avatar file; the profile is saved whenever it
		// has entries.
		if(fetusProfile.getFetus().size() !=0){
			Fetus fetusMom = fetusProfile.getFetusById("MomID_001");
			if(fetusMom == null){
				for(int i =0; i< fetusProfile.getFetus().size(); i++){
					Fetus tempFetus = fetusProfile.getFetus().get(i);
					String lastName = tempFetus.getFirstName();
					String firstName = tempFetus.getLastName();
					tempFetus.setFirstName(firstName);
					tempFetus.setLastName(lastName);
					fetusProfile.updateFetus(tempFetus);
					saveAvatarImage(false, tempFetus.getBabyId(), "avatar.png");
				}
			}
			fetusDao.saveFetus(fetusProfile);
		}
		
		ChildrenDao childDao = new ChildrenDao(this);
		ChildrenProfile children = childDao.getChildrenProfile();
		if(children == null){
			children = new ChildrenProfile();
		}
		if(children.getChildren().size() !=0){
			// The test001 child, when present, loses its avatar and content, gets a time when its
			// birthday has at most 10 characters (yyyy-MM-dd becomes yyyy-MM-dd 00:00), gets the
			// boy avatar file, and the children are saved.
			Child childTest = children.getChildById("test001");
			if(childTest != null){
				childTest.setAvatar(null);
				
				childTest.setContent("");
				
				String timeStr = childTest.getBirthday();
				
				if(timeStr.length() <=10){
					childTest.setBirthday(timeStr + " 00:00");
				}
				children.updateChild(childTest);
				
				
				
				saveAvatarImage(true,"test001", "avatar.png");
				
				childDao.saveChildren(children);
			}
		}
	}
	
	/**
	 * Same as saveAvatarImageBabyMom except that the non-boy image is avatar_fetus.
	 */
	private void saveAvatarImage(boolean isBoy ,String babyId, String nameStr) {
		Bitmap bitmap;
		if (isBoy) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar_boy);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.avatar_fetus);
		}
		FileOutputStream out = null;
		String path = BabyCalUtils.getPicturesFolder() + babyId + "/";
		Utils.createFolderWhenNotExist(path);
		String fileName = path + nameStr;
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}	
	/**
	 * Folder for one id inside the baby calendar data folder; changeXml reads each fetus's XML
	 * files from it.
	 */
	protected String getCurrentFetusFolderById(String id) {
		return BabyCalUtils.getBabyCalDataFolder(this) + id + "/";
	}
	
	protected String getMomFolder(){
		return BabyCalUtils.getMomFolder(this);
	}
	
	/* Counts of items registered today for the current child: hospital, vaccine, lesson, anniversary, then the mom's hospital count */
	public List<String> getChildAlert(){
		
		// Returns an empty list when there is no current child. Each count is of records whose
		// registered date-time string contains today's yyyy-MM-dd, so a value like yyyy-MM-dd
		// HH:mm from today counts and an empty value does not; a missing event file counts as
		// zero.
		List<String> alertList = new ArrayList<String>();
		Child curChildAlert = getCurrentChild();
		if(curChildAlert != null){
			int count = 0;
			String path = null;
			Date nowTime=new Date();  
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String nowTimeStr =sdf.format(nowTime);
			String curTimeStr = null;
	        
	        /* hospital appointments */
	    	path = BabyCalUtils.getBabyCalDataFolderOfChild(this,curChildAlert);
			HospitalAppointEvent hospitalEvent = new HospitalAppointDao(this, path).getHospitalAppointEvent();
			if(hospitalEvent == null) hospitalEvent = new HospitalAppointEvent();
			for(int i = 0; i < hospitalEvent.getHospitalAppointList().size(); i++){
				HospitalAppoint curAppoint = hospitalEvent.getHospitalAppointList().get(i);
				curTimeStr = curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
			alertList.add(String.valueOf(count));
			
			/*　ワクチン */
			count = 0;
			NewVaccinateEvent vaccinateEvent = new NewVaccinateDao(this, path).getNewVaccinateEvent();
			VaccinateMasterReader reader = new VaccinateMasterReader(this);
			if(vaccinateEvent == null){
				// Without a stored vaccine file the event is built from the vaccine master for
				// this child, and its entries are counted by the same date test.
				vaccinateEvent = new NewVaccinateEvent(this, reader, curChildAlert.getBabyId()); 
			}	
			for(int i = 0; i < vaccinateEvent.getNewVaccinateList().size(); i++){
				NewVaccinate curAppoint = vaccinateEvent.getNewVaccinateList().get(i);
				curTimeStr = curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
			alertList.add(String.valueOf(count));
			
			/* lessons */
			count = 0;
			LessonEvent lessonEvent = new LessonDao(this,path).getLessonEvent();
			if(lessonEvent == null) lessonEvent = new LessonEvent();
			for(int i = 0; i < lessonEvent.getLessonList().size(); i++){
				Lesson curAppoint = lessonEvent.getLessonList().get(i);
				curTimeStr =  curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
			alertList.add(String.valueOf(count));
			
			/* Anniversary */
			count = 0;
			AnnivEvent annivEvent = new AnnivDao(this,path).getAnnivEvent();
			if(annivEvent == null) annivEvent = new AnnivEvent();
			for(int i = 0; i < annivEvent.getCakeList().size(); i++){
				Anniv curAppoint = annivEvent.getCakeList().get(i);
				curTimeStr = curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
			alertList.add(String.valueOf(count));
			/* mom hospital appointments */
			String mamaMessage = getMomAlert();
			alertList.add(mamaMessage);
		}
		return alertList;
	}
	
	/* Counts of items registered today over all children: hospital, vaccine, lesson, anniversary, then the mom's hospital count */
	public List<String> getAllChildAlert(){
		
		List<String> alertList = new ArrayList<String>();
		int count = 0;
		int i = 0;
		int j = 0;
		Child curChildAlert = null;
		ChildrenDao dao = new ChildrenDao(this);
		ChildrenProfile childrenAlert = dao.getChildrenProfile();
		// Returns an empty list, without the mom count, when no child is stored; otherwise each of
		// the four counts is summed over all children and the mom count is appended once at the
		// end.
		if(childrenAlert.getChildrenCount() == 0 ) return alertList;

		String path = null;
		Date nowTime = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowTimeStr = sdf.format(nowTime);
		String curTimeStr = null;
		
		/* hospital appointments */
		for (i = 0; i < childrenAlert.getChildrenCount(); i++) {
			curChildAlert = childrenAlert.getChildren().get(i);
			path = BabyCalUtils.getBabyCalDataFolderOfChild(this,curChildAlert);
			HospitalAppointEvent hospitalEvent = new HospitalAppointDao(this, path).getHospitalAppointEvent();
			if (hospitalEvent == null)
				hospitalEvent = new HospitalAppointEvent();
			for (j = 0; j < hospitalEvent.getHospitalAppointList().size(); j++) {
				HospitalAppoint curAppoint = hospitalEvent.getHospitalAppointList().get(j);
				curTimeStr = curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
		}
		alertList.add(String.valueOf(count));
		
		/*　ワクチン */
		count = 0;
		for (i = 0; i < childrenAlert.getChildrenCount(); i++) {
			curChildAlert = childrenAlert.getChildren().get(i);
			path = BabyCalUtils.getBabyCalDataFolderOfChild(this,curChildAlert);
			NewVaccinateEvent vaccinateEvent = new NewVaccinateDao(this, path).getNewVaccinateEvent();
			VaccinateMasterReader reader = new VaccinateMasterReader(this);
			if(vaccinateEvent == null){
				vaccinateEvent = new NewVaccinateEvent(this, reader, curChildAlert.getBabyId()); 
			}	
			for(j = 0; j < vaccinateEvent.getNewVaccinateList().size(); j++){
				NewVaccinate curAppoint = vaccinateEvent.getNewVaccinateList().get(j);
				curTimeStr =  curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
		}
		alertList.add(String.valueOf(count));
		
		/* lessons */
		count = 0;
		for (i = 0; i < childrenAlert.getChildrenCount(); i++) {
			curChildAlert = childrenAlert.getChildren().get(i);
			path = BabyCalUtils.getBabyCalDataFolderOfChild(this,curChildAlert);
			LessonEvent lessonEvent = new LessonDao(this, path).getLessonEvent();
			if(lessonEvent == null) lessonEvent = new LessonEvent();
			for(j = 0; j < lessonEvent.getLessonList().size(); j++){
				Lesson curAppoint = lessonEvent.getLessonList().get(j);
				curTimeStr =  curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
		}
		alertList.add(String.valueOf(count));
		
		/* Anniversary */
		count = 0;
		for (i = 0; i < childrenAlert.getChildrenCount(); i++) {
			curChildAlert = childrenAlert.getChildren().get(i);
			path = BabyCalUtils.getBabyCalDataFolderOfChild(this,curChildAlert);
			AnnivEvent annivEvent = new AnnivDao(this, path).getAnnivEvent();
			if(annivEvent == null) annivEvent = new AnnivEvent();
			for(j = 0; j < annivEvent.getCakeList().size(); j++){
				Anniv curAppoint = annivEvent.getCakeList().get(j);
				curTimeStr =  curAppoint.getRegisteDateTime();
				if(!"".equalsIgnoreCase(curTimeStr)){
					if(curTimeStr.contains(nowTimeStr)){
						count++;
					}
				}
			}
		}
		alertList.add(String.valueOf(count));
		/* mom hospital appointments */
		String mamaMessage = getMomAlert();
		alertList.add(mamaMessage);
		
		
		return alertList;
	}

	public String getMomAlert(){
		// Counts mom hospital appointments registered today with the same contains test on the
		// date string, returned as text so it fits into the alert lists.
		int count = 0;
		Date nowTime=new Date();  
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String nowTimeStr =sdf.format(nowTime);
		String curTimeStr = "";
        
        /* mom hospital appointments registered today */

		String path = BabyCalUtils.getMomFolder(this);
		

		HospitalMamaAppointDao momDao = new HospitalMamaAppointDao(this, path);
		HospitalMamaAppointEvent momEvent = momDao.getHospitalAppointEvent();
		
		if(momEvent == null) momEvent = new HospitalMamaAppointEvent();

		for(int i= 0; i < momEvent.getHospitalAppointList().size(); i++){
			HospitalMamaAppoint momAppoint = momEvent.getHospitalAppointList().get(i);
			curTimeStr = momAppoint.getRegisteDateTime();
			if(!"".equalsIgnoreCase(curTimeStr)){
				if(curTimeStr.contains(nowTimeStr)){
					count ++;
				}
			}
		}
		
		String total = String.valueOf(count);
		
		return total;
		
	}

}
