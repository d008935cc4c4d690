/*
 * Wraps the list of lessons that LessonDao stores as one XML document and LessonList shows.
 */
package com.daldavia.apps.babycal.lesson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LessonEvent implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private List<Lesson> lessonList = new ArrayList<Lesson>();

	public LessonEvent() {
		super();
		this.lessonList = new ArrayList<Lesson>();
	}

	/**
	 * Keeps the given list itself rather than a copy.
	 */
	public LessonEvent(List<Lesson> lessonList) {
		super();
		this.lessonList = lessonList;
	}

	public void addLesson(Lesson lesson) {
		if (lessonList != null) {
			lessonList.add(lesson);
		}
	}

	/**
	 * Indexes outside 0 to size-1 are ignored silently, for both update and removal.
	 */
	public void updateLesson(Lesson lesson, int i) {
		if (i >= 0 && i < lessonList.size()) {
			lessonList.set(i, lesson);
		}
	}

	public void removeLesson(int i) {
		if (i >= 0 && i < lessonList.size()) {
			lessonList.remove(i);
		}
	}
	
	public List<Lesson> getLessonList() {
		return lessonList;
	}

	public void setLessonList(List<Lesson> lessonList) {
		this.lessonList = lessonList;
	}

}
