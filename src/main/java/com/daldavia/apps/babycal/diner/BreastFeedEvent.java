/*
 * Wraps the list of BreastFeed records that BreastFeedDao stores as the XML root; update and
 * remove check the index, so one outside 0 to size-1 is ignored.
 */
package com.daldavia.apps.babycal.diner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BreastFeedEvent implements Serializable {

    private static final long serialVersionUID = 3848754279341388590L;
    private List<BreastFeed> breastFeedList;

    public BreastFeedEvent() {
        super();
        breastFeedList = new ArrayList<BreastFeed>();
    }

    /**
     * Keeps the given list itself; with null, addBreastFeed does nothing while updateBreastFeed
     * and removeBreastFeed throw NullPointerException on the size call.
     */
    public BreastFeedEvent(List<BreastFeed> breastFeedList) {
        super();
        this.breastFeedList = breastFeedList;
    }

    public void addBreastFeed(BreastFeed breastFeed) {
        if (breastFeedList != null)
            breastFeedList.add(breastFeed);
    }

    public void updateBreastFeed(BreastFeed breastFeed, int idx) {
        if (idx >= 0 && idx < breastFeedList.size())
            breastFeedList.set(idx, breastFeed);
    }

    public void removeBreastFeed(int idx) {
        if (idx >= 0 && idx < breastFeedList.size())
            breastFeedList.remove(idx);
    }

    public List<BreastFeed> getBreastFeedList() {
        return breastFeedList;
    }

    public void setBreastFeedList(List<BreastFeed> breastFeedList) {
        this.breastFeedList = breastFeedList;
    }
}
