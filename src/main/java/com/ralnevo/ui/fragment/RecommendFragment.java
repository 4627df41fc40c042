/*
 * Builds a recommendation screen: a ListView of recommended users, with a header ViewPager of
 * banner images and a footer GridView of trends that loads page by page. onActivityCreated first
 * calls initListView to create the views and adapters, then resets paging and sends three POST
 * requests through RequestManager. Each response is parsed into a raw Map, checked for state 1000,
 * copied into the shared list behind an adapter, and the adapter is notified. While the fragment
 * is started, a scheduler thread moves the banner forward every five seconds and hands the page
 * change to the main-thread Handler. Pull-down reloads users and the first trends page, and
 * pull-up fetches the next trends page while more remain.
 */
package com.ralnevo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.RecommendPicAdapter;
import com.ralnevo.health.adapter.RecommendUserAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.RecArticleEntity;
import com.ralnevo.health.entity.RecommendUserEntity;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.images.ImageCacheManager;
import com.ralnevo.health.ui.activity.ShowUrlActivity;
import com.ralnevo.health.ui.view.PullToRefreshView;
import com.ralnevo.health.ui.view.RoundCornerSmartImageView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 推荐
 */
public class RecommendFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Gives the screen width that fillAttentionPic uses to size the banner images and the pager.
     */
    Display display;
    WindowManager windowManager;
    private String TAG = RecommendFragment.class.getSimpleName();
    private View rootView;
    private PullToRefreshView mPullToRefreshView;
    private ListView listView = null;

    /**
     * Backing list of picAdapter. Each trends page is appended here and a header refresh empties
     * it.
     */
    private List<Trend> trends = new ArrayList<Trend>();
    /**
     * Backing list of recommendUserAdapter. Each successful user response replaces its contents.
     */
    private List<RecommendUserEntity> recommendUserList = new ArrayList<RecommendUserEntity>();
    private RecommendUserAdapter recommendUserAdapter;
    private RecommendPicAdapter picAdapter;
    private GridView picGrid;
    // 关注的图文
    private List<RoundCornerSmartImageView> imageViews = new ArrayList<RoundCornerSmartImageView>();
    /**
     * Raw banner entries from the last non-empty topic response. They are kept as parsed JSON and
     * converted one by one in fillAttentionPic.
     */
    private List<RecArticleEntity> attention_list = new ArrayList<RecArticleEntity>();
    /**
     * Kept parallel to imageViews: index i in both lists is the same banner, and the pager adapter
     * relies on this.
     */
    private List<RecArticleEntity> bannerItems = new ArrayList<RecArticleEntity>();
    private ViewPager viewpager;
    private LinearLayout mViewGroup;
    /**
     * Dot indicators, one per kept banner image. The dot at the selected page gets the highlighted
     * drawable.
     */
    private ImageView[] mTips = null;
    private Context ctx;
    /**
     * Tells whether more trend pages remain. It is cleared when the returned limit reaches total
     * and set again on every reset.
     */
    private static boolean isPull = true;
    /**
     * Paging cursor taken from the last trends response. It is sent only when above zero, so zero
     * asks for the first page.
     */
    private int limit = 0;
    private View viewpager_view;
    private View recommendpic_view;
    private View nomoredatatip;
    /**
     * On resume, a false value triggers one header refresh and the flag is then set back to true.
     */
    public static boolean isFirst = true;
    /** 当前页面 */
    private int currentItem = 0;

    /** 定时任务 */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * 图片自动轮播Task
     */
    private class ScrollTask implements Runnable {
        /**
         * Runs on the scheduler thread, so it only computes the next index and posts a message;
         * the Handler changes the page on its own looper. With 3 images and currentItem 2, the
         * next index is (2+1)%3 = 0, which wraps to the first banner.
         */
        @Override
        public void run() {
            synchronized (viewpager) {
                // Returning when there are no images avoids a modulo by zero before the banner has
                // loaded.
                if (imageViews.isEmpty()) {
                    return;
                }
                currentItem = (currentItem + 1) % imageViews.size();
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.list_gridview, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        limit = 0;
        isPull = true;
        nomoredatatip.setVisibility(View.GONE);
        recommendUserList.clear();
        trends.clear();
        recommendUserAdapter.notifyDataSetChanged();
        picAdapter.notifyDataSetChanged();
        requestAttentionPic();
        requestData();
        requestRecommendUser();
    }

    @Override
    public void onStart() {
        // 显示出来后，每五秒钟切换一次图片显示
        super.onStart();
        // A new executor is needed on each start because onStop shuts the previous one down. The
        // first tick comes after 1 second, then one every 5 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 5,
                TimeUnit.SECONDS);

    }

    @Override
    public void onStop() {
        // 不可见的时候停止切换
        super.onStop();
        // Stops further ticks while the fragment is not visible.
        scheduledExecutorService.shutdown();
    }

    private void initListView() {
        ctx = getActivity();

        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pullToRefreshView);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.list_all);
        // Adapters are built over the shared lists, so later changes to those lists show up after
        // notifyDataSetChanged.
        recommendUserAdapter = new RecommendUserAdapter(getActivity(), recommendUserList);

        viewpager_view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.activity_recommend_viewpager, null);
        viewpager = ((ViewPager) viewpager_view.findViewById(R.id.viewpager));
        mViewGroup = ((LinearLayout) viewpager_view.findViewById(R.id.viewGroupId));

        recommendpic_view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.activity_recommend_footer, null);
        picGrid = (GridView) recommendpic_view.findViewById(R.id.list_all);
        picAdapter = new RecommendPicAdapter(getActivity(), trends);
        picGrid.setAdapter(picAdapter);
        // The trends grid sits inside a ListView footer. The footer is added before setAdapter,
        // which older Android versions require.
        listView.addFooterView(recommendpic_view);
        listView.setAdapter(recommendUserAdapter);
        recommendUserAdapter.notifyDataSetChanged();
        // The no-more-data tip lives in the footer layout. It must be looked up here before
        // onActivityCreated hides it.
        nomoredatatip = recommendpic_view.findViewById(R.id.nomoredatatip);
        //判断屏幕宽度
        windowManager = (WindowManager) rootView.getContext().getSystemService(rootView.getContext().WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * 请求轮播图片
     */
    private void requestAttentionPic() {
        // With no network, the method shows a toast and returns without a request or a loading
        // dialog. The two other request methods behave the same way.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        // The loading dialog is dismissed in both the success and the error listener.
        Utility.showLoadingDialog(ctx, "加载中...");
        RequestManager requestManager = RequestManager.getInstance(ctx);
        String url = ConstUtil.topicList;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utility.cancelLoadingDialog();
                        if (!TextUtils.isEmpty(response)) {
                            // Parsing into a plain Map leaves the elements of "data" as generic
                            // JSON objects rather than RecArticleEntity instances, whatever the
                            // cast says. That is why fillAttentionPic parses each element again.
                            Map returnData = JSONObject.parseObject(response, Map.class);
                            // Converting through String.valueOf accepts state given as either a
                            // JSON number or a string.
                            Integer state = Integer.parseInt(String.valueOf(returnData.get("state")));
                            if (state == 1000) {
                                List<RecArticleEntity> tmpList = (List<RecArticleEntity>) returnData.get("data");
                                // A missing or empty list keeps the previous banner entries, but
                                // fillAttentionPic still runs on them.
                                if (tmpList != null && tmpList.size() > 0) {
                                    attention_list.clear();
                                    attention_list.addAll(tmpList);
                                }
                                fillAttentionPic();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.cancelLoadingDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The user id and token from LoginInfo are sent as form fields. All three requests
                // use them.
                params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                return params;
            }
        };
        // Requests are tagged with this class's simple name when queued.
        requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
    }

    /**
     * 填充图片
     */
    private void fillAttentionPic() {
        // With no entries, the pager is hidden and no header or dots are changed.
        if (attention_list.size() > 0) {
            viewpager.setVisibility(View.VISIBLE);
            imageViews.clear();
            bannerItems.clear();
            for (int i = 0; i < attention_list.size(); i++) {
                // Each element's string form is parsed again into a typed RecArticleEntity.
                String str = String.valueOf(attention_list.get(i));
                DebugUtils.d(TAG, "i =" + i + "\tstr:" + str);
                final RecArticleEntity item = JSON.parseObject(str, RecArticleEntity.class);
                RoundCornerSmartImageView imageView = new RoundCornerSmartImageView(rootView.getContext());
                // A fresh view has no layout params, so placeholder params are set first to give
                // getLayoutParams something to edit below.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
                //调整宽高
                int width = display.getWidth();

                ViewGroup.LayoutParams para = imageView.getLayoutParams();
                // The image takes a 2:1 box of the screen width. For a width of 1080, the image is
                // 1080x540 and the pager 1080x560, leaving 20 pixels of extra height.
                para.width = width;
                para.height = width / 2;
                imageView.setLayoutParams(para);

                android.widget.RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(width, width / 2 + 20);
                viewpager.setLayoutParams(pagerParams);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // An image view is created for every entry but kept, with its entry in bannerItems, only
                // when the entry has a non-empty title. The image URL is qiniu_picUrl followed by
                // that title.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    imageView.setImageUrl(new StringBuilder(String.valueOf(ConstUtil.qiniu_picUrl)).append(item.getTitle()).toString(), ImageCacheManager.getInstance().getImageLoader());
                    imageViews.add(imageView);
                    bannerItems.add(item);
                }
            }
            //将点点加入到ViewGroup中
            mTips = new ImageView[imageViews.size()];
            for (int i = 0; i < imageViews.size(); i++) {
                ImageView imageView = new ImageView(rootView.getContext());
                LinearLayout.LayoutParams lin = new LinearLayout.LayoutParams(20, 20);
                lin.setMargins(10, 0, 5, 0);
                imageView.setLayoutParams(lin);
                // The first dot starts highlighted, matching the pager's initial page 0.
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_speed_3);
                } else {
                    imageView.setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_speed_3_night);
                }
                mTips[i] = imageView;
                mViewGroup.addView(imageView);
            }
            //设置Adapter
            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // The page count is the number of kept images, which always equals the size of
                    // bannerItems.
                    return imageViews.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Pages are the image views themselves, so identity is the correct match.
                    return view == object;
                }

                @Override
                public void destroyItem(View container, int position, Object object) {
                    ((ViewPager) container).removeView((View) object);
                }

                @Override
                public Object instantiateItem(View container, int position) {
                    DebugUtils.d(TAG, "position: " + position);
                    // Looks up the entry by the same index as the image. This depends on both
                    // lists being filled together in the loop above.
                    final RecArticleEntity item = bannerItems.get(position);
                    imageViews.get(position)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // A click opens ShowUrlActivity with the URL as intent data
                                    // and the entry type as the "type" extra. Entries without a
                                    // URL ignore clicks.
                                    if (!TextUtils.isEmpty(item.getUrl())) {
                                        DebugUtils.d(TAG, "item is :" + item.getTitle() + "\nUrl:" + item.getUrl());
                                        Intent intent = new Intent(rootView.getContext(), ShowUrlActivity.class);
                                        intent.setData(Uri.parse(item.getUrl()));
                                        intent.putExtra("type", item.getType());
                                        startActivity(intent);
                                    }
                                }
                            });
                    ((ViewPager) container).addView(imageViews.get(position));
                    // Returns the view itself as the page key, which is what isViewFromObject
                    // compares against.
                    return imageViews.get(position);
                }
            };
            viewpager.setAdapter(pagerAdapter);

            // 监听事件
            android.support.v4.view.ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
                private int oldPosition = 0;

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Syncing currentItem with manual swipes makes the next auto tick continue
                    // from the page the user chose.
                    currentItem = position;
                    oldPosition = position;
                    if (mTips != null) {
                        // Exactly one dot, the one at the selected position, is highlighted; every
                        // other dot gets the night drawable.
                        for (int i = 0; i < mTips.length; i++) {
                            if (i == position) {
                                mTips[i].setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_speed_3);
                            } else {
                                mTips[i].setBackgroundResource(R.drawable.nsdk_drawable_rg_ic_speed_3_night);
                            }
                        }

                    }
                }
            };
            // Removing the header before adding it keeps a repeated fill from adding it to the
            // list twice.
            listView.removeHeaderView(viewpager_view);
            listView.addHeaderView(viewpager_view);
            viewpager.setOnPageChangeListener(listener);
        } else {
            viewpager.setVisibility(View.GONE);
        }
    }

    /**
     * 请求推荐用户
     */
    private void requestRecommendUser() {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        RequestManager requestManager = RequestManager.getInstance(ctx);
        String url = ConstUtil.recommend;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Map returnData = JSONObject.parseObject(response, Map.class);
                            // State is cast straight to Integer here, so this branch only handles
                            // a numeric state in the JSON.
                            Integer state = (Integer) returnData.get("state");
                            if (state == 1000) {
                                // The list is cleared before the data check, so an empty
                                // successful response leaves no recommended users.
                                recommendUserList.clear();
                                List<RecommendUserEntity> tmpList = (List<RecommendUserEntity>) returnData.get("data");
                                if (tmpList != null && tmpList.size() > 0) {
                                    recommendUserList.addAll(tmpList);
                                }
                                recommendUserAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                return params;
            }
        };
        requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
    }


    /**
     * 请求精选动态，分页加载
     */
    private void requestData() {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        RequestManager requestManager = RequestManager.getInstance(ctx);
        String url = ConstUtil.trendsChoice;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Map returnData = JSONObject.parseObject(response, Map.class);
                            Integer state = (Integer) returnData.get("state");
                            if (state == 1000) {
                                // The server returns the cursor for the next page. A blank value
                                // resets limit to 0, so the next request starts again from the
                                // first page.
                                String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
                                if (TextUtils.isEmpty(limitText)) {
                                    limit = 0;
                                } else {
                                    limit = Integer.parseInt(limitText);
                                }
                                Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
                                List<Trend> data = (List<Trend>) returnData.get("data");
                                if (data != null && data.size() > 0) {
                                    nomoredatatip.setVisibility(View.GONE);
                                    // Pages accumulate: each response appends to trends until a
                                    // header refresh clears them.
                                    trends.addAll(data);
                                } else {
                                    // An empty page shows the no-more-data tip but does not by
                                    // itself clear isPull.
                                    nomoredatatip.setVisibility(View.VISIBLE);
                                }
                                picAdapter.notifyDataSetChanged();
                                // The footer is removed and added again after the grid data
                                // changes.
                                listView.removeFooterView(recommendpic_view);
                                listView.addFooterView(recommendpic_view);
                                // Example: when the server returns limit 40 with total 40, isPull
                                // becomes false and later pull-ups only show the "no more data"
                                // toast.
                                if (limit >= total) {
                                    isPull = false;
                                }

                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                // The first page omits limit; later pages send the cursor saved from the previous
                // response.
                if (limit > 0) {
                    params.put("limit", String.valueOf(limit));
                }
                return params;
            }
        };
        requestManager.addToRequestQueue(request, this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh runs only when isFirst is false on resume, and the flag is reset so it runs
        // once.
        if (!isFirst) {
            onHeaderRefresh(mPullToRefreshView);
            isFirst = true;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (isPull) {
            // Waits 200 ms, then queues the next page. Refresh completion is signalled right after
            // queuing, not when the response arrives.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestData();
                    mPullToRefreshView.onFooterRefreshComplete();
                }
            }, 200);
        } else {
            // With no pages left, the footer spinner closes at once and a toast is shown.
            MessageUtils.showToast("没有更多数据");
            mPullToRefreshView.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears users and trends and resets the cursor and isPull before asking for the
                // first page again. The banner is not reloaded here.
                mPullToRefreshView.onHeaderRefreshComplete();
                nomoredatatip.setVisibility(View.GONE);
                recommendUserList.clear();
                trends.clear();
                recommendUserAdapter.notifyDataSetChanged();
                picAdapter.notifyDataSetChanged();
                limit = 0;
                isPull = true;
                requestData();
                requestRecommendUser();
            }
        }, 200);
    }
    /**
     * Created on the thread that builds the fragment, so setCurrentItem runs there and not on the
     * scheduler thread that sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewpager.setCurrentItem(currentItem);
        }
    };
}
