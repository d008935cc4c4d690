package com.daldavia.base.calendar.adapter;

import android.content.Context;

/**
 * カレンダー情報リストアダプターの基底クラス。
 */
public class BaseAdapter {

	/** コンテクスト。 */
	private Context mContext;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public BaseAdapter(Context context) {
		// The context is stored as given, with no null check.
		mContext = context;
	}
}
