/*
 * Shows the signed-in user's punch-in records in a pull-to-refresh list and opens a record's
 * detail on tap. Paging uses a limit value that the server returns. onActivityCreated builds the
 * list and calls onRefresh, which resets limit and requests the first page. onLoadMore requests
 * again with the stored limit, and requestData either replaces or appends rows. onResume refreshes
 * only after the static isFirst flag has been cleared, then sets it back. Pull-to-load starts off
 * and each answer switches it.
 */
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.SignInFragmentAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.entity.PunchinEntity;
import com.ralnevo.health.entity.Trend;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.activity.PunchinDetailActivty;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.DebugUtils;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;
import com.ralnevo.health.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PunchinFragment extends Fragment implements RListView.IXListViewListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * 为 false 时，onResume 中刷新列表
     */
    public static boolean isFirst = true;

    private String TAG = PunchinFragment.class.getSimpleName();
    private Context ctx;
    private RefreshListView<Trend> punchinList;
    private View nomoredatatip;
    private SignInFragmentAdapter punchinAdapter;
    private List<PunchinEntity> punchins = new ArrayList<PunchinEntity>();
    /**
     * The value of the last answer's "limit" field; 0 means none is known, and the request then
     * leaves the parameter out.
     */
    private int limit = 0;
    /**
     * 跳转到 MyTrendDetailActivity 标记
     */
    public static int REQUEST_MYTREND_DETAIL = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.punchin_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListView();
        onRefresh();
    }

    private void initListView() {
        ctx = getActivity();
        nomoredatatip = LayoutInflater.from(ctx).inflate(R.layout.activity_nomoredata, null);
        punchinList = (RefreshListView<Trend>) getView().findViewById(R.id.list_all);
        punchinList.setPullRefreshEnable(true);
        // Load-more starts off until a refresh answer decides whether more rows may follow.
        punchinList.setPullLoadEnable(false);
        punchinList.setXListViewListener(this);
        punchinAdapter = new SignInFragmentAdapter(getActivity(), punchins);
        punchinList.setAdapter(punchinAdapter);
        punchinList.setOnItemClickListener(this);
        punchinList.setOnItemLongClickListener(this);
        punchinList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftInputView(getActivity());
                return false;
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, leaving the long press unconsumed.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item, such as the no-more-data footer gives, is skipped. Other rows are turned
        // back into text and parsed as PunchinEntity to get the id for the detail screen.
        if (parent.getAdapter().getItem(position) != null) {
            String str = parent.getAdapter().getItem(position).toString();
            PunchinEntity punchinEntity = JSON.parseObject(str, PunchinEntity.class);
            PunchinDetailActivty.goByDeatil(ctx, punchinEntity.getId());
        }
    }

    @Override
    public void onRefresh() {
        // Resetting limit means the first page is requested without a limit parameter.
        limit = 0;
        punchinList.removeFooterView(nomoredatatip);
        requestData(false, true);
    }

    @Override
    public void onLoadMore() {
        requestData(true, false);
    }

    private void requestData(final boolean loadMore, boolean animate) {
        // With no network a toast is shown, both the refresh and load-more indicators stop, and
        // nothing is queued.
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
            punchinList.stopRefresh();
            punchinList.stopLoadMore();
        } else {
            Utility.showLoadingDialog(ctx, "加载中...");
            final RequestManager requestManager = RequestManager.getInstance(ctx);
            StringRequest request;
            request = new StringRequest(Request.Method.POST, ConstUtil.trendsSignList, new Response.Listener<String>() {
                @SuppressWarnings("unchecked")
                @Override
                public void onResponse(String response) {
                    Utility.cancelLoadingDialog();
                    // Every answer ends the pull, whatever its state.
                    punchinList.stopRefresh();
                    punchinList.stopLoadMore();
                    if (!TextUtils.isEmpty(response)) {
                        Map returnData = JSONObject.parseObject(response, Map.class);
                        // The limit field is read on every non-empty answer before the state is
                        // checked, so any answer can change limit; a missing or blank value gives
                        // 0.
                        String limitText = StringTrimUtil.stringTrimUtil(returnData.get("limit"));
                        if (TextUtils.isEmpty(limitText)) {
                            limit = 0;
                        } else {
                            limit = Integer.parseInt(limitText);
                        }
                        Integer state = (Integer) returnData.get("state");
                        // A state of 1000 takes the data, 1004 shows the retry-later toast, and
                        // any other value shows the permission toast.
                        if (state == 1000) {
                            punchins = (List<PunchinEntity>) returnData.get("data");
                            // A missing data array becomes an empty list, so the size checks below
                            // never see null.
                            if (punchins == null) {
                                punchins = new ArrayList<PunchinEntity>();
                            }
                            if (!loadMore) {
                                punchinList.stopRefresh();
                                punchinAdapter.updateDatas(punchins);
                                // With limit 10, a first page of 7 rows turns load-more off and a
                                // page of 10 turns it on. With limit 0 no size is below it, so
                                // load-more is turned on.
                                if (punchins.size() < limit) {
                                    punchinList.setPullLoadEnable(false);
                                } else {
                                    punchinList.setPullLoadEnable(true);
                                }
                            } else {
                                punchinList.stopLoadMore();
                                if (punchins != null && punchins.size() > 0) {
                                    punchinAdapter.addAll(punchins);
                                } else {
                                    punchinList.setPullLoadEnable(false);
                                }
                            }
                            // On empty data, removing the footer before adding it keeps a single
                            // copy attached.
                            if (punchins == null || punchins.size() <= 0) {
                                punchinList.removeFooterView(nomoredatatip);
                                punchinList.addFooterView(nomoredatatip);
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
                    // Only the indicator of the running mode is stopped here, whereas the success
                    // path stops both.
                    if (!loadMore) {
                        punchinList.stopRefresh();
                    } else {
                        punchinList.stopLoadMore();
                    }
                    MessageUtils.showToast("请检查您的网络");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", LoginInfo.getInstance(ctx).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(ctx).getUsertoken());
                    // Read when Volley builds the body, so the value sent is whatever the last
                    // answer or onRefresh left in limit.
                    if (limit > 0) {
                        params.put("limit", String.valueOf(limit));
                    }
                    DebugUtils.d(TAG, "request:userid=" + params.get("userid"));
                    return params;
                }
            };
            requestManager.addToRequestQueue(request, getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirst is public and static, so code outside this class can set it to false to ask for
        // one refresh the next time this fragment resumes. Setting it back to true stops later
        // resumes from reloading. Because it starts as true, the first resume does not repeat the
        // load that onActivityCreated already made.
        if (!isFirst) {
            onRefresh();
            isFirst = true;
        }
    }
}
