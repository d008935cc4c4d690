/*
 * Mutable container of SmartInfoLinkStatistics that the link DAO writes to XML as EventArray.
 * getEvents returns the live list, so changes made through it are saved on the next write.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartInfoLinkStatisticsEvent implements Serializable {
    private static final long serialVersionUID = 359606110201047216L;

    private List<SmartInfoLinkStatistics> events  = new ArrayList<SmartInfoLinkStatistics>();

    public SmartInfoLinkStatisticsEvent() {
        super();
        this.events = new ArrayList<SmartInfoLinkStatistics>();
    }

    public SmartInfoLinkStatisticsEvent(List<SmartInfoLinkStatistics> events) {
        super();
        this.events = events;
    }

    public List<SmartInfoLinkStatistics> getEvents() {
        return events;
    }

    public void setEvents(List<SmartInfoLinkStatistics> events) {
        this.events = events;
    }
    
    /**
     * Skips null entries and recreates the list if setEvents or the list constructor left it null.
     */
    public void addSmartInfoLinkStatistics(SmartInfoLinkStatistics event){
        if(event!=null){
            if(this.events==null){
                this.events= new ArrayList<SmartInfoLinkStatistics>();
            }
            this.events.add(event);
        }
    }
}
