/*
 * Plain serializable bean for one record, with every value held as a String and no parsing or
 * validation. MomRecordDao writes each field under its own XML element name.
 */
package com.daldavia.apps.babycal.mama.fetusManage;

import java.io.Serializable;

public class MomRecord implements Serializable {

    /**
     * Changing this constant makes previously Java-serialized MomRecord objects fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6957845347840957924L;
    /**
     * This is the sort key for MomRecordDao's comparator, compared with String.compareTo. Any
     * record that gets sorted needs a non-null value whose string order matches the intended
     * order.
     */
    private String registeDateTime;
    /**
     * Renaming this or any following field requires changing the matching aliasField in
     * MomRecordDao, which ties each field name to an element in the file.
     */
    private String weight;
    private String west;
    private String uterineBottomLength;
    private String pulse;
    private String bloodPressureOn;
    private String bloodPressureDown;
    private String floatingMethod;
    private String urineProtein;
    private String uric;
    /**
     * Holds an image name only; nothing here loads the file it refers to or checks that it exists.
     */
    private String imageName;
    private String memo;
    private String mind;


    public String getRegisteDateTime() {
        return registeDateTime;
    }

    public void setRegisteDateTime(String registeDateTime) {
        this.registeDateTime = registeDateTime;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getWest() {
        return west;
    }

    public void setWest(String west) {
        this.west = west;
    }

    public String getUterineBottomLength() {
        return uterineBottomLength;
    }

    public void setUterineBottomLength(String uterineBottomLength) {
        this.uterineBottomLength = uterineBottomLength;
    }

    public String getPulse() {
        return pulse;
    }

    public void setPulse(String pulse) {
        this.pulse = pulse;
    }

    public String getBloodPressureOn() {
        return bloodPressureOn;
    }

    public void setBloodPressureOn(String bloodPressureOn) {
        this.bloodPressureOn = bloodPressureOn;
    }

    public String getBloodPressureDown() {
        return bloodPressureDown;
    }

    public void setBloodPressureDown(String bloodPressureDown) {
        this.bloodPressureDown = bloodPressureDown;
    }

    public String getFloatingMethod() {
        return floatingMethod;
    }

    public void setFloatingMethod(String floatingMethod) {
        this.floatingMethod = floatingMethod;
    }

    public String getUrineProtein() {
        return urineProtein;
    }

    public void setUrineProtein(String urineProtein) {
        this.urineProtein = urineProtein;
    }

    public String getUric() {
        return uric;
    }

    public void setUric(String uric) {
        this.uric = uric;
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
