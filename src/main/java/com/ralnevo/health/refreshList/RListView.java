/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent tracks the finger's vertical
 * movement: it grows or shrinks the header while the list is at its top, and on release it either
 * starts a refresh or collapses the header. Load-more runs from a footer tap, from the release of
 * an upward drag, or from a fling that settles at the end. The mPullRefreshing and mPullLoading
 * flags stay set until the owner calls stopRefresh or stopLoadMore, and while set they block
 * repeat callbacks.
 */
package com.ralnevo.health.refreshList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. RListViewHeader is the first header row and grows
 * while the list is pulled down at its top; releasing it past its full height calls onRefresh.
 * The footer row calls onLoadMore when it is tapped, or when a drag or fling upward ends at the
 * last row, as long as loading more is enabled.
 */
public class RListView extends ListView implements AbsListView.OnScrollListener {

    /** Callbacks of the list's two gestures. */
    public interface IXListViewListener {
        /**
         * Runs once per refresh gesture, and not again until stopRefresh is called.
         */
        void onRefresh();

        /**
         * Runs once per load, and not again until stopLoadMore is called.
         */
        void onLoadMore();
    }

    // 下拉距离与header增高的比例
    private static final float OFFSET_RADIO = 1.8f;
    // header的完整高度（与pull_to_refresh_header.xml的60dp一致），超过它松开即刷新
    private static final int HEADER_HEIGHT_DP = 60;

    private IXListViewListener mListener;
    private RListViewHeader mHeaderView;
    private LinearLayout mFooterView;
    private TextView mFooterText;

    /**
     * The header's current visible height in pixels, never below 0.
     */
    private int mHeaderHeight;
    /**
     * The release threshold in pixels, for example 60 × 3.0 = 180 at density 3.
     */
    private int mHeaderReadyHeight;
    /**
     * -1 means no gesture is being tracked yet.
     */
    private float mLastY = -1;
    /**
     * Set by any upward move in the current gesture. Reaching the last row triggers load-more only
     * after such a move.
     */
    private boolean mMovedUp;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;

    public RListView(Context context) {
        super(context);
        initView(context);
    }

    public RListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mHeaderReadyHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        mHeaderView = new RListViewHeader(context);
        addHeaderView(mHeaderView, null, false);

        // The text sits in a wrapping layout, so hiding it leaves a footer row of height 0.
        mFooterView = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        // The footer padding is a quarter of the header height, for example 45 pixels above and
        // below at density 3.
        int padding = mHeaderReadyHeight / 4;
        mFooterText.setPadding(0, padding, 0, padding);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(View.GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(mFooterView, null, false);

        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // While a refresh is running the header stays open until stopRefresh.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Re-enabling during a load keeps the loading text, not the hint.
            mFooterText.setText(mPullLoading ? "加载中…" : "查看更多");
            mFooterText.setVisibility(View.VISIBLE);
        } else {
            mFooterText.setVisibility(View.GONE);
        }
    }

    /** Ends a refresh: the header goes back to its normal state and collapses. */
    public void stopRefresh() {
        // Does nothing unless a refresh is running, so extra calls are harmless.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(RListViewHeader.STATE_NORMAL);
            setHeaderHeight(0);
        }
    }

    /** Ends a load-more: the footer shows its hint again. */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the last position when ACTION_DOWN was not seen, so the first move does not jump.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mMovedUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (deltaY < 0) {
                    mMovedUp = true;
                }
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    // The finger moves 1.8 times as far as the header grows: a 90-pixel drag adds
                    // 50 pixels, truncated to an int.
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / OFFSET_RADIO));
                    mHeaderView.setState(mHeaderHeight > mHeaderReadyHeight
                            ? RListViewHeader.STATE_READY : RListViewHeader.STATE_NORMAL);
                    // Keeps the header row pinned at the top while it grows.
                    setSelection(0);
                }
                break;
            default:
                // ACTION_UP or ACTION_CANCEL
                mLastY = -1;
                // A release past the threshold starts a refresh. Otherwise the header collapses
                // below.
                if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > mHeaderReadyHeight) {
                    mPullRefreshing = true;
                    mHeaderView.setState(RListViewHeader.STATE_REFRESHING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // 刷新中停在完整高度，否则收起
                setHeaderHeight(mPullRefreshing ? mHeaderReadyHeight : 0);
                // The base class still handles the release, so a fling can start after the header
                // is settled.
                boolean handled = super.onTouchEvent(ev);
                // A cancelled gesture does not trigger load-more.
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    loadMoreAtEnd();
                }
                return handled;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling that ends on the last row
        if (scrollState == SCROLL_STATE_IDLE) {
            loadMoreAtEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void loadMoreAtEnd() {
        // With a header and footer added, getCount includes both rows, so this holds when the
        // footer row is on screen.
        if (mMovedUp && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            // Cleared so the same gesture cannot trigger a second load.
            mMovedUp = false;
            startLoadMore();
        }
    }

    private void startLoadMore() {
        // Loads never overlap each other or a refresh, and nothing happens while loading more is
        // disabled.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText("加载中…");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        // Clamps upward pulls so the header height never goes negative.
        mHeaderHeight = Math.max(height, 0);
        mHeaderView.setVisibleHeight(mHeaderHeight);
    }
}
