/*
 * Reads and writes the saved school list as one XML file, SchoolProfile.xml, in the app's data
 * folder, through an XStream set up with element aliases. Each call handles the whole file:
 * getSchoolCount and addSchool both start from getSchoolProfile, and addSchool appends one school
 * and then rewrites the full profile. When readFromXML returns null, an empty SchoolProfile is
 * used in place of the file's contents.
 */
package com.daldavia.apps.babycal.school;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.util.BabyCalUtils;
import com.daldavia.base.util.Utils;

/**
 * 学校情報Dao
 *
 */
public class SchoolDao {
	private Context context;
	private XStream xstream;
	private String path;
	private String fileName;

	private static final String TAG = "SchoolDao";

	public SchoolDao(Context context) {
		this.context = context;

		xstream = setupXStreamObject();
		path = BabyCalUtils.getBabyCalDataFolder(context);
		fileName = "SchoolProfile.xml";
	}

	/**
	 * 保存してある学校の数を取得
	 *
	 * @return 学校の数
	 */
	public int getSchoolCount() {
		SchoolProfile profile = getSchoolProfile();
		return profile.getSchoolCount();
	}

	/**
	 * 保存してある学校情報を取得
	 *
	 * @return 保存されてある学校情報の配列
	 */
	public SchoolProfile getSchoolProfile() {
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		// An empty profile replaces a null read, so callers such as getSchoolCount need no null
		// check.
		return obj != null ? (SchoolProfile) obj : new SchoolProfile();
	}

	/**
	 * 学校情報を追加して保存
	 *
	 * @param school 追加する学校
	 * @return true: 成功, false: 失敗
	 */
	public boolean addSchool(School school) {
		SchoolProfile schoolProfile = getSchoolProfile();
		// The school is added to a fresh copy read from the file, so the write keeps every school
		// already stored.
		schoolProfile.addSchool(school);

		Log.v(TAG, xstream.toXML(schoolProfile));
		return Utils.writeXMLFile(context, path, fileName, xstream,
				schoolProfile);
	}

	/**
	 * SchoolProfileを保存
	 * @param profile - 保存対象の学校情報
	 * @return true:保存成功, false:保存失敗
	 */
	public boolean saveSchoolProfile(SchoolProfile profile) {
		Log.v(TAG, xstream.toXML(profile));
		return Utils.writeXMLFile(context, path, fileName, xstream, profile);
	}

	private XStream setupXStreamObject() {
		XStream xstream = new XStream();

		// These aliases set the XML element names; changing any of them stops files written with
		// the old names from being read back into the same fields.
		xstream.alias("SchooldProfile", SchoolProfile.class);
		xstream.aliasField("SchoolArray", SchoolProfile.class, "schoolList");
		xstream.alias("School", School.class);
		xstream.aliasField("SchoolName", School.class, "schoolName");
		xstream.aliasField("ID", School.class, "id");
		xstream.aliasField("Point", School.class, "point");
		xstream.aliasField("TEL", School.class, "tel");
		xstream.aliasField("Memo", School.class, "memo");
		xstream.aliasField("LessonName", School.class, "lessonName");

		return xstream;
	}

	private String getFileFullPath() {
		// path and fileName are joined directly, with no separator put between them.
		return new StringBuilder(String.valueOf(path)).append(fileName).toString();
	}

}
