/*
 * Plain serializable record for one food entry, with every field a string and all of them left
 * null by the no-argument constructor. FoodFeedDao maps each field to its own XML element.
 * category and type carry codes 0 to 2 that DinerListItem turns into labels, and mind carries the
 * code DinerList shows as an image.
 */
package com.daldavia.apps.babycal.diner;

import java.io.Serializable;

public class FoodFeed implements Serializable {
	private static final long serialVersionUID = -3957996022783160889L;

	private String babyName;
	private String registeDateTime;
	private String category;
	private String type;
	private String memo;
	private String imageName;
	private String mind;

	public FoodFeed() {
    }

	/**
	 * Arguments follow field order, with category before type; swapping these two strings swaps
	 * the labels shown.
	 */
	public FoodFeed(String babyName, String registeDateTime, String category,
			String type, String memo, String imageName, String mind) {
		this.babyName = babyName;
		this.registeDateTime = registeDateTime;
		this.category = category;
		this.type = type;
		this.memo = memo;
		this.imageName = imageName;
		this.mind = mind;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

}
