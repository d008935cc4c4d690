package com.daldavia.apps.babycal.mama.fetusManage;

import java.io.Serializable;

/**
 * One fetus check record for FetusRecordDao, the fetus-side twin of MomRecord. Every value is held
 * as a String and written as is to FetusRecordEvent.xml, so any numeric use needs parsing by the
 * caller.
 */
public class FetusRecord implements Serializable {

    private static final long serialVersionUID = 883641794625845138L;
    /**
     * Holds the fetus's babyId, not a display name.
     */
    private String fetusName;
    /**
     * This is the sort key for FetusRecordDao. It must be non-null and in one fixed-width format
     * ("yyyy-MM-dd HH:mm"), because records are ordered by plain string comparison.
     */
    private String registeDateTime;
    private String height;
    private String weight;
    private String chestCir;
    private String headCir;
    /**
     * Only the name is stored here, not the image itself.
     */
    private String imageName;
    private String memo;
    private String mind;


    public String getFetusName() {
        return fetusName;
    }

    public void setFetusName(String fetusName) {
        this.fetusName = fetusName;
    }

    public String getRegisteDateTime() {
        return registeDateTime;
    }

    public void setRegisteDateTime(String registeDateTime) {
        this.registeDateTime = registeDateTime;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getChestCir() {
        return chestCir;
    }

    public void setChestCir(String chestCir) {
        this.chestCir = chestCir;
    }

    public String getHeadCir() {
        return headCir;
    }

    public void setHeadCir(String headCir) {
        this.headCir = headCir;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMind() {
        return mind;
    }

    public void setMind(String mind) {
        this.mind = mind;
    }

}
