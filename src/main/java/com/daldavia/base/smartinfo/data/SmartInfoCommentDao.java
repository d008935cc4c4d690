/*
 * Loads and stores user comments as one XStream XML file per country in the folder from
 * Utils.getGuideWitSmartInfoDataFolder, with the same layout as the bookmark DAO but its own file
 * prefix and fields. Folder, file name and aliases are fixed in the constructor, so a later
 * country change needs a new instance. Reads never return null, and addSmartInfoComment rereads
 * the file, appends and rewrites it whole.
 */
package com.daldavia.base.smartinfo.data;

import android.app.Activity;
import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.util.Utils;

public class SmartInfoCommentDao {

	private static final String TAG = "SmartInfoCommentDao";

	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public SmartInfoCommentDao(Context context) {
		this.context = context;
		xstream = setupXStreamObject();
		path = Utils.getGuideWitSmartInfoDataFolder(context);
		fileName = getFileName();
	}

	public SmartInfoCommentProfile getSmartInfoCommentProfile() {
		SmartInfoCommentProfile smartInfoCommentProfile = null;
		// A null read gives an empty profile, so callers can add to the result directly.
		Object o = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (o != null) {
			smartInfoCommentProfile = (SmartInfoCommentProfile) o;
		} else {
			smartInfoCommentProfile = new SmartInfoCommentProfile();
		}
		return smartInfoCommentProfile;
	}

	public boolean saveSmartInfoCommentProfile(SmartInfoCommentProfile smartInfoCommentProfile) {
		return Utils.writeXMLFile(context, path, fileName, xstream, smartInfoCommentProfile);
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("RecommendProfile", SmartInfoCommentProfile.class);
		xstream.alias("RecommendInfo", SmartInfoComment.class);

		// The wrapper element RecommendProfileArray holds the comments list; its entries appear as
		// RecommendInfo because of the class alias above.
		xstream.aliasField("RecommendProfileArray", SmartInfoCommentProfile.class, "comments");

		xstream.aliasField("ID", SmartInfoComment.class, "ID");
		xstream.aliasField("Comment", SmartInfoComment.class, "Comment");
		xstream.aliasField("Point", SmartInfoComment.class, "Point");

		return xstream;
	}

	private String getFileFullPath() {
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

	/**
	 * Appends without checking for an existing ID, so the same ID can be stored twice unless the
	 * caller uses updateOrAddSmartInfoComment on a loaded profile and saves that.
	 */
	public void addSmartInfoComment(SmartInfoComment smartInfoComment) {
		SmartInfoCommentProfile smartInfoCommentProfile = getSmartInfoCommentProfile();
		smartInfoCommentProfile.addSmartInfoComment(smartInfoComment);
		saveSmartInfoCommentProfile(smartInfoCommentProfile);
	}

	private String getFileName() {
		BabyCalApplication mApp;
		if (context instanceof BabyCalApplication) {
			mApp = (BabyCalApplication) context;
		} else {
			mApp = (BabyCalApplication) ((Activity) context).getApplication();
		}
		int countryId = mApp.getCurrentCountryIndex();

		// For a country value X the file is SmartInfoComment_X.xml; the context must be the
		// BabyCalApplication or an Activity.
		return "SmartInfoComment_" + Config.getCountryByIndex(countryId) + ".xml";
	}
}
