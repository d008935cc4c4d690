/*
 * Holds one diary entry as five strings: baby name, mood code, registration time, memo and image
 * name. It is serializable so it can travel in a Bundle inside a DiaryEvent. DiaryDao maps each
 * field name to an XML element, so renaming a field needs the matching alias changed there too.
 */
package com.daldavia.apps.babycal.diary;

import java.io.Serializable;

/**
 * 育児日記 Diary **/

public class Diary implements Serializable {

	private static final long serialVersionUID = 2137136392196558307L;

	private String babyName;// ベビー名

	/**
	 * DiaryList shows "0", "1" and "2" as three different mood images.
	 */
	private String mind;// こころの状態

	/**
	 * Entries are ordered by comparing this text character by character, so its format must sort
	 * in chronological order.
	 */
	private String registeDateTime;// 登録日時

	private String memo;// メモ

	private String imageName;// 画像名

	// コンストラクタ
	public Diary() {
	}

	/**
	 * コンストラクタ Diary
	 * 
	 * @param babyName
	 *            ベビー名
	 * @param mind
	 *            こころの状態
	 * @param registeDateTime
	 *            登録日時
	 * @param memo
	 *            メモ
	 * @param imageName
	 *            画像名
	 */
	public Diary(String babyName, String mind, String registeDateTime,
			String memo, String imageName) {
		super();
		this.babyName = babyName;
		this.mind = mind;
		this.registeDateTime = registeDateTime;
		this.memo = memo;

		if (imageName != null) {
			this.imageName = imageName;
		}

	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getMind() {
		return mind;
	}

	public void setMind(String mind) {
		this.mind = mind;
	}

	public String getRegisteDateTime() {
		return registeDateTime;
	}

	public void setRegisteDateTime(String registeDateTime) {
		this.registeDateTime = registeDateTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

}
