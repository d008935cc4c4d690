/*
 * Reads the recommended-info list for the current country from an XML file named RecommendProfile_
 * plus the country, under the relative path xml/, through Utils.readFromAssetsXML. Unlike the
 * other DAOs here it has no save method, so it only loads. XStream aliases map the
 * RecommendProfile root and each RecommendInfo element onto SmartRecord fields, and every read
 * returns a profile, empty when the reader yields null.
 */
package com.daldavia.base.smartinfo.data;

import android.app.Activity;
import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.util.Utils;

/**
 * 专门操作SmartInfo的数据访问对象
 *
 */
public class SmartInfoDao {

	private static final String TAG = "SmartInfoDao";

	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	public SmartInfoDao(Context context) {
		this.context = context;
		xstream = setupXStreamObject();
		// The trailing slash is part of the folder, so the full path becomes e.g.
		// xml/RecommendProfile_X.xml for a country value X.
		path = "xml/";
		fileName = getFileName();
	}

	public RecommendProfile getRecommendProfile() {
		RecommendProfile rp = null;
		// A null result gives an empty RecommendProfile, so callers never get null.
		Object o = Utils.readFromAssetsXML(context, getFileFullPath(), xstream);
		if (o != null) {
			rp = (RecommendProfile) o;
		} else {
			rp = new RecommendProfile();
		}
		return rp;
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();
		xstream.alias("RecommendProfile", RecommendProfile.class);
		xstream.alias("RecommendInfo", SmartRecord.class);

		// Each aliasField below names a SmartRecord field by string, so renaming a field in
		// SmartRecord without changing its alias here breaks the mapping.
		xstream.aliasField("RecommendProfileArray", RecommendProfile.class, "recommends");

		// <ID>
		xstream.aliasField("ID", SmartRecord.class, "ID");
		// <Title>
		xstream.aliasField("Title", SmartRecord.class, "Title");
		// <CompanyName>
		xstream.aliasField("CompanyName", SmartRecord.class, "CompanyName");
		// <Writer>
		xstream.aliasField("Writer", SmartRecord.class, "Writer");
		// <Descript>
		xstream.aliasField("Descript", SmartRecord.class, "Descript");
		// <LinkName>
		xstream.aliasField("LinkName", SmartRecord.class, "LinkName");
		// <Link>
		xstream.aliasField("Link", SmartRecord.class, "Link");
		// <ImgUrl>
		xstream.aliasField("ImgUrl", SmartRecord.class, "ImgUrl");
		// <ImgLink>
		xstream.aliasField("ImgLink", SmartRecord.class, "ImgLink");
		// <RegistDate>
		xstream.aliasField("RegistDate", SmartRecord.class, "RegistDate");
		// <TimeRangeFrom>
		xstream.aliasField("TimeRangeFrom", SmartRecord.class, "TimeRangeFrom");
		// <TimeRangeTo>
		xstream.aliasField("TimeRangeTo", SmartRecord.class, "TimeRangeTo");
		// <Type>
		xstream.aliasField("Type", SmartRecord.class, "Type");
		// <Other>
		xstream.aliasField("Other", SmartRecord.class, "Other");
		// <MailTo>
		xstream.aliasField("MailTo", SmartRecord.class, "MailTo");
		// <MailTitle>
		xstream.aliasField("MailTitle", SmartRecord.class, "MailTitle");
		// <Referer>
		xstream.aliasField("Referer", SmartRecord.class, "Referer");

		return xstream;
	}

	private String getFileFullPath() {
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

	private String getFileName() {
		BabyCalApplication mApp;
		if (context instanceof BabyCalApplication) {
			mApp = (BabyCalApplication) context;
		} else {
			// Any context other than the BabyCalApplication or an Activity fails this cast.
			mApp = (BabyCalApplication) ((Activity) context).getApplication();
		}
		int countryId = mApp.getCurrentCountryIndex();

		return "RecommendProfile_" + Config.getCountryByIndex(countryId) + ".xml";
	}
}
