/*
 * Loads vaccination master entries from an XML resource into a list that callers such as
 * VaccinateListSort read and may change. The resource is chosen by the app's language setting. The
 * constructor only picks the resource: readVaccinateMaster must be called to fill the list, and
 * each call appends to it again. Parsing walks pull-parser events and builds one VaccinateMaster
 * for each VaccinateInfo element from its child tags.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.daldavia.base.settings.language.LanguageConfig;
import com.daldavia.base.settings.language.LanguageDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.daldavia.fw.R;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 言語設定に応じた予防接種マスタXMLを読み込む。
 */
public class VaccinateMasterReader {

  private  int xmlId;     // XMLId
  private  static final String TAG = "VaccinateMasterReader";
  private  Context context;
  /**
   * Shared by reference with callers, and VaccinateListSort overwrites year and month in these
   * entries.
   */
  private  List<VaccinateMaster> vaccinateMasterList = new ArrayList<VaccinateMaster>();

  public VaccinateMasterReader(Context context) {
    super();
    this.context = context;
    setXmlId();
  }

  /**
   * The Simplified Chinese and Japanese codes are matched ignoring case. Any other language value
   * falls back to the English resource.
   */
  private void setXmlId() {
    LanguageDao languageDao = new LanguageDao(context);
    LanguageConfig languageConfig = languageDao.getLanguageConfig();
    if ("zh-Hans".equalsIgnoreCase(languageConfig.getConfig().getLanguage())) {
      xmlId = R.xml.vaccinate_zh_hans;
    } else if ("ja".equalsIgnoreCase(languageConfig.getConfig().getLanguage())) {
      xmlId = R.xml.vaccinate_ja;
    } else{
      xmlId = R.xml.vaccinate_en;
    }
  }

  public List<VaccinateMaster> getVaccinateMasterList() {
    return vaccinateMasterList;
  }

  public void setVaccinateMasterList(List<VaccinateMaster> vaccinateMasterList) {
    this.vaccinateMasterList = vaccinateMasterList;
  }

  public void readVaccinateMaster() { 
    String value = "";    // プロパティの値を保持 
    VaccinateMaster vaccinateMaster = null;
    Resources res = context.getResources();
    XmlResourceParser parser = res.getXml(xmlId); 

    try {
      // Each pass handles the current event and then advances at the bottom. The value tags call
      // next() once more to reach their text.
      while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {  
        if (parser.getEventType() == XmlResourceParser.START_TAG) {
          String name = parser.getName();
          //対象のEntry
          if(name.equals("VaccinateInfo")) {
            // Child tags must come after a VaccinateInfo start tag, because their values are set
            // on the object created here. This start tag name is matched case-sensitively, while
            // the child tag names are not.
            vaccinateMaster = new VaccinateMaster();
          } else if(name.equalsIgnoreCase("ImId")) {
            // Stepping to the text event lets the loop's closing next() land on the end tag. An
            // empty element yields no TEXT event and leaves the field unset.
            parser.next(); 
            if (parser.getEventType() == XmlResourceParser.TEXT){ 
              value = parser.getText().trim();
              vaccinateMaster.setImId(value);
            }
          } else if (name.equalsIgnoreCase("ImName")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              vaccinateMaster.setImName(value);
            }
          } else if (name.equalsIgnoreCase("Type")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              // Numeric tags throw NumberFormatException on non-integer text. Neither catch
              // handles it, so it leaves the method once the finally block closes the parser.
              vaccinateMaster.setType(Integer.parseInt(value));
            }
          } else if (name.equalsIgnoreCase("Rate")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              vaccinateMaster.setRate(Integer.parseInt(value));
            }
          } else if (name.equalsIgnoreCase("Year")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              vaccinateMaster.setYear(Integer.parseInt(value));
            }
          } else if (name.equalsIgnoreCase("Month")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              vaccinateMaster.setMonth(Integer.parseInt(value));
            }
          } else if (name.equalsIgnoreCase("Select")) {
            parser.next();
            if (parser.getEventType() == XmlResourceParser.TEXT){
              value = parser.getText().trim();
              vaccinateMaster.setSelect(value);
            }
          }
        } else if (parser.getEventType() == XmlResourceParser.END_TAG) {
          if(parser.getName().equals("VaccinateInfo")) {
            // An entry joins the list only at its end tag, after all its child values are set.
            vaccinateMasterList.add(vaccinateMaster);
          }
        }
        parser.next();
      }
    } catch(XmlPullParserException e) {
      // Parse and read errors are only logged, and entries completed before the error stay in the
      // list.
      Log.e(TAG, e.getMessage()); 
    } catch(IOException e) {
      Log.e(TAG, e.getMessage()); 
    } finally {
      // The parser is closed on every exit path, including exceptions that are not caught here.
      parser.close();
    }
  }
}
