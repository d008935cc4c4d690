/*
 * Keeps the per-app style list as "StyleConfig.xml" in the same calendar data folder, using the
 * same read, modify, sort and write pattern for every change. The XStream aliases map StyleConfig
 * and Style fields to elements such as "AppStyle", "AppID" and "BgColor". initStyleConfig seeds
 * styles from the children profile only, with black text on a white background, and adds a photo
 * style whose name comes from string resources.
 */
package com.daldavia.base.calendar.data;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.apps.babycal.baby.Child;
import com.daldavia.apps.babycal.baby.ChildrenDao;
import com.daldavia.apps.babycal.baby.ChildrenProfile;
import com.daldavia.base.util.Utils;

import java.util.Collections;
import java.util.List;

import jp.co.daldavia.fw.R;

public class StyleConfigDao {
	private final static String TAG = "StyleConfigDao";
	
	private Context context;
	private XStream xstream;
	
	private String path;
	private String fileName;
	
	public StyleConfigDao(Context context){
		this.context = context;
		xstream = setupXStreamObject();
		path = Utils.getGuideWitCalendarDataFolder(context);
		fileName = "StyleConfig.xml";
	}
	
	public StyleConfig getStyleConfig(){
		StyleConfig StyleConfig = null;
		Object obj = Utils.readFromXML(context, getFileFullPath(), xstream);
		if(obj != null) StyleConfig = (StyleConfig)obj;
		else StyleConfig = new StyleConfig();
		return StyleConfig;
	}
	
	public boolean saveStyleConfig(StyleConfig StyleConfig){
		// The sort runs in place on the caller's list using Style's natural order, and the full
		// XML is logged at verbose level before writing.
		Collections.sort(StyleConfig.getStyleList());
		Log.v(TAG, xstream.toXML(StyleConfig));
		return Utils.writeXMLFile(context, path, fileName, xstream, StyleConfig);
	}
	
	private XStream setupXStreamObject(){
		XStream xstream = new XStream();
		xstream.alias("StyleConfig", StyleConfig.class);
		xstream.alias("AppStyle", Style.class);
		
		// Field-to-element renames; the Style field names here must match the real field names in
		// Style.
		xstream.aliasField("AppStyleArray", StyleConfig.class, "styleList");
		xstream.aliasField("AppID", Style.class, "appID");
		xstream.aliasField("AppName", Style.class, "appName");
		xstream.aliasField("FontColor", Style.class, "fontColor");
		xstream.aliasField("BgColor", Style.class, "bgColor");
		
		return xstream;
	}
	
	private String getFileFullPath(){
		return path + fileName;
	}
	
	public void initStyleConfig(boolean force){
		StyleConfig StyleConfig = getStyleConfig();
		// Runs when nothing is stored or when force is set; a forced run discards the existing
		// styles, including custom colors.
		if(StyleConfig.getStyleConfigCount() == 0 || force){
			// Initialize the app configuration information
			StyleConfig styleConfig = new StyleConfig();
			
			ChildrenDao childrenDao = new ChildrenDao(this.context);
			ChildrenProfile childrenProfile = childrenDao.getChildrenProfile();
			List<Child> children = childrenProfile.getChildren();
			for(Child child : children){
				// Colors are six-digit RGB hex strings without "#": "000000" is black text and
				// "ffffff" is a white background.
				Style style = new Style(
							child.getAppIdString(), 
							child.getAppNameString(), 
							"000000", 
							"ffffff"
						);
				styleConfig.addStyle(style);
			}
			
			// adding default apps: photoIkuji
			addDefaultStyleConfig(styleConfig);
			
			// save style config
			saveStyleConfig(styleConfig);
		}
	}
	
	/**
	 * adding default apps: photoIkuji
	 * @param StyleConfig
	 */
	private void addDefaultStyleConfig(StyleConfig StyleConfig){
		Style style = new Style();
		// This ID must equal the photo ID in SelectedAppsDao so that the style and the selection
		// refer to the same entry.
		style.setAppID("photoIkuji_@_");// Use "_@_" to separate 
		// The display name comes from resources, so it follows the device language at seeding
		// time.
		style.setAppName(this.context.getString(R.string.photo));
		style.setFontColor("000000");
		style.setBgColor("ffffff");
		StyleConfig.addStyle(style);
	}
	
	/**
	 * Add or update a style based on app ID
	 * @param appId
	 */
	public void addStyle(String appId, String appName, String fontColorHex, String bgColorHex){
		StyleConfig styleConfig = getStyleConfig();
		
		// Add-or-update: a matching ID, compared ignoring case, is replaced in place; otherwise
		// the style is appended.
		if(styleConfig.getStyleById(appId) != null){
			styleConfig.updateStyle(new Style(appId, appName, fontColorHex, bgColorHex));
		}else{
			styleConfig.addStyle(new Style(appId, appName, fontColorHex, bgColorHex));
		}
		saveStyleConfig(styleConfig);
	}
	
	public void updateStyle(String appId, String appName, String fontColorHex, String bgColorHex){
		StyleConfig styleConfig = getStyleConfig();
		
		// Same behavior as addStyle.
		if(styleConfig.getStyleById(appId) != null){
			styleConfig.updateStyle(new Style(appId, appName, fontColorHex, bgColorHex));
		}else{
			styleConfig.addStyle(new Style(appId, appName, fontColorHex, bgColorHex));
		}
		saveStyleConfig(styleConfig);
	}
	
	public void removeStyle(String styleId){
		StyleConfig styleConfig = getStyleConfig();
		
		if(styleConfig.getStyleById(styleId) != null){
			styleConfig.removeStyle(styleId);
		}
		// Saves even when no style matched, rewriting the file sorted.
		saveStyleConfig(styleConfig);
	}

}
