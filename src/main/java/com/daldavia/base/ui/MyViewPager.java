package com.daldavia.base.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that reports to a ChangeViewCallback: the index of each page selected, and a swipe
 * that tries to go past the first or the last page.
 */
public class MyViewPager extends ViewPager {

	private ChangeViewCallback mChangeViewCallback;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;

	/**
	 * Listener of the pager's page and edge events.
	 */
	public interface ChangeViewCallback {
		/**
		 * The user swiped towards a page before the first (start) or after the last (end).
		 */
		public void changeView(boolean start, boolean end);

		/**
		 * The page at index became the current page.
		 */
		public void getCurrentPageIndex(int index);
	}

	public MyViewPager(Context context) {
		super(context);
		init(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mChangeViewCallback != null) {
					mChangeViewCallback.getCurrentPageIndex(position);
				}
			}
		});
	}

	public void setChangeViewCallback(ChangeViewCallback callback) {
		mChangeViewCallback = callback;
	}

	/**
	 * Watches every gesture, also those the pages handle themselves. A mostly horizontal swipe
	 * that ends on the first page going back, or on the last page going forward, is reported
	 * through changeView.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			checkEdgeSwipe(ev.getX() - mDownX, ev.getY() - mDownY);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void checkEdgeSwipe(float dx, float dy) {
		if (mChangeViewCallback == null || getAdapter() == null) {
			return;
		}
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return;
		}
		int count = getAdapter().getCount();
		int current = getCurrentItem();
		boolean start = dx > 0 && current == 0;
		boolean end = dx < 0 && current >= count - 1;
		if (start || end) {
			mChangeViewCallback.changeView(start, end);
		}
	}
}
