package com.daldavia.apps.babycal.vaccinate;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView with a pinned section header: the header view given to setVaccinateHeader is drawn
 * over the top of the list and shows the section of the first visible row. When the next section
 * comes up, its first row pushes the header out of the top. The adapter must implement
 * VaccinateHeaderAdapter; its owner calls controlVaccinateHeader from onScroll.
 */
public class VaccinateListView extends ListView {

    /**
     * Adapter side of the pinned header.
     */
    public interface VaccinateHeaderAdapter {
        /**
         * @param position adapter position of the first visible row
         * @return 0: no header, 1: header shown, 2: the row is the last of its section, so the
         *         next row pushes the header up
         */
        int getVaccinateHeaderState(int position);

        /**
         * Fills the header with the section of the row at position.
         * @param alpha 0-255, lower while the header is pushed out
         */
        void configureVaccinateHeader(View header, int position, int alpha);
    }

    /** No header is drawn. */
    private static final int HEADER_GONE = 0;
    /** The header is drawn at the top of the list. */
    private static final int HEADER_VISIBLE = 1;
    /** The header is pushed up by the next section's first row. */
    private static final int HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;
    private int mWidthMeasureSpec;
    private int mHeightMeasureSpec;

    public VaccinateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the view drawn as the pinned header. It is not added to the list as a child.
     */
    public void setVaccinateHeader(View view) {
        mHeaderView = view;
        if (mHeaderView != null && mHeaderView.getLayoutParams() == null) {
            mHeaderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        // The faded top edge would show through the header.
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidthMeasureSpec = widthMeasureSpec;
        mHeightMeasureSpec = heightMeasureSpec;
        if (mHeaderView != null) {
            measureHeader();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            controlVaccinateHeader(getFirstVisiblePosition());
        }
    }

    /**
     * Places and fills the header for the given first visible list position.
     * @param position list position of the first visible row (list headers included)
     */
    public void controlVaccinateHeader(int position) {
        if (mHeaderView == null) {
            return;
        }
        ListAdapter listAdapter = getAdapter();
        // With list header or footer views, getAdapter returns the wrapper.
        if (listAdapter instanceof WrapperListAdapter) {
            listAdapter = ((WrapperListAdapter) listAdapter).getWrappedAdapter();
        }
        if (!(listAdapter instanceof VaccinateHeaderAdapter)) {
            mHeaderViewVisible = false;
            return;
        }
        VaccinateHeaderAdapter adapter = (VaccinateHeaderAdapter) listAdapter;
        int adapterPosition = position - getHeaderViewsCount();
        int state = HEADER_GONE;
        if (adapterPosition < listAdapter.getCount()) {
            state = adapter.getVaccinateHeaderState(adapterPosition);
        }

        switch (state) {
        case HEADER_VISIBLE:
            adapter.configureVaccinateHeader(mHeaderView, adapterPosition, MAX_ALPHA);
            layoutHeader(0);
            mHeaderViewVisible = true;
            break;
        case HEADER_PUSHED_UP:
            View firstView = getChildAt(0);
            if (firstView == null) {
                mHeaderViewVisible = false;
                break;
            }
            // The first row is the last of its section: once its bottom rises above the header's
            // height, the header moves up with it and fades.
            int bottom = firstView.getBottom();
            int headerHeight = mHeaderView.getHeight();
            int y;
            int alpha;
            if (headerHeight > 0 && bottom < headerHeight) {
                y = bottom - headerHeight;
                alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
            } else {
                y = 0;
                alpha = MAX_ALPHA;
            }
            adapter.configureVaccinateHeader(mHeaderView, adapterPosition, alpha);
            layoutHeader(y);
            mHeaderViewVisible = true;
            break;
        default:
            mHeaderViewVisible = false;
            break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            canvas.save();
            canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
            mHeaderView.draw(canvas);
            canvas.restore();
        }
    }

    private void measureHeader() {
        measureChild(mHeaderView, mWidthMeasureSpec, mHeightMeasureSpec);
        mHeaderViewWidth = mHeaderView.getMeasuredWidth();
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
    }

    /**
     * Moves the header to top y. The header is no child of the list, so a layout it requested
     * (e.g. new text) is done here too.
     */
    private void layoutHeader(int y) {
        boolean relayout = mHeaderView.isLayoutRequested();
        if (relayout) {
            measureHeader();
        }
        if (relayout || mHeaderView.getTop() != y) {
            mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
        }
        invalidate();
    }
}
