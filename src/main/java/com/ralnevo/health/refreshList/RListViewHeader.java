/*
 * Pull-to-refresh header built from an inflated container that starts at height 0, so changing
 * that container's height reveals or hides it. setState moves between the normal, ready and
 * refreshing states. On each change it swaps the arrow for a progress bar or back, rotates the
 * arrow with one of two 180 ms animations, sets the tip text and stamps the current date and time.
 * setVisibleHeight and getVisibleHeight read and write the same container's height.
 */
package com.ralnevo.health.refreshList;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;

/**
 * Pull-to-refresh header. Its content starts collapsed at height 0, and the list reveals it by
 * calling setVisibleHeight.
 */
public class RListViewHeader extends LinearLayout {
    /**
     * Kept for DateUtils formatting in setState.
     */
    private Context context;
    private RelativeLayout mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mTips;
    private TextView refresh_time;

    //定义header的状态
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    //记录当前的状态
    private int mState = STATE_NORMAL;
    //两个旋转动画，上下箭头切换时旋转
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    //旋转动画的时长
    private final int ROTATE_ANIM_DURATION = 180;

    public RListViewHeader(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public RListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * 初始化视图
     *
     * @param context 内容
     */
    private void initView(Context context) {
        // The zero height set here is what keeps the header hidden until setVisibleHeight grows
        // it.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
        addView(mContainer, lp);
        // Bottom gravity places the container at the bottom of this layout whenever the layout is
        // taller than it.
        setGravity(Gravity.BOTTOM);

        // These lookups on this view only work because mContainer was added just above; before
        // addView they would find nothing.
        mArrowImageView = (ImageView) findViewById(R.id.arrow);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mTips = (TextView) findViewById(R.id.tips);
        refresh_time = (TextView) findViewById(R.id.refresh_time);

        //向上箭头的初始化
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                //设置动画相对于自身的x、y轴的坐标
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // fillAfter keeps the arrow at -180 degrees after the up rotation, so the down rotation,
        // which starts at -180, continues from where the arrow rests. Both rotations pivot on the
        // arrow's own centre.
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        //动画执行完以后是否停留在结束状态
        mRotateUpAnim.setFillAfter(true);

        //向下箭头的初始化
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                //设置动画相对于自身的x、y轴的坐标
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    /**
     * 设置header的状态
     *
     * @param state 当前的状态
     */
    public void setState(int state) {
        // Repeated calls with the same state return here, so the timestamp, text and animations
        // change only on a real transition.
        if (state == mState) return;

        // Refreshing hides the arrow and shows the spinner. Every other state shows the arrow and
        // hides the spinner, whichever state it came from.
        if (state == STATE_REFRESHING) {
            mArrowImageView.clearAnimation();
            mArrowImageView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTips.setText(R.string.pull_refreshing);
        } else {
            mArrowImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            //正常状态
            case STATE_NORMAL:
                // Going from ready back to normal plays the reverse rotation, returning the arrow
                // from -180 to 0 degrees.
                if (mState == STATE_READY) {
                    mArrowImageView.startAnimation(mRotateDownAnim);
                    mTips.setText(R.string.pull_to_refresh);
                }
                // Coming from refreshing, the arrow was hidden with its animation cleared, so
                // clearing again shows it at its unrotated position.
                if (mState == STATE_REFRESHING) {
                    mArrowImageView.clearAnimation();
                    mTips.setText(R.string.pull_refreshing);}
                break;
            // 准备刷新状态
            case STATE_READY:
                if (mState != STATE_READY) {
                    // Clearing first drops any rotation kept by fillAfter before the up rotation
                    // starts, so the arrow always turns from 0 to -180.
                    mArrowImageView.clearAnimation();
                    mArrowImageView.startAnimation(mRotateUpAnim);
                    mTips.setText(R.string.xlistview_footer_hint_ready);
                }
                break;
            // 正在刷新状态
            case STATE_REFRESHING:
                break;
            default:
        }

        // This stamp is rewritten on every state change, including normal to ready while dragging,
        // so it shows the time of the last transition.
        String text = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refresh_time.setText("上次刷新："+text);
        // mState is updated last because the switch above compares the requested state against the
        // previous one.
        mState = state;
    }
    /**
     * 获取header的高度
     *
     * @return
     */
    public int getVisibleHeight() {
        // This is the laid-out height, so it can lag behind a setVisibleHeight call until the
        // next layout pass.
        return mContainer.getHeight();
    }

    /**
     * 设置header的高度
     *
     * @param height
     */
    public void setVisibleHeight(int height) {
        // Negative heights, such as -15 from a drag moving back past the top, become 0, which
        // fully collapses the header.
        if (height < 0) height = 0;
        // These are the LinearLayout params given at addView in initView, so the cast holds.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }
}
