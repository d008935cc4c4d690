/*
 * Persists a SmartInfoDetailStatisticsEvent, a list of SmartInfoDetailStatistics entries, as one
 * XML file in the folder given by Utils.getGuideWitCloudDataFolder. The constructor builds an
 * XStream with element aliases and fixes the path and file name. Reads go through
 * Utils.readFromXML and writes through Utils.writeXMLFile with that same XStream, so both
 * directions share the aliases. Appending is a full read-modify-write: load the whole list, add
 * one entry, then write the whole list back.
 */
package com.daldavia.base.smartinfo.cloud.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class SmartInfoDetailStatisticsDao {
    @SuppressWarnings("unused")
    private static final String TAG = "SmartInfoDetailStatisticsDao";
    
    private XStream xstream;
    
    private String path;
    
    private String fileName;
    
    private Context context;
    
    public SmartInfoDetailStatisticsDao(Context context){
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = Utils.getGuideWitCloudDataFolder(this.context);
        this.fileName = "SmartInfoDetailStatistics.xml";
    }
    
    public SmartInfoDetailStatisticsEvent getSmartInfoDetailStatisticsEvent(){
        Object xmlObject = Utils.readFromXML(this.context, getFileFullPath(),this.xstream);
        // When readFromXML gives null, an empty container is returned instead, so callers such as
        // addSmartInfoDetailStatistics can append without a null check. A non-null result is cast
        // and would throw ClassCastException if the file held another type.
        if(xmlObject!=null){
            return (SmartInfoDetailStatisticsEvent)xmlObject;            
        }else{
            return new SmartInfoDetailStatisticsEvent();
        }
        
    }
    
    public boolean saveSmartInfoDetailStatisticsEvent(SmartInfoDetailStatisticsEvent smartInfoDetailStatisticsEvent){
        return Utils.writeXMLFile(this.context, this.path, this.fileName, this.xstream, smartInfoDetailStatisticsEvent);
    }

    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("SmartInfoDetailStatisticsEvent", SmartInfoDetailStatisticsEvent.class);
        xstream.alias("Event", SmartInfoDetailStatistics.class);
        xstream.aliasField("EventArray", SmartInfoDetailStatisticsEvent.class, "events");
        xstream.aliasField("UserId", SmartInfoDetailStatistics.class, "AppUserId");
        xstream.aliasField("TerminalId", SmartInfoDetailStatistics.class, "CarrierId");
        xstream.aliasField("SmartInfoId", SmartInfoDetailStatistics.class, "SmartInfoID");
        xstream.aliasField("ReferenceDate", SmartInfoDetailStatistics.class, "ReferDate");
        return xstream;
    }
    

    private String getFileFullPath() {
        // Joins folder and file name with no separator, so the folder string must already end in
        // one.
        return new StringBuilder(String.valueOf(this.path)).append(this.fileName).toString();
    }
    
    /**
     * Reading first keeps earlier entries in the rewritten file; saving a fresh container instead
     * would replace them with only the new entry.
     */
    public void addSmartInfoDetailStatistics(SmartInfoDetailStatistics event){
        SmartInfoDetailStatisticsEvent oldEvent = getSmartInfoDetailStatisticsEvent();
        oldEvent.addSmartInfoDetailStatistics(event);
        saveSmartInfoDetailStatisticsEvent(oldEvent);
    }
}
