package com.daldavia.apps.babycal.vaccinate;

/**
 * One row of the vaccination list. Fields ending in Display hold localized text for the screen.
 * The other fields hold the values used for matching and sorting.
 */
public class VaccinateListItem {
  /** 年月(表示用) */
  private  String yearMonthDisplay;
  /** 年月(internal) */
  private  String yearMonth;
  /** 年齢(表示用) */
  private  String ageDisplay;
  /** タイプ(表示用) */
  private  String typeDisplay;
  /** タイプ(internal) */
  private  String type;
  /** 免疫及び摂取起源(表示用) */
  private  String imNameDisplay;
  /** レート(表示用) */
  private  String rateDisplay;
  /** レート(internal) */
  private  String rate;
  /** 種類(internal) */
  private  String imId;
  /** 摂取時刻(表示用) */
  private  String regTimeDisplay;
  /** 摂取時刻 */
  private  String regDateTime;

  /** 摂取済みFlag */
  private  String select;
  /** URLテキスト */
  private  String linkText = "";
  /** URL */
  private  String linkUrl = "";
  /** 摂取記録Index */
  private  int vaccinateIndex;

  /**
   * 選択状態を取得します。
   *
	 * @return select 選択状態
	 */
	public String getSelect() {
	  return select;
	}

  /**
   * 選択状態を設定します。
   *
	 * @param select セットする select
	 */
	public void setSelect(String select) {
	  // Copied from the matching event entry's select value.
	  this.select = select;
	}

  /**
   * yearMonthDisplayを取得します。
   *
	 * @return yearMonthDisplay yearMonthDisplay
	 */
	public String getYearMonthDisplay() {
	  return yearMonthDisplay;
	}

  /**
   * yearMonthDisplayを設定します。
   *
	 * @param yearMonthDisplay セットする yearMonthDisplay
	 */
	public void setYearMonthDisplay(String yearMonthDisplay) {
	  this.yearMonthDisplay = yearMonthDisplay;
	}

	/**
	 * ageDisplayを取得します。
	 *
	 * @return ageDisplay ageDisplay
	 */
	public String getAgeDisplay() {
	  return ageDisplay;
	}

	/**
	 * ageDisplayを設定します。
	 *
	 * @param ageDisplay セットする ageDisplay
	 */
	public void setAgeDisplay(String ageDisplay) {
	  this.ageDisplay = ageDisplay;
	}

	/**
	 * typeDisplayを取得します。
	 *
	 * @return typeDisplay typeDisplay
	 */
	public String getTypeDisplay() {
	  return typeDisplay;
	}

	/**
	 * typeDisplayを設定します。
	 *
	 * @param typeDisplay セットする typeDisplay
	 */
	public void setTypeDisplay(String typeDisplay) {
	  this.typeDisplay = typeDisplay;
	}

  /**
   * imNameDisplayを取得します。
   *
	 * @return imNameDisplay imNameDisplay
	 */
	public String getImNameDisplay() {
	  return imNameDisplay;
	}

  /**
   * imNameDisplayを設定します。
   *
	 * @param imNameDisplay セットする imNameDisplay
	 */
	public void setImNameDisplay(String imNameDisplay) {
	  this.imNameDisplay = imNameDisplay;
	}

  /**
   * rateDisplayを取得します。
   *
	 * @return rateDisplay rateDisplay
	 */
	public String getRateDisplay() {
	  return rateDisplay;
	}

  /**
   * rateDisplayを設定します。
   *
	 * @param rateDisplay セットする rateDisplay
	 */
	public void setRateDisplay(String rateDisplay) {
	  this.rateDisplay = rateDisplay;
	}

  /**
   * 摂取時刻を取得します。
   *
	 * @return regTimeDisplay 摂取時刻
	 */
	public String getRegTimeDisplay() {
	  return regTimeDisplay;
	}

  /**
   * 摂取時刻を設定します。
   *
	 * @param regTimeDisplay セットする 摂取時刻
	 */
	public void setRegTimeDisplay(String regTimeDisplay) {
	  this.regTimeDisplay = regTimeDisplay;
	}

	/**
	 * yearMonthを取得します。
	 *
	 * @return yearMonth yearMonth
	 */
	public String getYearMonth() {
	  return yearMonth;
	}

	/**
	 * yearMonthを設定します。
	 *
	 * @param yearMonth セットする yearMonth
	 */
	public void setYearMonth(String yearMonth) {
	  // Expected as "yyyyMM", e.g. "202405". VaccinateComparator compares it as text, so the fixed
	  // width is what keeps the order chronological.
	  this.yearMonth = yearMonth;
	}

	/**
	 * immunityIdを取得します。
	 *
	 * @return imId immunityId
	 */
	public String getImId() {
	  return imId;
	}

	/**
	 * immunityIdを設定します。
	 *
	 * @param imId セットする immunityId
	 */
	public void setImId(String imId) {
	  this.imId = imId;
	}

	/**
	 * rateを取得します。
	 *
	 * @return rate rate
	 */
	public String getRate() {
	  return rate;
	}

	/**
	 * rateを設定します。
	 *
	 * @param rate セットする rate
	 */
	public void setRate(String rate) {
	  // Holds the rate as decimal text, e.g. "2". The comparator orders it as a string, not as a
	  // number.
	  this.rate = rate;
	}

	/**
	 * regDateTimeを取得します。
	 *
	 * @return regDateTime regDateTime
	 */
	public String getRegDateTime() {
	  return regDateTime;
	}

	/**
	 * regDateTimeを設定します。
	 *
	 * @param regDateTime セットする regDateTime
	 */
	public void setRegDateTime(String regDateTime) {
	  // Empty string when there is no registration. Otherwise it is the event's "yyyy-MM-dd HH:mm"
	  // value as stored.
	  this.regDateTime = regDateTime;
	}

  /**
   * typeを取得します。
   *
	 * @return type type
	 */
	public String getType() {
	  return type;
	}

  /**
   * typeを設定します。
   *
	 * @param type セットする type
	 */
	public void setType(String type) {
	  this.type = type;
	}

  /**
   * vaccinateIndex を取得します。
   *
	 * @return vaccinateIndex vaccinateIndex
	 */
	public int getVaccinateIndex() {
	  return vaccinateIndex;
	}

  /**
   * vaccinateIndex を設定します。
   *
	 * @param vaccinateIndex セットする vaccinateIndex
	 */
	public void setVaccinateIndex(int vaccinateIndex) {
	  // Position of the matching entry in NewVaccinateEvent's list. It stays 0 when no entry
	  // matched.
	  this.vaccinateIndex = vaccinateIndex;
	}

  /**
	 * linkTextを取得します。
	 *
	 * @return linkText linkText
	 */
	public String getLinkText() {
	  return linkText;
	}

	/**
	 * linkTextを設定します。
	 *
	 * @param linkText セットする linkText
	 */
	public void setLinkText(String linkText) {
	  // linkText and linkUrl start as empty strings, not null.
	  this.linkText = linkText;
	}

	/**
	 * linkUrlを取得します。
	 *
	 * @return linkUrl linkUrl
	 */
	public String getLinkUrl() {
	  return linkUrl;
	}

	/**
	 * linkUrlを設定します。
	 *
	 * @param linkUrl セットする linkUrl
	 */
	public void setLinkUrl(String linkUrl) {
	  this.linkUrl = linkUrl;
	}



}
