/*
 * Base for list adapters that keeps an inflater from the given context and a row count that
 * subclasses read through getDisplayRows; addDisplayRows changes that count and returns the new
 * total.
 */
package com.daldavia.apps.babycal.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BabyCalBaseAdapter extends BaseAdapter {

	List<String> list = new ArrayList<String>();
	private LayoutInflater mInflater;
	/**
	 * Starts at 0 with the one-argument constructor.
	 */
	private int displayRows;

	public BabyCalBaseAdapter(Context context) {

		mInflater = LayoutInflater.from(context);
	}

	public BabyCalBaseAdapter(Context context, int displayRows) {
		this(context);
		this.displayRows = displayRows;
	}

	protected LayoutInflater getInflater() {
		return mInflater;
	}

	public int addDisplayRows(int i) {
		displayRows += i;
		return displayRows;
	}

	protected int getDisplayRows() {
		return displayRows;
	}
}
