/*
 * Shows the fans of the user whose id arrives as the "friendid" extra, one page at a time.
 * onCreate, onRefresh and onLoadMore all go through getData, which posts the login id, token and
 * friend id to the fans URL, plus the time of the last loaded fan once a page has arrived. The
 * response handler either replaces fansList (refresh) or appends to it (load more). The adapter is
 * built once, on the first non-empty page, and after that it is only notified. An empty page adds
 * the footer and sets isLast, which turns pull-to-load off until onRefresh resets time and isLast.
 */
package com.ralnevo.health.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.alibaba.fastjson.JSON;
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
 * 好友粉丝列表
 * 
 */
public class FriendFansActivity extends BaseActivity implements RListView.IXListViewListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private RefreshListView<Fans> listView;
    /**
     * Footer inflated once in findView. It is added when a page returns no rows and removed again
     * when a fresh first page arrives.
     */
    private View nomoredatatip;
    /**
     * Stays null until fillData sees a non-empty list. The response handler uses this null check
     * to choose between building the adapter and notifying it.
     */
    private BaseAdapter adapter;

    /**
     * Backing rows for the adapter. AttentionAdapter is given this same instance, so the list is
     * cleared and appended in place and never reassigned.
     */
    private List<Fans> fansList = new ArrayList<Fans>();

    /**
     * Set when a page comes back empty. While it is true, pull-to-load is disabled after each
     * response, until onRefresh clears it.
     */
    private boolean isLast = false;// 用它为最后一次请求添加脚标

    /**
     * Paging cursor: the time of the last fan in the newest page, sent as the time parameter. Null
     * means the first page.
     */
    private String time; // 记录加载更多尾条时间

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_fans);
        findView();
        // false makes the first load behave like a refresh, clearing the list before filling it.
        getData(false);

    }

    private void findView()
    {
        initActionBar("他的粉丝");
        // Inflated without a parent so it can be added to and removed from the list as a footer.
        nomoredatatip = LayoutInflater.from(getBaseContext()).inflate(R.layout.activity_nomoredata, null);

        listView = (RefreshListView<Fans>) findViewById(R.id.listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returning false leaves the long press unconsumed, so it has no effect here.
        return false;

    }

    /**
     * 点击好友进入好友的独有界面，点击自己不做处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions that yield no item are ignored.
        if (parent.getAdapter().getItem(position) == null) { return; }
        // fansList holds the raw elements of the response's data array, not Fans objects, so each
        // item is turned into its string form and parsed as Fans here.
        String str = parent.getAdapter().getItem(position).toString();
        Fans fans = JSONObject.parseObject(str, Fans.class);
        String userId = fans.getId();
        String loginId = LoginInfo.getInstance(getBaseContext()).getUserid();
        // Tapping the logged-in user's own entry does nothing. Any other fan opens that user's
        // page, passing the id and nickname.
        if (!userId.equals(loginId))// 进入好友的独有界面
        {
            Intent intent = new Intent(getBaseContext(), FriendPageActivity.class);
            intent.putExtra("friendid", userId);
            intent.putExtra("nickname", fans.nickname);

            startActivity(intent);
        }

    }

    @Override
    public void onRefresh()
    {
        // Clearing the cursor and the end flag makes the next request fetch the first page. It
        // also re-enables pull-to-load after an earlier empty page turned it off.
        time = null;
        listView.setPullLoadEnable(true);
        isLast = false;
        getData(false);
    }

    @Override
    public void onLoadMore()
    {
        // Continues after the current time cursor, which the previous successful response set.
        getData(true);
    }

    private void getData(final boolean loadMore)
    {

        // Returns before the loading dialog or any request.
        if (!HealthApp.netWorkAbleUse)
        {
            MessageUtils.showToast("请检查您的网络");
            return;
        }
        // An id that trims to an empty string ends the load without a request.
        final String friendid = StringTrimUtil.stringTrimUtil(getIntent().getStringExtra("friendid"));

        if ("".equals(friendid)) { return; }

        Utility.showLoadingDialog(this, "加载中...");
        String url = ConstUtil.friendfans;
        // 拿到消息队列
        RequestManager mRequestManager = RequestManager.getInstance(getBaseContext());
        // 实例化volley的StringRequest
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {

                @Override
                public void onResponse(String response)
                {
                    // The indicator matching the request kind is stopped before the body is
                    // checked, so it also stops for an empty answer.
                    if (loadMore)
                    {
                        listView.stopLoadMore();
                    } else
                    {
                        listView.stopRefresh();
                    }
                    Utility.cancelLoadingDialog();
                    // An empty answer carries no state and nothing to show.
                    if (TextUtils.isEmpty(response))
                    {
                        return;
                    }
                    Map returnData = JSONObject.parseObject(response, Map.class);
                    Integer state = (Integer) returnData.get("state");
                    if (state == 1000)
                    {
                        if (!loadMore)
                        {
                            // A first page replaces the list, so the old rows and any end-of-data
                            // footer are removed first.
                            listView.removeFooterView(nomoredatatip);

                            fansList.clear();
                        }
                        List page = (List) returnData.get("data");

                        if (page != null && page.size() > 0)
                        {

                            // The last element's time becomes the next cursor. For example, a page
                            // whose last fan has time T makes the next load-more send time=T.
                            String str = String.valueOf(page.get(page.size() - 1));
                            Fans fans = JSON.parseObject(str, Fans.class);
                            time = fans.getTime();

                            // Raw JSON elements are appended without conversion.
                            fansList.addAll(page);
                        } else
                        {
                            listView.addFooterView(nomoredatatip);
                            isLast = true;
                        }
                        if (adapter == null)
                        {
                            // fillData creates the adapter only when rows exist. After an empty
                            // first page, adapter stays null and this branch runs again on the
                            // next response.
                            fillData();
                        } else
                        {
                            adapter.notifyDataSetChanged();
                        }

                        if (isLast)
                        {
                            listView.setPullLoadEnable(false);// 是否允许加载更多数据，也就是说否为允许上拉了
                        }

                    } else if (state == 1004)
                    {
                        MessageUtils.showToast("系统异常,稍后重试");
                    } else
                    {
                        MessageUtils.showToast("您无此权限");
                    }

                }
            }, new Response.ErrorListener()
            {

                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // 网络连接有问题的提示信息
                    Utility.cancelLoadingDialog();
                    // Errors only close the dialog and stop the indicator. The list and cursor are
                    // unchanged, so retrying repeats the same request.
                    if (loadMore)
                    {
                        listView.stopLoadMore();
                    } else
                    {
                        listView.stopRefresh();
                    }

                }
            })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", LoginInfo.getInstance(getBaseContext()).getUserid());
                params.put("usertoken", LoginInfo.getInstance(getBaseContext()).getUsertoken());
                params.put("friendid", friendid);
                // Volley calls getParams when it builds the body, so time is read at send time. It
                // is omitted while empty, which asks for the first page.
                if (!TextUtils.isEmpty(time))
                {
                    params.put("time", time);
                }

                return params;
            }

        };
        // 添加消息到队列
        mRequestManager.addToRequestQueue(mStringRequest, FriendFansActivity.class.getSimpleName());

    }

    private void fillData()
    {
        // With no rows no adapter is set, and adapter stays null.
        if (fansList.size() > 0)
        {
            adapter = new AttentionAdapter(FriendFansActivity.this, fansList);
            listView.setAdapter(adapter);
        }

    }

}
