/*
 * Gathers user and device details for the cloud service from local stores. registerAppLaunchInfo
 * appends a timestamped launch record for the first stored user to the saved launch history.
 * getAppUserTerminal builds an AppUserTerminal from that same user, the package version, the
 * language setting, build properties, saved preferences and the telephony service. getApplication
 * resolves the BabyCalApplication from either the application itself or an Activity.
 */
package com.daldavia.base.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.cloud.data.AppLaunchInfo;
import com.daldavia.base.cloud.data.AppLaunchInfoDao;
import com.daldavia.base.cloud.data.AppLaunchInfoEvent;
import com.daldavia.base.cloud.data.AppUserTerminal;
import com.daldavia.base.cloud.data.UserInfo;
import com.daldavia.base.cloud.data.UserInfoDao;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.util.Utils;

public class GuideWitLogic {
	public static void registerAppLaunchInfo(Context context) {
		try {
			UserInfoDao userInfoDao = new UserInfoDao(context);
			// Only the first stored user is recorded. The whole read, append and save sequence
			// sits in one try, so an exception at any step ends the method without running the
			// later steps.
			UserInfo userInfo = userInfoDao.getUserInfoEvent().getUsers().get(0);

			AppLaunchInfo launchInfo = new AppLaunchInfo();

			launchInfo.setAppUserId(userInfo.getAppUserId());
			launchInfo.setCarrierId(userInfo.getTerminalId());
			// The start time is taken in GMT, so records made on devices in different time zones
			// compare directly.
			launchInfo.setAppStartUpDate(Utils.getCurrentDateTimeGMT());

			AppLaunchInfoDao launchInfoDao = new AppLaunchInfoDao(context);
			AppLaunchInfoEvent event = launchInfoDao.getAppLaunchInfoEvent();
			event.addAppLaunchInfo(launchInfo);
			launchInfoDao.saveAppLaunchInfoEvent(event);
		} catch (Exception e) {
		}
	}

	public static AppUserTerminal getAppUserTerminal(Context context) {
		AppUserTerminal appuser = new AppUserTerminal();

		UserInfoDao userInfoDao = new UserInfoDao(context);
		UserInfo userInfo = userInfoDao.getUserInfoEvent().getUsers().get(0);
		appuser.setAppUserId(userInfo.getAppUserId());
		appuser.setCarrierId(userInfo.getTerminalId());
		appuser.setAppId("BabyCale");

		// If the package lookup throws, the version stays an empty string.
		String appVer = "";
		try {
			appVer += context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		appuser.setAppVersion(appVer);

		LanguageDao languageDao = new LanguageDao(context);
		Config config = languageDao.getLanguageConfig().getConfig();
		appuser.setAppLanguage(config.getLanguage());

		appuser.setOs("Android");
		appuser.setOsVersion(Build.VERSION.RELEASE);
		
		SharedPreferences settings = context.getSharedPreferences("BabyCalPrefs", Context.MODE_PRIVATE);
		// The OS language is read from the BabyCalPrefs preferences under originalLanguage, and it
		// is empty when that key was never saved.
		appuser.setOsLanguage(settings.getString("originalLanguage", ""));

		String device = "";
		device += Build.MANUFACTURER + " ";
		device += Build.MODEL;

		appuser.setDevice(device);

		String mobileCarrier = "";
		TelephonyManager t_manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (t_manager != null) {
			// The carrier string is the network country ISO, a hyphen, then the network operator
			// code. For example, country "us" with operator "12345" gives "us-12345". Without a
			// telephony service the carrier string is set empty.
			mobileCarrier += t_manager.getNetworkCountryIso();
			mobileCarrier += "-" + t_manager.getNetworkOperator();

			appuser.setMobileCarrier(mobileCarrier);
		} else {
			appuser.setMobileCarrier("");
		}
		return appuser;
	}

	public static BabyCalApplication getApplication(Context context) {
		if (context instanceof BabyCalApplication) {
			return (BabyCalApplication)context;
		}
		
		// Any context that is neither the application nor an Activity throws ClassCastException
		// here.
		Activity activity = (Activity)context;
		return ((BabyCalApplication)activity.getApplication());
	}
}
