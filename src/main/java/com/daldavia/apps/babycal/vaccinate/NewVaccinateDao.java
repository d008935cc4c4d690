/*
 * Loads, saves and sorts one vaccination list for one folder, stored as XML through XStream. The
 * constructor fixes the file name from the current language, and only Simplified Chinese also gets
 * a legacy file name. Reads go through getNewVaccinateEvent, and both write methods replace the
 * whole file via Utils.writeXMLFile. Every list that is read or written is first sorted newest
 * date first, in place, by the inner comparator. The legacy Chinese file can be read with its IDs
 * padded, then removed with deleteCnOldVaccinateEventFile.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;
import android.util.Log;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;
import com.daldavia.base.util.Utils;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;

public class NewVaccinateDao {
  private final static String TAG = "NewVaccinateDao";
  // 上下文
  private Context        context;
  // XStream
  private XStream        xstream;
  // 路径名
  private String path;
  // 封装了数据的xml文件名,按语言区分
  private String         fileName;
  // 旧版中文数据的文件名,仅简体中文时设置
  private String         cnOldFileName;
  
  /**
   * @param context
   *        上下文
   * @param path
   *        folder
   */
  public NewVaccinateDao(Context context, String path) {
    // path is joined to file names with plain concatenation, so it must already end with a
    // separator.
    this.context = context;
    this.xstream = setupXStreamObject();
    this.path = path;
    // set the fileName
    LanguageDao languageDao = new LanguageDao(context);
    LanguageConfig config = languageDao.getLanguageConfig();
    
    // The language match ignores case. Any language other than zh-Hans or ja falls back to the
    // English file, and cnOldFileName stays null.
    if ("zh-Hans".equalsIgnoreCase(config.getConfig().getLanguage())) {
      this.fileName = "NewVaccinateEvent_zh-Hans.xml";
      this.cnOldFileName = "NewVaccinateEvent.xml";
    } else if ("ja".equalsIgnoreCase(config.getConfig().getLanguage())) {
      this.fileName = "NewVaccinateEvent_ja.xml";
    } else {
      this.fileName = "NewVaccinateEvent_en.xml";
    }
  }
  
  public NewVaccinateEvent getNewVaccinateEvent() {
    NewVaccinateEvent vaccinateEvent = null;
    // Reads path + fileName. When nothing can be read the method returns null and nothing is
    // sorted.
    Object obj = Utils.readFromXML(this.context, this.getFileFullPath(),
        this.xstream);
    if (obj != null) {
      vaccinateEvent = (NewVaccinateEvent) obj;
      sortNewVaccinateList(vaccinateEvent);
    }
    return vaccinateEvent;
  }
  
  /**
   * 读取旧版中文文件的数据,单位数的ImId前补0
   * 
   * @return 旧数据,没有时为null
   */
  public NewVaccinateEvent getCnOldVaccinateEvent() {
    NewVaccinateEvent vaccinateEvent = null;
    
    // Only the zh-Hans branch of the constructor sets cnOldFileName, so for other languages this
    // returns null without touching the disk.
    if (this.cnOldFileName == null || "".equals(this.cnOldFileName)) {
      return vaccinateEvent;
    }
    Object obj = Utils.readFromXML(this.context, this.path + this.cnOldFileName,
        this.xstream);
    if (obj != null) {
      vaccinateEvent = (NewVaccinateEvent) obj;
      for (int i = 0; i < vaccinateEvent.getNewVaccinateList().size(); i++) {
        // Pads one-character IDs so legacy entries match the two-digit IDs of the current format.
        // For example "5" becomes "05", while "12" is left as is.
        if(vaccinateEvent.getNewVaccinateList().get(i).getImId().length() == 1){
          vaccinateEvent.getNewVaccinateList().get(i).setImId( "0" + vaccinateEvent.getNewVaccinateList().get(i).getImId());
        }
      }
      sortNewVaccinateList(vaccinateEvent);
    }
    
    return vaccinateEvent;
  }
  
  /**
   * 删除旧版中文文件
   */
  public void deleteCnOldVaccinateEventFile() {
    // Uses cnOldFileName unchecked, so call this only after the zh-Hans constructor path has set
    // it.
    String fullPath = this.path + this.cnOldFileName;
    Utils.deleteFileWhenExist(fullPath);
  }
  
  /**
   * 添加
   * 
   * @param vaccinate
   * @return 是否写入成功
   */
  public boolean addNewVaccinate(NewVaccinate vaccinate) {
    // Read, change and rewrite: the whole file is loaded, one entry is replaced, and everything is
    // written back.
    NewVaccinateEvent vaccinateEvent = getNewVaccinateEvent();
    
    // Replaces the entry with the same ImId and Rate. If none matches, the file is rewritten
    // unchanged.
    vaccinateEvent.addNewVaccinate(vaccinate);
    
    Log.v(TAG, this.xstream.toXML(vaccinateEvent));
    sortNewVaccinateList(vaccinateEvent);
    
    return Utils.writeXMLFile(this.context, this.path, this.fileName,
        this.xstream, vaccinateEvent);
  }
  
  /**
   * 保存
   * 
   * @param vaccinateEvent
   * @return 是否写入成功
   */
  public boolean saveNewVaccinateEvent(NewVaccinateEvent vaccinateEvent) {
    Log.v(TAG, this.xstream.toXML(vaccinateEvent));
    // Sorts the caller's list in place before writing, so the caller sees the new order too.
    sortNewVaccinateList(vaccinateEvent); 
    
    return Utils.writeXMLFile(this.context, this.path, this.fileName,
        this.xstream, vaccinateEvent);
  }
  
  private XStream setupXStreamObject() {
    XStream objXStream = new XStream();
    
    // These aliases define the element names in the XML files. Renaming any of them stops existing
    // files from mapping back onto these fields.
    objXStream.alias("VaccinateEvent", NewVaccinateEvent.class);
    objXStream.alias("VaccinateInfo", NewVaccinate.class);
    
    objXStream.aliasField("VaccinateInfoArray", NewVaccinateEvent.class, "newVaccinateList");
    
    objXStream.aliasField("ImId", NewVaccinate.class, "imId");
    objXStream.aliasField("ImName", NewVaccinate.class, "imName");
    objXStream.aliasField("Rate", NewVaccinate.class, "rate");
    objXStream.aliasField("RegisteDateTime", NewVaccinate.class, "registeDateTime");
    objXStream.aliasField("Type", NewVaccinate.class, "type");
    objXStream.aliasField("HospitalId", NewVaccinate.class, "hospitalId");
    objXStream.aliasField("HospitalName", NewVaccinate.class, "hospitalName");
    objXStream.aliasField("BabyName", NewVaccinate.class, "babyName");
    objXStream.aliasField("Memo", NewVaccinate.class, "memo");
    objXStream.aliasField("ImageName", NewVaccinate.class, "imageName");
    
    objXStream.aliasField("Mind", NewVaccinate.class, "mind");
    
    //完了
    objXStream.aliasField("Select", NewVaccinate.class, "select");
    
    return objXStream;
  }
  
  
  private String getFileFullPath() {
    return this.path + this.fileName;
  }
  /**
   * True only if the file for the current language exists under path. A file for another language
   * does not count.
   */
  public Boolean isCurrentChildFolder(){
    File file = new File(getFileFullPath());
    if(file.exists()){
      return true;
    }
    return false;
  }
  
  public class NewVaccinateComparator implements Comparator<NewVaccinate> {
    public static final int ASC  = 1;
    public static final int DESC = -1;
    
    private int sort = ASC;
    
    public NewVaccinateComparator(int sort) {
      this.sort = sort;
    }
    
    /**
     * Compares registeDateTime strings character by character. The order is only chronological
     * when every value uses the same zero-padded "year-month-day hour:minute" layout.
     */
    @Override
    public int compare(NewVaccinate yk1, NewVaccinate yk2) {
      //年－月－日 时：分
      String regieDateTime1 = yk1.getRegisteDateTime();
      String regieDateTime2 = yk2.getRegisteDateTime();
      
      int res;

      if (regieDateTime1.compareTo(regieDateTime2) > 0)
        res = 1;
      else if (regieDateTime1.compareTo(regieDateTime2) == 0)
        res = 0;
      else
        res = -1;
      
      
      // With DESC (-1) the result is flipped so later dates come first. An empty date sorts last,
      // because "" compares below any non-empty string (res -1, times -1, gives 1).
      return res * this.sort;
    }
    
  }
  
  /**
   * Sorts the event's own list object in place, so anyone holding that list sees the new order.
   */
  private void sortNewVaccinateList(NewVaccinateEvent vaccinateEvent) {
    Collections.sort(vaccinateEvent.getNewVaccinateList(),
        new NewVaccinateComparator(NewVaccinateComparator.DESC));
  }
}
