package com.ralnevo.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.AllClubAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.AllClubEntity;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.MyClubDetailActivity;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClubFragment extends Fragment implements RListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private String TAG = MyClubFragment.class.getSimpleName();
    public static int REQUEST_MYTREND_DETAIL = 1000;
    public static boolean isFirst = true;

    private Context ctx;

    private RefreshListView<AllClubEntity> lastestList;
    private View nomoredatatip;
    private ImageView notdata_img;
    private List<AllClubEntity> trends = new ArrayList<AllClubEntity>();
    private boolean isLast = false;
    private AllClubAdapter lastestAdapter;
    private int limit = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_allclubfragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        onRefresh();
    }


    private void initListView() {
        nomoredatatip = LayoutInflater.from(getView().getContext()).inflate(R.layout.activity_nomoredata, null);
        ctx = getActivity();
        lastestList = (RefreshListView) getView().findViewById(R.id.list_all);
        lastestList.setPullRefreshEnable(true);
        lastestList.setPullLoadEnable(true);
        lastestList.setXListViewListener(this);
        lastestAdapter = new AllClubAdapter(getActivity(), trends);
        lastestList.setAdapter(lastestAdapter);
        lastestList.setOnItemClickListener(this);
        lastestList.setOnItemLongClickListener(this);

        //隐藏软键盘
        lastestList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInputView(getActivity());
                return false;
            }
        });

        notdata_img = (ImageView) getView().findViewById(R.id.notdata_img);
    }

    @Override
    public void onRefresh() {
        lastestList.removeFooterView(nomoredatatip);
        lastestList.setVisibility(View.VISIBLE);
        notdata_img.setVisibility(View.GONE);
        limit = 0;
        isLast = false;
        lastestList.setPullLoadEnable(true);
        requestData(false, true);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirst) {
            onRefresh();
            isFirst = true;
        }
    }

    private void requestData(final boolean loadMore, final boolean animate) {

        // 如果没有网络直接提示
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            lastestList.stopRefresh();
            lastestList.stopLoadMore();
        } else {
            Utility.showLoadingDialog(ctx, "加载中...");
            RequestManager requestManager = RequestManager.getInstance(ctx);
            String url = ConstUtil.clubMyList;

            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    lastestList.stopRefresh();
                    lastestList.stopLoadMore();
                    if (!TextUtils.isEmpty(response)) {
                        Map returnData = JSONObject.parseObject(response, Map.class);
                        Integer state = (Integer) returnData.get("state");
                        if (state == 1000) {
                            Integer newLimit = Integer.parseInt(String.valueOf(returnData.get("limit")));
                            Integer total = Integer.parseInt(String.valueOf(returnData.get("total")));
                            if (newLimit > 0) {
                                limit = newLimit;
                            } else {
                                limit = 0;
                            }

                            List<AllClubEntity> tmpList = (List<AllClubEntity>) returnData.get("data");

                            if (!loadMore) {
                                trends.clear();
                            }

                            if (tmpList != null && tmpList.size() > 0) {
                                trends.addAll(tmpList);
                                lastestList.setVisibility(View.VISIBLE);
                                notdata_img.setVisibility(View.GONE);
                            } else {
                                // The rows of earlier pages stay; only a list with none gives way
                                // to the no-data image.
                                if (trends.isEmpty()) {
                                    lastestList.setVisibility(View.GONE);
                                    notdata_img.setVisibility(View.VISIBLE);
                                }
                                isLast = true;
                            }

                            lastestAdapter.notifyDataSetChanged();

                            if (isLast || newLimit > total) {
                                lastestList.setPullLoadEnable(false);
                            }

                        } else if (state == 1004) {
                            MessageUtils.showToast("系统异常,稍后重试");
                        } else {
                            MessageUtils.showToast("您无此权限");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utility.cancelLoadingDialog();
                    lastestList.stopRefresh();
                    lastestList.stopLoadMore();
                    MessageUtils.showToast("请检查您的网络");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                    if (limit > 0) {
                        params.put("limit", String.valueOf(limit));
                    }

                    // 不记录令牌值
                    DebugUtils.d(TAG, "request:" + params.keySet());
                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }
    }

    @Override
    public void onLoadMore() {
        DebugUtils.d(TAG, "onLoadMore===>");
        requestData(true, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter().getItem(position) != null) {
            String str = parent.getAdapter().getItem(position).toString();
            MyClubDetailActivity.goByDetail(ctx, str);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }
}
