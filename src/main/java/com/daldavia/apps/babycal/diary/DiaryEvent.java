package com.daldavia.apps.babycal.diary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 育児日記クラス リスト DiaryEvent
 * 
 */
public class DiaryEvent implements Serializable {

	/**
	 * Keep this value fixed: the whole object is passed through a fragment Bundle as Serializable.
	 */
	private static final long serialVersionUID = 7616941194751932607L;

	// 日記リスト
	private List<Diary> diaryList = new ArrayList<Diary>();

	// コンストラク
	public DiaryEvent() {
		diaryList = new ArrayList<Diary>();
	}

	/**
	 * コンストラクタ DiaryEvent
	 * 
	 * @param diaryList
	 *            日記リスト List<Diary>
	 */
	public DiaryEvent(List<Diary> diaryList) {
		super();
		// Stores the given list itself, so later changes made through either reference show in
		// both.
		this.diaryList = diaryList;
	}

	/**
	 * 日記情報を追加
	 * 
	 * @param diary
	 *            一つ日記 Diary
	 */
	public void addDiary(Diary diary) {
		// With a null list the entry is dropped without an error.
		if (diaryList != null) {
			diaryList.add(diary);
		}
	}

	/**
	 * 日記情報を更新
	 * 
	 * @param diaryList
	 *            　更新する日記
	 * @param index
	 *            　更新するインデックス
	 */
	public void updateDiary(Diary diaryList, int index) {
		// An index outside 0..size-1 is ignored and throws nothing.
		if (index < 0 || index >= this.diaryList.size()) {
			// 何もしない
		} else {
			this.diaryList.set(index, diaryList);
		}
	}

	/**
	 * 日記情報を削除
	 * 
	 * @param index
	 *            　日記インデックス
	 */
	public void removeDiary(int index) {
		if (index < 0 || index >= this.diaryList.size()) {
			// 何もしない
		} else {
			this.diaryList.remove(index);
		}
	}

	/*
	 * 日記情報リストを取得
	 */
	public List<Diary> getDiaryList() {
		return diaryList;
	}

	/* 日記情報リストを設定。 */
	public void setDiaryList(List<Diary> diaryList) {
		this.diaryList = diaryList;
	}
}
