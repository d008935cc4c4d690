/*
 * Plain bean for one recommended-info entry that SmartInfoDao fills from XML, plus two helpers
 * that prepare title and company text for display. The capitalised field names must stay as they
 * are, because SmartInfoDao binds each one by its name string. All fields are strings, including
 * dates and flags, so any parsing happens elsewhere.
 */
package com.daldavia.base.smartinfo.data;

import java.io.Serializable;

// 记录smartinfo的数据结构
public class SmartRecord implements Serializable{

	/**
	 * Fixed so Java-serialized forms stay compatible while the class changes; changing it stops
	 * objects serialized with the old value from being read.
	 */
	private static final long serialVersionUID = 486926968181627727L;

	// Title为null时返回""
	public String getTitleDisplayString() {
		// The pattern is the regex \\n, which matches the two characters backslash and n, not a
		// line break, so stored text Line1\nLine2 becomes Line1Line2 while real line breaks stay.
		return this.Title == null ? "" : this.Title.replaceAll("\\\\n", "");
	}
	
	private boolean isNullOrEmpty(String str){
	    // Treats null and the empty string alike; whitespace-only text counts as non-empty.
	    return str == null || str.length() <= 0;
	}

	// CompanyName为null或者""时返回""
	public String getSubTitleDisplayString() {
		// A company X yields (X); null or empty yields an empty string, so callers can append the
		// result without checks.
		return isNullOrEmpty(CompanyName) || CompanyName.length() <= 0 ? ""
				: "(" + CompanyName + ")";
	}

	// <ID>id为8位纯半角数字</ID>
	private String ID;

	// <Title><![CDATA[表题]]></Title>
	private String Title;

	// <CompanyName><![CDATA[公司名称]]></CompanyName>
	private String CompanyName;

	// <Writer><![CDATA[撰稿人]]></Writer>
	private String Writer;

	// <Descript><![CDATA[正文]]></Descript>
	private String Descript;

	// <LinkName><![CDATA[ゑクリア(OS)ЗИОЙクリアOS[リンク表示]]></LinkName>
	private String LinkName;

	// <Link><![CDATA[http://AAAAAAAAAAA]]></Link>
	private String Link;

	// <ImgUrl><![CDATA[画像URL]]></ImgUrl>
	private String ImgUrl;

	// <ImgLink><![CDATA[画像リンクURL]]></ImgLink>
	private String ImgLink;

	// <RegistDate><![CDATA[[yyyyMMdd]登録日]]></RegistDate>
	private String RegistDate;

	// <TimeRangeFrom><![CDATA[yyyyMMdd][HHMM][HHMM]HHMMを過ぎると表到]]></TimeRangeFrom>
	private String TimeRangeFrom;

	// <TimeRangeTo><![CDATA[yyyyMMdd][HHMM][HHMM]HHMMを過ぎると表到]]></TimeRangeTo>
	private String TimeRangeTo;

	// <Type><![CDATA[1[yva]クチクミクチ]]></Type>
	private String Type;

	// <Other><![CDATA[0/1 クチ/クO]]></Other>
	private String Other;

	// <MailTo>
	private String MailTo;

	// <MailTitle><![CDATA[ケマチツルイ]]></MailTitle>
	private String MailTitle;

	// <Referer><![CDATA[http://AAAAAAAAAA]]></Referer>
	private String Referer;

	/**
	 * Leaves every field null, so any getter may return null until a value is set or read from
	 * XML.
	 */
	public SmartRecord() {
	}

	public String getID() {
		return ID;
	}

	/**
	 * Setters store values as given with no validation; the formats noted on the fields are not
	 * checked.
	 */
	public void setID(String iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getCompanyName() {
		return CompanyName;
	}

	public void setCompanyName(String companyName) {
		CompanyName = companyName;
	}

	public String getWriter() {
		return Writer;
	}

	public void setWriter(String writer) {
		Writer = writer;
	}

	public String getDescript() {
		return Descript;
	}

	public void setDescript(String descript) {
		Descript = descript;
	}

	public String getLinkName() {
		return LinkName;
	}

	public void setLinkName(String linkName) {
		LinkName = linkName;
	}

	public String getLink() {
		return Link;
	}

	public void setLink(String link) {
		Link = link;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getImgLink() {
		return ImgLink;
	}

	public void setImgLink(String imgLink) {
		ImgLink = imgLink;
	}

	public String getRegistDate() {
		return RegistDate;
	}

	public void setRegistDate(String registDate) {
		RegistDate = registDate;
	}

	public String getTimeRangeFrom() {
		return TimeRangeFrom;
	}

	public void setTimeRangeFrom(String timeRangeFrom) {
		TimeRangeFrom = timeRangeFrom;
	}

	public String getTimeRangeTo() {
		return TimeRangeTo;
	}

	public void setTimeRangeTo(String timeRangeTo) {
		TimeRangeTo = timeRangeTo;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getOther() {
		return Other;
	}

	public void setOther(String other) {
		Other = other;
	}

	public String getMailTo() {
		return MailTo;
	}

	public void setMailTo(String mailTo) {
		MailTo = mailTo;
	}

	public String getMailTitle() {
		return MailTitle;
	}

	public void setMailTitle(String mailTitle) {
		MailTitle = mailTitle;
	}

	public String getReferer() {
		return Referer;
	}

	public void setReferer(String referer) {
		Referer = referer;
	}

	@Override
	public String toString() {
		// Only four of the seventeen fields are printed, so two records that differ only in, say,
		// Link print the same.
		return "SmartRecord [ID=" + ID + ", Title=" + Title + ", CompanyName="
				+ CompanyName + ", Writer=" + Writer + "]";
	}

}
