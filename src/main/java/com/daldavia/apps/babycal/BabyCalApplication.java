/*
 * Keeps process-wide state that the app's screens share: the current child and fetus, language and
 * country indexes, assorted flags, names and ids, and one calendar data manager and one smart info
 * manager. Activities reach it by casting getApplication(), as the selector activities do to store
 * the language index. onCreate starts crash reporting and builds both managers. Every other member
 * is a plain field with a getter and setter, with no synchronization. Each field holds null, false
 * or 0 until some caller sets it.
 */
package com.daldavia.apps.babycal;

import android.app.Application;

import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.base.calendar.CalendarDataManager;
import com.daldavia.base.smartinfo.SmartInfoManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA reads this annotation when ACRA.init runs in onCreate.
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class BabyCalApplication extends Application {
	private static final String TAG = "BabyCalApplication";

	/**
	 * Set and read only through setDelFetusFlg and isDelFetusFlg; nothing in this class acts on
	 * it.
	 */
	private boolean delFetusFlg;

	private boolean delChildFlg;

	public String getSmartInfoId() {
		return smartInfoId;
	}

	public void setSmartInfoId(String smartInfoId) {
		this.smartInfoId = smartInfoId;
	}

	private String smartInfoId;
	
	public boolean isImgClickFlg() {
		return imgClickFlg;
	}

	public void setImgClickFlg(boolean imgClickFlg) {
		this.imgClickFlg = imgClickFlg;
	}

	private boolean imgClickFlg;

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	private int unReadCount;

	public String getCalDate() {
		return calDate;
	}

	public void setCalDate(String calDate) {
		this.calDate = calDate;
	}

	public int getCalPosition() {
		return calPosition;
	}

	public void setCalPosition(int calPosition) {
		this.calPosition = calPosition;
	}

	private String calDate;

	private int calPosition;

	/**
	 * Read through isGetName and written through setGetName, whose parameter is named changeName.
	 */
	private boolean getName;

	public boolean isGetName() {
		return getName;
	}

	public void setGetName(boolean changeName) {
		this.getName = changeName;
	}

	public String getImgChangeName() {
		return imgChangeName;
	}

	public void setImgChangeName(String imgChangeName) {
		this.imgChangeName = imgChangeName;
	}

	public String getImgFetusName() {
		return imgFetusName;
	}

	public void setImgFetusName(String imgFetusName) {
		this.imgFetusName = imgFetusName;
	}

	public String getImgMomName() {
		return imgMomName;
	}

	public void setImgMomName(String imgMomName) {
		this.imgMomName = imgMomName;
	}

	public String getTmpImgName() {
		return tmpImgName;
	}

	public void setTmpImgName(String tmpImgName) {
		this.tmpImgName = tmpImgName;
	}

	public String getmFetusId() {
		return mFetusId;
	}

	public void setmFetusId(String mFetusId) {
		this.mFetusId = mFetusId;
	}

	private String imgFetusName;

	private String imgMomName;

	private String tmpImgName;

	private String mFetusId;

	private String imgChangeName;

	/**
	 * Stays null until a screen calls setCurrentChild, so readers must handle null.
	 */
	private Child mCurrentChild;
	private Fetus mCurrentFetus;
	/**
	 * Written by BabySelectorActivity and FetusSelectorActivity after they look up the stored
	 * language.
	 */
	private int mCurrentLanguageIndex;
	private int mCurrentCountryIndex;
	/**
	 * Built in onCreate with this Application as its context, so it lives as long as the process.
	 * setCalendarDataManager can replace it.
	 */
	private CalendarDataManager mCalendarDataManager;
	private SmartInfoManager mSmartInfoManager;
	private String fragmentTag;

	@Override
	public void onCreate() {
		// Runs before super.onCreate so crash reporting is in place before the rest of startup
		// runs.
		ACRA.init(this);

		super.onCreate();

		// Both managers are created only after super.onCreate, so the Application context is ready
		// when they receive it.
		mCalendarDataManager = new CalendarDataManager(this);
		mSmartInfoManager = new SmartInfoManager(this);
	}

	public Child getCurrentChild() {
		return mCurrentChild;
	}

	public void setCurrentChild(Child currentChild) {
		this.mCurrentChild = currentChild;
	}

	public Fetus getCurrentFetus() {
		return mCurrentFetus;
	}

	public void setCurrentFetus(Fetus currentFetus) {
		this.mCurrentFetus = currentFetus;
	}

	public int getCurrentLanguageIndex() {
		return mCurrentLanguageIndex;
	}

	public void setCurrentLanguageIndex(int currentLanguageIndex) {
		this.mCurrentLanguageIndex = currentLanguageIndex;
	}

	public int getCurrentCountryIndex() {
		return mCurrentCountryIndex;
	}

	public void setCurrentCountryIndex(int currentCountryIndex) {
		this.mCurrentCountryIndex = currentCountryIndex;
	}

	public CalendarDataManager getCalendarDataManager() {
		return mCalendarDataManager;
	}

	public void setCalendarDataManager(CalendarDataManager calendarDataManager) {
		this.mCalendarDataManager = calendarDataManager;
	}

	public SmartInfoManager getSmartInfoManager() {
		return mSmartInfoManager;
	}

	public void setSmartInfoManager(SmartInfoManager smartInfoManager) {
		this.mSmartInfoManager = smartInfoManager;
	}

	public boolean isDelFetusFlg() {
		return delFetusFlg;
	}

	public void setDelFetusFlg(boolean delFlg) {
		this.delFetusFlg = delFlg;
	}

	public boolean isDelChildFlg() {
		return delChildFlg;
	}

	public void setDelChildFlg(boolean delFlg) {
		this.delChildFlg = delFlg;
	}

	public void setFragmentTag (String fragmentTag) {
		this.fragmentTag = fragmentTag;
	}

	public String getFragmentTag() {
		return fragmentTag;
	}
}
