/*
 * Holds the list of read records that SmartReadDao saves, with append, case-insensitive lookup and
 * removal by ID.
 */
package com.daldavia.base.smartinfo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * XStream root of the read file. SmartReadDao binds the field name "readInfo" by alias.
 */
public class SmartReadProfile implements Serializable {

    private static final long serialVersionUID = 3951198203203493578L;

    private List<SmartRead> readInfo = new ArrayList<SmartRead>();
    
    public SmartReadProfile(){
	this.readInfo = new ArrayList<SmartRead>();
    }

    public SmartReadProfile(List<SmartRead> smartRead) {
	// Keeps the caller's list rather than a copy; null is allowed and is replaced on the next
	// addReadInfo.
	this.readInfo = smartRead;
    }

    public List<SmartRead> getReadInfo() {
        return readInfo;
    }

    public void setReadInfo(List<SmartRead> smartRead) {
        this.readInfo = smartRead;
    }

    public void addReadInfo(SmartRead smartRead){
	if(smartRead!= null){
	    if (this.readInfo == null) {
		this.readInfo = new ArrayList<SmartRead>();
	    }
	    this.readInfo.add(smartRead);
	}
    }
    
    public SmartRead getReadInfoById(String id) {

	if (id == null) {
	    return null;
	}

	if (this.readInfo == null) {
	    return null;
	}

	for (int i = 0; i < readInfo.size(); i++) {
	    SmartRead temp = readInfo.get(i);
	    String tempId = temp.getID();
	    // Comparing from the id side means entries with a null ID simply never match; e.g. id "r1"
	    // finds "R1".
	    if (id.equalsIgnoreCase(tempId)) {
		return temp;
	    }
	}

	return null;
    }
    
    public void removeReadInfo(String id) {
	if (id == null) {
	    return;
	}
	if (this.readInfo == null) {
	    return;
	}
	for (int i = 0; i < readInfo.size(); i++) {
	    SmartRead temp = readInfo.get(i);
	    String tempId = temp.getID();
	    // Removes only the first entry that matches ignoring case; breaking right after remove
	    // keeps the loop off the shifted list.
	    if (id.equalsIgnoreCase(tempId)) {
		readInfo.remove(i);
		break;
	    }
	}
    }
}
