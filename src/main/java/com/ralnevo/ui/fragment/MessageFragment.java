package com.ralnevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnevo.health.R;
import com.ralnevo.health.adapter.MyFragmentPagerAdapter;
import com.ralnevo.health.constvalues.CommonConfig;
import com.ralnevo.health.ui.view.UnScrollPager;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;

/**
 * 消息
 */
public class MessageFragment extends BaseFragment implements View.OnClickListener {

    private int bottomLineWidth;
    private int offset = 0;
    public int currIndex = 0;// 当前页面的编号
    private int position_one, position_two, position_three;

    private UnScrollPager mPager;// 页卡内容
    private ArrayList<Fragment> fragmentsList;
    private ImageView iv_bottom_line;
    private RelativeLayout rl_session, rl_reply, rl_praise, rl_system;
    private TextView tv_session, tv_reply, tv_praise, tv_system, noReadSystem, notReadPraise, noteReadReply,
            noteReadSession;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        InitWidth(v);
        initTextView(v);
        initViewPager(v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        headerLayout.showTitle(R.string.message);
        headerLayout.showRightTextButton(R.color.show_text_selected, R.string.ignore_message, this);
    }


    /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果，在这里需要计算一些数据
     */
    public void InitWidth(View v) {
        iv_bottom_line = (ImageView) v.findViewById(R.id.iv_bottom_line);
        // 获取图片宽度
        bottomLineWidth = iv_bottom_line.getLayoutParams().width;
        // 获取分辨率宽度
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = (int) (((double) screenW / 4 - bottomLineWidth) / 2);
        position_one = (int) (screenW / 4.0);
        position_two = position_one * 2;
        position_three = position_one * 3;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //忽略消息
            case R.id.textBtn:
                Utils.toast("清空");
                noReadSystem.setVisibility(View.GONE);
                noteReadSession.setVisibility(View.GONE);
                noteReadReply.setVisibility(View.GONE);
                notReadPraise.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initTextView(View v) {
        rl_session = (RelativeLayout) v.findViewById(R.id.rl_session);
        rl_reply = (RelativeLayout) v.findViewById(R.id.rl_reply);
        rl_praise = (RelativeLayout) v.findViewById(R.id.rl_praise);
        rl_system = (RelativeLayout) v.findViewById(R.id.rl_system);

        tv_session = (TextView) v.findViewById(R.id.tv_session);
        noteReadSession = (TextView) v.findViewById(R.id.noteReadSession);

        tv_reply = (TextView) v.findViewById(R.id.tv_reply);
        noteReadReply = (TextView) v.findViewById(R.id.noteReadReply);

        tv_praise = (TextView) v.findViewById(R.id.tv_praise);
        notReadPraise = (TextView) v.findViewById(R.id.notReadPraise);

        tv_system = (TextView) v.findViewById(R.id.tv_system);
        noReadSystem = (TextView) v.findViewById(R.id.noReadSystem);

        rl_session.setOnClickListener(new MyOnClickListener(0));
        rl_reply.setOnClickListener(new MyOnClickListener(1));
        rl_praise.setOnClickListener(new MyOnClickListener(2));
        rl_system.setOnClickListener(new MyOnClickListener(3));
    }

    private void initData() {
        // 会话消息数
        if (CommonConfig.unread != 0) {
            noteReadSession.setText(CommonConfig.unread + "");
            noteReadSession.setVisibility(View.VISIBLE);
        } else {
            noteReadSession.setVisibility(View.GONE);
        }

        // 回复消息数
        if (CommonConfig.replynum != 0) {
            noteReadReply.setVisibility(View.VISIBLE);
            noteReadReply.setText(CommonConfig.replynum + "");
        } else {
            noteReadReply.setVisibility(View.GONE);
        }

        if (CommonConfig.favoritenum != 0) {
            // 收到的赞数
            notReadPraise.setVisibility(View.VISIBLE);
            notReadPraise.setText(CommonConfig.favoritenum + "");
        } else {
            notReadPraise.setVisibility(View.GONE);

        }

        // 系统消息数
        if (CommonConfig.systemnum != 0) {
            noReadSystem.setText(CommonConfig.systemnum + "");
            noReadSystem.setVisibility(View.VISIBLE);
        } else {
            noReadSystem.setVisibility(View.GONE);
        }
    }

    private void initViewPager(View v) {
        mPager = (UnScrollPager) v.findViewById(R.id.bnav_rg_enlargeroadmap_progress);
        mPager.setSlipping(false);// 设置ViewPager是否可以滑动
        fragmentsList = new ArrayList<Fragment>();
        SessionFragment session = SessionFragment.getInstance();
        ReplyFragment reply = ReplyFragment.getInstance();
        PraiseFragment praise = PraiseFragment.getInstance();
        SystemFragment system = SystemFragment.getInstance();
        fragmentsList.add(session);
        fragmentsList.add(reply);
        fragmentsList.add(praise);
        fragmentsList.add(system);
        mPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);// 设置当前显示的界面
        mPager.setOffscreenPageLimit(fragmentsList.size());
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());// 设置ViewPager滑动时的监听
        tv_session.setSelected(true);
        tv_reply.setSelected(false);
        tv_praise.setSelected(false);
        tv_system.setSelected(false);

    }

    /**
     * 头标点击监听
     *
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 页面切换事件监听
     *
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, 0, 0, 0);
                        tv_reply.setSelected(false);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, 0, 0, 0);
                        tv_praise.setSelected(false);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, 0, 0, 0);
                        tv_system.setSelected(false);
                    }
                    tv_session.setSelected(true);
                    noteReadSession.setVisibility(View.GONE);
                    break;
                case 1:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_one, 0, 0);
                        tv_session.setSelected(false);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_one, 0, 0);
                        tv_praise.setSelected(false);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_one, 0, 0);
                        tv_system.setSelected(false);
                    }
                    tv_reply.setSelected(true);
                    noteReadReply.setVisibility(View.GONE);
                    break;
                case 2:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_two, 0, 0);
                        tv_session.setSelected(false);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_two, 0, 0);
                        tv_reply.setSelected(false);
                    } else if (currIndex == 3) {
                        animation = new TranslateAnimation(position_three, position_two, 0, 0);
                        tv_system.setSelected(false);
                    }
                    tv_praise.setSelected(true);
                    notReadPraise.setVisibility(View.GONE);
                    break;
                case 3:
                    if (currIndex == 0) {
                        animation = new TranslateAnimation(offset, position_three, 0, 0);
                        tv_session.setSelected(false);
                    } else if (currIndex == 1) {
                        animation = new TranslateAnimation(position_one, position_three, 0, 0);
                        tv_reply.setSelected(false);
                    } else if (currIndex == 2) {
                        animation = new TranslateAnimation(position_two, position_three, 0, 0);
                        tv_praise.setSelected(false);
                    }
                    tv_system.setSelected(true);
                    noReadSystem.setVisibility(View.GONE);
                    break;
            }
            currIndex = position;
            animation.setFillAfter(true);// 图片停在动画结束位置
            animation.setDuration(300);
            iv_bottom_line.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
