/*
 * Holds one list of NewVaccinate entries per child and builds it from the master list of a
 * VaccinateMasterReader. The first-time constructor fills one entry per master row with empty user
 * fields and localized type and completion labels. The merge constructor does the same, then
 * copies dates, hospital, memo, mood and completion from a previous event whose entry has the same
 * ImId and Rate. setDataFromOld fills dates and hospital from the older OldVaccinate format
 * through a fixed ID table. The add and update methods replace an entry matched by ImId and Rate,
 * and never append.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.daldavia.fw.R;

public class NewVaccinateEvent implements Serializable{
  private final static String TAG                     = "NewVaccinateEvent";
  private static final long   serialVersionUID        = -5632431822323121006L;
  
  /**
   * 儿童接种情报
   */
  private List<NewVaccinate>  newVaccinateList        = new ArrayList<NewVaccinate>();



  /**
   * XStream and the no-argument path start with an empty list, so getNewVaccinateList is non-null
   * here.
   */
  public NewVaccinateEvent() {
    this.newVaccinateList = new ArrayList<NewVaccinate>();
  }
  
  /*
   * first time
   */
  public NewVaccinateEvent(Context context, VaccinateMasterReader mReader,
      String babyName) {
    setStandardList(context, mReader,
        babyName);
  }
  
  /*
   * 从master生成列表,并沿用prevEvent中已有的数据
   */
  public NewVaccinateEvent(Context context, VaccinateMasterReader mReader,
      String babyName, NewVaccinateEvent prevEvent) {
    setStandardList(context, mReader,
        babyName, prevEvent);
  }
  
  /**
   * Keeps the given list object itself, so later changes through either reference affect both.
   */
  public NewVaccinateEvent(List<NewVaccinate> newVaccinateList) {
    this.newVaccinateList = newVaccinateList;
  }
  
  /*
   * first time
   */
  private void setStandardList(Context context,
      VaccinateMasterReader mReader, String babyName) {
    // Produces exactly one entry per master row, in master order. imageName is left null because
    // it is never set here.
    for (int i = 0; i < mReader.getVaccinateMasterList().size(); i++) {

      VaccinateMaster vaccinateMaster = mReader.getVaccinateMasterList().get(
          i);
      
      NewVaccinate standardVaccinate = new NewVaccinate();

      standardVaccinate.setImId(vaccinateMaster.getImId());

      standardVaccinate.setImName(vaccinateMaster.getImName());

      // Rate is kept as the decimal text of the master value, for example 2 becomes "2". Every
      // later ImId and Rate match compares these strings.
      standardVaccinate.setRate(String.valueOf(vaccinateMaster.getRate()));

      standardVaccinate.setRegisteDateTime("");

      // A master type of 0 gets the type1 label, and any other value gets type2.
      if (vaccinateMaster.getType() == 0) {
        standardVaccinate.setType(context
            .getString(R.string.babycal_vaccinate_type1));
      } else {
        standardVaccinate.setType(context
            .getString(R.string.babycal_vaccinate_type2));
      }

      standardVaccinate.setHospitalId("");

      standardVaccinate.setHospitalName("");

      standardVaccinate.setBabyName(babyName);
      
      standardVaccinate.setMemo("");
      
      standardVaccinate.setMind("");
      
      // 完了
      if (vaccinateMaster.getSelect().toString().equals("1")) {
        standardVaccinate.setSelect(context
            .getString(R.string.babycal_vaccinate_select1));
      } else {
        standardVaccinate.setSelect(context
            .getString(R.string.babycal_vaccinate_select2));
      }

      this.newVaccinateList.add(standardVaccinate);
    }
  }
  
  /*
   * old Event non first time
   */
  private void setStandardList(Context context,
      VaccinateMasterReader mReader, String babyName,NewVaccinateEvent prevEvent) {
    for (int i = 0; i < mReader.getVaccinateMasterList().size(); i++) {
      
      VaccinateMaster vaccinateMaster = mReader.getVaccinateMasterList().get(
          i);

      NewVaccinate standardVaccinate = new NewVaccinate();

      standardVaccinate.setImId(vaccinateMaster.getImId());

      standardVaccinate.setImName(vaccinateMaster.getImName());

      standardVaccinate.setRate(String.valueOf(vaccinateMaster.getRate()));

      if (vaccinateMaster.getType() == 0) {
        standardVaccinate.setType(context
            .getString(R.string.babycal_vaccinate_type1));
      } else {
        standardVaccinate.setType(context
            .getString(R.string.babycal_vaccinate_type2));
      }


      standardVaccinate.setRegisteDateTime("");
      
      standardVaccinate.setHospitalId("");

      standardVaccinate.setHospitalName("");

      standardVaccinate.setBabyName(babyName);

      standardVaccinate.setMemo("");

      standardVaccinate.setMind("");

      // 完了
      if (vaccinateMaster.getSelect().toString().equals("1")) {
        standardVaccinate.setSelect(context
            .getString(R.string.babycal_vaccinate_select1));
      } else {
        standardVaccinate.setSelect(context
            .getString(R.string.babycal_vaccinate_select2));
      }

      // The scan does not stop at the first match, so if prevEvent holds duplicates, the last
      // matching entry wins. Previous entries whose ImId and Rate are no longer in the master are
      // dropped.
      for (int j = 0; j < prevEvent.getNewVaccinateList().size(); j++) {

        NewVaccinate oldVaccinate = prevEvent.getNewVaccinateList().get(j);

        if (oldVaccinate.getImId().equals(standardVaccinate.getImId())
            && oldVaccinate.getRate().equals(standardVaccinate.getRate())) {

          standardVaccinate.setRegisteDateTime(oldVaccinate.getRegisteDateTime());
          
          standardVaccinate.setHospitalId(oldVaccinate.getHospitalId());

          standardVaccinate.setHospitalName(oldVaccinate.getHospitalName());

          standardVaccinate.setBabyName(oldVaccinate.getBabyName());
          
          standardVaccinate.setMemo(oldVaccinate.getMemo());
          
          standardVaccinate.setMind(oldVaccinate.getMind());

          // Previous entries saved without a select value are shown with the select1 label.
          if (oldVaccinate.getSelect() != null)
            standardVaccinate.setSelect(oldVaccinate.getSelect());
          else {
            standardVaccinate.setSelect(context
                .getString(R.string.babycal_vaccinate_select1));
          }
        }

      }
      this.newVaccinateList.add(standardVaccinate);
    } 
  }
  
  /**
   * Does nothing for null. Each old entry whose vaccinateId is a key in the table updates at most
   * one entry in this list. The first entry whose ImId equals the mapped value and whose Rate
   * equals numberOfTime receives the date, hospital ID and hospital name.
   */
  public void setDataFromOld(OldVaccinateEvent oldVaccinateEvent){
    if(oldVaccinateEvent != null){
      Map<String, String> imIdMap = new HashMap<String, String>();
      imIdMap.put("1", "01");
      imIdMap.put("2", "02");
      imIdMap.put("14", "03");
      imIdMap.put("4", "04");
      imIdMap.put("6", "05");
      imIdMap.put("7", "06");
      imIdMap.put("8", "07");
      imIdMap.put("9", "08");
      imIdMap.put("10", "15");
      imIdMap.put("11", "16");
      imIdMap.put("12", "17");
      imIdMap.put("13", "18");
      for(int i = 0; i < oldVaccinateEvent.getOldVaccinateList().size(); i++){
        OldVaccinate oldVaccinate = oldVaccinateEvent.getOldVaccinateList().get(i);
        String registeDateTime = "";
        // Old IDs missing from the table are ignored, so their data is not carried over.
        if(imIdMap.containsKey(oldVaccinate.getVaccinateId())){//判断是否为某个指定ID接种日期
          // A non-blank vaccinateDay gets " 13:00" appended to fit the date-time form used
          // elsewhere. Otherwise appointDay is used trimmed but unchanged, and if both are blank
          // the entry is skipped.
          if(!"".equals(oldVaccinate.getVaccinateDay().trim())){//计算注册时间
            registeDateTime = oldVaccinate.getVaccinateDay().trim() + " 13:00";
          } else if(!"".equals(oldVaccinate.getAppointDay().trim())){
            registeDateTime = oldVaccinate.getAppointDay().trim();
          }
          
          if(!"".equals(registeDateTime)){//设置注册时间
            String imId = imIdMap.get(oldVaccinate.getVaccinateId());
            for(int j = 0; j < this.newVaccinateList.size(); j++){
              if(imId.equals(this.newVaccinateList.get(j).getImId()) && oldVaccinate.getNumberOfTime().equals(this.newVaccinateList.get(j).getRate())){
                this.newVaccinateList.get(j).setRegisteDateTime(registeDateTime);
                this.newVaccinateList.get(j).setHospitalId(oldVaccinate.getHospitalId());
                this.newVaccinateList.get(j).setHospitalName(oldVaccinate.getHospitalName());
                break;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Replaces only the first entry with the same ImId and Rate. If nothing matches, the list is
   * left unchanged.
   */
  public void addNewVaccinate(NewVaccinate vaccinate) {
    if (this.newVaccinateList != null) {
      for (int i = 0; i < this.newVaccinateList.size(); i++) {
        if (vaccinate.getImId().equals(newVaccinateList.get(i).getImId())
            && vaccinate.getRate().equals(newVaccinateList.get(i).getRate())) {
          this.newVaccinateList.set(i, vaccinate);
          return;
        }
      }
    }
  }
  
  /**
   * The match uses ImId and Rate, the same as addNewVaccinate.
   */
  public void updateNewVaccinate(NewVaccinate vaccinate, int pos) {
    if (this.newVaccinateList != null) {
      for (int i = 0; i < this.newVaccinateList.size(); i++) {
        if (vaccinate.getImId().equals(newVaccinateList.get(i).getImId())
            && vaccinate.getRate().equals(newVaccinateList.get(i).getRate())) {          
          this.newVaccinateList.set(i, vaccinate);
          return;
        }
      }
    }
  }
  
  /**
   * Negative or out-of-range positions are ignored rather than raising an error.
   */
  public void removeNewVaccinate(int pos) {
    if (pos < 0)
      return;
    if (pos < this.newVaccinateList.size())
      this.newVaccinateList.remove(pos);
  }
  
  /**
   * @return the newVaccinateList
   */
  public List<NewVaccinate> getNewVaccinateList() {
    // Returns the live list. The DAO sorts it in place, so positions change after every load or
    // save.
    return newVaccinateList;
  }
  
  /**
   * @param newVaccinateList
   *        the newVaccinateList to set
   */
  public void setNewVaccinateList(List<NewVaccinate> newVaccinateList) {
    this.newVaccinateList = newVaccinateList;
  }
  
}
