/*
 * Decides at launch whether to show the login screen or go straight to MainActivity. When a stored
 * user exists and the LOGIN_ACTION extra is not action_mode_main, it fills in missing share-flag
 * preferences and moves each fetus's mother diary and hospital XML into the MomID_001 folder. It
 * then rewrites stored fetus names, the test001 child and their default avatars, and forwards to
 * MainActivity. Otherwise it applies the saved language and hosts a LoginFragment. createBaby,
 * notifyChildCreatedTest and saveAvatarImage share the fixed id test001 and the pictures-folder
 * layout <pictures>/<id>/.
 */
package com.daldavia.apps.babycal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.apps.babycal.mama.diary.DiaryMama;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaDao;
import com.daldavia.apps.babycal.mama.diary.DiaryMamaEvent;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppoint;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointDao;
import com.daldavia.apps.babycal.mama.doctor.HospitalMamaAppointEvent;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.cloud.LoginFragment;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.cloud.data.UserInfoEvent;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.co.daldavia.fw.R;

public class LoginActivity extends FragmentActivity {
	
	private static final String TAG = "LoginActivity";
	/**
	 * Holds the LOGIN_ACTION intent extra; when it equals action_mode_main, ignoring case, the
	 * login UI is shown even if a user already exists.
	 */
	private String loginActionMode;
	
	public static final String ACTION_MODE_MAIN = "action_mode_main";
	
	/**
	 * Appended after ids so that built folder paths end with a separator and file names can be
	 * concatenated directly.
	 */
	private final static String PATH_SEPARATOR = "/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
		
		// Null when the extra is absent; equalsIgnoreCase on the literal then returns false, so a
		// missing mode is treated like any non-main mode.
		loginActionMode = this.getIntent().getStringExtra("LOGIN_ACTION");
		
		// The skip-login path needs at least one stored user and a mode other than
		// action_mode_main.
		if(isUserExists()&&!"action_mode_main".equalsIgnoreCase(loginActionMode)){


			LanguageDao lanDao = new LanguageDao(this);
			// Each flag is read with its own default and written straight back, which keeps a
			// value already stored and only fills in a missing one; for zh-Hans wbOpenFlg defaults
			// to true and fbOpenFlg to false, and for every other language the reverse.
			if("zh-Hans".equals(lanDao.getLanguageConfig().getConfig().getLanguage())){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	
				boolean wbFlg = prefs.getBoolean("wbOpenFlg", true);
				boolean fbFlg = prefs.getBoolean("fbOpenFlg", false);
				prefs.edit().putBoolean("wbOpenFlg", wbFlg).putBoolean("fbOpenFlg", fbFlg).commit();
			}else{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);	
				boolean wbFlg = prefs.getBoolean("wbOpenFlg", false);
				boolean fbFlg = prefs.getBoolean("fbOpenFlg", true);
				prefs.edit().putBoolean("wbOpenFlg", wbFlg).putBoolean("fbOpenFlg", fbFlg).commit();
			}
			
			// move the mother's diary and hospital xml of every fetus into the mom folder
			changeXml();
			
			// swap fetus names and reset the test child
			changeBabyAndFetus();
			
			// Starts MainActivity and finishes this activity, so on this path no layout is ever
			// inflated here.
			setupComplete();
		}
		else{
			// The locale must be applied before setContentView so the layout's strings resolve in
			// the configured language.
			initLanguage();
			setContentView(R.layout.activity_login);
	
	
			// The fragment is added only on first creation; after recreation the fragment manager
			// restores it, and adding again would stack a second LoginFragment.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.login_main_fragment, new LoginFragment())
						.commit();
			}
		}
	}
	

	/**
	 * True only when the UserInfoDao event reports a user count above zero.
	 */
	public boolean isUserExists() {
		UserInfoDao uida = new UserInfoDao(LoginActivity.this);
		UserInfoEvent uie = uida.getUserInfoEvent();
		return uie.getUsersCount() > 0;
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	public void notifyChildCreated(Child currentChild) {
		((BabyCalApplication)getApplication()).setCurrentChild(currentChild);
		setupComplete();
	}
	
	/**
	 * Reads the stored language config and saves it back unchanged, maps its language and country
	 * to indices kept on the application, and applies the Locale for the language index.
	 */
	private void initLanguage(){
		LanguageDao dao = new LanguageDao(LoginActivity.this);
		LanguageConfig config = dao.getLanguageConfig();
		dao.saveLanguageConfig(config);
		int channel = Config.getLanguageIndex(config.getConfig().getLanguage());
		((BabyCalApplication)getApplication()).setCurrentLanguageIndex(channel);
		int countryIndex = Config.getCountryIndex(config.getConfig().getCountry());
		((BabyCalApplication)getApplication()).setCurrentCountryIndex(countryIndex);
		setLanguage(channel);
	}
	
	/**
	 * Records the default language in effect at the moment of the call under originalLanguage in
	 * BabyCalPrefs, then overrides the default Locale and the base context's resource
	 * configuration so later lookups use the chosen language.
	 */
	private void setLanguage(int language){
		SharedPreferences appPrefs = this.getSharedPreferences("BabyCalPrefs", 0);
		SharedPreferences.Editor editor = appPrefs.edit();
		editor.putString("originalLanguage", Locale.getDefault().getLanguage());
		editor.commit();
		Locale locale = Config.getLocaleByIndex(language);
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(config,
	            getBaseContext().getResources().getDisplayMetrics());
	    
	    
	}

	/**
	 * MainActivity receives ModeAction=action_mode_user; finish() removes this activity from the
	 * back stack.
	 */
	private void setupComplete() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("ModeAction", "action_mode_user");
		startActivity(intent);
		finish();
	}
	
	/**
	 * The positive button finishes and calls System.exit(0), ending the whole process; the
	 * negative button only dismisses the dialog.
	 */
	private void showExitDialog(){
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.exitConfirm))
			.setPositiveButton(getString(R.string.exit),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
						System.exit(0);
					}
				})
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.create();
		dlg.show();	
	}

	/**
	 * For every fetus except MomID_001, reads DiaryMamaEvent.xml and HospitalMamaAppoint.xml from
	 * that fetus's folder, retags each entry with MomID_001, and appends it to the events loaded
	 * from the mom folder. The old files are then deleted, and both merged events are saved once.
	 * A missing mom event starts as a new empty one.
	 */
	private void changeXml(){
		Utils.createFolderWhenNotExist(BabyCalUtils.getMomFolder(this));
		FetusDao fetusDao = new FetusDao(this);
			FetusProfile fetusProfile = fetusDao.getFetusProfile();
			
			String pathMom = getMomFolder();
			DiaryMamaDao diaryDaoNew = new DiaryMamaDao(this, pathMom);
			HospitalMamaAppointDao hospitalDaoNew = new HospitalMamaAppointDao(this, pathMom);
			DiaryMamaEvent diaryEventNew = diaryDaoNew.getDiaryEvent();
			HospitalMamaAppointEvent hospitalEventNew = hospitalDaoNew.getHospitalAppointEvent();
			if(diaryEventNew == null){
				diaryEventNew = new DiaryMamaEvent();
			}
			if(hospitalEventNew == null){
				hospitalEventNew = new HospitalMamaAppointEvent();
			}
			
			for(int i=0; i<fetusProfile.getFetus().size(); i++){
				Fetus fetusTem = fetusProfile.getFetus().get(i);
				if(!"MomID_001".equalsIgnoreCase(fetusTem.getBabyId())){
					String path = getCurrentFetusFolderById(fetusTem.getBabyId());		
					// The folder path already ends with a separator, giving
					// <data>/<babyId>/DiaryMamaEvent.xml.
					File diaryFile = new File(path + "DiaryMamaEvent.xml");	
					if(diaryFile.exists()){
						//copy diary
						DiaryMamaDao momDiaryDao = new DiaryMamaDao(this, path);
						DiaryMamaEvent momDiaryEvent = momDiaryDao.getDiaryEvent();
						if(momDiaryEvent != null && momDiaryEvent.getDiaryList().size() != 0){
							for(int j=0; j<momDiaryEvent.getDiaryList().size(); j++){
								DiaryMama momDiary = momDiaryEvent.getDiaryList().get(j);
								momDiary.setBabyName("MomID_001");
								diaryEventNew.addDiary(momDiary);
							}
						}
					}
					File hospitalFile = new File(path + "HospitalMamaAppoint.xml");	
					if(hospitalFile.exists()){
						
						//copy hospital appoint
						HospitalMamaAppointDao momHospitalDao = new HospitalMamaAppointDao(this, path);
						HospitalMamaAppointEvent momHospitalEvent = momHospitalDao.getHospitalAppointEvent();
						if(momHospitalEvent != null && momHospitalEvent.getHospitalAppointList().size() != 0){
							for(int j=0; j<momHospitalEvent.getHospitalAppointList().size(); j++){
								HospitalMamaAppoint momHospital = momHospitalEvent.getHospitalAppointList().get(j);
								momHospital.setBabyName("MomID_001");
								hospitalEventNew.addHospitalAppoint(momHospital);
							}
						}
					}
					
					//delete old xml
					if(diaryFile.exists()){
						diaryFile.delete();
					}
					if(hospitalFile.exists()){
						hospitalFile.delete();
					}
				}	
			}
			
			//save new xml
			diaryDaoNew.saveDiaryEvent(diaryEventNew);
			hospitalDaoNew.saveHospitalAppointEvent(hospitalEventNew);
			
	}
	

	/**
	 * The fetus part runs only when the profile is non-empty, and the profile is saved back
	 * whenever it has any fetus. The test001 part runs only when that child exists: it clears its
	 * avatar and content, pads its birthday and rewrites its default boy avatar.
	 */
	private void changeBabyAndFetus(){
		
		FetusDao fetusDao = new FetusDao(this);
		FetusProfile fetusProfile = fetusDao.getFetusProfile();
		if(fetusProfile == null){
			fetusProfile = new FetusProfile();
		}
		if(fetusProfile.getFetus().size() != 0){
			Fetus fetusMom = fetusProfile.getFetusById("MomID_001");
			// The name swap and avatar reset happen only when no fetus has the id MomID_001;
			// otherwise the profile is saved unchanged.
			if(fetusMom == null){
				for(int i=0; i<fetusProfile.getFetus().size(); i++){
					Fetus	tempFetus = fetusProfile.getFetus().get(i);
					String str1 = tempFetus.getFirstName();
					String str2 = tempFetus.getLastName();
					tempFetus.setFirstName(str2);
					tempFetus.setLastName(str1);
					fetusProfile.updateFetus(tempFetus);
					
					// Overwrites <pictures>/<babyId>/avatar.png with the bundled fetus image.
					saveAvatarImage(false,tempFetus.getBabyId(),"avatar.png");
				}				
			}
			fetusDao.saveFetus(fetusProfile);
		}
		
		
		ChildrenDao childDao = new ChildrenDao(this);
		ChildrenProfile children = childDao.getChildrenProfile();
		if(children == null){
			children = new ChildrenProfile();
		}
		if(children.getChildren().size() != 0){
			Child childTest = children.getChildById("test001");
			if(childTest != null){
				childTest.setAvatar(null);
				childTest.setContent("");
				
				String timeStr = childTest.getBirthday();
				// A birthday of at most 10 characters, such as the yyyy-MM-dd form written by
				// createBaby, gains a " 00:00" time; longer values are left as they are, so a
				// second run does not append again.
				if(timeStr.length() <= 10){
					timeStr = timeStr + " 00:00";
					childTest.setBirthday(timeStr);
				}
				children.updateChild(childTest);
				
				saveAvatarImage(true,"test001","avatar.png");
				
				childDao.saveChildren(children);
			}
		}	

		
		
	}
	
	/**
	 * Builds the test001 child: the names depend on language index 0, 1 or 2, and any other index
	 * leaves them unset. It also sets today's date as yyyy-MM-dd, the boy gender string, height
	 * 40, weight 3000 and empty content. On a successful save it creates the child's data folder,
	 * registers the child in AppsDao and SelectedAppsDao, and may make it current. The avatar is
	 * written whatever the save returned.
	 */
	public void createBaby() {

		Child child = new Child();
		ChildrenDao chDao = new ChildrenDao(this);
		ChildrenProfile children = chDao.getChildrenProfile();	

		int channel = ((BabyCalApplication)getApplication()).getCurrentLanguageIndex();
		switch(channel){
			case  0:
				child.setFirstName("カレ");
				child.setLastName("ベビ");	
				break;
			case  1:
				child.setFirstName("贝");
				child.setLastName("宝");	
				break;
			case  2:
				child.setFirstName("baby");
				child.setLastName("lovely");	
				break;
			default:
				break;
		}
		child.setBabyId("test001");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		child.setBirthday(df.format(new Date(System.currentTimeMillis())));
		child.setGender(getString(R.string.babycal_baby_gender_boy));
		child.setHeight("40");
		child.setWeight("3000");
		child.setContent("");

		
		children.addChild(child);
		chDao.saveChildren(children);

		// add the new added child in life line(AppsDao)
		if (chDao.saveChildren(children)) {
			
			Utils.createFolderWhenNotExist(BabyCalUtils.getBabyCalDataFolderOfChild(this, child));
			
			AppsDao appdao = new AppsDao(LoginActivity.this);
			appdao.addApp(child.getAppIdString(), child.getAppNameString());
			
			SelectedAppsDao sappdao = new SelectedAppsDao(LoginActivity.this);
			sappdao.addApp(child.getAppIdString());

			notifyChildCreatedTest(child);
		}	
		
		saveAvatarImage(true,"test001","avatar.png");
	}
	
	/**
	 * Decodes the bundled boy or fetus drawable and writes it as a PNG at quality 100 to
	 * <pictures>/<id>/<fileName>, creating the folder first; a file that cannot be opened is
	 * logged and no image is written.
	 */
	private void saveAvatarImage(boolean isChild, String id, String fileName){
		
		Bitmap avatar;
		if(isChild){
			avatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_boy);
		}else{
			avatar = BitmapFactory.decodeResource(this.getResources(), R.drawable.avatar_fetus);
		}
		
		FileOutputStream fOut = null;
		String path = BabyCalUtils.getPicturesFolder() + id + PATH_SEPARATOR;
		Utils.createFolderWhenNotExist(path);
		String file = path + fileName;

		try {
			fOut = new FileOutputStream(file);
			avatar.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		} finally {
			// The stream is non-null only if opening succeeded; flush and close run even when
			// compress fails.
			if (fOut != null) {
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Re-reads the profile from storage and makes the given child current only when exactly one
	 * child is stored.
	 */
	public void notifyChildCreatedTest(Child currentChild) {

		ChildrenDao cdao = new ChildrenDao(this);
		ChildrenProfile fProfile = cdao.getChildrenProfile();
		int size = fProfile.getChildrenCount();
		if (size == 1) {
			((BabyCalApplication) getApplication()).setCurrentChild(currentChild);
		}
	}
	
	/**
	 * Returns the data folder with the id and a separator appended; changeXml appends XML file
	 * names directly to this value.
	 */
	protected String getCurrentFetusFolderById(String id) {
		return BabyCalUtils.getBabyCalDataFolder(this) + id + PATH_SEPARATOR;
	}
	
	/**
	 * Same layout for the fixed MomID_001 id, which receives the merged mother diary and hospital
	 * XML.
	 */
	protected String getMomFolder() {
		return BabyCalUtils.getBabyCalDataFolder(this) + "MomID_001" + PATH_SEPARATOR;
	}
}
