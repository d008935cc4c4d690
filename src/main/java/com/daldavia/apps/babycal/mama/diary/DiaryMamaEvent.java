/*
 * Holds the list of diary entries. Updates and removals work by list position and ignore any index
 * outside the list.
 */
package com.daldavia.apps.babycal.mama.diary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiaryMamaEvent implements Serializable {

	private static final long serialVersionUID = 7616941194751932607L;

	private List<DiaryMama> diaryList;

	public DiaryMamaEvent() {
		diaryList = new ArrayList<DiaryMama>();
	}

	public DiaryMamaEvent(List<DiaryMama> diaryList) {
		this.diaryList = diaryList;
	}

	public void addDiary(DiaryMama diary) {
		// Does nothing when the list is null, for example after setDiaryList(null).
		if (diaryList != null) {
			diaryList.add(diary);
		}
	}

	public void updateDiary(DiaryMama diary, int index) {
		// Indexes outside 0..size-1 are ignored without error; with 3 entries, index 3 changes
		// nothing.
		if (index >= 0 && index < diaryList.size())
			diaryList.set(index, diary);
	}

	public void removeDiary(int index) {
		if (index >= 0 && index < diaryList.size())
			diaryList.remove(index);
	}

	/**
	 * Returns the live list, which DiaryMamaDao sorts in place.
	 */
	public List<DiaryMama> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(List<DiaryMama> diaryList) {
		this.diaryList = diaryList;
	}

}
