/*
 * Holds the bookmark list that SmartBookMarkDao writes under the field name bookmarks, with
 * append, case-insensitive lookup by ID, and removal.
 */
package com.daldavia.base.smartinfo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartBookMarkProfile implements Serializable {

	private static final long serialVersionUID = 6899839906051865877L;

	private List<SmartBookMark> bookmarks = new ArrayList<SmartBookMark>();

	public SmartBookMarkProfile() {
		this.bookmarks = new ArrayList<SmartBookMark>();
	}

	public SmartBookMarkProfile(List<SmartBookMark> bookmarks) {
		// Keeps the caller's list itself, not a copy, so changes on either side are shared; a null
		// list is recreated by addSmartBookMark.
		this.bookmarks = bookmarks;
	}

	public List<SmartBookMark> getBookmarks() {
		return bookmarks;
	}

	public void setBookmarks(List<SmartBookMark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public void addSmartBookMark(SmartBookMark smartBookMark) {
		if (smartBookMark != null) {
			if (this.bookmarks == null) {
				this.bookmarks = new ArrayList<SmartBookMark>();
			}
			this.bookmarks.add(smartBookMark);
		}
	}

	/**
	 * Returns the first entry whose ID equals id ignoring case, e.g. "ab12" finds "AB12"; a null
	 * id, null list or no match gives null.
	 */
	public SmartBookMark getSmartBookMarkById(String id) {

		if (id == null) {
			return null;
		}

		if (this.bookmarks == null) {
			return null;
		}

		for (int i = 0; i < bookmarks.size(); i++) {
			SmartBookMark smartBookMark = bookmarks.get(i);
			String bookmarkId = smartBookMark.getID();
			if (bookmarkId.equalsIgnoreCase(id)) {
				return smartBookMark;
			}
		}

		return null;
	}

	public void removeSmartBookMark(String id) {
		if (id == null) {
			return;
		}
		if (this.bookmarks == null) {
			return;
		}
		// Only the first matching entry is removed; the break also stops the loop from skipping
		// the element that shifts into index i.
		for (int i = 0; i < bookmarks.size(); i++) {
			SmartBookMark temp = bookmarks.get(i);
			String tempId = temp.getID();
			if (tempId.equalsIgnoreCase(id)) {
				bookmarks.remove(i);
				break;
			}
		}
	}
}
