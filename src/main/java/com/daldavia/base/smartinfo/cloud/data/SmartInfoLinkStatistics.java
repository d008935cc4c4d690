/*
 * Serializable record of one link event: user, carrier, item id, link type and link date, all kept
 * as unparsed strings. SmartInfoLinkStatisticsDao appends instances to
 * SmartInfoLinkStatisticsEvent and writes them to XML.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;

public class SmartInfoLinkStatistics implements Serializable {
    private static final long serialVersionUID = 5309835091541161355L;

    /**
     * SmartInfoLinkStatisticsDao looks these field names up by string in its aliasField calls.
     * AppUserId, CarrierId, SmartInfoID and LinkType appear in XML as UserId, TerminalId,
     * SmartInfoId and LinkFlag, while LinkDate keeps its name. Renaming a field without updating
     * those calls breaks the mapping.
     */
    private String AppUserId;
    
    private String CarrierId;
    
    private String SmartInfoID; 
    
    private String LinkType; 
    
    private String LinkDate;
    
    public SmartInfoLinkStatistics() {
        super();
    }
    
    public SmartInfoLinkStatistics(String appUserId,
                                   String carrierId, 
                                   String smartInfoID,
                                   String linkType,  
                                   String linkDate) { 
        super(); 
        AppUserId = appUserId;
        CarrierId = carrierId;
        SmartInfoID = smartInfoID;
        LinkType = linkType;
        LinkDate = linkDate;
    }
    
    public String getAppUserId() {
        return AppUserId;
    }
    
    public void setAppUserId(String appUserId) {
        AppUserId = appUserId;
    }
    
    public String getCarrierId() {
        return CarrierId;
    }
    
    public void setCarrierId(String carrierId) {
        CarrierId = carrierId;
    }
    
    public String getSmartInfoID() {
        return SmartInfoID;
    }
    
    public void setSmartInfoID(String smartInfoID) {
        SmartInfoID = smartInfoID;
    }
    
    public String getLinkType() {
        return LinkType;
    }

    public void setLinkType(String linkType) {
        LinkType = linkType;
    }

    public String getLinkDate() {
        return LinkDate;
    }
    
    public void setLinkDate(String linkDate) {
        LinkDate = linkDate;
    }
}
