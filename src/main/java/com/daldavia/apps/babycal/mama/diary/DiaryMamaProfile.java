/*
 * Serializable holder for a list of DiaryMama entries. The no-argument constructor starts an empty
 * list, while the list constructor and setDiary store the given list itself, so later changes the
 * caller makes are visible here.
 */
package com.daldavia.apps.babycal.mama.diary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiaryMamaProfile implements Serializable
{
    private static final long serialVersionUID = -3272079170560010509L;
    private List<DiaryMama> diary = new ArrayList<DiaryMama>();

    public DiaryMamaProfile()
    {
        diary = new ArrayList<DiaryMama>();
    }

    public DiaryMamaProfile(List<DiaryMama> diary)
    {
        this.diary = diary;
    }

    public void addChild(DiaryMama diary)
    {
        // Null entries are skipped, so the list holds only non-null diaries added this way.
        if (diary != null)
        {
            this.diary.add(diary);
        }
    }

    public void updateDiary(DiaryMama childDiary)
    {

    }

    public void removeDiary(String babyId)
    {

    }

    public List<DiaryMama> getDiary()
    {
        return diary;
    }

    public void setDiary(List<DiaryMama> diary)
    {
        this.diary = diary;
    }

}
