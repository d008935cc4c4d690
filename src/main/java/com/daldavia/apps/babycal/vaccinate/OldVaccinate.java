package com.daldavia.apps.babycal.vaccinate;

import java.io.Serializable;

/**
 * Record in the earlier format. setDataFromOld copies its dates and hospital into the matching new
 * entry.
 */
public class OldVaccinate implements Serializable{
  /**
   * Kept fixed so stored instances of this class still deserialize.
   */
  private static final long     serialVersionUID      = 7989656966006344152L;


  /**
   * 定期／任意
   */
  private String                   type;
  
  /**
   * ワクチンID
   */
  private String                   vaccinateId;
  /**
   * ワクチン名
   */
  private String                   vaccinateName;
  /**
   * 接種回数
   */
  private String                   numberOfTime;
  /**
   * 接種時間
   */
  private String                   time;
  /**
   * 推奨開始日
   */
  private String                   recommendDate;
  /**
   * 接種予約日
   */
  private String                   appointDay;
  /**
   * 医院ID
   */
  private String                   hospitalId;
  /** 医院名
   */
  private String                   hospitalName;
  /**
   * 接種日
   */
  private String                   vaccinateDay;
  
  /**
   * 孩子名
   */
  private String                   babyName;
  
  /**
   * 是否完了
   */
  private String                     select;
  
  /**
   * @return the select
   */
  public String getSelect() {
    // setDataFromOld does not read select, type, time, recommendDate or babyName.
    return select;
  }



  /**
   * @param select the select to set
   */
  public void setSelect(String select) {
    this.select = select;
  }



  /**
   * Leaves every field null. setDataFromOld calls trim() on vaccinateDay and appointDay, so both
   * must be non-null there.
   */
  public OldVaccinate() {
    
  }

  /**
   * 
   * vaccinate 의 생성자
   */
  public OldVaccinate(String type,
      String vaccinateId, String vaccinateName, String numberOfTime,
      String time, String recommendDate, String appointDay,
      String hospitalId, String hospitalName, String vaccinateDay, String babyName) {
    
    // Arguments are stored exactly as given. select is not among them and stays null.
    this.type = type;
    this.vaccinateId = vaccinateId;
    this.vaccinateName = vaccinateName;
    this.numberOfTime = numberOfTime;
    this.time = time;
    this.recommendDate = recommendDate;
    this.appointDay = appointDay;
    this.hospitalId = hospitalId;
    this.hospitalName = hospitalName;
    this.vaccinateDay = vaccinateDay;
    this.babyName = babyName;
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
   * @return the vaccinateId
   */
  public String getVaccinateId() {
    // Key into the id map in setDataFromOld. It must match exactly, e.g. "14", with no padding or
    // spaces.
    return vaccinateId;
  }

  /**
   * @param vaccinateId the vaccinateId to set
   */
  public void setVaccinateId(String vaccinateId) {
    this.vaccinateId = vaccinateId;
  }

  /**
   * @return the vaccinateName
   */
  public String getVaccinateName() {
    return vaccinateName;
  }

  /**
   * @param vaccinateName the vaccinateName to set
   */
  public void setVaccinateName(String vaccinateName) {
    this.vaccinateName = vaccinateName;
  }

  /**
   * @return the numberOfTime
   */
  public String getNumberOfTime() {
    // Compared with NewVaccinate.getRate() by equals, so it must be written the same way, e.g.
    // "2".
    return numberOfTime;
  }

  /**
   * @param numberOfTime the numberOfTime to set
   */
  public void setNumberOfTime(String numberOfTime) {
    this.numberOfTime = numberOfTime;
  }

  /**
   * @return the time
   */
  public String getTime() {
    return time;
  }

  /**
   * @param time the time to set
   */
  public void setTime(String time) {
    this.time = time;
  }

  /**
   * @return the recommendDate
   */
  public String getRecommendDate() {
    return recommendDate;
  }

  /**
   * @param recommendDate the recommendDate to set
   */
  public void setRecommendDate(String recommendDate) {
    this.recommendDate = recommendDate;
  }

  /**
   * @return the appointDay
   */
  public String getAppointDay() {
    // setDataFromOld uses this only when vaccinateDay is blank, and copies it without adding a
    // time.
    return appointDay;
  }

  /**
   * @param appointDay the appointDay to set
   */
  public void setAppointDay(String appointDay) {
    this.appointDay = appointDay;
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
   * @return the vaccinateDay
   */
  public String getVaccinateDay() {
    // Takes priority over appointDay. setDataFromOld trims surrounding spaces and appends "
    // 13:00".
    return vaccinateDay;
  }

  /**
   * @param vaccinateDay the vaccinateDay to set
   */
  public void setVaccinateDay(String vaccinateDay) {
    this.vaccinateDay = vaccinateDay;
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
}
