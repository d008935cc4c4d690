/*
 * Adds nothing to BaseAdapter beyond forwarding the context and a static map accessor with no data
 * behind it.
 */
package com.daldavia.base.calendar.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * おふろアダプター
 */
public class BabyCalBathAdapter extends BaseAdapter {

	/**
	 * TAG
	 */
	private static final String TAG = BabyCalBathAdapter.class.getSimpleName();

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 */
	public BabyCalBathAdapter(Context context) {
		// The context ends up in BaseAdapter's private field, which this subclass cannot read
		// back.
		super(context);
	}

	/**
	 * @return 常に null
	 */
	public static Map<String, List> getEventsOfChildId() {
		return null;
	}

}
