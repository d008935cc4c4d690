package com.daldavia.apps.babycal.backup;

import java.io.Serializable;

/**
 * The time of the last successful backup, kept in SendInfo.xml as the nested Event element.
 * SendInfoDao binds sendDate as SendDate and allows only this class and SendInfoEvent, so any new
 * field type must be allowed there too.
 */
public class SendInfo implements Serializable {

    private static final long serialVersionUID = -2058154684477012957L;

    /** "yyyy-MM-dd HH:mm:ss"; null until the first backup. */
    private String sendDate;

    public SendInfo() {
    }

    public SendInfo(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getSendDate() {
        return sendDate;
    }
}
