/*
 * Holds the ordered list of launch records that AppLaunchInfoDao writes as the EventArray element;
 * records are appended at the end and a null record is ignored.
 */
package com.daldavia.base.cloud.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppLaunchInfoEvent implements Serializable{

	private static final long serialVersionUID = -1289462044548494273L;
	
	private List<AppLaunchInfo> appLaunchInfoEvents = new ArrayList<AppLaunchInfo>();

	/**
	 * Default constructor
	 * 
	 */
	public AppLaunchInfoEvent(){
		appLaunchInfoEvents = new ArrayList<AppLaunchInfo>();
	}
	
	/**
	 * Constructor
	 * 
	 */
	public AppLaunchInfoEvent(List<AppLaunchInfo> appLaunchInfos){
		// The caller's list is stored as is, not copied, so later changes to it show up here.
		this.appLaunchInfoEvents = appLaunchInfos;
	}
	
	/**
	 * @return the appLaunchInfoEvents
	 */
	public List<AppLaunchInfo> getAppLaunchInfoEvents() {
		return appLaunchInfoEvents;
	}

	/**
	 * @param appLaunchInfoEvents the appLaunchInfoEvents to set
	 */
	public void setAppLaunchInfoEvents(List<AppLaunchInfo> appLaunchInfoEvents) {
		this.appLaunchInfoEvents = appLaunchInfoEvents;
	}

	/**
	 * 
	 * 指定された appLaunchInfo を末尾に追加する。<br><br>
	 * 
	 * @param appLaunchInfo
	 */
	public void addAppLaunchInfo(AppLaunchInfo appLaunchInfo) {
		if(appLaunchInfo == null){
			return;
		}
		// Recreates the list after it was set to null through the setter or constructor, so
		// appending never hits a null list.
		if(appLaunchInfoEvents == null){
			appLaunchInfoEvents = new ArrayList<AppLaunchInfo>();
		}
		appLaunchInfoEvents.add(appLaunchInfo);		
	}

}
