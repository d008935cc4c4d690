package com.daldavia.apps.babycal.cake;

import java.io.Serializable;

/**
 * One anniversary entry of AnnivEvent.xml. AnnivDao binds every field by name through aliasField
 * and sorts on registeDateTime as plain text, so it must be non-null and "yyyy-MM-dd HH:mm".
 */
public class Anniv implements Serializable {

	private static final long serialVersionUID = 564520424701853729L;

	private String babyName;
	/** "0", "1" or "2". */
	private String mind;
	private String registeDateTime;
	private String memo;
	/** Only the file name is kept, not the image. */
	private String imageName;
	/** The CakeEdit form mode, "0", "1" or "2". */
	private String mode;

	public Anniv() {
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
