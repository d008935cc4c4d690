/*
 * Keeps the set of selected calendar app IDs in an XML file in the calendar data folder. It reads
 * and writes that file through an XStream instance whose aliases name the elements "Apps" and
 * "App". Each public change method reads the whole file, edits the in-memory SelectedApps, and
 * saves it back sorted, so nothing but the path and the XStream setup lives between calls.
 * initApps seeds the file from the child and fetus profiles plus a fixed photo entry when the
 * stored list is empty or a rebuild is forced, and photoSelected checks for that photo entry.
 */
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
import java.util.List;

public class SelectedAppsDao {
	private final static String TAG = "SelectedAppsDao";
	
	private Context context;
	private XStream xstream;
	
	private String path;
	private String fileName;
	
	public SelectedAppsDao(Context context){
		this.context = context;
		// The aliases set here decide the element names in the file, so changing them changes the
		// format that getSelectedApps expects to read.
		xstream = setupXStreamObject();
		path = Utils.getGuideWitCalendarDataFolder(context);
		fileName = "SelectedApps.xml";
	}
	
	public SelectedApps getSelectedApps(){
		SelectedApps selectedApps = null;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		// A null read result becomes an empty SelectedApps, so callers never receive null.
		if(obj != null) selectedApps = (SelectedApps)obj;
		else selectedApps = new SelectedApps();
		return selectedApps;
	}
	
	public boolean saveSelectedApps(SelectedApps selectedApps){
		// The caller's list is sorted in place by SelectedApp's natural order, so the saved file
		// is always ordered; the write's success flag is returned.
		Collections.sort(selectedApps.getApps());
		return Utils.writeXMLFile(context, path, fileName, xstream, selectedApps);
	}
	
	private XStream setupXStreamObject(){
		XStream xstream = new XStream();
		xstream.alias("Apps", SelectedApps.class);
		xstream.alias("App", SelectedApp.class);
		
		// Renames the "apps" field to the element "AppArray" and "calendarId" to "ID".
		xstream.aliasField("AppArray", SelectedApps.class, "apps");
		xstream.aliasField("ID", SelectedApp.class, "calendarId");
		return xstream;
	}
	
	private String getFileFullPath(){
		// The folder string is used as a plain prefix with no separator added.
		return path + fileName;
	}
	
	public void initApps(boolean force){
		SelectedApps selectedApps = getSelectedApps();
		// A forced rebuild replaces the stored list entirely, because a fresh SelectedApps is
		// built rather than merged into the old one.
		if(selectedApps.getAppsCount() == 0 || force){
			// Initialize the app configuration information
			SelectedApps selectedApps2 = new SelectedApps();
			
			ChildrenDao childrenDao = new ChildrenDao(context);
			ChildrenProfile childrenProfile = childrenDao.getChildrenProfile();
			List<Child> children = childrenProfile.getChildren();
			// One entry per child, keyed by the child's app ID string.
			for(Child child : children){
				SelectedApp app = new SelectedApp(child.getAppIdString());
				selectedApps2.addApp(app);
			}
			
			FetusDao fetusDao = new FetusDao(context);
			FetusProfile fetusProfile = fetusDao.getFetusProfile();
			List<Fetus> fetusList = fetusProfile.getFetus();
			// One entry per fetus, added after the children; the sort on save reorders them all.
			for(Fetus ft : fetusList){
				SelectedApp app = new SelectedApp(ft.getAppIdString());
				selectedApps2.addApp(app);
			}

			// adding default apps: photoIkuji
			addDefaultApps(selectedApps2);
			
			// save selectedapps
			saveSelectedApps(selectedApps2);
		}
	}
	
	/**
	 * adding default apps: photoIkuji
	 * @param selectedApps
	 */
	private void addDefaultApps(SelectedApps selectedApps){
		SelectedApp app = new SelectedApp();
		// This literal must match the ID checked in photoSelected and the photo style ID used by
		// StyleConfigDao.
		app.setCalendarId("photoIkuji_@_");
		selectedApps.addApp(app);
	}
	
	/**
	 * Add apps based on app IDs
	 * @param appIdString
	 */
	public void addApp(String appIdString){
		SelectedApps selectedApps = getSelectedApps();
		
		// An existing entry is replaced by a fresh one carrying only the ID; otherwise it is
		// appended. Either way the file is rewritten.
		if(selectedApps.getAppById(appIdString) != null){
			selectedApps.updateApp(new SelectedApp(appIdString));
		}else{
			selectedApps.addApp(new SelectedApp(appIdString));
		}
		saveSelectedApps(selectedApps);
	}
	
	/**
	 * Add/update apps based on app ID; the app name is not used
	 * @param appIdString
	 * @param appName
	 */
	public void updateApp(String appIdString, String appName){
		// Same steps as addApp; appName is not stored.
		SelectedApps selectedApps = getSelectedApps();
		
		if(selectedApps.getAppById(appIdString) != null){
			selectedApps.updateApp(new SelectedApp(appIdString));
		}else{
			selectedApps.addApp(new SelectedApp(appIdString));
		}
		saveSelectedApps(selectedApps);
	}
	
	public void removeApp(String appIdString){
		SelectedApps selectedApps = getSelectedApps();
		
		if(selectedApps.getAppById(appIdString) != null){
			selectedApps.removeApp(appIdString);
		}
		// Saving runs even when the ID was absent, which rewrites the file unchanged apart from
		// sorting.
		saveSelectedApps(selectedApps);
	}

	public boolean photoSelected(){
		SelectedApps selectedApps = getSelectedApps();
		// True only when the fixed photo ID is in the stored list.
		return (selectedApps.getAppById("photoIkuji_@_") != null);
	}
	
}
