/*
 * Serializable holder for string values that describe one user's backup or restore request. Each
 * field has a plain getter and setter with no checks, so any of them may be null.
 */
package com.daldavia.apps.babycal.mama.backup;

import java.io.Serializable;

public class MomUserBackupParam implements Serializable {

	/**
	 * Fixed so that serialized instances keep loading as long as this value is not changed.
	 */
	private static final long serialVersionUID = -1467797100754930073L;

	private String appUserId;
	private String carrierID;
	private String babyName;
	private String restoreKey;
	private String zipFile;

	public String getAppUserId() {
		return appUserId;
	}

	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	public String getCarrierID() {
		return carrierID;
	}

	public void setCarrierID(String carrierID) {
		this.carrierID = carrierID;
	}

	public String getRestoreKey() {
		return restoreKey;
	}

	public void setRestoreKey(String restoreKey) {
		this.restoreKey = restoreKey;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getZipFile() {
		return zipFile;
	}

	public void setZipFile(String zipFile) {
		this.zipFile = zipFile;
	}

}
