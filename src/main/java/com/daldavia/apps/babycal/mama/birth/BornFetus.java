/*
 * A serializable record pairing a fetus id with a baby id. BornFetusDao writes it to XML under the
 * tags FetusID and BabyID.
 */
package com.daldavia.apps.babycal.mama.birth;

import java.io.Serializable;

public class BornFetus implements Serializable {

	private static final long serialVersionUID = -6839198478790309682L;

	private String fetusId;
	private String babyId;
	
	public  static final String BABY_PHOTO_FILE_NAME = "customFetusAvatar.png";
	public  static final String BABY_PHOTO_FILE_NAME_STANDARD = "avatarFetus.png";

	public String getFetusId() {
		return fetusId;
	}

	public void setFetusId(String fetusId) {
		this.fetusId = fetusId;
	}

	public String getBabyId() {
		return babyId;
	}

	public void setBabyId(String babyId) {
		this.babyId = babyId;
	}

}
