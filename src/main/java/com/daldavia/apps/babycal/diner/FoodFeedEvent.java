/*
 * Wraps the ordered list of FoodFeed records that FoodFeedDao stores as one file; a record's index
 * here is the position a diner row keeps. Update and remove ignore indexes outside 0 to size minus
 * one, and add does nothing while the list is null.
 */
package com.daldavia.apps.babycal.diner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodFeedEvent implements Serializable {
	private static final long serialVersionUID = -962223193840045156L;

	private List<FoodFeed> foodFeedList = new ArrayList<FoodFeed>();

    public FoodFeedEvent() {
    	foodFeedList = new ArrayList<FoodFeed>();
    }

    public FoodFeedEvent(List<FoodFeed> foodFeedList) {
    	// Keeps the caller's list itself, so later changes through either reference are seen by
    	// both.
    	this.foodFeedList = foodFeedList;
    }

    public void addFoodFeed(FoodFeed foodFeed) {
    	if (foodFeedList != null) {
    		foodFeedList.add(foodFeed);
    	}
    }

    public void updateFoodFeed(FoodFeed foodFeed, int index) {
    	if (index >= 0 && index < foodFeedList.size()) {
    		foodFeedList.set(index, foodFeed);
    	}
    }

    public void removeFoodFeed(int index) {
    	if (index >= 0 && index < foodFeedList.size()) {
    		foodFeedList.remove(index);
    	}
    }

	public List<FoodFeed> getFoodFeedList() {
		return foodFeedList;
	}

	public void setFoodFeedList(List<FoodFeed> foodFeedList) {
		this.foodFeedList = foodFeedList;
	}

}
