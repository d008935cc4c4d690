/*
 * Reads and writes a SmartInfoLinkStatisticsEvent as SmartInfoLinkStatistics.xml in the folder
 * from Utils.getGuideWitCloudDataFolder. One XStream, configured in the constructor, serves both
 * directions. addSmartInfoLinkStatistics loads the whole stored list, appends the new entry and
 * rewrites the file, so each append costs a full read and write.
 */
package com.daldavia.base.smartinfo.cloud.data;

import android.content.Context;

import com.thoughtworks.xstream.XStream;
import com.daldavia.base.util.Utils;

public class SmartInfoLinkStatisticsDao {
    @SuppressWarnings("unused")
    private static final String TAG = "SmartInfoLinkStatisticsDao";
    
    private XStream xstream;
    
    private String path;
    
    private String fileName;
    
    private Context context;
    
    public SmartInfoLinkStatisticsDao(Context context){
        this.context = context;
        this.xstream = setupXStreamObject();
        this.path = Utils.getGuideWitCloudDataFolder(this.context);
        this.fileName = "SmartInfoLinkStatistics.xml";
    }
    
    public SmartInfoLinkStatisticsEvent getSmartInfoLinkStatisticsEvent(){
        Object xmlObject = Utils.readFromXML(this.context, getFileFullPath(),this.xstream);
        if(xmlObject!=null){
            return (SmartInfoLinkStatisticsEvent)xmlObject;            
        }else{
            return new SmartInfoLinkStatisticsEvent();
        }
        
    }
    
    public boolean saveSmartInfoLinkStatisticsEvent(SmartInfoLinkStatisticsEvent smartInfoLinkStatisticsEvent){
        return Utils.writeXMLFile(this.context, this.path, this.fileName, this.xstream, smartInfoLinkStatisticsEvent);
    }

    private XStream setupXStreamObject() {
        XStream xstream = new XStream();
        xstream.alias("SmartInfoLinkStatisticsEvent", SmartInfoLinkStatisticsEvent.class);
        // Entries use the element name Event. The same alias in the other statistics DAOs does not
        // clash, because each DAO owns a separate XStream instance.
        xstream.alias("Event", SmartInfoLinkStatistics.class);
        xstream.aliasField("EventArray", SmartInfoLinkStatisticsEvent.class, "events");
        xstream.aliasField("UserId", SmartInfoLinkStatistics.class, "AppUserId");
        xstream.aliasField("TerminalId", SmartInfoLinkStatistics.class, "CarrierId");
        xstream.aliasField("SmartInfoId", SmartInfoLinkStatistics.class, "SmartInfoID");
        xstream.aliasField("LinkFlag", SmartInfoLinkStatistics.class, "LinkType");
        // LinkDate is aliased to its own name, which matches XStream's default of using the field
        // name.
        xstream.aliasField("LinkDate", SmartInfoLinkStatistics.class, "LinkDate");
        return xstream;
    }
    

    private String getFileFullPath() {
        return new StringBuilder(String.valueOf(this.path)).append(this.fileName).toString();
    }
    
    /**
     * Order matters here: reading first keeps earlier entries in the rewritten file, while saving
     * a fresh container would leave only the new entry.
     */
    public void addSmartInfoLinkStatistics(SmartInfoLinkStatistics event){
        SmartInfoLinkStatisticsEvent oldEvent = getSmartInfoLinkStatisticsEvent();
        oldEvent.addSmartInfoLinkStatistics(event);
        saveSmartInfoLinkStatisticsEvent(oldEvent);
    }
}
