/*
 * Shows every adapter view in one horizontally scrolling row. fillViews rebuilds all children from
 * the adapter when the adapter is set or its data changes. onMeasure gives each child its natural
 * width, and onLayout places the children edge to edge from the left padding. The two touch
 * handlers share mDownX, mLastX and mDragging: they turn a drag past the touch slop into a scrollX
 * clamped to [0, getMaxScroll()], and turn a release without a drag into performItemClick for the
 * child under the finger.
 */
package com.ralnevo.health.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out every view of its adapter side by side in one row. A horizontal drag scrolls the row
 * when it is wider than the view; a tap on a row item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final int mTouchSlop;
    private float mDownX;
    private float mLastX;
    /**
     * Set once the finger has moved more than mTouchSlop from mDownX since the last down; on
     * ACTION_UP it separates a tap from a drag.
     */
    private boolean mDragging;

    /**
     * Every change rebuilds the whole row, because fillViews asks the adapter for a new view at
     * each position and recycles none.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The observer is moved from the old adapter to the new one, so the old adapter's changes
        // no longer rebuild this row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * The scroll is reset to 0, so new data always starts at the left edge. addViewInLayout adds
     * each child without a layout request of its own, and one requestLayout follows at the end.
     */
    private void fillViews() {
        removeAllViewsInLayout();
        scrollTo(0, 0);
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = generateDefaultLayoutParams();
                }
                addViewInLayout(child, -1, lp, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an UNSPECIFIED width each child takes its natural width, so the row may be wider
        // than the view. Heights follow the parent's spec less the vertical padding.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // The width is the full content width only when the parent sets no bound. For example,
        // three 120 px children with no padding under an AT_MOST 300 spec give a width of 300 and
        // a content width of 360, so getMaxScroll() is 60.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getContentWidth() : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
        // Clamps the old scroll after a relayout, so a shrunken row does not leave empty space at
        // its right.
        scrollTo(Math.min(getScrollX(), getMaxScroll()), 0);
    }

    private int getContentWidth() {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private int getMaxScroll() {
        // Never negative, so a row narrower than the view cannot scroll.
        return Math.max(0, getContentWidth() - getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The stream is taken from the children only past the slop, so taps still reach
                // them. mLastX restarts at the current x, so the first scroll step does not jump
                // by the slop.
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = ev.getX();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mLastX = mDownX;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop check is repeated here for gestures whose down event no child took,
                // since these come straight to onTouchEvent.
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    // Moving the finger left raises scrollX. For example, with mLastX 200, x 180
                    // and scrollX 10, the new scroll is 30, then clamped.
                    int x = getScrollX() + (int) (mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMaxScroll())), 0);
                    mLastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    // The scroll is added because child bounds are in content coordinates, not
                    // view coordinates.
                    clickAt((int) ev.getX() + getScrollX());
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Children lie edge to edge, so only x past the last child finds none and nothing is clicked.
     * Children come only from an adapter in fillViews, so mAdapter is set whenever one matches.
     */
    private void clickAt(int x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
