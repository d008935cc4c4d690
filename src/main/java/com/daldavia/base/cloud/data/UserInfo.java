package com.daldavia.base.cloud.data;

import java.io.Serializable;
import java.util.Arrays;

/**
 * ユーザーの情報を格納するためのクラスです。
 * 
 * 
 */
public class UserInfo implements Serializable, Comparable<UserInfo> {
	
	/**
	 * The position of each code in COUNTRY_ARRAY is the index used by getCountryIndex and
	 * getCountryByIndex. New codes must go before "-" so that it stays last, and inserting one in
	 * the middle shifts the meaning of indexes already saved.
	 */
	private static final long serialVersionUID = 2244258621372255540L;
	// 使用する国が追加されたら、ここに追加してください。末尾は不明（その他）を表します。
	private static final String[] COUNTRY_ARRAY = {"JP", "CN", "US", "-"};
	
	private String appUserId;

	private String terminalId;

	private String sex;

	private String generation;

	private String region1;

	private String region2;

	private String region3;

	/**
	 * Default constructor
	 * 
	 */
	public UserInfo() {
	}
	
	/**
	 * 
	 * @param appUserId
	 * @param terminalId
	 * @param sex
	 * @param generation
	 * @param region1
	 * @param region2
	 * @param region3
	 * @param modifyDate
	 * @param sentDate
	 */
	public UserInfo(String appUserId, String terminalId, String sex, String generation,
			String region1, String region2, String region3, String modifyDate, String sentDate) {
		this.appUserId = appUserId;
		this.terminalId = terminalId;
		this.sex = sex;
		this.generation = generation;
		this.region1 = region1;
		this.region2 = region2;
		this.region3 = region3;
	}
	
	/**
	 * Comparable implementation.
	 */
	@Override
	public int compareTo(UserInfo user) {
		// Orders by appUserId alone, as case-sensitive text. For example, "10000" sorts before
		// "9", and "A1" and "a1" sort apart even though UserInfoEvent treats them as the same
		// user.
		return this.appUserId.compareTo(user.getAppUserId());
	}
	
	/**
	 * 指定されたインデックスから国を表す文字列を返します。
	 * 
	 * @param index
	 * @return
	 */
	public static String getCountryByIndex(int index) {
		
		// Any index above the last position maps to the last entry. With four entries, index 7
		// returns "-".
		if (index > COUNTRY_ARRAY.length - 1) {
			index = COUNTRY_ARRAY.length - 1;	// 不明（その他）として設定します。
		}
		return COUNTRY_ARRAY[index];
	}
	
	/**
	 * 指定された文字列から国のインデックスを返します。
	 * 
	 * @param countryString
	 * @return
	 */
	public static int getCountryIndex(String countryString) {

		// The input is trimmed, then matched exactly with case counted. " JP " gives 0, while "jp"
		// is not found and gives 3.
		int index = Arrays.asList(COUNTRY_ARRAY).indexOf(countryString.trim());
		if (index < 0) {
			index = COUNTRY_ARRAY.length - 1;	// 不明（その他）として設定します。
		}
		return index;
	}

	/**
	 * @return the appUserId
	 */
	public String getAppUserId() {
		return appUserId;
	}

	/**
	 * @param appUserId
	 *            the appUserId to set
	 */
	public void setAppUserId(String appUserId) {
		this.appUserId = appUserId;
	}

	/**
	 * @return the terminalId
	 */
	public String getTerminalId() {
		return terminalId;
	}

	/**
	 * @param terminalId
	 *            the terminalId to set
	 */
	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	/**
	 * @return the sex
	 */
	public String getSex() {
		return sex;
	}

	/**
	 * @param sex
	 *            the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @return the generation
	 */
	public String getGeneration() {
		return generation;
	}

	/**
	 * @param generation
	 *            the generation to set
	 */
	public void setGeneration(String generation) {
		this.generation = generation;
	}

	/**
	 * @return the region1
	 */
	public String getRegion1() {
		return region1;
	}

	/**
	 * @param region1
	 *            the region1 to set
	 */
	public void setRegion1(String region1) {
		this.region1 = region1;
	}

	/**
	 * @return the region2
	 */
	public String getRegion2() {
		return region2;
	}

	/**
	 * @param region2
	 *            the region2 to set
	 */
	public void setRegion2(String region2) {
		this.region2 = region2;
	}

	/**
	 * @return the region3
	 */
	public String getRegion3() {
		return region3;
	}

	/**
	 * @param region3
	 *            the region3 to set
	 */
	public void setRegion3(String region3) {
		this.region3 = region3;
	}
}
