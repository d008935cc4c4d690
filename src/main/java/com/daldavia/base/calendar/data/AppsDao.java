package com.daldavia.base.calendar.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.apps.babycal.fetus.Fetus;
import com.daldavia.apps.babycal.fetus.FetusDao;
import com.daldavia.apps.babycal.fetus.FetusProfile;
import com.daldavia.base.util.Utils;

import java.util.Collections;

import jp.co.daldavia.fw.R;

/**
 *
 * Apps Data Access Object.
 *
 */
public class AppsDao {

	/** TAG */
	private static final String TAG = AppsDao.class.getSimpleName();

	/** Context. */
	private Context context;

	/** xstream object. */
	private XStream xstream;

	/** path. */
	private String path;

	/** file name. */
	private String fileName;

	/**
	 * Constructor of AppsDao
	 * 
	 * @param context
	 *            Context
	 */
	public AppsDao(Context context) {
		super();
		this.context = context;
		this.xstream = setupXStreamObject();
		this.path = Utils.getGuideWitCalendarDataFolder(context);
		this.fileName = "Apps.xml";
	}

	/**
	 * Get Apps
	 * 
	 * @return Apps
	 */
	public Apps getApps() {

		Apps result = null;
		// A null result from readFromXML becomes an empty Apps, so callers never receive null.
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if (obj != null) {
			result = (Apps) obj;
		} else {
			result = new Apps();
		}

		return result;
	}

	/**
	 * Save Apps
	 * 
	 */
	public boolean saveApps(Apps apps) {

		// This sorts the caller's list in place, so the file is always written sorted. A null list
		// inside the Apps throws here.
		Collections.sort(apps.getApps());
		return Utils.writeXMLFile(context, path, fileName, xstream, apps);
	}

	/**
	 * set up xstream object
	 * 
	 * @return xstream object
	 */
	private XStream setupXStreamObject() {

		XStream ret = new XStream();
		// These aliases set the XML element names. Changing any of them stops files already saved
		// from being read back.
		ret.alias("Apps", Apps.class);
		ret.alias("App", App.class);
		ret.aliasField("AppArray", Apps.class, "apps");
		ret.aliasField("Name", App.class, "name");
		ret.aliasField("ID", App.class, "id");

		return ret;
	}

	/**
	 * 
	 * @return full path.
	 */
	private String getFileFullPath() {
		// The folder path and file name are joined directly, so the folder path must end with a
		// separator.
		return path + fileName;
	}

	/**
	 * Rebuilds the app list when it is empty or when forced.
	 */
	public void initApps(boolean force) {

		Apps apps = getApps();

		// A rebuild replaces the whole stored list. Apps added earlier through addApp are dropped
		// unless a profile or the defaults supply them again.
		if (apps.getAppsCount() == 0 || force) {

			Apps newApps = new Apps();

			/**
			 * Apps from Child profile.
			 */
			ChildrenDao childrenDao = new ChildrenDao(context);

			ChildrenProfile children = childrenDao.getChildrenProfile();

			for (Child child : children.getChildren()) {

				App app = new App(child.getAppIdString(),
						child.getAppNameString());
				newApps.addApp(app);
			}

			/**
			 * Apps from Fetus profile.
			 */
			FetusDao fDao = new FetusDao(context);

			FetusProfile fProfile = fDao.getFetusProfile();

			for (Fetus ft : fProfile.getFetus()) {

				App app = new App(ft.getAppIdString(),
						ft.getAppNameString());
				newApps.addApp(app);
			}

			// saveApps sorts the list before writing, so the order of additions here does not
			// decide the order in the file.
			addDefaultApps(newApps);

			saveApps(newApps);
		}
	}

	/**
	 * Adds the built-in apps.
	 */
	private void addDefaultApps(Apps apps) {

		/**
		 * 写真.
		 */
		App photoIkuji = new App();
		// This is the fixed ID of the built-in photo app. ID lookups are case-insensitive.
		photoIkuji.setId("photoIkuji_@_");
		photoIkuji.setName(context.getString(R.string.photo));

		apps.addApp(photoIkuji);
	}
	
	/**
	 * Adds the app, or updates it if it already exists.
	 */
	public void addApp(String id, String name){
		
		Apps apps = getApps();
		
		// This does exactly what updateApp below does: replace by case-insensitive ID, otherwise
		// append, then save.
		if(apps.getAppById(id) != null){
			apps.updateApp(new App(id, name));
		} else {
			apps.addApp(new App(id, name));
		}
		
		saveApps(apps);
	}
	
	/**
	 * Updates the app, or adds it if it does not exist.
	 */
	public void updateApp(String id, String name){
		
		Apps apps = getApps();
		
		if(apps.getAppById(id) != null){
			apps.updateApp(new App(id, name));
		} else {
			
			// 見つからなかった場合には追加。
			apps.addApp(new App(id, name));
		}
		
		saveApps(apps);
	}
	
	/**
	 * Removes the app if it exists.
	 */
	public void removeApp(String id){
		
		Apps apps = getApps();
		
		if(apps.getAppById(id) != null){
			apps.removeApp(id);
		} 
		
		// This saves even when nothing was removed, which rewrites the file re-sorted.
		saveApps(apps);
	}

}
