/*
 * Serializable bean of five independent String fields with plain getters and setters. Nothing is
 * validated, defaulted or copied, so any field never set stays null.
 */
package com.daldavia.apps.babycal.backup;

import java.io.Serializable;

public class UserBackupParam implements Serializable{
	
	/**
	 * A fixed serialVersionUID keeps stored instances readable; changing it makes Java
	 * deserialization of earlier serialized objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -1467797100754930073L;

	private String appUserId;
	private String carrierID;

	private String restoreKey;

	private String babyName;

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
