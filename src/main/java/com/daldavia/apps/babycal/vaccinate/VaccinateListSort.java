/*
 * Builds the on-screen vaccination list by pairing each entry of an already read master list with
 * a recorded vaccination, and turning the pair into a display-ready VaccinateListItem. All
 * building happens in the constructor, so readVaccinateMaster must already have run on the reader
 * and the record list must already be filled. For a recorded dose the code writes the child's
 * actual age back into the master entry, which changes the reader's shared list. sortVaccinateList
 * later reorders the rows in place by year-month, ImId and rate.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.co.daldavia.fw.R;

/**
 * 免疫の一覧編集/ソートサービス
 */
public class VaccinateListSort {

  /**
   * Filled once by the constructor in master-list order, and kept in that order until
   * sortVaccinateList reorders it in place.
   */
  private List<VaccinateListItem> vaccinateList = new ArrayList<VaccinateListItem>();
  private Context context;
  private NewVaccinateEvent newVaccinateEvent;
  private VaccinateMasterReader vaccinateMasterReader;
  private String childBirthday;

  /**
   * childBirthday is read as text that starts "yyyy-MM-", with the month at characters 5 to 6, for
   * example "2020-05-17".
   */
  public VaccinateListSort(Context context, NewVaccinateEvent newVaccinateEvent, VaccinateMasterReader vaccinateMasterReader, String childBirthday) {
    super();
    this.context = context;
    this.newVaccinateEvent = newVaccinateEvent;
    this.vaccinateMasterReader = vaccinateMasterReader;
    this.childBirthday = childBirthday;
    createVaccinateList();
  }

  private void createVaccinateList() {

    // dfMonth produces the yyyyMM key, such as 202107, that VaccinateComparator sorts on as plain
    // text.
    DateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
    DateFormat dfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    DateFormat dfMonth = new SimpleDateFormat("yyyyMM");

    // The birthday "2020-05-17" becomes 2020-05-01 here, so scheduled months are counted from the
    // first of the birth month. Any exception, such as an unparseable date, silently ends the
    // whole loop, and rows added before it stay in the list.
    try {
      // 誕生月の1日を基準日とする。
      Date birthday = dfDate.parse(childBirthday.substring(0, 8)+"01");
      VaccinateListItem vaccinateListItem;
      VaccinateMaster vaccinateMaster;
      NewVaccinate newVaccinate = null;
      Calendar calBirthday = Calendar.getInstance();
      String[] mRateResList;
      // Rate labels are indexed from 1 in the master data, so rate 1 reads element 0 of this
      // array. A rate outside the array's range throws and ends the build.
      mRateResList = context.getResources().getStringArray(R.array.babycal_vaccinate_rate);
      for (int i = 0; i < vaccinateMasterReader.getVaccinateMasterList().size(); i++) {
        vaccinateMaster = vaccinateMasterReader.getVaccinateMasterList().get(i);
        vaccinateListItem = new VaccinateListItem();
        // Reset to the first of the birth month for each entry, because the previous entry may
        // have moved it to a registered date or added months to it.
        calBirthday.setTime(birthday);
        // 摂取情報を読み設定する
        for (int j = 0; j < newVaccinateEvent.getNewVaccinateList().size(); j++) {
          // The first record with the same ImId and a numerically equal rate supplies the index.
          // The record's rate text must parse as an integer, or the exception handler ends the
          // build.
          newVaccinate = newVaccinateEvent.getNewVaccinateList().get(j);
          if (vaccinateMaster.getImId().equals(newVaccinate.getImId())
              && vaccinateMaster.getRate() == Integer.parseInt(newVaccinate.getRate())) {
            vaccinateListItem.setVaccinateIndex(j);
            break;
          }
        }
        // 年、月、時刻、回数設定
        int monthNum = (vaccinateMaster.getYear()) * 12 + vaccinateMaster.getMonth();
        // monthNum is the scheduled age in months; for example, year 1 and month 2 give 14. It is
        // used only when the record's registration time is empty, meaning the dose is not yet
        // given.
        if (!"".equals(newVaccinate.getRegisteDateTime())) { // 摂取時刻あり
          // 表示用接種時刻
          calBirthday.setTime(dfDateTime.parse(newVaccinate.getRegisteDateTime()));
          // calBirthday now holds the registration date, so the year-month set after this branch
          // comes from the actual date rather than from the schedule.
          vaccinateListItem.setRegTimeDisplay(
              String.valueOf(calBirthday.get(Calendar.YEAR)) + context.getString(R.string.babycal_vaccinate_year)
                  + String.valueOf(calBirthday.get(Calendar.MONTH) + 1) + context.getString(R.string.babycal_vaccinate_month)
                  + String.valueOf(calBirthday.get(Calendar.DATE)) + context.getString(R.string.babycal_vaccinate_day));
          // 内部用接種時刻
          vaccinateListItem.setRegDateTime(newVaccinate.getRegisteDateTime());
          // 接種時の年齢(年・月)を求める
          int reg_year  = calBirthday.get(Calendar.YEAR);
          int reg_month = calBirthday.get(Calendar.MONTH) + 1;
          int b_year    = Integer.parseInt(childBirthday.substring(0, 4));
          int b_month   = Integer.parseInt(childBirthday.substring(5, 7));
          // Borrows a year when the registration month comes earlier in the year than the birth
          // month. Born 2020-05 and given 2021-03 gives 2020 and 15, so the age is 0 years 10
          // months.
          if (reg_month < b_month) {
            reg_year--;
            reg_month = reg_month+12;
          }
          int y = reg_year-b_year;
          int m = reg_month-b_month;
          // A registration year before the birth year is clamped to age zero, which the age text
          // below shows as the before-24-hours label.
          if (y < 0) {
            y = 0;
            m = 0;
          }
          // Overwrites the master entry shared with VaccinateMasterReader, so the age text below,
          // and any later user of that list, sees the actual age instead of the scheduled one.
          vaccinateMaster.setYear(y);
          vaccinateMaster.setMonth(m);
        } else {
          // 接種予定の年と月を内部用接種日情報に設定する。
          calBirthday.add(Calendar.MONTH, monthNum);
          // The birth month has been advanced by monthNum; for example, 2020-05 plus 14 months is
          // 2021-07. Both time fields stay empty to mark an unregistered dose.
          vaccinateListItem.setRegTimeDisplay("");
          vaccinateListItem.setRegDateTime("");
        }
        vaccinateListItem
            .setYearMonthDisplay(String.valueOf(calBirthday.get(Calendar.YEAR)) + context.getString(R.string.babycal_vaccinate_year)
                + String.valueOf(calBirthday.get(Calendar.MONTH) + 1) + context.getString(R.string.babycal_vaccinate_month));
        // VaccinateComparator orders by this yyyyMM key first.
        vaccinateListItem.setYearMonth(dfMonth.format(calBirthday.getTime()));
        // 表示用年齢
        if (vaccinateMaster.getYear() == 0 && vaccinateMaster.getMonth() == 0) {
          // Age 0 years 0 months shows the before-24-hours label. The three branches below cover
          // each remaining combination of zero and non-zero year and month.
          vaccinateListItem.setAgeDisplay(context.getString(R.string.babycal_vaccinate_before24h));
        } else if (vaccinateMaster.getYear() == 0 && vaccinateMaster.getMonth() != 0) {
          vaccinateListItem
              .setAgeDisplay(String.valueOf(vaccinateMaster.getMonth()) + context.getString(R.string.babycal_vaccinate_agemonth));
        } else if (vaccinateMaster.getYear() != 0 && vaccinateMaster.getMonth() != 0) {
          vaccinateListItem.setAgeDisplay(String.valueOf(vaccinateMaster.getYear()) + context.getString(R.string.babycal_vaccinate_ageyear)
              + vaccinateMaster.getMonth() + context.getString(R.string.babycal_vaccinate_agemonth));
        } else if (vaccinateMaster.getYear() != 0 && vaccinateMaster.getMonth() == 0) {
          vaccinateListItem.setAgeDisplay(String.valueOf(vaccinateMaster.getYear()) + context.getString(R.string.babycal_vaccinate_ageyear));
        }
        // タイプ
        vaccinateListItem.setType(String.valueOf(vaccinateMaster.getType()));
        // Type 0 maps to the first type label and every other value to the second. The raw number
        // is kept as text for internal use.
        if (vaccinateMaster.getType() == 0) {
          vaccinateListItem.setTypeDisplay(context.getString(R.string.babycal_vaccinate_type1));
        } else {
          vaccinateListItem.setTypeDisplay(context.getString(R.string.babycal_vaccinate_type2));
        }
        // 免疫及び起源
        vaccinateListItem.setImNameDisplay(vaccinateMaster.getImName());
        // 種類
        vaccinateListItem.setImId(vaccinateMaster.getImId());
        // 表示用レート
        vaccinateListItem.setRateDisplay(mRateResList[vaccinateMaster.getRate() - 1]);
        // 内部用レート
        vaccinateListItem.setRate(String.valueOf(vaccinateMaster.getRate()));
        // 選択状態
        vaccinateListItem.setSelect(newVaccinate.getSelect());
        // 一覧追加
        vaccinateList.add(vaccinateListItem);
      }
    } catch (Exception e) {
    }
  }


  /**
   * Returns the live list, so a caller's changes to it are seen by later sorting.
   */
  public List<VaccinateListItem> getVaccinateList() {
    return vaccinateList;
  }

  /**
   * Replaces the list that sortVaccinateList will sort.
   */
  public void setVaccinateList(List<VaccinateListItem> vaccinateList) {
    this.vaccinateList = vaccinateList;
  }

  // 年月・種類・レートの昇順でソートする
  public void sortVaccinateList() {
    // Sorts in place. Collections.sort is stable, so items equal on all three keys keep their
    // master order.
    VaccinateComparator vc = new VaccinateComparator(VaccinateComparator.ASC);
    Collections.sort(vaccinateList, vc);
  }

  /**
   * Orders by yearMonth, then ImId, then rate. The sort flag set in the constructor decides the
   * direction.
   */
  public class VaccinateComparator implements Comparator<VaccinateListItem> {
    // 昇順・降順識別フラグ
    private int sort = 1;
    //ASC:昇順, DESC:降順を表す。
    public static final int ASC = 1;
    public static final int DESC = -1;
    /**
    * コンストラクタ
    * @param sort 昇順かつ降順どちらでソートするかを指定。
    */
    public VaccinateComparator(int sort) {
    this.sort = sort;
    }
    @Override
    public int compare(VaccinateListItem itm1, VaccinateListItem itm2) {
      // All keys are compared as text. In yyyyMM form the year-month orders by date, for example
      // 202107 before 202110. A null key throws.
      String c1 = itm1.getYearMonth();            //yam
      String c2 = itm2.getYearMonth();
      String c3 = itm1.getImId();                 //immunityId
      String c4 = itm2.getImId();
      String c5 = itm1.getRate();                 //Rate
      String c6 = itm2.getRate();
      //日付順
      if (c1.compareTo(c2) > 0) {
        // Multiplying by sort turns an ascending result into a descending one when DESC is passed.
        return 1*this.sort;
      }
      //日付が同一の場合、感染症順
      if (c1.compareTo(c2) == 0 && c3.compareTo(c4) > 0){
        return 1*this.sort;
      }
      //日付、感染症が同一の場合、Rate順
      if (c1.compareTo(c2) == 0 && c3.compareTo(c4) == 0 && c5.compareTo(c6) > 0){
        return 1*this.sort;
      }
      // Any case not returned above means itm1 is smaller on the first key that differs, so the
      // result is -sort.
      if (c1.compareTo(c2) == 0 && c3.compareTo(c4) == 0 && c5.compareTo(c6) == 0){
        return 0;
      }
      else return -1*this.sort;
    }
  }
}
