/*
 * Wraps the ordered list of Sleep records that SleepDao serializes. Update and remove silently
 * ignore positions outside 0 to size-1. The list is handed out directly, so callers change it in
 * place.
 */
package com.daldavia.apps.babycal.sleep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Sleepイベントのリストを保持しているクラスです。<br>
 */

public class SleepEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Sleep> sleepList = new ArrayList<Sleep>();

	public SleepEvent() {
		this.sleepList = new ArrayList<Sleep>();
	}
	
	public SleepEvent(List<Sleep> sleepList) {
		this.sleepList = sleepList;
	}
	
	public void addSleep(Sleep sleep){
		// The list-taking constructor or setSleepList may store null, in which case adding does
		// nothing.
		if(sleepList != null){
			sleepList.add(sleep);
		}
	}

	public void updateSleep(Sleep sleep, int position){
		if(position >= 0 && position < sleepList.size()){
			sleepList.set(position, sleep);
		}
	}
	
	public void removeSleep(int position){
		if(position >= 0 && position < sleepList.size()){
			sleepList.remove(position);
		}
	}
	
	public List<Sleep> getSleepList() {
		return sleepList;
	}
	
	public void setSleepList(List<Sleep> sleepList) {
		this.sleepList = sleepList;
	}

}
