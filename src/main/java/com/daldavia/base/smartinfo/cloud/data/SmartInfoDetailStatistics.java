/*
 * Plain serializable record of four strings (user, carrier, item id, reference date) that
 * SmartInfoDetailStatisticsDao appends to an XML-backed list inside
 * SmartInfoDetailStatisticsEvent. No validation or formatting is applied to any value.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;

public class SmartInfoDetailStatistics implements Serializable {
    private static final long serialVersionUID = -9001959042707787972L;

    /**
     * SmartInfoDetailStatisticsDao names these fields as strings in its aliasField calls:
     * AppUserId becomes UserId, CarrierId becomes TerminalId, SmartInfoID becomes SmartInfoId and
     * ReferDate becomes ReferenceDate. Renaming a field without updating those calls breaks that
     * XML mapping.
     */
    private String AppUserId;

    private String CarrierId;

    private String SmartInfoID;

    private String ReferDate;

    public SmartInfoDetailStatistics() {
        super();
    }

    public SmartInfoDetailStatistics(String appUserId,
                                     String carrierId,
                                     String smartInfoID,
                                     String referDate) {
        super();
        AppUserId = appUserId;
        CarrierId = carrierId;
        SmartInfoID = smartInfoID;
        ReferDate = referDate;
    }

    public String getAppUserId() {
        return AppUserId;
    }

    public void setAppUserId(String appUserId) {
        AppUserId = appUserId;
    }

    public String getCarrierId() {
        return CarrierId;
    }

    public void setCarrierId(String carrierId) {
        CarrierId = carrierId;
    }

    public String getSmartInfoID() {
        return SmartInfoID;
    }

    public void setSmartInfoID(String smartInfoID) {
        SmartInfoID = smartInfoID;
    }

    public String getReferDate() {
        return ReferDate;
    }

    public void setReferDate(String referDate) {
        ReferDate = referDate;
    }
}
