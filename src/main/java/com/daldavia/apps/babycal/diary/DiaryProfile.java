package com.daldavia.apps.babycal.diary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 育児日記プロフィールクラス List DiaryProfile
 * 
 * @param diary
 *            日記 List<Diary>
 */
public class DiaryProfile implements Serializable {

	/**
	 * Keep this value fixed because the class is Serializable.
	 */
	private static final long serialVersionUID = -3272079170560010509L;

	/* 日記 */
	private List<Diary> diary = new ArrayList<Diary>();

	/* コンストラクタ */
	public DiaryProfile() {
		diary = new ArrayList<Diary>();
	}

	/**
	 * Stores the given list itself, without a copy.
	 */
	public DiaryProfile(List<Diary> diary) {
		super();
		this.diary = diary;
	}

	/**
	 * 日記を追加
	 * 
	 * @param diary
	 *            追加日記 Diary
	 */
	public void addChild(Diary diary) {
		// A null diary is ignored.
		if (diary != null) {
			this.diary.add(diary);
		}
	}

	/**
	 * 日記を更新
	 * 
	 * @param childDiary
	 *            日記 Diary
	 */
	public void updateDiary(Diary childDiary) {

	}

	/**
	 * 日記を削除
	 * 
	 * @param babyId
	 *            BabyId String
	 */
	public void removeDiary(String babyId) {

	}

	/* 内容を参照 */
	public List<Diary> getDiary() {
		return diary;
	}

	/* 内容を参照設定 */
	public void setDiary(List<Diary> diary) {
		this.diary = diary;
	}

}
