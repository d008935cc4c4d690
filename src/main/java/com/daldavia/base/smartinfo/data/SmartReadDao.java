/*
 * Loads and stores read records as one XStream XML file per country, named SmartRead_ plus the
 * country, in the folder from Utils.getGuideWitSmartInfoDataFolder. The element layout matches the
 * bookmark file, down to the bookMark element, but here that element fills the readMark field of
 * SmartRead. addSmartRead rereads the file, appends and rewrites it, and reads never return null.
 */
package com.daldavia.base.smartinfo.data;

import android.app.Activity;
import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.BabyCalApplication;
import com.daldavia.base.settings.language.Config;
import com.daldavia.base.util.Utils;

public class SmartReadDao {

    private static final String TAG = "SmartReadDao";

    private Context context;
    private XStream xstream;
    private String path;
    private String fileName;
    
    public SmartReadDao(Context context) {
	this.context = context;
	this.xstream = setupXStreamObject();
	this.path = Utils.getGuideWitSmartInfoDataFolder(context);
	this.fileName = getFileName();
    }

    
    public SmartReadProfile getSmartReadProfile(){
	SmartReadProfile smartReadProfile = null;
	// A null read becomes an empty profile; a root that maps to another class fails the cast.
	Object o = Utils.readFromXML(context, getFileFullPath(), xstream);
	if (o != null) {
	    smartReadProfile = (SmartReadProfile) o;
	}else {
	    smartReadProfile = new SmartReadProfile();
	}
	return smartReadProfile;
    }
    
    public boolean saveSmartReadProfile(SmartReadProfile smartBookMarkProfile){
	return Utils.writeXMLFile(context, path, fileName, xstream, smartBookMarkProfile);
    }
    
    private XStream setupXStreamObject(){
	XStream xstream = new XStream();
	xstream.alias("RecommendProfile", SmartReadProfile.class);
	xstream.alias("RecommendInfo", SmartRead.class);
	
	xstream.aliasField("RecommendProfileArray", SmartReadProfile.class, "readInfo");
	
	xstream.aliasField("ID", SmartRead.class, "ID");
	xstream.aliasField("Title", SmartRead.class, "Title");
	xstream.aliasField("SubTitle", SmartRead.class, "SubTitle");
	// The XML element keeps the name bookMark while the Java field is readMark, so files written
	// here use the same tag as bookmark files.
	xstream.aliasField("bookMark", SmartRead.class, "readMark");
	
	return xstream;
    }
    
    /**
     * No separator is inserted, so the folder string must already end with one.
     */
    private String getFileFullPath(){
	return new StringBuilder(String.valueOf(path)).append(fileName).toString();
    }

    /**
     * Appends without checking for an existing ID, so repeated calls for the same item store
     * duplicates; the save result is not returned.
     */
    public void addSmartRead(SmartRead smartRead){
	SmartReadProfile smartReadProfile = getSmartReadProfile();
	smartReadProfile.addReadInfo(smartRead);
	saveSmartReadProfile(smartReadProfile);
    }
    
    private String getFileName(){
	BabyCalApplication mApp;
	if(context instanceof BabyCalApplication){
	    mApp=(BabyCalApplication)context;
	}else{mApp=(BabyCalApplication)((Activity)context).getApplication();}
	int countryId = mApp.getCurrentCountryIndex();
	
	return "SmartRead_" + Config.getCountryByIndex(countryId) + ".xml";
    }
}
