package com.daldavia.base.cloud.data;

import java.io.Serializable;

/**
 * One launch record, stored as an Event element by AppLaunchInfoDao, where the fields are written
 * as UserId, TerminalId and LaunchDate. Renaming a field here needs the matching aliasField call
 * changed too.
 */
public class AppLaunchInfo implements Serializable {

	private static final long serialVersionUID = 2244258621372255540L;
	
	private String appUserId;

	private String carrierId;

	private String appStartUpDate;

	/**
	 * Default constructor
	 * 
	 */
	public AppLaunchInfo(){
	
	}
	
	/**
	 * @param appUserId
	 * @param carrierId
	 * @param appStartUpDate
	 */
	public AppLaunchInfo(String appUserId, String carrierId, String appStartUpDate) {
		this.appUserId = appUserId;
		this.carrierId = carrierId;
		this.appStartUpDate = appStartUpDate;
	}

	/**
	 * @return the appUserId
	 */
	public String getAppUserId() {
		return appUserId;
	}

	/**
	 * @param appUserId the appUserId to set
	 */
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	/**
	 * @return the carrierId
	 */
	public String getCarrierId() {
		return carrierId;
	}

	/**
	 * @param carrierId the carrierId to set
	 */
	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	/**
	 * @return the appStartUpDate
	 */
	public String getAppStartUpDate() {
		return appStartUpDate;
	}

	/**
	 * @param appStartUpDate the appStartUpDate to set
	 */
	public void setAppStartUpDate(String appStartUpDate) {
		this.appStartUpDate = appStartUpDate;
	}


}
