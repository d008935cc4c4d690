/*
 * Loads a saved vaccination event from an XML file, and can delete that file. The constructor
 * builds one XStream instance whose aliases map the file's element names onto the fields of
 * OldVaccinateEvent and OldVaccinate. Reads hand it and the full file path to Utils.readFromXML,
 * and the result is cast to OldVaccinateEvent.
 */
package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class OldVaccinateDao {
	private Context context=null;
	private XStream xstream=null;
	private String path=null; 
	private String fileName=null;
	
	private static final String TAG = "OldVaccinateDao";
	public OldVaccinateDao(Context context, String path) {
	  	  this.context=context;
		  // The XStream setup does not use path, so it can run before path is assigned.
		  xstream=this.setupXStreamObject();
		  this.path=path;
		  fileName="VaccinateEvent.xml";
	  	  
	    }
	
	/**
	 * 取得OldVaccinateEvent对象
	 * @return OldVaccinateEvent对象
	 */
	public OldVaccinateEvent getOldVaccinateEvent() {
		  Object obj = Utils.readFromXML(context, this.getFileFullPath(),xstream) ;
		 
      	  if (obj != null) {
      	     // The root element is aliased to OldVaccinateEvent, so a matching file yields that
      	     // type here.
      	     return (OldVaccinateEvent) obj; 
      	  } 
      	  return null;
    }
	
	 private XStream setupXStreamObject() {
		    XStream xstream = new XStream();
		    xstream.alias("VaccinateEvent" , OldVaccinateEvent.class);
		    xstream.alias("VaccinateInfo" , OldVaccinate.class);		    
		    
		    // The list field is read from a VaccinateInfoArray element whose children are
		    // VaccinateInfo entries.
		    xstream.aliasField("VaccinateInfoArray", OldVaccinateEvent.class, "oldVaccinateList");//OldVaccinateEvent
		    
		    xstream.aliasField("Type", OldVaccinate.class, "type");
		    xstream.aliasField("VaccinateId", OldVaccinate.class, "vaccinateId");
		    xstream.aliasField("VaccinateName", OldVaccinate.class, "vaccinateName");
		    xstream.aliasField("NumberOfTime", OldVaccinate.class, "numberOfTime");
		    xstream.aliasField("Time", OldVaccinate.class, "time");
		    xstream.aliasField("RecommendDate", OldVaccinate.class, "recommendDate");
		    xstream.aliasField("AppointDay", OldVaccinate.class, "appointDay");
		    xstream.aliasField("HospitalId", OldVaccinate.class, "hospitalId");
		    xstream.aliasField("HospitalName", OldVaccinate.class, "hospitalName");
		    
		    xstream.aliasField("VaccinateDay", OldVaccinate.class, "vaccinateDay");
		    
		    xstream.aliasField("BabyName", OldVaccinate.class, "babyName");
		    xstream.aliasField("Select", OldVaccinate.class, "select");
		    
		    return xstream;

		}
	   
	    public  void   deleteOldVaccinateEventFile(){
	     	String fileFullPath=getFileFullPath() ;
	    	Utils.deleteFileWhenExist(fileFullPath);
	    }
	  
	    
	    private String getFileFullPath() {
	    	 
	    	// The two parts are joined with no separator, so path must end with one, for example
	    	// "/data/files/" giving "/data/files/VaccinateEvent.xml"; a null path yields
	    	// "nullVaccinateEvent.xml".
	    	return path+fileName;
	    	
	    }
    
}
