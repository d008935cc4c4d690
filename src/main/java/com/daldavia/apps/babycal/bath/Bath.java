/*
 * Serializable record of one bath entry with five String fields. BathDao maps it to an XML Event
 * element, with each field written under a capitalized element name.
 */
package com.daldavia.apps.babycal.bath;

import java.io.Serializable;

public class Bath implements Serializable{
    private static final long serialVersionUID = 7645562262362720894L;
    
    private String babyName;
    private String mind;
    /**
     * BathDao sorts entries by this string using String.compareTo, so it must be non-null and its
     * text must order lexicographically in time; for example, unpadded "9" sorts after "10".
     */
    private String registeDateTime;
    private String memo;
    private String imageName;

    /**
     * Leaves every field null until set.
     */
    public Bath() {
    }
    
    public Bath(String babyName, String mind, String registeDateTime, String memo, String imageName) {
        super();
        this.babyName = babyName;
        this.mind = mind;
        this.registeDateTime = registeDateTime;
        this.memo = memo;
        this.imageName = imageName;
    }
    
    public String getBabyName() {
        return this.babyName;
    }
    
    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }
  
    public String getMind() {
        return this.mind;
    }
    
    public void setMind(String mind) {
        this.mind = mind;
    }

    public String getRegisteDateTime() {
        return this.registeDateTime;
    }
    
    public void setRegisteDateTime(String registeDateTime) {
        this.registeDateTime = registeDateTime;
    }

    public String getMemo() {
        return this.memo;
    }
    
    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getImageName() {
        return this.imageName;
    }
    
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }
}
