/*
 * Serializable wrapper for one SendInfo, stored as the root XML object by SendInfoDao; the no-arg
 * constructor starts with a fresh SendInfo, while the other keeps whatever is passed, including
 * null.
 */
package com.daldavia.apps.babycal.backup;

import java.io.Serializable;

public class SendInfoEvent implements Serializable {
    
    private static final long serialVersionUID = 1;
    private SendInfo sendInfo = new SendInfo();
    
    public SendInfoEvent() {
        sendInfo = new SendInfo();
    }
    
    public SendInfoEvent(SendInfo sendInfo) {
        super();
        this.sendInfo = sendInfo;
    }
    
    public SendInfo getSendInfo() {
        return this.sendInfo;
    }
    
    public void setSendInfo(SendInfo sendInfo) {
        this.sendInfo = sendInfo;
    }
}
