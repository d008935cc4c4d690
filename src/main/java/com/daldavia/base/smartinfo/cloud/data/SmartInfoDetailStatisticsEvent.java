/*
 * Holds the list of SmartInfoDetailStatistics that the DAO serializes under the element
 * EventArray. The list starts empty and can be replaced wholesale through setEvents or the list
 * constructor.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartInfoDetailStatisticsEvent implements Serializable {
    private static final long serialVersionUID = 1932295611565325637L;

    private List<SmartInfoDetailStatistics> events  = new ArrayList<SmartInfoDetailStatistics>();

    public SmartInfoDetailStatisticsEvent() {
        super();
        this.events = new ArrayList<SmartInfoDetailStatistics>();
    }

    public SmartInfoDetailStatisticsEvent(List<SmartInfoDetailStatistics> events) {
        super();
        this.events = events;
    }

    public List<SmartInfoDetailStatistics> getEvents() {
        return events;
    }

    public void setEvents(List<SmartInfoDetailStatistics> events) {
        this.events = events;
    }
    
    /**
     * Null entries are ignored. A null list, possible after setEvents(null) or the list
     * constructor, is recreated before adding.
     */
    public void addSmartInfoDetailStatistics(SmartInfoDetailStatistics event){
        if(event!=null){
            if(this.events==null){
                this.events= new ArrayList<SmartInfoDetailStatistics>();
            }
            this.events.add(event);
        }
    }
}
