/*
 * Shows recommended users as a list that grows one page at a time. onCreate binds the
 * RefreshListView and sends the first POST, and each load-more gesture calls getData again. The
 * response handler appends the page, creates or refreshes the adapter, and turns load-more off
 * once the end is reached. The server's limit value is kept in a shared field and sent back on the
 * next request, so requests must run one after another for paging to move forward. The tap,
 * long-press, click and refresh callbacks do nothing.
 */
package com.ralnevo.health.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralnevo.health.HealthApp;
import com.ralnevo.health.R;
import com.ralnevo.health.adapter.AttentionAdapter;
import com.ralnevo.health.constvalues.ConstUtil;
import com.ralnevo.health.entity.Fans;
import com.ralnevo.health.entity.LoginInfo;
import com.ralnevo.health.https.RequestManager;
import com.ralnevo.health.refreshList.RListView;
import com.ralnevo.health.ui.view.RefreshListView;
import com.ralnevo.health.utils.MessageUtils;
import com.ralnevo.health.utils.StringTrimUtil;
import com.ralnevo.health.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paged list of recommended users. Pull-to-refresh is switched off, so only load-more drives
 * paging, and each page is appended to userList rather than replacing it.
 */
public class RecommendUserActivity extends BaseActivity implements RListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        View.OnClickListener {


    private RefreshListView<Fans> listView;
    private BaseAdapter adapter;
    private List<Fans> userList = new ArrayList<Fans>();
    /**
     * Set when the server returns an empty page; together with limit and total it decides when
     * load-more is switched off.
     */
    private boolean isLast = false;
    /**
     * Footer shown under the list once the last page is reached; it is inflated without a parent
     * so addFooterView can attach it later.
     */
    private View nomoredatatip;

    /**
     * Paging cursor taken from the server's response. Zero means none yet: getParams leaves limit
     * out, and a response without limit resets it to 0, so the next request is sent without it.
     */
    private Integer limit = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Views must be bound before getData, because its response handler uses listView and the
        // footer view.
        findView();
        getData();
    }

    private void findView() {
        initActionBar();
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.activity_nomoredata, null);
        listView = (RefreshListView) this.findViewById(R.id.listView);
        // Only load-more gestures reach this activity; onRefresh is empty, so pull refresh is kept
        // off to match.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Each load-more fetches the next page, using the limit stored by the previous response.
        getData();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }


    private void getData() {
        if (!HealthApp.netWorkAbleUse) {
            MessageUtils.showToast("请检查您的网络");
        } else {
            Utility.showLoadingDialog(this,"加载中...");
            RequestManager requestManager = RequestManager.getInstance(getBaseContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ConstUtil.recommendList,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                Utility.cancelLoadingDialog();
                                listView.stopLoadMore();
                                Map map = JSONObject.parseObject(response, Map.class);
                                // state must be numeric text after trimming. 1000 is handled as
                                // success, 1004 shows a system error toast, and any other value
                                // shows a permission toast.
                                Integer state = Integer.parseInt(StringTrimUtil.stringTrimUtil(map.get("state")));
                                if (state == 1000) {
                                    if (map.get("limit") != null) {
                                        // The value is parsed from its string form, so either a
                                        // JSON number or a numeric string is accepted.
                                        limit = Integer.parseInt(String.valueOf(map.get("limit")));
                                    } else {
                                        limit = 0;
                                    }
                                    // total is read from the same response; if it is missing,
                                    // String.valueOf gives "null" and parseInt throws.
                                    Integer total = Integer.parseInt(String.valueOf(map.get("total")));
                                    List<Fans> page = (List<Fans>) map.get("data");
                                    if (page.size() > 0) {
                                        userList.addAll(page);
                                    } else {
                                        //已经到了最后一页
                                        isLast = true;
                                        listView.addFooterView(nomoredatatip);
                                    }
                                    // The adapter is created lazily on the first non-empty page.
                                    // fillData does nothing while userList is empty, so an
                                    // empty first page leaves no adapter set.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        fillData();
                                    }
                                    // Load-more ends once an empty page has arrived or the cursor
                                    // has reached the total. For example, limit 40 with total 35
                                    // disables it, while limit 20 with total 35 leaves it on.
                                    if (isLast || limit >= total) {
                                        listView.setPullLoadEnable(false);
                                        listView.stopLoadMore();
                                    }

                                } else if (state == 1004) {
                                    MessageUtils.showToast("系统异常,稍后重试");
                                } else {
                                    MessageUtils.showToast("您无此权限");
                                }
                            } else {
                                MessageUtils.showToast("网络错误");
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Utility.cancelLoadingDialog();
                    // The load-more spinner is also stopped on failure, so another load-more
                    // retries with the unchanged limit.
                    listView.stopLoadMore();
                    MessageUtils.showToast("网络错误");
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // Volley calls getParams when it builds the POST body, so the credentials and
                    // limit are read at send time, not when the request object is created.
                    params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                    params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                    // The first request, and any request after a response without limit, omits
                    // this parameter.
                    if (limit > 0) {
                        params.put("limit", String.valueOf(limit));
                    }

                    return params;
                }

            };
            //设置Tag标签
            requestManager.addToRequestQueue(stringRequest, getClass().getSimpleName());
        }

    }


    private void fillData() {
        // The null check keeps the adapter from being created more than once; later pages are
        // shown through notifyDataSetChanged instead.
        if (userList.size() > 0 && adapter == null) {
            adapter = new AttentionAdapter(this, userList);
            listView.setAdapter(adapter);

        }
    }


}
