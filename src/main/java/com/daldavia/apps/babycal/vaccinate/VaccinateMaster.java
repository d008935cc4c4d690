package com.daldavia.apps.babycal.vaccinate;

/**
 * One dose of the vaccination master (R.xml.vaccinate_*), read by VaccinateMasterReader. imId
 * plus rate identify the dose, as in NewVaccinate.
 */
public class VaccinateMaster {
  /** 接种ID */
  private  String imId;
  /** 接种名 */
  private  String imName;
  /** 0：定期, 1：任意 */
  private  int type;
  /** 第几回 (1-based) */
  private  int rate;
  /** 推奨年齢（年） */
  private  int year;
  /** 推奨年齢（月） */
  private  int month;
  /**
   * "1" when the dose is preselected in a new schedule. Starts as "0" because an entry without a
   * Select element keeps this value and callers read getSelect().toString().
   */
  private  String select = "0";

  public VaccinateMaster() {
  }

  public String getImId() {
    return imId;
  }

  public void setImId(String imId) {
    this.imId = imId;
  }

  public String getImName() {
    return imName;
  }

  public void setImName(String imName) {
    this.imName = imName;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getRate() {
    return rate;
  }

  public void setRate(int rate) {
    this.rate = rate;
  }

  public int getYear() {
    return year;
  }

  public void setYear(int year) {
    this.year = year;
  }

  public int getMonth() {
    return month;
  }

  public void setMonth(int month) {
    this.month = month;
  }

  public String getSelect() {
    return select;
  }

  public void setSelect(String select) {
    this.select = select;
  }
}
