package com.daldavia.base.smartinfo.data;

import java.io.Serializable;

/**
 * The user's comment and rating of one smart info article. SmartInfoCommentDao binds the field
 * names by name, so renaming a field breaks saved files.
 */
public class SmartInfoComment implements Serializable {

	private static final long serialVersionUID = -6663076080822625394L;

	private String ID;

	private String Comment;

	/** The rating as text; it goes to the statistics as the evaluation. */
	private String Point;

	public SmartInfoComment() {
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}
}
