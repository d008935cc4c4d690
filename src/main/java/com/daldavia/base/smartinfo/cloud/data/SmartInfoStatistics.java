/*
 * Serializable record describing one item as seen by a user: identifiers, title, writer, app
 * version, favourite flag, comment, display count, evaluation with its date, and a read flag. All
 * values except the int DisplayNum are strings with no parsing or validation.
 * SmartInfoStatisticsEvent keys entries by SmartInfoID, compared case-insensitively, when looking
 * them up or replacing them. SmartInfoStatisticsDao persists the entries as XML.
 */
package com.daldavia.base.smartinfo.cloud.data;

import java.io.Serializable;

public class SmartInfoStatistics implements Serializable {
    private static final long serialVersionUID = -7416878154413740923L;

    /**
     * SmartInfoStatisticsDao.setupXStreamObject references these field names as strings and maps
     * them to element names such as UserId, TerminalId, Title, Write, VersionNo and Count.
     * Renaming a field without updating those calls breaks reading of existing files.
     */
    private String AppUserId;
    
    private String CarrierId;
    
    /**
     * SmartInfoStatisticsEvent uses this as the lookup key. Entries whose value is null are
     * removed from the list when a lookup or update scans past them.
     */
    private String SmartInfoID;
    
    private String SmartInfoTitle;
    
    private String WriterName;
    
    private String AppVersion;
    
    private String FavoriteFlg;
    
    private String Comment;
    
    /**
     * This is a primitive int, so it defaults to 0 with the no-argument constructor and cannot be
     * null, unlike every other field here.
     */
    private int DisplayNum;
    
    private String Evaluate;
    
    private String EvaluateDate;
    
    /**
     * No aliasField call names this field, so in XML it appears under its own name, ReadFlg.
     */
    private String ReadFlg;

    public SmartInfoStatistics() {
        super();
    }

    public SmartInfoStatistics(String appUserId, String carrierId, String smartInfoID,
            String smartInfoTitle, String writerName, String appVersion,
            String favoriteFlg, String comment, int displayNum,
            String evaluate, String evaluateDate, String readFlg) {
        super();
        AppUserId = appUserId;
        CarrierId = carrierId;
        SmartInfoID = smartInfoID;
        SmartInfoTitle = smartInfoTitle;
        WriterName = writerName;
        AppVersion = appVersion;
        FavoriteFlg = favoriteFlg;
        Comment = comment;
        DisplayNum = displayNum;
        Evaluate = evaluate;
        EvaluateDate = evaluateDate;
        ReadFlg = readFlg;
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

    public String getSmartInfoTitle() {
        return SmartInfoTitle;
    }

    public void setSmartInfoTitle(String smartInfoTitle) {
        SmartInfoTitle = smartInfoTitle;
    }

    public String getWriterName() {
        return WriterName;
    }

    public void setWriterName(String writerName) {
        WriterName = writerName;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }

    public String getFavoriteFlg() {
        return FavoriteFlg;
    }

    public void setFavoriteFlg(String favoriteFlg) {
        FavoriteFlg = favoriteFlg;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public int getDisplayNum() {
        return DisplayNum;
    }

    public void setDisplayNum(int displayNum) {
        DisplayNum = displayNum;
    }

    public String getEvaluate() {
        return Evaluate;
    }

    public void setEvaluate(String evaluate) {
        Evaluate = evaluate;
    }

    public String getEvaluateDate() {
        return EvaluateDate;
    }

    public void setEvaluateDate(String evaluateDate) {
        EvaluateDate = evaluateDate;
    }

    @Override
    public String toString() {
        return "SmartInfoStatistics [AppUserId=" + AppUserId + ", CarrierId="
                + CarrierId + ", SmartInfoID=" + SmartInfoID
                + ", SmartInfoTitle=" + SmartInfoTitle + ", WriterName="
                + WriterName + ", AppVersion=" + AppVersion + ", FavoriteFlg="
                + FavoriteFlg + ", Comment=" + Comment + ", DisplayNum="
                + DisplayNum + ", Evaluate=" + Evaluate + ", EvaluateDate="
                + EvaluateDate + ", ReadFlg=" + ReadFlg + "]";
    }

    public void setReadFlg(String readFlg) {
        ReadFlg = readFlg;
    }

    public String getReadFlg() {
        return ReadFlg;
    }
}
