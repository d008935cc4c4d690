/*
 * Holds the ordered list of milk feed records that the DAO reads and writes as one XML document.
 * Add, update and remove change the list in place, and update and remove ignore indexes outside
 * 0..size-1.
 */
package com.daldavia.apps.babycal.diner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MilkFeedEvent implements Serializable {
	private static final long serialVersionUID = 4549683318880644631L;

	private List<MilkFeed> milkFeedList = new ArrayList<MilkFeed>();

    public MilkFeedEvent() {
        super();
        this.milkFeedList = new ArrayList<MilkFeed>();
    }

    /**
     * Keeps the caller's list reference, so changes made through this object show in that list,
     * and a null argument leaves the list null.
     */
    public MilkFeedEvent(List<MilkFeed> milkFeedList) {
        super();
        this.milkFeedList = milkFeedList;
    }

    public void addMilkFeed(MilkFeed milkFeed) {
        // Only add checks for a null list; update and remove call size() on it directly.
        if (this.milkFeedList != null) {
            this.milkFeedList.add(milkFeed);
        }
    }

    public void updateMilkFeed(MilkFeed milkFeed, int index) {
        if(index >= 0 && index < this.milkFeedList.size()) {
            this.milkFeedList.set(index, milkFeed);
        }
    }

    public void removeMilkFeed(int index) {
        if(index >= 0 && index < this.milkFeedList.size()) {
            this.milkFeedList.remove(index);
        }
    }

    public List<MilkFeed> getMilkFeedList() {
        return milkFeedList;
    }

    public void setMilkFeedList(List<MilkFeed> milkFeedList) {
        this.milkFeedList = milkFeedList;
    }
}
