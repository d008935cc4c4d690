package com.daldavia.apps.babycal.baby;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable list of Child entries, stored by ChildrenDao and passed in fragment arguments.
 * Entries are matched by babyId ignoring case.
 */
public class ChildrenProfile implements Serializable {

	private static final long serialVersionUID = 3030178343534147292L;
	
	/** Bound by ChildrenDao and MigrateTo160 as "ChildArray", so the name must stay. */
	private List<Child> children;
	
	public ChildrenProfile() {
		children = new ArrayList<Child>();
	}
	
	public void addChild(Child child) {
		if(child == null) return;
		if(children == null) return;
		children.add(child);
	}
	
	public void updateChild(Child child) {
		if(child == null) return;
		if(children == null) return;
		// Replaces only the first matching entry; with no match nothing is added.
		for(int i=0 ; i<children.size() ; i++) {
			Child temp = children.get(i);
			if(temp.getBabyId().equalsIgnoreCase(child.getBabyId())) {
				children.set(i, child);
				return;
			}
		}
	}
	
	public void removeChild(String babyId) {
		if(babyId == null) return;
		if(children == null) return;
		// Removes only the first entry with that id.
		for(int i=0 ; i<children.size() ; i++) {
			Child temp = children.get(i);
			if(temp.getBabyId().equalsIgnoreCase(babyId)) {
				children.remove(i);
				return;
			}
		}
	}
	
	public Child getChildById(String babyId) {
		Child child = null;
		if(babyId == null) return child;
		if(children == null) return child;
		for(int i=0 ; i<children.size() ; i++) {
			Child temp = children.get(i);
			if(temp.getBabyId().equalsIgnoreCase(babyId)) {
				child = temp;
				break;
			}
		}
		return child;
	}

	public Child getFirstChild() {
		Child child = null;
		if(children == null) return child;
		if(children.size() == 0) return child;
		child = children.get(0);
		return child;
	}
	
	public int getChildrenCount() {
		if(children == null) return 0;
		return children.size();
	}
	
	/**
	 * Returns the live list, so callers' edits change this profile; it can be null.
	 */
	public List<Child> getChildren() {
		return children;
	}

}
