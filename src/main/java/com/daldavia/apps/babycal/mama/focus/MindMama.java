/*
 * Holds one focus-list entry as plain fields with getters and setters. The class is Serializable,
 * so an entry can be written to a stream or put in a Bundle.
 */
package com.daldavia.apps.babycal.mama.focus;

import java.io.Serializable;

/**
 * フォーカス一覧の1件分のデータオブジェクト.
 *
 */
public class MindMama implements Serializable {
    
    /**
     * A fixed id keeps instances written by earlier builds readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -2246844336708143710L;
    
    private String registeDateTime;
    
    private String contents;
    
    private String mind;
    
    /**
     * Stays 0 until setType is called.
     */
    private int type;

    ///////////////////////////////////////////
    // setter/getter
    ///////////////////////////////////////////

    public String getRegisteDateTime() {
        return registeDateTime;
    }

    public void setRegisteDateTime(String registeDateTime) {
        this.registeDateTime = registeDateTime;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getMind() {
        return mind;
    }

    public void setMind(String mind) {
        this.mind = mind;
    }

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
    
}
