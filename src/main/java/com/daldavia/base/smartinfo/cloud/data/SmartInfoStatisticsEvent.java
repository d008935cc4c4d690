/*
 * Holds the SmartInfoStatistics list that SmartInfoStatisticsDao writes as EventArray, and adds
 * lookup and replace by SmartInfoID compared case-insensitively. Both scans remove entries whose
 * id is null as they pass them, so even a lookup can change the list. Only the first matching
 * entry is returned or replaced; later duplicates are left as they are.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartInfoStatisticsEvent implements Serializable {
    private static final long serialVersionUID = 5145454813687019482L;

    private List<SmartInfoStatistics> events = new ArrayList<SmartInfoStatistics>();

    public SmartInfoStatisticsEvent() {
        super();
        this.events = new ArrayList<SmartInfoStatistics>();
    }

    public SmartInfoStatisticsEvent(List<SmartInfoStatistics> events) {
        super();
        this.events = events;
    }

    public List<SmartInfoStatistics> getEvents() {
        return events;
    }

    public void setEvents(List<SmartInfoStatistics> events) {
        this.events = events;
    }

    public void addSmartInfoStatistics(SmartInfoStatistics event) {
        if (event != null) {
            if (this.events == null) {
                this.events = new ArrayList<SmartInfoStatistics>();
            }
            this.events.add(event);
        }
    }

    /**
     * Example: searching the list [null-id, "a1", "B2"] for "b2" first removes index 0 and steps i
     * back to 0. "a1" does not match, then "B2" matches at index 1 and is returned, leaving ["a1",
     * "B2"]. Null-id entries after the match are not reached. A null argument or a null list
     * returns null.
     */
    public SmartInfoStatistics getSmartInfoStatisticsById(String smartInfoId) {
        if (smartInfoId == null)
            return null;
        SmartInfoStatistics iNews = null;
        if (events != null) {
            SmartInfoStatistics temp = null;
            for (int i = 0; i < events.size(); i++) {
                temp = events.get(i);
                if (temp.getSmartInfoID() == null) {
                    // Drop entries without an id; step back so the next entry is not skipped
                    events.remove(i);
                    i--;
                } else if (temp.getSmartInfoID().equalsIgnoreCase(smartInfoId)) {
                    iNews = temp;
                    break;
                }
            }
        }
        return iNews;
    }

    public void updateOrAddSmartInfoStatistics(SmartInfoStatistics event) {
        if (event == null)
            return;
        // With a null list the event is not stored.
        if (events == null)
            return;
        boolean isFound = false;
        SmartInfoStatistics temp = null;
        for (int i = 0; i < events.size(); i++) {
            temp = events.get(i);
            if (temp.getSmartInfoID() == null) {
                // Drop entries without an id; step back so the next entry is not skipped
                events.remove(i);
                i--;
            } else if (temp.getSmartInfoID() != null
                    && temp.getSmartInfoID()
                            .equalsIgnoreCase(event.getSmartInfoID())) {
                // set keeps the entry's position in the list. An event whose own id is null never
                // matches, because equalsIgnoreCase(null) is false, so it is appended instead.
                events.set(i, event);
                isFound = true;
                break;
            }
        }
        if (!isFound) {
            this.addSmartInfoStatistics(event);
        }
    }
}
