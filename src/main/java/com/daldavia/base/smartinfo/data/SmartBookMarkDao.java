/*
 * Loads and stores the user's bookmark list as one XStream XML file per country, in the folder
 * returned by Utils.getGuideWitSmartInfoDataFolder. The constructor fixes the aliases, folder and
 * file name once, so a country change after construction is not seen by that instance. Reads
 * always yield a profile, empty when nothing is read, and addSmartBookMark rereads the file,
 * appends and rewrites it whole.
 */
package com.daldavia.base.smartinfo.data;

import android.app.Activity;
import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.util.Utils;

public class SmartBookMarkDao {

	private static final String TAG = "SmartBookMarkDao";

	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public SmartBookMarkDao(Context context) {
		this.context = context;
		xstream = setupXStreamObject();
		path = Utils.getGuideWitSmartInfoDataFolder(context);
		fileName = getFileName();
	}

	public SmartBookMarkProfile getSmartBookMarkProfile() {
		SmartBookMarkProfile smartBookMarkProfile = null;
		// A null result becomes an empty profile; a file whose root maps to another type would
		// fail the cast.
		Object o = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (o != null) {
			smartBookMarkProfile = (SmartBookMarkProfile) o;
		} else {
			smartBookMarkProfile = new SmartBookMarkProfile();
		}
		return smartBookMarkProfile;
	}

	public boolean saveSmartBookMarkProfile(SmartBookMarkProfile smartBookMarkProfile) {
		return Utils.writeXMLFile(context, path, fileName, xstream, smartBookMarkProfile);
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		// Each DAO builds its own XStream, so the shared element names RecommendProfile and
		// RecommendInfo map to a different class in each file without clashing.
		xstream.alias("RecommendProfile", SmartBookMarkProfile.class);
		xstream.alias("RecommendInfo", SmartBookMark.class);

		xstream.aliasField("RecommendProfileArray", SmartBookMarkProfile.class, "bookmarks");

		xstream.aliasField("ID", SmartBookMark.class, "ID");
		xstream.aliasField("Title", SmartBookMark.class, "Title");
		xstream.aliasField("SubTitle", SmartBookMark.class, "SubTitle");
		xstream.aliasField("bookMark", SmartBookMark.class, "bookMark");

		return xstream;
	}

	private String getFileFullPath() {
		// No separator is added between folder and name, so the folder string must already end
		// with one.
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

	/**
	 * Each call rereads and rewrites the whole file; the boolean from saving is not passed on to
	 * the caller.
	 */
	public void addSmartBookMark(SmartBookMark smartBookMark) {
		SmartBookMarkProfile smartBookMarkProfile = getSmartBookMarkProfile();
		smartBookMarkProfile.addSmartBookMark(smartBookMark);
		saveSmartBookMarkProfile(smartBookMarkProfile);
	}

	private String getFileName() {
		BabyCalApplication mApp;
		// The context must be the BabyCalApplication itself or an Activity of it; any other
		// Context fails the cast.
		if (context instanceof BabyCalApplication) {
			mApp = (BabyCalApplication) context;
		} else {
			mApp = (BabyCalApplication) ((Activity) context).getApplication();
		}
		int countryId = mApp.getCurrentCountryIndex();

		return "SmartBookMark_" + Config.getCountryByIndex(countryId) + ".xml";
	}
}
