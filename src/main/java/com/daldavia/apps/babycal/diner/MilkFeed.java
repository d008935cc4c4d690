package com.daldavia.apps.babycal.diner;

import java.io.Serializable;

/**
 * Plain record of one feeding. Every field is a String, so quantity and the date/time are kept as
 * text exactly as given. MilkFeedDao maps each field to its own XML element name.
 */
public class MilkFeed implements Serializable {

	/**
	 * Keep this value fixed: changing it makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -7332446002176609117L;

    private String babyName;

    private String registeDateTime;

    private String quantity;

    private String memo;

    private String imageName;

    private String mind;


    public MilkFeed() {}

    /**
     * Arguments are stored in parameter order without checks, and null stays null.
     */
    public MilkFeed(String Name , String RegDt, String Qty, String memo, String ImageName, String Mind)
    {
    	this.babyName = Name ;

    	this.registeDateTime = RegDt;

    	this.quantity = Qty;

    	this.memo = memo;

    	this.imageName = ImageName;

    	this.mind = Mind;
    }
    /**
	 * @return babyName
	 */
	public String getBabyName() {
		return babyName;
	}

	/**
	 * @param babyName セットする babyName
	 */
	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	/**
	 * @return registeDateTime
	 */
	public String getRegisteDateTime() {
		return registeDateTime;
	}

	/**
	 * @param registeDateTime セットする registeDateTime
	 */
	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	/**
	 * @return quantity
	 */
	public String getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity セットする quantity
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @param memo セットする memo
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * @return imageName
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * @param imageName セットする imageName
	 */
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * @return mind
	 */
	public String getMind() {
		return mind;
	}

	/**
	 * @param mind セットする mind
	 */
	public void setMind(String mind) {
		this.mind = mind;
	}


}
