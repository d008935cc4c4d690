/*
 * Holds one breast-feeding record as seven string fields with plain getters and setters, stored as
 * an element of BreastFeedEvent's list. Each field name is bound to an XML element name in
 * BreastFeedDao, so renaming a field without updating its alias there changes how stored files map
 * onto this class.
 */
package com.daldavia.apps.babycal.diner;

import java.io.Serializable;

public class BreastFeed implements Serializable {

    /**
     * Fixed so Java serialization of saved instances stays compatible; changing it makes
     * previously serialized records unreadable.
     */
    private static final long serialVersionUID = 6553577657480592221L;


    private String babyName;
    private String registeDateTime;
    private String memo;
    private String imageName;
    private String leftTime;
    private String rightTime;
    private String mind;

    public BreastFeed() {
        super();
    }

    /**
     * Parameter order differs from field order: memo comes third and imageName sixth, after
     * leftTime and rightTime, so positional callers must follow this signature.
     */
    public BreastFeed(final String babyName, final String registeDateTime, final String memo,
        final String leftTime, final String rightTime, final String imageName, final String mind) {
        super();
        this.babyName = babyName;
        this.registeDateTime = registeDateTime;
        this.memo = memo;
        this.imageName = imageName;
        this.leftTime = leftTime;
        this.rightTime = rightTime;
        this.mind = mind;
    }

    public String getBabyName() {
        return babyName;
    }

    public void setBabyName(final String babyName) {
        this.babyName = babyName;
    }

    public String getRegisteDateTime() {
        return registeDateTime;
    }

    public void setRegisteDateTime(final String registeDateTime) {
        this.registeDateTime = registeDateTime;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(final String memo) {
        this.memo = memo;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(final String imageName) {
        this.imageName = imageName;
    }

    public String getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(final String leftTime) {
        this.leftTime = leftTime;
    }

    public String getMind() {
        return mind;
    }

    public void setMind(final String mind) {
        this.mind = mind;
    }

    public String getRightTime() {
        return rightTime;
    }

    public void setRightTime(final String rightTime) {
        this.rightTime = rightTime;
    }

}
