/*
 * Stand-in for kankan android-wheel's kankan.wheel.widget.WheelView (the library has no package in
 * any registry). Written from the app's callers (base/ui WheelDialogFragment,
 * WheelCalendarDialogFragment, TemperatureDialogFragment): a vertical wheel of items built in code,
 * with setViewAdapter, setCurrentItem/getCurrentItem, setCyclic and change/scroll listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A wheel of items with one current item, shown in the middle of a few visible rows over a
 * highlighted band. The rows are the adapter's item views, rebound as the wheel turns. The user
 * turns it by dragging or flinging; a tap above or below the middle row brings the tapped row to
 * the middle. In cyclic mode the first item follows the last one.
 */
public class WheelView extends ViewGroup {

	/** Rows shown at once; the current item is in the middle one. */
	private static final int VISIBLE_ITEMS = 5;

	/** Rows bound on each side of the middle row: the visible ones plus one that scrolls in. */
	private static final int SIDE_ROWS = VISIBLE_ITEMS / 2 + 1;

	/** Row height used before any item has been measured, in dp. */
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	/** Duration of a tap scroll and of the settling after a drag, in milliseconds. */
	private static final int SCROLL_DURATION = 300;

	/** Opacity of the rows other than the middle one. */
	private static final float SIDE_ROW_ALPHA = 0.4f;

	private static final int MODE_NONE = 0;
	private static final int MODE_FLING = 1;
	private static final int MODE_SETTLE = 2;

	private ArrayWheelAdapter<?> adapter;

	private int currentItem = 0;

	private boolean cyclic = false;

	/** Pixels the rows are moved down from their rest place while the wheel turns. */
	private int scrollingOffset = 0;

	private int itemHeight = 0;

	/** Row views, index 0 the topmost one; the middle one shows the current item. */
	private final View[] rows = new View[SIDE_ROWS * 2 + 1];

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private boolean scrollingPerformed = false;

	private final Scroller scroller;

	private int animationMode = MODE_NONE;

	private int lastScrollY;

	private VelocityTracker velocityTracker;

	private float downY;

	private float lastTouchY;

	private boolean dragging;

	private final int touchSlop;

	private final int minFlingVelocity;

	private final int maxFlingVelocity;

	private final Paint bandPaint = new Paint();

	private final Paint linePaint = new Paint();

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context, new DecelerateInterpolator());
		bandPaint.setColor(0x2033B5E5);
		bandPaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(0xFF33B5E5);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
		setWillNotDraw(false);
	}

	/**
	 * Sets the adapter that supplies the items, and shows them from the current item.
	 */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		stopAnimation();
		adapter = viewAdapter;
		removeAllViews();
		for (int i = 0; i < rows.length; i++) {
			rows[i] = null;
		}
		scrollingOffset = 0;
		int count = getItemsCount();
		if (count > 0 && (currentItem < 0 || currentItem >= count)) {
			currentItem = 0;
		}
		bindRows();
		requestLayout();
		invalidate();
	}

	/**
	 * @return the index of the current item
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes the item at index the current one, telling the changing listeners. In cyclic mode an
	 * index out of range is wrapped into it; otherwise it is ignored.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		stopAnimation();
		scrollingOffset = 0;
		if (index != currentItem) {
			changeCurrentItem(index);
		} else {
			positionRows();
		}
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		bindRows();
		positionRows();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	// ---------------------------------------------------------------- items and rows

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		int wrapped = index % count;
		return wrapped < 0 ? wrapped + count : wrapped;
	}

	/**
	 * @return the item index row shows, or -1 when that row is empty (before the first or after
	 *         the last item of a wheel that is not cyclic)
	 */
	private int itemIndexOfRow(int row) {
		int count = getItemsCount();
		int index = currentItem + row - SIDE_ROWS;
		if (cyclic) {
			return wrap(index, count);
		}
		return (index < 0 || index >= count) ? -1 : index;
	}

	/**
	 * Fills every row from the adapter, reusing the row views it already has.
	 */
	private void bindRows() {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		for (int row = 0; row < rows.length; row++) {
			int index = itemIndexOfRow(row);
			View old = rows[row];
			View view = adapter.getItem(index < 0 ? 0 : index, old, this);
			if (view != old) {
				if (old != null) {
					removeView(old);
				}
				addView(view);
				rows[row] = view;
			}
			view.setVisibility(index < 0 ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		bindRows();
		positionRows();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		return Math.round(DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	/** @return the top of the middle row */
	private int getCenterTop() {
		return (getHeight() - getItemHeight()) / 2;
	}

	// ---------------------------------------------------------------- measure, layout, drawing

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			childWidthSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
		}
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int maxHeight = 0;
		int maxWidth = 0;
		for (View row : rows) {
			if (row != null) {
				row.measure(childWidthSpec, childHeightSpec);
				maxHeight = Math.max(maxHeight, row.getMeasuredHeight());
				maxWidth = Math.max(maxWidth, row.getMeasuredWidth());
			}
		}
		if (maxHeight > 0) {
			itemHeight = maxHeight;
		}
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: maxWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		positionRows();
	}

	/**
	 * Places the rows around the middle one, moved by the scrolling offset, and dims all but the
	 * middle row.
	 */
	private void positionRows() {
		int height = getItemHeight();
		int centerTop = getCenterTop();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		for (int row = 0; row < rows.length; row++) {
			View view = rows[row];
			if (view == null) {
				continue;
			}
			int top = centerTop + (row - SIDE_ROWS) * height + scrollingOffset;
			view.layout(left, top, right, top + height);
			boolean middle = Math.abs(top - centerTop) < height / 2;
			view.setAlpha(middle ? 1f : SIDE_ROW_ALPHA);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// the band behind the middle row
		int top = getCenterTop();
		int bottom = top + getItemHeight();
		canvas.drawRect(0, top, getWidth(), bottom, bandPaint);
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnimation();
		super.onDetachedFromWindow();
	}

	// ---------------------------------------------------------------- scrolling

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		animationMode = MODE_NONE;
		scrollingOffset = 0;
		positionRows();
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Moves the rows by delta pixels (down when positive), changing the current item for every
	 * whole row passed. A wheel that is not cyclic stops at its first and last items.
	 *
	 * @return true when the move was stopped at an end
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return true;
		}
		int height = getItemHeight();
		scrollingOffset += delta;
		int steps = scrollingOffset / height;
		int position = currentItem - steps;
		boolean stopped = false;
		if (cyclic) {
			position = wrap(position, count);
		} else if (position < 0) {
			steps = currentItem;
			position = 0;
			stopped = true;
		} else if (position >= count) {
			steps = currentItem - count + 1;
			position = count - 1;
			stopped = true;
		}
		scrollingOffset -= steps * height;
		if (!cyclic) {
			// the first and last items may be pulled at most half a row past the middle
			if (position == 0 && scrollingOffset > height / 2) {
				scrollingOffset = height / 2;
				stopped = true;
			}
			if (position == count - 1 && scrollingOffset < -height / 2) {
				scrollingOffset = -height / 2;
				stopped = true;
			}
		}
		if (position != currentItem) {
			changeCurrentItem(position);
		} else {
			positionRows();
		}
		return stopped;
	}

	/**
	 * Animates a move of distance pixels (down when positive), then settles.
	 */
	private void animateScroll(int distance, int mode) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		animationMode = mode;
		scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
		scheduleStep();
	}

	/**
	 * Brings the row nearest to the middle into it.
	 */
	private void settle() {
		int height = getItemHeight();
		int distance;
		if (scrollingOffset > height / 2) {
			distance = height - scrollingOffset;
		} else if (scrollingOffset < -height / 2) {
			distance = -height - scrollingOffset;
		} else {
			distance = -scrollingOffset;
		}
		if (!cyclic) {
			int count = getItemsCount();
			if ((currentItem == 0 && distance > 0) || (currentItem == count - 1 && distance < 0)) {
				distance = -scrollingOffset;
			}
		}
		if (distance == 0) {
			finishScrolling();
		} else {
			animateScroll(distance, MODE_SETTLE);
		}
	}

	private void fling(int velocityY) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		animationMode = MODE_FLING;
		scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		scheduleStep();
	}

	private void scheduleStep() {
		removeCallbacks(animationStep);
		postOnAnimation(animationStep);
	}

	private void stepAnimation() {
		if (animationMode == MODE_NONE) {
			return;
		}
		boolean running = scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		boolean stopped = delta != 0 && doScroll(delta);
		if (stopped && animationMode == MODE_FLING) {
			scroller.forceFinished(true);
			running = false;
		}
		if (running && !scroller.isFinished()) {
			scheduleStep();
		} else if (animationMode == MODE_FLING) {
			settle();
		} else {
			finishScrolling();
		}
	}

	private void stopAnimation() {
		removeCallbacks(animationStep);
		scroller.forceFinished(true);
		animationMode = MODE_NONE;
	}

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// a touch stops a running animation; the wheel then is being moved by hand
			dragging = animationMode != MODE_NONE;
			stopAnimation();
			downY = y;
			lastTouchY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				lastTouchY = y;
			}
			if (dragging) {
				startScrolling();
				int delta = Math.round(y - lastTouchY);
				if (delta != 0) {
					doScroll(delta);
					lastTouchY += delta;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocity = Math.round(velocityTracker.getYVelocity());
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					settle();
				}
			} else {
				tap(y);
			}
			releaseTouch();
			break;

		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle();
			}
			releaseTouch();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * A tap on a row above or below the middle one turns the wheel to that row.
	 */
	private void tap(float y) {
		int height = getItemHeight();
		int distance = Math.round(y - (getCenterTop() + height / 2f));
		int items = distance > 0 ? (distance + height / 2) / height : (distance - height / 2) / height;
		if (items == 0) {
			return;
		}
		if (!cyclic) {
			int target = currentItem + items;
			if (target < 0 || target >= getItemsCount()) {
				return;
			}
		}
		startScrolling();
		animateScroll(-items * height, MODE_SETTLE);
	}

	private void releaseTouch() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
