package com.daldavia.base.cloud.data;

import java.io.Serializable;

/**
 * User, app and device details held as plain strings, with no checks on any value. Unlike the
 * accessors, the field names start with a capital letter.
 */
public class AppUserTerminal implements Serializable {

	/**
	 * Keep this value fixed so stored serialized instances stay readable. Java serialization also
	 * records field names and types, so renaming or retyping a field still breaks those instances
	 * even with this number unchanged.
	 */
	private static final long serialVersionUID = 2916506469774733784L;
	
	private String AppUserId;
	
	private String CarrierId;
	
	private String AppId;
	
	private String AppVersion;
	
	private String AppLanguage;
	
	private String Os;
	
	private String OsVersion;
	
	private String OsLanguage;
	
	private String Device;
	
	private String MobileCarrier;

	/**
	 * Leaves every field null. Callers fill the values through the setters.
	 */
	public AppUserTerminal(){
	
	}

	/**
	 * @param appUserId
	 * @param carrierId
	 * @param appId
	 * @param appVersion
	 * @param appLanguage
	 * @param os
	 * @param osVersion
	 * @param osLanguage
	 * @param device
	 * @param mobileCarrier
	 */
	public AppUserTerminal(String appUserId, String carrierId, String appId,
			String appVersion, String appLanguage, String os,
			String osVersion, String osLanguage, String device,
			String mobileCarrier) {
		super();
		AppUserId = appUserId;
		CarrierId = carrierId;
		AppId = appId;
		AppVersion = appVersion;
		AppLanguage = appLanguage;
		Os = os;
		OsVersion = osVersion;
		OsLanguage = osLanguage;
		Device = device;
		MobileCarrier = mobileCarrier;
	}

	/**
	 * @return the appUserId
	 */
	public String getAppUserId() {
		return AppUserId;
	}

	/**
	 * @param appUserId the appUserId to set
	 */
	public void setAppUserId(String appUserId) {
		AppUserId = appUserId;
	}

	/**
	 * @return the carrierId
	 */
	public String getCarrierId() {
		return CarrierId;
	}

	/**
	 * @param carrierId the carrierId to set
	 */
	public void setCarrierId(String carrierId) {
		CarrierId = carrierId;
	}

	/**
	 * @return the appId
	 */
	public String getAppId() {
		return AppId;
	}

	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		AppId = appId;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return AppVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		AppVersion = appVersion;
	}

	/**
	 * @return the appLanguage
	 */
	public String getAppLanguage() {
		return AppLanguage;
	}

	/**
	 * @param appLanguage the appLanguage to set
	 */
	public void setAppLanguage(String appLanguage) {
		AppLanguage = appLanguage;
	}

	/**
	 * @return the os
	 */
	public String getOs() {
		return Os;
	}

	/**
	 * @param os the os to set
	 */
	public void setOs(String os) {
		Os = os;
	}

	/**
	 * @return the osVersion
	 */
	public String getOsVersion() {
		return OsVersion;
	}

	/**
	 * @param osVersion the osVersion to set
	 */
	public void setOsVersion(String osVersion) {
		OsVersion = osVersion;
	}

	/**
	 * @return the osLanguage
	 */
	public String getOsLanguage() {
		return OsLanguage;
	}

	/**
	 * @param osLanguage the osLanguage to set
	 */
	public void setOsLanguage(String osLanguage) {
		OsLanguage = osLanguage;
	}

	/**
	 * @return the device
	 */
	public String getDevice() {
		return Device;
	}

	/**
	 * @param device the device to set
	 */
	public void setDevice(String device) {
		Device = device;
	}

	/**
	 * @return the mobileCarrier
	 */
	public String getMobileCarrier() {
		return MobileCarrier;
	}

	/**
	 * @param mobileCarrier the mobileCarrier to set
	 */
	public void setMobileCarrier(String mobileCarrier) {
		MobileCarrier = mobileCarrier;
	}

	@Override
	public String toString() {
		// Prints every field as it is held. A field that was never set appears as the text null,
		// and nothing is masked or shortened.
		return "AppUserTerminal [AppUserId=" + AppUserId + ", CarrierId="
				+ CarrierId + ", AppId=" + AppId + ", AppVersion="
				+ AppVersion + ", AppLanguage=" + AppLanguage + ", Os=" + Os
				+ ", OsVersion=" + OsVersion + ", OsLanguage=" + OsLanguage
				+ ", Device=" + Device + ", MobileCarrier=" + MobileCarrier
				+ "]";
	}
	
}
