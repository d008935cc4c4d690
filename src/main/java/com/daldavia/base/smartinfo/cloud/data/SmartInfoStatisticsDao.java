/*
 * Persists the list of SmartInfoStatistics as SmartInfoStatistics.xml in the folder from
 * Utils.getGuideWitCloudDataFolder. One XStream, configured with element and field aliases in the
 * constructor, is shared by getSmartInfoStatisticsEvent and saveSmartInfoStatisticsEvent, so files
 * written here read back with the same names. addSmartInfoStatistics appends without checking for
 * an entry with the same id. To replace an entry by id, load the container, call
 * updateOrAddSmartInfoStatistics on it and save it.
 */
package com.daldavia.base.smartinfo.cloud.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class SmartInfoStatisticsDao {
    @SuppressWarnings("unused")
    private static final String TAG = "SmartInfoStatisticsDao";
    
    private XStream xstream;
    
    private String path;
    
    private String fileName;
    
    private Context context;
    
    public SmartInfoStatisticsDao(Context context){
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = Utils.getGuideWitCloudDataFolder(this.context);
        this.fileName = "SmartInfoStatistics.xml";
    }
    
    public SmartInfoStatisticsEvent getSmartInfoStatisticsEvent(){
        // When readFromXML gives null, an empty container is returned, so callers get a non-null
        // object. A non-null result is cast and would throw if the file held another type.
        Object xmlObject = Utils.readFromXML(this.context, getFileFullPath(),this.xstream);
        if(xmlObject!=null){
            return (SmartInfoStatisticsEvent)xmlObject;            
        }else{
            return new SmartInfoStatisticsEvent();
        }
        
    }
    
    public boolean saveSmartInfoStatisticsEvent(SmartInfoStatisticsEvent smartInfoStatisticsEvent){
        return Utils.writeXMLFile(this.context, this.path, this.fileName, this.xstream, smartInfoStatisticsEvent);
    }

    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("SmartInfoStatisticsEvent", SmartInfoStatisticsEvent.class);
        xstream.alias("Event", SmartInfoStatistics.class);
        xstream.aliasField("EventArray", SmartInfoStatisticsEvent.class, "events");
        xstream.aliasField("UserId", SmartInfoStatistics.class, "AppUserId");
        xstream.aliasField("TerminalId", SmartInfoStatistics.class, "CarrierId");
        xstream.aliasField("SmartInfoId", SmartInfoStatistics.class, "SmartInfoID");
        xstream.aliasField("Title", SmartInfoStatistics.class, "SmartInfoTitle");
        xstream.aliasField("Write", SmartInfoStatistics.class, "WriterName");
        xstream.aliasField("VersionNo", SmartInfoStatistics.class, "AppVersion");
        xstream.aliasField("FavoriteFlag", SmartInfoStatistics.class, "FavoriteFlg");
        xstream.aliasField("Comments", SmartInfoStatistics.class, "Comment");
        // DisplayNum is an int, so its Count element must hold an integer for the file to read
        // back.
        xstream.aliasField("Count", SmartInfoStatistics.class, "DisplayNum");
        xstream.aliasField("Evaluation", SmartInfoStatistics.class, "Evaluate");
        xstream.aliasField("EvaluateDate", SmartInfoStatistics.class, "EvaluateDate");
        return xstream;
    }
    

    private String getFileFullPath() {
        return new StringBuilder(String.valueOf(this.path)).append(this.fileName).toString();
    }
    
    /**
     * Even a null event causes a rewrite: the container ignores it, but the loaded list is still
     * saved back unchanged.
     */
    public void addSmartInfoStatistics(SmartInfoStatistics event){
        SmartInfoStatisticsEvent oldEvent = getSmartInfoStatisticsEvent();
        oldEvent.addSmartInfoStatistics(event);
        saveSmartInfoStatisticsEvent(oldEvent);
    }
}
