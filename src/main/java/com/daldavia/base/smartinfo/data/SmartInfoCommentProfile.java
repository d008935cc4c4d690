/*
 * Holds the comment list that SmartInfoCommentDao serializes under the field name comments, with
 * append, case-insensitive lookup by ID, and replace-or-append by ID.
 */
package com.daldavia.base.smartinfo.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SmartInfoCommentProfile implements Serializable {

	private static final long serialVersionUID = 569368015513225540L;

	private List<SmartInfoComment> comments = new ArrayList<SmartInfoComment>();

	public SmartInfoCommentProfile() {
		this.comments = new ArrayList<SmartInfoComment>();
	}

	public SmartInfoCommentProfile(List<SmartInfoComment> comments) {
		// Stores the given list itself, so the caller and this profile share it.
		this.comments = comments;
	}

	public List<SmartInfoComment> getComments() {
		return comments;
	}

	public void setComments(List<SmartInfoComment> comments) {
		this.comments = comments;
	}

	public void addSmartInfoComment(SmartInfoComment smartInfoComment) {
		if (smartInfoComment != null) {
			if (this.comments == null) {
				this.comments = new ArrayList<SmartInfoComment>();
			}
			this.comments.add(smartInfoComment);
		}
	}

	/**
	 * Returns the first comment whose ID matches ignoring case; a null id, null list or no match
	 * returns null.
	 */
	public SmartInfoComment getSmartInfoCommentById(String id) {

		if (id == null) {
			return null;
		}

		if (this.comments == null) {
			return null;
		}

		for (int i = 0; i < comments.size(); i++) {
			SmartInfoComment smartInfoComment = comments.get(i);
			String commentId = smartInfoComment.getID();
			if (commentId.equalsIgnoreCase(id)) {
				return smartInfoComment;
			}
		}

		return null;
	}

	public void updateOrAddSmartInfoComment(SmartInfoComment smartInfoComment) {
		if (smartInfoComment == null) {
			return;
		}

		if (this.comments == null) {
			return;
		}
		boolean updateFlag = false;
		// For a list [A, B] where B has ID "B", a comment with ID "b" replaces B at index 1 and
		// keeps its position; with no match it is appended at the end.
		for (int i = 0; i < comments.size(); i++) {
			SmartInfoComment temp = comments.get(i);
			String tempId = temp.getID();
			if (tempId.equalsIgnoreCase(smartInfoComment.getID())) {
				updateFlag = true;
				comments.set(i, smartInfoComment);
				break;
			}
		}
		if (!updateFlag) {
			addSmartInfoComment(smartInfoComment);
		}
	}
}
