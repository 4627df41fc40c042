/*
 * The header's top margin is the one position value for the whole pull. At -mHeaderHeight the
 * layout rests, at 0 the header is fully shown, and at -2 * mHeaderHeight the footer is fully
 * shown, because a margin below -mHeaderHeight shifts the content and footer up.
 * onInterceptTouchEvent takes a move away from the content once isRefreshViewScroll picks a
 * direction. onTouchEvent then turns the finger's travel, scaled by OFFSET_RADIO, into margin
 * changes. On release it either enters a refreshing state or snaps back. While either refresh
 * runs, no new pull starts until the matching complete method is called.
 */
package com.ralnevo.health.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Vertical layout that wraps one content view (a list or a ScrollView) between a header and a
 * footer it adds itself. The header sits above the top edge (negative top margin). Pulling down
 * while the content is at its top shows the header, and releasing with the header fully shown
 * calls onHeaderRefresh. Pulling up while the content is at its bottom shifts everything up to
 * show the footer, and releasing with the footer fully shown calls onFooterRefresh. The caller
 * hides them again with onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * mPullState takes one of these two values, or 0 while no direction is decided.
     */
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;
    // 手指移动距离与header/footer移动距离的比例
    private static final float OFFSET_RADIO = 0.5f;

    private TextView mHeaderView;
    private TextView mFooterView;
    /**
     * The height of both the header and the footer, 60 dp. At density 2 this is 120 px, so the
     * footer is fully shown at a margin of -240.
     */
    private int mHeaderHeight;
    private final int mTouchSlop;
    private float mLastMotionY;
    private int mPullState;
    /**
     * These flags are set when a refresh starts and cleared only by onHeaderRefreshComplete or
     * onFooterRefreshComplete. Until then isRefreshViewScroll refuses every pull.
     */
    private boolean mHeaderRefreshing;
    private boolean mFooterRefreshing;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setText("下拉刷新");
        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative margin equal to the header's height keeps the header just above the top edge.
        // Every pull position is measured from this rest value.
        headerParams.topMargin = -mHeaderHeight;
        addView(mHeaderView, headerParams);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("上拉加载更多");
        // Shown only while it is pulled up, so an empty or short layout does not show it.
        mFooterView.setVisibility(View.INVISIBLE);
        // The footer has the header's height, so one more header height of margin shows it
        // exactly.
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Moves the footer after the inflated content.
        removeView(mFooterView);
        // init runs before the inflated children are added, so the footer first sits above them.
        // Re-adding it lays the footer out below the content.
        addView(mFooterView);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderView.setText("下拉刷新");
        setHeaderTopMargin(-mHeaderHeight);
    }

    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        mFooterView.setText("上拉加载更多");
        mFooterView.setVisibility(View.INVISIBLE);
        // The pull-up state leaves the margin at -2 * mHeaderHeight, so it is put back to the rest
        // value here.
        setHeaderTopMargin(-mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw Y is used because the layout itself moves as the margin changes, so a
                // view-relative Y would drift under a still finger.
                mLastMotionY = e.getRawY();
                mPullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastMotionY;
                // Returning true sends the rest of the gesture to onTouchEvent, with mPullState
                // already set by isRefreshViewScroll. Any other move stays with the content, which
                // scrolls as usual.
                if (Math.abs(deltaY) > mTouchSlop && isRefreshViewScroll(deltaY)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down event lets a pull start on an empty part of the layout.
                mLastMotionY = e.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - mLastMotionY;
                // For a gesture that started on this layout itself, the direction is decided at
                // the first move past the slop. mLastMotionY is not updated until then, so the
                // slop counts from the down point.
                if (mPullState == 0 && Math.abs(deltaY) > mTouchSlop) {
                    isRefreshViewScroll(deltaY);
                }
                if (mPullState == 0) {
                    return true;
                }
                mLastMotionY = e.getRawY();
                // For example, with mHeaderHeight 120 and the margin at -120, a finger moving 80
                // px down gives -80.
                int topMargin = getHeaderTopMargin() + (int) (deltaY * OFFSET_RADIO);
                if (mPullState == PULL_DOWN) {
                    // Pulling back up cannot hide the header past its rest position. The header
                    // text changes once the header is fully shown.
                    topMargin = Math.max(topMargin, -mHeaderHeight);
                    mHeaderView.setText(topMargin >= 0 ? "松开刷新" : "下拉刷新");
                } else {
                    // The margin can only drop below the rest position. With mHeaderHeight 120 it
                    // must reach -240, that is 240 px of finger travel upward, before release
                    // loads more.
                    topMargin = Math.min(topMargin, -mHeaderHeight);
                    mFooterView.setVisibility(View.VISIBLE);
                    mFooterView.setText(topMargin <= -2 * mHeaderHeight ? "松开加载" : "上拉加载更多");
                }
                setHeaderTopMargin(topMargin);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is handled like a release, so an interrupted gesture still settles
                // in a state.
                int margin = getHeaderTopMargin();
                if (mPullState == PULL_DOWN) {
                    // An over-pulled margin above 0 counts too, and headerRefreshing sets it to
                    // exactly 0.
                    if (margin >= 0) {
                        headerRefreshing();
                    } else {
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                } else if (mPullState == PULL_UP) {
                    if (margin <= -2 * mHeaderHeight) {
                        footerRefreshing();
                    } else {
                        mFooterView.setVisibility(View.INVISIBLE);
                        setHeaderTopMargin(-mHeaderHeight);
                    }
                }
                mPullState = 0;
                return true;
            default:
                return true;
        }
    }

    /** Decides whether a vertical move is a pull of the header or footer, and sets mPullState. */
    private boolean isRefreshViewScroll(float deltaY) {
        mPullState = 0;
        if (mHeaderRefreshing || mFooterRefreshing) {
            return false;
        }
        if (deltaY > 0 && isContentAtTop()) {
            mPullState = PULL_DOWN;
        } else if (deltaY < 0 && isContentAtBottom()) {
            mPullState = PULL_UP;
        }
        return mPullState != 0;
    }

    /** The wrapped view: the child between header and footer, or null when there is none. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private boolean isContentAtTop() {
        View content = getContentView();
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            View first = list.getChildAt(0);
            // An empty list counts as at its top, as does a list whose first item is shown with
            // its top not above the top padding.
            return first == null
                    || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        return true;
    }

    private boolean isContentAtBottom() {
        View content = getContentView();
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            View last = list.getChildAt(list.getChildCount() - 1);
            // An empty list counts as at its bottom, as does a list whose last item is shown with
            // its bottom inside the bottom padding.
            return last == null
                    || (list.getLastVisiblePosition() == list.getAdapter().getCount() - 1
                    && last.getBottom() <= list.getHeight() - list.getPaddingBottom());
        }
        if (content instanceof ScrollView) {
            View child = ((ScrollView) content).getChildAt(0);
            // A ScrollView is at its bottom once its child's height fits within the scroll offset
            // plus its own height.
            return child == null || child.getMeasuredHeight() <= content.getScrollY() + content.getHeight();
        }
        // Any other content counts as both at its top and at its bottom, so any vertical move past
        // the slop becomes a pull.
        return true;
    }

    private void headerRefreshing() {
        mHeaderRefreshing = true;
        mHeaderView.setText("正在刷新…");
        // The state and the margin are set before the listener runs, so a listener that calls
        // onHeaderRefreshComplete at once still leaves the layout at rest.
        setHeaderTopMargin(0);
        if (mOnHeaderRefreshListener != null) {
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void footerRefreshing() {
        mFooterRefreshing = true;
        mFooterView.setText("加载中…");
        // The footer stays fully shown while loading, until onFooterRefreshComplete moves the
        // margin back.
        setHeaderTopMargin(-2 * mHeaderHeight);
        if (mOnFooterRefreshListener != null) {
            mOnFooterRefreshListener.onFooterRefresh(this);
        }
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }
}
