package com.daldavia.apps.babycal.vaccinate;

import java.io.Serializable;

/**
 * One vaccination entry. imId plus rate identify an entry within NewVaccinateEvent. Field names
 * are bound to XML element names in NewVaccinateDao.setupXStreamObject, so renaming a field needs
 * a matching alias change before stored files load into it.
 */
public class NewVaccinate implements Serializable{
  /**
   * Kept fixed so serialized instances stay readable after compatible class changes.
   */
  private static final long     serialVersionUID      = -5383743939147319719L;


  /**
   * 接种ID
   */
  private String                   imId;
  /**
   * 接种名
   */
  private String                   imName;
  /**
   * 第几回
   */
  private String                   rate;
  /**
   * 接种日
   */
  private String                   registeDateTime;
  /**
   * 定期／任意
   */
  private String                   type;
  /**
   * 医院ID
   */
  private String                   hospitalId;
  /**
   * 医院名
   */
  private String                   hospitalName;
  /**
   * 孩子名
   */
  private String                   babyName;
  
  /**
   * メモ
   */
  private String                   memo;
  
 
  /**
   * 儿童照片名称
   */
  private String                   imageName;
  
  /**
   * 儿童心情
   */
  private String                   mind;
  
  /**
   * 是否完了
   */
  private String                     select;
  
  /**
   * Leaves every field null. Entries built from the master fill all fields with "" or resource
   * strings instead.
   */
  public NewVaccinate() {
    
  }
  
  /**
   * @return the select
   */
  public String getSelect() {
    return select;
  }



  /**
   * @param select the select to set
   */
  public void setSelect(String select) {
    // select holds a localized string from resources, not a "1"/"0" flag.
    this.select = select;
  }



  /**
   * select is not set here and stays null. When merging, NewVaccinateEvent turns a null select
   * into babycal_vaccinate_select1.
   */
  public NewVaccinate(String imId, String imName, String rate,
      String registeDateTime, String type, String hospitalId,
      String hospitalName, String babyName,String memo, String imageName,String mind) {
    
    this.imId = imId;
    this.imName = imName;
    this.rate = rate;
    this.registeDateTime = registeDateTime;
    this.type = type;
    this.hospitalId = hospitalId;
    this.hospitalName = hospitalName;
    this.babyName = babyName;
    this.memo = memo;
    this.imageName = imageName;
    this.mind = mind;
  }

  /**
   * @return the imId
   */
  public String getImId() {
    return imId;
  }

  /**
   * @param imId the imId to set
   */
  public void setImId(String imId) {
    // imId is compared as text. Single-digit ids from the old Chinese file are padded to two
    // digits to match.
    this.imId = imId;
  }

  /**
   * @return the imName
   */
  public String getImName() {
    return imName;
  }

  /**
   * @param imName the imName to set
   */
  public void setImName(String imName) {
    this.imName = imName;
  }

  /**
   * @return the rate
   */
  public String getRate() {
    return rate;
  }

  /**
   * @param rate the rate to set
   */
  public void setRate(String rate) {
    // rate is the master rate turned into a String and matched with equals, so "1" and "01" count
    // as different rates.
    this.rate = rate;
  }

  /**
   * @return the registeDateTime
   */
  public String getRegisteDateTime() {
    return registeDateTime;
  }

  /**
   * @param registeDateTime the registeDateTime to set
   */
  public void setRegisteDateTime(String registeDateTime) {
    // Sorting uses plain string comparison, so this must keep a fixed-width year-month-day
    // hour:minute form. "" means no date yet and sorts after every date in the descending list.
    this.registeDateTime = registeDateTime;
  }

  /**
   * @return the type
   */
  public String getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(String type) {
    this.type = type;
  }

  /**
   * @return the hospitalId
   */
  public String getHospitalId() {
    return hospitalId;
  }

  /**
   * @param hospitalId the hospitalId to set
   */
  public void setHospitalId(String hospitalId) {
    this.hospitalId = hospitalId;
  }

  /**
   * @return the hospitalName
   */
  public String getHospitalName() {
    return hospitalName;
  }

  /**
   * @param hospitalName the hospitalName to set
   */
  public void setHospitalName(String hospitalName) {
    this.hospitalName = hospitalName;
  }

  /**
   * @return the babyName
   */
  public String getBabyName() {
    return babyName;
  }

  /**
   * @param babyName the babyName to set
   */
  public void setBabyName(String babyName) {
    this.babyName = babyName;
  }

  /**
   * @return the memo
   */
  public String getMemo() {
    return memo;
  }

  /**
   * @param memo the memo to set
   */
  public void setMemo(String memo) {
    this.memo = memo;
  }

  /**
   * @return the imageName
   */
  public String getImageName() {
    return imageName;
  }

  /**
   * @param imageName the imageName to set
   */
  public void setImageName(String imageName) {
    this.imageName = imageName;
  }

  /**
   * @return the mind
   */
  public String getMind() {
    return mind;
  }

  /**
   * @param mind the mind to set
   */
  public void setMind(String mind) {
    this.mind = mind;
  }
  
}
