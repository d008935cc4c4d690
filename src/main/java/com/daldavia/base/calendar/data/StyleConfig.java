/*
 * Holds the per-app display styles that StyleConfigDao saves as XML. Lookups, updates and removals
 * match the app ID ignoring case and act only on the first match. The list can become null through
 * the constructor or the setter, so each method checks for null, and addStyle recreates the list
 * when needed.
 */
package com.daldavia.base.calendar.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StyleConfig implements Serializable {
	private static final long serialVersionUID = 9200988580086480746L;
	
	private List<Style> styleList = new ArrayList<Style>();
	
	public StyleConfig(){
		styleList = new ArrayList<Style>();
	}
	
	public StyleConfig(List<Style> styleList){
		// Stores the given reference as is, which may be null.
		this.styleList = styleList;
	}
	
	public List<Style> getStyleList(){
		return styleList;
	}
	
	public void setStyleList(List<Style> styleList){
		this.styleList = styleList;
	}
	
	public void addStyle(Style style){
		if(style != null){
			if(styleList == null){
				styleList = new ArrayList<Style>();
			}
			styleList.add(style);
		}
	}
	
	/**
	 * With no matching ID nothing changes and no style is added. For example, if "AbC" is stored
	 * and "abc" is passed, the entry is replaced at the same position.
	 */
	public void updateStyle(Style style){
		if(style != null && styleList != null){
			for(int i = 0; i < styleList.size(); i++){
				Style temp = styleList.get(i);
				if(temp.getAppID().equalsIgnoreCase(style.getAppID())){
					styleList.set(i, style);
					break;
				}
			}
		}
	}
	
	public void removeStyle(String appId){
		if(appId != null && styleList != null){
			for(int i = 0; i < styleList.size(); i++){
				Style temp = styleList.get(i);
				if(temp.getAppID().equalsIgnoreCase(appId)){
					// Breaking right after the removal avoids skipping shifted elements and
					// removes only the first duplicate.
					styleList.remove(i);
					break;
				}
			}
		}
	}
	
	public Style getStyleById(String appId){
		Style result = null;
		// A null ID or null list yields null, the same as no match.
		if(appId == null || styleList == null) return result;
		
		for(int i = 0; i < styleList.size(); i++){
			Style temp = styleList.get(i);
			if(temp.getAppID().equalsIgnoreCase(appId)){
				result = temp;
				break;
			}
		}
		return result;
	}

	public int getStyleConfigCount(){
		// A null list counts as zero, which initStyleConfig treats as needing initialization.
		return (styleList == null ? 0 : styleList.size());
	}
}
