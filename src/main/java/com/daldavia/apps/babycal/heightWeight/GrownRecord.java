/*
 * Wraps the list of Grown entries that GrownDao sorts and saves and that the list screen shows and
 * edits by position.
 */
package com.daldavia.apps.babycal.heightWeight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GrownRecord implements Serializable {

	private static final long serialVersionUID = -1516804118117896228L;

	private List<Grown> grownList = new ArrayList<Grown>();

	public GrownRecord() {
		this.grownList = new ArrayList<Grown>();
	}
	
	/**
	 * Keeps the given list itself, so later changes made through either reference are shared.
	 */
	public GrownRecord(List<Grown> grownList) {
		this.grownList = grownList;
	}

	public void addGrown(Grown grown){
		if(grownList != null){
			grownList.add(grown);
		}
	}
	
	/**
	 * Positions outside 0..size-1 are ignored here and in removeGrown, so a stale index changes
	 * nothing.
	 */
	public void updateGrown(Grown grown,int pos){
		if(pos>=0 && pos<grownList.size()){
			grownList.set(pos, grown);
		}
	}

	public void removeGrown(int pos){
		if(pos>=0 && pos<grownList.size()){
			grownList.remove(pos);
		}
	}

	public List<Grown> getGrownList() {
		return grownList;
	}

	public void setGrownList(List<Grown> grownList) {
		this.grownList = grownList;
	}
}
