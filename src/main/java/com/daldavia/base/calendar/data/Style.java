package com.daldavia.base.calendar.data;

import java.io.Serializable;

/**
 * Display colours of one app's calendar entries. Colours are hex strings without '#', e.g.
 * "000000".
 */
public class Style implements Serializable, Comparable<Style> {
	private static final long serialVersionUID = 4801243834958428897L;
	
	private String appID;
	private String appName;
	private String fontColor;
	private String bgColor;
	
	public Style(){
	}
	
	public Style(String appID, String appName, String fontColor, String bgColor){
		this.appID = appID;
		this.appName = appName;
		this.fontColor = fontColor;
		this.bgColor = bgColor;
	}
	
	/**
	 * Orders styles by app ID as case-sensitive text. A null ID throws.
	 */
	@Override
	public int compareTo(Style another){
		return this.appID.compareTo(another.getAppID());
	}
	
	public String getAppID(){
		return appID;
	}
	
	public void setAppID(String appID){
		this.appID = appID;
	}
	
	public void setAppName(String appName){
		this.appName = appName;
	}
	
	public String getFontColor(){
		return fontColor;
	}
	
	public void setFontColor(String fontColor){
		this.fontColor = fontColor;
	}
	
	public String getBgColor(){
		return bgColor;
	}
	
	public void setBgColor(String bgColor){
		this.bgColor = bgColor;
	}
}
