/*
 * Moves the children profile XML from its old misspelled file name to the corrected one, then
 * reinitialises app records through the two app DAOs. doMigration runs the rename first and then
 * initApps. The rename reads the old file with an XStream whose root alias is the old element
 * name. It writes the same object back with a second XStream whose root alias is the new name.
 */
package com.daldavia.apps.babycal.migration;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.base.calendar.data.AppsDao;
import com.daldavia.base.calendar.data.SelectedAppsDao;
import com.daldavia.base.util.Utils;

import java.io.File;

public class MigrateTo160 {
	
	private static final String TAG = "MigrateTo160";

	public static void doMigration(Context context) {
		doChildrenPrifileRename(context);
		initApps(context); // App情報を修正する
	}

	/**
	 * アプリ情報のを修正
	 */
	public static void initApps(Context context) {
		AppsDao appDao = new AppsDao(context);
		appDao.initApps(true);
		SelectedAppsDao selectedAppsDao = new SelectedAppsDao(context);
		selectedAppsDao.initApps(true);
	}

	/**
	 * ChildernProfile.xml => ChildrenProfile.xml にファイル名を変更する
	 */
	public static void doChildrenPrifileRename(Context context) {
		String folder = context.getFilesDir() + "/ikuji/";
		String oldFilName = folder + "ChildernProfile.xml";
		String newFilName = folder + "ChildrenProfile.xml";

		File oldFile = new File(oldFilName);
		File newFile = new File(newFilName);
		// Runs only when the old file exists and the new one does not, so repeat calls do nothing
		// and an existing new file is never overwritten here.
		if ((!oldFile.exists() || newFile.exists())) {
			return;
		}
		Log.v(TAG,"doChildrenPrifileRename");

		XStream xstream = new XStream();
		// The field aliases must match the element names in the old file so that each stored child
		// is read back into the same fields.
		xstream.alias("ChildernProfile", ChildrenProfile.class);
		xstream.alias("Child", Child.class);
		xstream.aliasField("ChildArray", ChildrenProfile.class, "children");
		xstream.aliasField("Birthday", Child.class, "birthday");
		xstream.aliasField("BirthHeight", Child.class, "height");
		xstream.aliasField("Gender", Child.class, "gender");
		xstream.aliasField("BirthWeight", Child.class, "weight");
		xstream.aliasField("ID", Child.class, "babyId");
		xstream.aliasField("FirstName", Child.class, "firstName");
		xstream.aliasField("Content", Child.class, "content");
		xstream.aliasField("LastName", Child.class, "lastName");

		Object obj = Utils.readFromXML(context, oldFilName, xstream);
		// When readFromXML returns null nothing is written, so the guard above still passes and
		// the next run tries again.
		if (obj != null) {
			ChildrenProfile childrenProfile = (ChildrenProfile) obj;
			Log.v(TAG,"old="+ xstream.toXML(childrenProfile));

			// A fresh XStream is needed because the reader maps the old root name; reusing it
			// would write the new file under the old root element.
			xstream = new XStream();
			xstream.alias("ChildrenProfile", ChildrenProfile.class);
			xstream.alias("Child", Child.class);
			xstream.aliasField("ChildArray", ChildrenProfile.class, "children");
			xstream.aliasField("Birthday", Child.class, "birthday");
			xstream.aliasField("BirthHeight", Child.class, "height");
			xstream.aliasField("Gender", Child.class, "gender");
			xstream.aliasField("BirthWeight", Child.class, "weight");
			xstream.aliasField("ID", Child.class, "babyId");
			xstream.aliasField("FirstName", Child.class, "firstName");
			xstream.aliasField("Content", Child.class, "content");
			xstream.aliasField("LastName", Child.class, "lastName");
			
			Log.v(TAG,"old="+ xstream.toXML(childrenProfile));
			// The new file is written into the same folder, and nothing here deletes the old file.
			Utils.writeXMLFile(context, folder, "ChildrenProfile.xml", xstream, childrenProfile);
		}
	}
	
}
