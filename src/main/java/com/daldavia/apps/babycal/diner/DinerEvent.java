/*
 * Merges breast, milk and food feeding records into one list of DinerListItem and sorts it newest
 * first by registration date-time string. Each item is built from its source record together with
 * a type code and the record's index in its own source list. Besides the merging constructor, the
 * class offers add, index-checked update and remove on the merged list, and an inner comparator
 * that orders items by their date-time strings.
 */
package com.daldavia.apps.babycal.diner;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DinerEvent implements Serializable {

    private static final long serialVersionUID = -5159891672594863727L;
    private List<DinerListItem> dinerList;

    public DinerEvent() {
        super();
        dinerList = new ArrayList<DinerListItem>();
    }

    public DinerEvent(Context context, BreastFeedEvent breastFeedEventSource,
            MilkFeedEvent milkFeedEventSource, FoodFeedEvent foodFeedEventSource) {
        super();
        dinerList = new ArrayList<DinerListItem>();

        // Item types: 0 = breast feed, 1 = milk feed, 2 = food feed
        if (breastFeedEventSource != null && breastFeedEventSource.getBreastFeedList() != null
                && breastFeedEventSource.getBreastFeedList().size() > 0) {
            // i is the position within the breast-feed list, not within dinerList, and is handed
            // to the item; after sorting, dinerList order no longer matches these indices.
            for (int i=0;i<breastFeedEventSource.getBreastFeedList().size();i++){
                DinerListItem dinerListItem = new DinerListItem(context,0, breastFeedEventSource.getBreastFeedList().get(i),i);
                dinerList.add(dinerListItem);
            }           
        }

        if (milkFeedEventSource != null && milkFeedEventSource.getMilkFeedList() != null
                && milkFeedEventSource.getMilkFeedList().size() > 0) {
            for (int i=0;i<milkFeedEventSource.getMilkFeedList().size();i++){
                DinerListItem dinerListItem = new DinerListItem(context,1, milkFeedEventSource.getMilkFeedList().get(i),i);
                dinerList.add(dinerListItem);
            }           
        }
        
        
        if (foodFeedEventSource != null && foodFeedEventSource.getFoodFeedList() != null
                && foodFeedEventSource.getFoodFeedList().size() > 0) {
            for (int i=0;i<foodFeedEventSource.getFoodFeedList().size();i++){
                DinerListItem dinerListItem = new DinerListItem(context,2, foodFeedEventSource.getFoodFeedList().get(i),i);
                dinerList.add(dinerListItem);
            }           
        }
        
        // Sorting after all three loops interleaves the sources; Collections.sort is stable, so
        // items with equal date-times keep insertion order: breast, then milk, then food.
        sortDinerList(dinerList);
    }

    /**
     * Keeps the given list as is, unsorted; a null list makes updateDiner and removeDiner throw on
     * the size call while addDiner does nothing.
     */
    public DinerEvent(List<DinerListItem> dinerList) {
        super();
        this.dinerList = dinerList;
    }

    public void addDiner(DinerListItem dinerListItem) {
        if (dinerList != null)
            dinerList.add(dinerListItem);
    }

    public void updateDiner(DinerListItem dinerListItem, int idx) {
        if (idx >= 0 && idx < dinerList.size())
            dinerList.set(idx, dinerListItem);
    }

    public void removeDiner(int idx) {
        if (idx >= 0 && idx < dinerList.size())
            dinerList.remove(idx);
    }

    public List<DinerListItem> getDinerList() {
        return dinerList;
    }

    public void setDinerList(List<DinerListItem> dinerList) {
        this.dinerList = dinerList;
    }
    
    private void sortDinerList(List<DinerListItem> list) {
        Collections.sort(list, new DinerComparator(DinerComparator.DESC));
    }
    
    public class DinerComparator implements Comparator<DinerListItem> {

        public static final int DESC = -1;
        public static final int ASC = 1;
        private int sort = 1;

        public DinerComparator(int sort) {
            this.sort = sort;
        }

        /**
         * Strings compare lexicographically, so the order is chronological only when every
         * date-time uses the same fixed-width format. With DESC (-1), for "B" versus "A" compareTo
         * is positive, giving -1 * 1 = -1, so "B" sorts first. If either string is null the result
         * is sort * ASC whichever argument it is.
         */
        @Override
        public int compare(DinerListItem dinerListItem1, DinerListItem dinerListItem2) {

            String registeDateTime1 = dinerListItem1.getRegisteDateTime();
            String registeDateTime2 = dinerListItem2.getRegisteDateTime();

            if (registeDateTime1 == null || registeDateTime2 == null)
                return sort * ASC;
            if (registeDateTime1.compareTo(registeDateTime2) > 0) {
                return sort * ASC * 1;
            } else if (registeDateTime1.compareTo(registeDateTime2) == 0) {
                return 0;
            } else {
                return sort * DESC * 1;
            }
        }
    }

}
